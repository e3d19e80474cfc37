/*
 * Shows PhoneScan results as rows with a code, a mobile number and an express number, and lets the
 * user change or delete them in place. Tapping the mobile or express number opens a
 * Customalertdialog. On a positive answer, the message it returns replaces that field of the model
 * and the list redraws. A long press on the row asks for confirmation and then removes the record
 * from the list this adapter holds.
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
import com.valteria.courier.model.PhoneScan;
import com.valteria.courier.view.Customalertdialog;

import java.util.List;

public class PhoneScanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Kept by reference, so edits and removals made here also show in the caller's list. A null
     * list shows as empty.
     */
    private List<PhoneScan> phoneScans;

    public PhoneScanAdapter(Context context, List<PhoneScan> phoneScans) {
        this.context = context;
        this.phoneScans = phoneScans;
        this.layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.adapter_phone_scan, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        viewHolder.vCodeTxt = (TextView) view.findViewById(R.id.code_txt);
        viewHolder.vMobileTxt = (TextView) view.findViewById(R.id.mobile_txt);
        viewHolder.vExpressnoTxt = (TextView) view.findViewById(R.id.expressno_txt);
        viewHolder.vScanLayout = (LinearLayout) view.findViewById(R.id.scan_layout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // Final so the dialog callbacks can capture it. They change this model rather than the
            // row's views, and notifyDataSetChanged then rebinds the rows from the models.
            final PhoneScan phoneScan = phoneScans.get(position);
            ((ItemViewHolder) holder).vMobileTxt.setText(phoneScan.getMobile());
            ((ItemViewHolder) holder).vCodeTxt.setText(phoneScan.getCode());
            ((ItemViewHolder) holder).vExpressnoTxt.setText(phoneScan.getExpressno());
            ((ItemViewHolder) holder).vMobileTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current mobile is handed to the dialog through setContent before it is
                    // shown. The message passed back on a positive answer becomes the new mobile
                    // as it is, even when empty.
                    Customalertdialog alertdialog = new Customalertdialog(context, "修改号码!", "", 0,
                            new Customalertdialog.ondialogbuttonclicklistener() {
                                @Override
                                public void ondialogbuttonclick(int requestcode, boolean ispositive, String message) {
                                    if(ispositive){
                                        phoneScan.setMobile(message);
                                        notifyDataSetChanged();
                                    }

                                }
                            }, true);
                    alertdialog.setContent(phoneScan.getMobile());
                    alertdialog.show();
                }
            });

            ((ItemViewHolder) holder).vExpressnoTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the mobile dialog, this one gets no current value through setContent.
                    // A positive answer sets the express number to whatever message the dialog
                    // returns.
                    Customalertdialog alertdialog = new Customalertdialog(context, "修改快递单号!", "", 0,
                            new Customalertdialog.ondialogbuttonclicklistener() {
                                @Override
                                public void ondialogbuttonclick(int requestcode, boolean ispositive, String message) {
                                    if(ispositive){
                                        phoneScan.setExpressno(message);
                                        notifyDataSetChanged();
                                    }

                                }
                            }, true);
                    alertdialog.show();
                }
            });

            ((ItemViewHolder) holder).vScanLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Removal uses the position captured when this row was bound.
                    // notifyDataSetChanged then rebinds every row, which gives each row's
                    // listeners its new position.
                    Customalertdialog alertdialog = new Customalertdialog(context, "删除记录!", "", 0,
                            new Customalertdialog.ondialogbuttonclicklistener() {
                                @Override
                                public void ondialogbuttonclick(int requestcode, boolean ispositive, String message) {
                                    if(ispositive){
                                        phoneScans.remove(position);
                                        notifyDataSetChanged();
                                    }

                                }
                            }, false);
                    alertdialog.show();
                    // Returning false reports the long press as not consumed by this listener.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return phoneScans == null ? 0 : phoneScans.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView vCodeTxt;
        TextView vMobileTxt;
        TextView vExpressnoTxt;
        LinearLayout vScanLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
