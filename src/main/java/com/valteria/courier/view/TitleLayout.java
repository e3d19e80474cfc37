/*
 * A title bar view that inflates its layout once and exposes setters for the title, a back image,
 * a right-hand text control and the inner background. Each setter that attaches a listener also
 * makes its control visible, so callers need not toggle visibility themselves.
 */
package com.valteria.courier.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteria.courier.R;

/**
 * 标题栏自定义控件
 */
public class TitleLayout extends RelativeLayout{
    private TextView vTitleTxt;
    /**
     * Public, unlike the other children, so outside code can reach the right-hand text view
     * directly.
     */
    public TextView vRightTxt;
    private ImageView vBackImg;
    private LinearLayout vParent;
    public TitleLayout(Context context) {
        super(context);
        initView(context);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        inflate(context, R.layout.view_title,this);
        vTitleTxt = (TextView) findViewById(R.id.title_txt);
        vRightTxt = (TextView) findViewById(R.id.right_txt);
        vBackImg = (ImageView) findViewById(R.id.back_img);
        vParent = (LinearLayout) findViewById(R.id.parent);
    }

    public void setvTitle(String title){
        vTitleTxt.setText(title);
    }

    public void setOnBackListener(OnClickListener lis){
        vBackImg.setVisibility(VISIBLE);
        vBackImg.setOnClickListener(lis);
    }

    public void setOnRightListener(OnClickListener lis, String content){
        vRightTxt.setVisibility(VISIBLE);
        vRightTxt.setOnClickListener(lis);
        vRightTxt.setText(content);
    }

    /**
     * Only the inner parent layout's background becomes transparent. The background of this view
     * itself is left untouched.
     */
    public void setNullBg(){
        vParent.setBackgroundColor(Color.TRANSPARENT);
    }
}
