/*
 * Forces the layout's height to 5/3 of its measured width, then measures the children against both
 * fixed sizes.
 */
package com.selvirel.tensems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BodyAreaAppliedItemLayout extends RelativeLayout {

    public BodyAreaAppliedItemLayout(Context context) {
        super(context);
    }

    public BodyAreaAppliedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BodyAreaAppliedItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*重写测量的方法*/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A minimum of 0 means an UNSPECIFIED width measures as 0, and the height derived from it
        // is then 0 too.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        //获取控件的宽度
        int childWidthSize = getMeasuredWidth();
        //控件高度为宽度的5/3
        int childHeightSize = childWidthSize * 5 / 3;

        //宽度固定为测量得到的宽度
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        //高度固定为宽度的5/3
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);

        // A width of 300 gives 300 by 500; with EXACTLY specs RelativeLayout keeps these sizes and
        // the children measure against them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
