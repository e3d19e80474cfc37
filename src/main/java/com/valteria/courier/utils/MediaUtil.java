/*
 * Plays a raw sound resource once with its own MediaPlayer, and the completion listener frees the
 * player.
 */
package com.valteria.courier.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaUtil {

    /**
     * 播放 raw 中的提示音，播完释放
     */
    public static void playSound(Context context, int rawId) {
        MediaPlayer mp = MediaPlayer.create(context, rawId);
        // create returns null when the resource cannot be prepared, and the sound is then skipped.
        if (mp == null) {
            return;
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }
}
