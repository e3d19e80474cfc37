/*
 * A RelativeLayout that inflates its own child layout holding an image and a caption, which
 * callers set through setTitleAndImg. Every constructor runs the same initView, so views built
 * from XML and views built in code get identical children.
 */
package com.valteria.courier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteria.courier.R;

public class AddModelView extends RelativeLayout{
    private LinearLayout vModifyLayout;
    private ImageView vModelImg;
    private TextView vModelTxt;
    public AddModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AddModelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AddModelView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        inflate(context, R.layout.view_add_model, this);
        vModifyLayout = (LinearLayout) findViewById(R.id.modify_layout);
        vModelImg = (ImageView) findViewById(R.id.model_img);
        vModelTxt = (TextView) findViewById(R.id.model_txt);
    }

    public void setTitleAndImg(String title,int src){
        vModelTxt.setText(title);
        // Any src of zero or below leaves the current image in place, so passing 0 updates only
        // the caption.
        if(src>0){
            vModelImg.setImageResource(src);
        }
    }
}
