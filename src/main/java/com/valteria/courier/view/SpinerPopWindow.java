/*
 * Shows a list in a focusable popup with a white background, sized to its content, with one
 * platform simple_list_item_1 TextView per row. The popup keeps the caller's list by reference,
 * and the adapter reads it on every call. After changing that list, the caller must call
 * notifyData to redraw the rows. Row clicks go straight to the listener passed in.
 */
package com.valteria.courier.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valteria.courier.model.ExpressCompany;
import com.valteria.courier.model.ExpressStatus;

import java.util.List;

/**
 * 下拉选择框：type 0 列快递公司，type 1 列快递状态
 */
public class SpinerPopWindow<T> extends PopupWindow {
    private final List<T> list;
    /**
     * 0 means each element is an ExpressCompany shown by getExpress. Any other value makes getView
     * cast to ExpressStatus and show getStatusStr, so the list's element type must match.
     */
    private final int type;
    public SpinerAdapter mAdapter;

    public SpinerPopWindow(Context context, List<T> list, AdapterView.OnItemClickListener clickListener, int type) {
        super(context);
        this.list = list;
        this.type = type;
        ListView vListView = new ListView(context);
        mAdapter = new SpinerAdapter();
        vListView.setAdapter(mAdapter);
        vListView.setOnItemClickListener(clickListener);
        setContentView(vListView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void notifyData() {
        mAdapter.notifyDataSetChanged();
    }

    public class SpinerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; only a null convertView inflates a new one.
            TextView vItemTxt = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            T item = list.get(position);
            vItemTxt.setText(type == 0 ? ((ExpressCompany) item).getExpress() : ((ExpressStatus) item).getStatusStr());
            return vItemTxt;
        }
    }
}
