/*
 * Forces the measured height to two thirds of the measured width, so the layout keeps a 3:2
 * landscape box whatever height its parent offers.
 */
package com.melvivan.oldjpop2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 높이를 너비의 2/3 로 맞추는 RelativeLayout.
 */

public class TubeLayout extends RelativeLayout {
    public TubeLayout(Context context) {
        super(context);
    }

    public TubeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TubeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();

        // Rounds to the nearest pixel: a width of 1000 gives 666.67 + 0.5, truncated to 667;
        // children were measured by super.onMeasure against the parent's original height spec, not
        // this one.
        setMeasuredDimension(w,(int)((double)w*2/3+ 0.5));
    }
}
