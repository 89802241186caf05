/*
 * Builds five square child views in a horizontal row, each coloured with the theme colour when
 * filled and with R.color.cccccc when not.
 */
package com.example.administrator.zgscsc;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of five stars; setStar fills that many of them in the theme colour.
 */
public class RatingBar extends LinearLayout {
    private static final int STAR_COUNT = 5;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size is 12 dp in pixels; at density 2.0 that is 24 px squares with an 8 px right
        // margin.
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            View star = new View(context);
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = size / 3;
            addView(star, params);
        }
        setStar(0f);
    }

    public void setStar(float star) {
        for (int i = 0; i < STAR_COUNT; i++) {
            // A star is filled when its index is below the value, so 2.5 fills indexes 0, 1 and 2,
            // which is three stars; 0 or less fills none, and 5 or more fills all.
            getChildAt(i).setBackgroundColor(ContextCompat.getColor(getContext(), i < star ? R.color.theme : R.color.cccccc));
        }
    }
}
