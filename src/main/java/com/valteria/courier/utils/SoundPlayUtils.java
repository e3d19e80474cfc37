/*
 * Keeps one static SoundPool shared by every caller. init loads five raw clips into it, and play
 * then fires a clip by its sound ID, so init has to run before play.
 */
package com.valteria.courier.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.valteria.courier.R;

/**
 * 声音播放类
 */
public class SoundPlayUtils {

    static Context mContext;
    public static SoundPool mSoundPlayer = new SoundPool(10,
            AudioManager.STREAM_SYSTEM, 5);
    public static SoundPlayUtils soundPlayUtils;
    public static SoundPlayUtils init(Context context){
        if(soundPlayUtils==null){
            soundPlayUtils = new SoundPlayUtils();
        }
        mContext = context;
        // The IDs these calls return are thrown away, so play depends on callers knowing each
        // clip's ID. Calling init again loads all five clips once more.
        mSoundPlayer.load(mContext, R.raw.express_in, 1);
        mSoundPlayer.load(mContext, R.raw.express_out, 1);
        mSoundPlayer.load(mContext, R.raw.express_move, 1);
        mSoundPlayer.load(mContext, R.raw.scan_tip, 1);
        mSoundPlayer.load(mContext, R.raw.picture_complete, 1);
        return soundPlayUtils;
    }
    //播放soundID编号的声音
    public static void play(int soundID) {
        mSoundPlayer.play(soundID, 1, 1, 0, 0, 1);
    }
}
