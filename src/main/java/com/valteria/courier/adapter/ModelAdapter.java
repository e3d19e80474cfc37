/*
 * Lists PushModel2 message templates, each row with a check mark, a content preview, an edit icon
 * and a delete icon. Binding shows the content after ModelUtil.doModelContentTrans and opens
 * EditModelActivity with the model for editing. Delete asks for confirmation and then passes the
 * model id to the IDeleteListener. The checked state lives in each model's flag and in a copy
 * saved through LoginUtil under "MODEL_DATA". Tapping a check clears every flag, saves the tapped
 * model, sets its flag and redraws the whole list.
 */
package com.valteria.courier.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteria.courier.R;
import com.valteria.courier.activity.EditModelActivity;
import com.valteria.courier.model.PushModel2;
import com.valteria.courier.utils.LoginUtil;
import com.valteria.courier.utils.ModelUtil;

import java.util.List;
import java.util.Objects;

public class ModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<PushModel2> pushModelList;

    /**
     * Receives the id of a template whose deletion was confirmed. The adapter itself does not
     * remove the template from its list. If the listener is null, confirming does nothing.
     */
    private IDeleteListener mIDeleteListener;

    public void setmIDeleteListener(IDeleteListener mIDeleteListener) {
        this.mIDeleteListener = mIDeleteListener;
    }

    public ModelAdapter(Context context, List<PushModel2> pushModelList) {
        this.context = context;
        this.pushModelList = pushModelList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.adapter_push_model, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        viewHolder.vCheckTxt = (TextView) view.findViewById(R.id.check_txt);
        viewHolder.vPushTxt = (TextView) view.findViewById(R.id.push_txt);
        viewHolder.vModelEditImg = (ImageView) view.findViewById(R.id.model_edit_img);
        viewHolder.vModelDeleteImg = (ImageView) view.findViewById(R.id.model_delete_img);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final PushModel2 pushModel = pushModelList.get(position);
            ((ItemViewHolder) holder).vPushTxt.setText(ModelUtil.doModelContentTrans(pushModel.getContent()));
            // 编辑模板
            ((ItemViewHolder) holder).vModelEditImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(context, EditModelActivity.class);
                    // The model travels as an intent extra under the key model_data, which
                    // requires PushModel2 to fit a putExtra overload such as Serializable or
                    // Parcelable.
                    intent.putExtra("model_data", pushModel);
                    context.startActivity(intent);
                }
            });

            // 删除模板
            ((ItemViewHolder) holder).vModelDeleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion runs only from the positive button. The negative listener is empty,
                    // so that button just closes the dialog.
                    showWarn("删除", "确定要删除该模板吗？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (mIDeleteListener != null) {
                                mIDeleteListener.onDelete(pushModel.getId());
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                }
            });
            // On every bind the saved template is read back, and a model with the same id gets its
            // flag set. Objects.equals also handles null ids, and two null ids count as equal.
            PushModel2 saveData = (PushModel2) LoginUtil.readData(context, "MODEL_DATA", PushModel2.class);
            if (saveData != null) {
                if (Objects.equals(saveData.getId(), pushModel.getId())) {
                    pushModel.setChecked(true);
                }
            }

            // For example, after row 2 is tapped every flag is false except row 2's, so the rebind
            // gives only row 2 the checked drawable.
            if (!pushModel.isChecked()) {
                ((ItemViewHolder) holder).vCheckTxt.setBackgroundResource(R.drawable.model_no_checked);
            } else {
                ((ItemViewHolder) holder).vCheckTxt.setBackgroundResource(R.drawable.model_checked);
            }

            // 选中模板
            ((ItemViewHolder) holder).vCheckTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (PushModel2 model : pushModelList) {
                        model.setChecked(false);
                    }
                    // Clearing every flag before setting this one leaves exactly one checked model
                    // in the list.
                    LoginUtil.saveData(context, pushModel, "MODEL_DATA");
                    pushModel.setChecked(true);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return pushModelList == null ? 0 : pushModelList.size();
    }

    /**
     * Builds and shows a two-button dialog on the adapter's context. A listener may be null, in
     * which case its button only closes the dialog.
     */
    protected void showWarn(String title, String msg, DialogInterface.OnClickListener positiveLis, DialogInterface.OnClickListener negnativeLis) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(title);
        b.setMessage(msg);
        b.setPositiveButton("确定", positiveLis);
        b.setNegativeButton("取消", negnativeLis);
        b.show();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {


        TextView vCheckTxt;
        TextView vPushTxt;
        ImageView vModelEditImg;
        ImageView vModelDeleteImg;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Called with the template's boxed Long id.
     */
    public interface IDeleteListener {
        void onDelete(Long id);
    }
}
