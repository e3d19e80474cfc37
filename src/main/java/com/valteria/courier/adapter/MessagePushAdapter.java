/*
 * Shows WechatPushRd push records as rows with a serial number, mobile, creation date, nickname,
 * delivery status and express company. onCreateViewHolder inflates the row and caches its six text
 * views, and onBindViewHolder copies one record's fields into them. While binding it turns the
 * numeric status into a label and clears the status and company first, so recycled rows never keep
 * old text. The type given at construction decides whether the nickname column is shown.
 */
package com.valteria.courier.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteria.courier.R;
import com.valteria.courier.model.ExpressCompany;
import com.valteria.courier.model.WechatPushRd;
import com.valteria.courier.utils.DateUtil;

import java.util.List;

public class MessagePushAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<WechatPushRd> wechatPushRds;
    /**
     * Set only in the constructor, so nickname visibility is the same for every row of one
     * adapter.
     */
    private int type;

    // type 不为 0 时隐藏微信昵称
    public MessagePushAdapter(Context context, List<WechatPushRd> wechatPushRds, int type) {
        this.context = context;
        this.wechatPushRds = wechatPushRds;
        this.layoutInflater = LayoutInflater.from(context);
        this.type = type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.adapter_message_push, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        viewHolder.vPushSerTxt = (TextView) view.findViewById(R.id.push_ser_txt);
        viewHolder.vMobileTxt = (TextView) view.findViewById(R.id.mobile_txt);
        viewHolder.vDateTxt = (TextView) view.findViewById(R.id.date_txt);
        viewHolder.vWechatNickTxt = (TextView) view.findViewById(R.id.wechat_nick_txt);
        viewHolder.vExpressStatusTxt = (TextView) view.findViewById(R.id.express_status_txt);
        viewHolder.vExpressCompanyTxt = (TextView) view.findViewById(R.id.express_company_txt);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // Concatenation with an empty string turns the serial number into text before setText.
            // The date is formatted through DateUtil.parseDate.
            WechatPushRd wechatPushRd = wechatPushRds.get(position);
            ((ItemViewHolder) holder).vPushSerTxt.setText(wechatPushRd.getPushSer() + "");
            ((ItemViewHolder) holder).vDateTxt.setText(DateUtil.parseDate(wechatPushRd.getCreateDate()));
            ((ItemViewHolder) holder).vMobileTxt.setText(wechatPushRd.getMobile());
            ((ItemViewHolder) holder).vWechatNickTxt.setText(wechatPushRd.getNickname());
            // The nickname view is only ever hidden here and never made visible again. Because
            // type is fixed for the adapter, every reused row is already in the right state.
            if (type != 0) {
                ((ItemViewHolder) holder).vWechatNickTxt.setVisibility(View.GONE);
            }

            // The status is a boxed Integer and may be null. The null check guards the switch,
            // because switching on a null Integer throws a NullPointerException during unboxing.
            Integer expressStatus = wechatPushRd.getExpressStatus();
            ((ItemViewHolder) holder).vExpressStatusTxt.setText("");
            if (expressStatus != null) {
                // Statuses 0 to 3 map to arrived at station, picked up, rejected and returned. Any
                // other value leaves the status empty, as a reused row must not keep another's.
                switch (expressStatus) {
                    case 0:
                        ((ItemViewHolder) holder).vExpressStatusTxt.setText("已到站");
                        break;
                    case 1:
                        ((ItemViewHolder) holder).vExpressStatusTxt.setText("已提货");
                        break;
                    case 2:
                        ((ItemViewHolder) holder).vExpressStatusTxt.setText("已拒收");
                        break;
                    case 3:
                        ((ItemViewHolder) holder).vExpressStatusTxt.setText("已退回");
                        break;
                    default:
                        break;
                }
            }

            // The company's express name is both the text shown and the text written to the info
            // log.
            ExpressCompany expressCompany = wechatPushRd.getExpressCompany();
            // A record without a company shows no company, also in a reused row.
            ((ItemViewHolder) holder).vExpressCompanyTxt.setText("");
            if (expressCompany != null) {
                ((ItemViewHolder) holder).vExpressCompanyTxt.setText(expressCompany.getExpress());
                Log.i("GFH", expressCompany.getExpress());
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return wechatPushRds == null ? 0 : wechatPushRds.size();
    }

    /**
     * Holds the six text views looked up once in onCreateViewHolder, so binding does no view
     * searches.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView vPushSerTxt;
        TextView vMobileTxt;
        TextView vDateTxt;
        TextView vWechatNickTxt;
        TextView vExpressStatusTxt;
        TextView vExpressCompanyTxt;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
