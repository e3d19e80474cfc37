/*
 * Lists ExpressCompany entries as tappable names and reports a tapped entry to the
 * IExpressSelectListener given at construction. Each holder looks up its name view once, when it
 * is created. Each bind sets the name and attaches a new click listener that captures that
 * position's company, so a recycled row reports the company it currently shows.
 */
package com.valteria.courier.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteria.courier.R;
import com.valteria.courier.model.ExpressCompany;

import java.util.List;

public class ExpressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<ExpressCompany> expressCompanys;
    /**
     * May be null, in which case taps on a name are ignored.
     */
    private IExpressSelectListener iExpressSelectListener;

    public ExpressAdapter(Context context, List<ExpressCompany> expressCompanys, IExpressSelectListener iExpressSelectListener) {
        this.context = context;
        this.expressCompanys = expressCompanys;
        this.layoutInflater = LayoutInflater.from(context);
        this.iExpressSelectListener = iExpressSelectListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.adapter_express_company, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // Declared final so the click listener below can capture it. The listener is replaced
            // on every bind, so no older company stays attached to a reused row.
            final ExpressCompany expressCompany = expressCompanys.get(position);
            ((ItemViewHolder) holder).vExpressName.setText(expressCompany.getExpress());
            ((ItemViewHolder) holder).vExpressName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (iExpressSelectListener != null) {
                        iExpressSelectListener.onExpressSelect(expressCompany);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty one.
        return expressCompanys == null ? 0 : expressCompanys.size();
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView vExpressName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            vExpressName = (TextView) itemView.findViewById(R.id.express_name);
        }
    }

    /**
     * Called from a name view's click handler with the company bound to that row.
     */
    public interface IExpressSelectListener {
        void onExpressSelect(ExpressCompany expressCompany);
    }
}
