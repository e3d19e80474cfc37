/*
 * Lists WechatPushRd records as rows showing the push time and the message text.
 * onCreateViewHolder inflates the row and caches its two text views. onBindViewHolder formats the
 * creation date through DateUtil.getDateStr and sets the push message.
 */
package com.valteria.courier.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteria.courier.R;
import com.valteria.courier.model.WechatPushRd;
import com.valteria.courier.utils.DateUtil;

import java.util.List;

public class PushAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Kept by reference. A null list gives a count of 0, so the list shows empty instead of
     * failing.
     */
    private List<WechatPushRd> wechatPushRds;

    public PushAdapter(Context context, List<WechatPushRd> wechatPushRds) {
        this.context = context;
        this.wechatPushRds = wechatPushRds;
        this.layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.adapter_push, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        viewHolder.vPushTimeTxt = (TextView) view.findViewById(R.id.push_time_txt);
        viewHolder.vPushContentTxt = (TextView) view.findViewById(R.id.push_content_txt);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // onCreateViewHolder only ever returns an ItemViewHolder, so this check passes for
            // every row and each row is filled.
            WechatPushRd wechatPushRd = wechatPushRds.get(position);
            ((ItemViewHolder) holder).vPushTimeTxt.setText(DateUtil.getDateStr(wechatPushRd.getCreateDate()));
            ((ItemViewHolder) holder).vPushContentTxt.setText(wechatPushRd.getPushMessage());
        }
    }

    @Override
    public int getItemCount() {
        return wechatPushRds == null ? 0 : wechatPushRds.size();
    }

    /**
     * Holds the views found once at creation, so binding need not search the layout again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView vPushTimeTxt;
        TextView vPushContentTxt;
        LinearLayout vScanLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
