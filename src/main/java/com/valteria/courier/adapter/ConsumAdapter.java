/*
 * Shows a list of MessageOrder records in a RecyclerView, one row per record with its creation
 * time and money amount. onCreateViewHolder inflates the row layout and caches its two text views
 * in the holder, and onBindViewHolder fills them from the record at the given position. The list
 * is kept by reference, so the caller changes it and then notifies the adapter.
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
import com.valteria.courier.model.MessageOrder;
import com.valteria.courier.utils.DateUtil;

import java.util.List;

public class ConsumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * A null list is allowed and shows as an empty list, because getItemCount then returns 0.
     */
    private List<MessageOrder> consumRecords;

    public ConsumAdapter(Context context, List<MessageOrder> consumRecords) {
        this.context = context;
        this.consumRecords = consumRecords;
        this.layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.adapter_consum, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        viewHolder.vChargeTimeTxt = (TextView) view.findViewById(R.id.charge_time_txt);
        viewHolder.vChargeMoneyTxt = (TextView) view.findViewById(R.id.charge_money_txt);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // The holder is cast only after the type check. The money value becomes text by
            // concatenation with an empty string, so it appears in its default string form.
            MessageOrder consumRecord = consumRecords.get(position);
            ((ItemViewHolder) holder).vChargeTimeTxt.setText(DateUtil.getDateStr(consumRecord.getCreateDate()));
            ((ItemViewHolder) holder).vChargeMoneyTxt.setText(consumRecord.getMoney() + "");
        }
    }

    @Override
    public int getItemCount() {
        return consumRecords == null ? 0 : consumRecords.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView vChargeTimeTxt;
        TextView vChargeMoneyTxt;
        LinearLayout vScanLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
