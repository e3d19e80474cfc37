/*
 * A text view that paints a filled rounded rectangle with a downward triangle centred under it,
 * then draws its text on top. Radius, arrow size and colour come from XML attributes or setters.
 * onDraw swaps in pixel defaults for any of these that are zero.
 */
package com.valteria.courier.view.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.valteria.courier.R;

/**
 * 底部带小三角的TextView
 */
public class ArrowTextView extends AppCompatTextView {
    private float radius;
    private float arrowWidth;
    private float arrowHeight;
    private int color;
    public ArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ini(context,attrs);
    }

    private void ini(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArrowTextView);
        radius = typedArray.getDimension(R.styleable.ArrowTextView_radius,0);
        arrowWidth = typedArray.getDimension(R.styleable.ArrowTextView_arrowWidth,0);
        arrowHeight = typedArray.getDimension(R.styleable.ArrowTextView_arrowHeight,0);
        color = typedArray.getColor(R.styleable.ArrowTextView_bg,Color.RED);
        typedArray.recycle();
    }

    public ArrowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ini(context,attrs);
    }

    /**
     * This constructor skips ini, so every field stays zero and onDraw's defaults and red fill
     * apply.
     */
    public ArrowTextView(Context context) {
        super(context);
    }

    public void setArrowWidth(float arrowWidth) {
        this.arrowWidth = arrowWidth;
        invalidate();
    }

    public void setArrowHeight(float arrowHeight) {
        this.arrowHeight = arrowHeight;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }
    public void setBgColor(int color){
        this.color= color;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        Paint toppaint = new Paint();
        // A colour of 0 counts as unset and is drawn red.
        toppaint.setColor(color==0?Color.RED:color);
        toppaint.setAntiAlias(true);
        // The defaults are written back into the fields, so they persist after the first draw.
        // COMPLEX_UNIT_PX keeps 5, 20 and 15 as raw pixels, unscaled by density.
        if(radius==0){
            radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,5,getResources().getDisplayMetrics());
        }
        if(arrowWidth==0){
            arrowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,20,getResources().getDisplayMetrics());
        }
        if(arrowHeight ==0){
            arrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,15,getResources().getDisplayMetrics());
        }
        int width = getWidth();
        // The body stops arrowHeight above the bottom to leave room for the triangle. For example,
        // a 100 px view with the default 15 px arrow gets an 85 px body.
        Float height = getHeight() - arrowHeight;
        canvas.drawRoundRect(new RectF(0,0,getWidth(),height),radius,radius,toppaint);
        Path path = new Path();// 画三角
        path.setFillType(Path.FillType.EVEN_ODD);
        float left=width/2-arrowWidth/2;
        float middle=width/2;
        float right=width/2+arrowWidth/2;
        float begin=height+ arrowHeight;
        path.moveTo(middle,begin);
        // The base sits one pixel inside the rectangle so no gap shows between them. The tip,
        // begin, equals getHeight(), the view's bottom edge.
        path.lineTo(left,height-1);
        path.lineTo(right,height-1);
        path.lineTo(middle,begin);
        path.close();
        canvas.drawPath(path, toppaint);
        // The text is drawn last so it sits over the painted shape.
        super.onDraw(canvas);
    }
}
