// Stand-in for the rvbanner library's RecyclerViewBanner (not served by any registry): only what the app calls.
package com.loonggg.rvbanner.lib;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one slide at a time and moves to the next on a timer. The switch listener fills the
 * current slide; a tap reports the current position.
 */
public class RecyclerViewBanner extends FrameLayout {
    private static final long SWITCH_MILLIS = 3000;

    public interface OnSwitchRvBannerListener {
        void switchBanner(int position, AppCompatImageView imageView);
    }

    public interface OnRvBannerClickListener {
        void onClick(int position);
    }

    private final AppCompatImageView slide;
    private List<?> data = new ArrayList<>();
    private int current;
    private OnSwitchRvBannerListener switchListener;
    private OnRvBannerClickListener clickListener;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (data.size() > 1) {
                current = (current + 1) % data.size();
                showCurrent();
                postDelayed(this, SWITCH_MILLIS);
            }
        }
    };

    public RecyclerViewBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        slide = new AppCompatImageView(context);
        slide.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(slide, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        slide.setOnClickListener(v -> {
            if (clickListener != null && current < data.size()) {
                clickListener.onClick(current);
            }
        });
    }

    public void setRvBannerData(List<?> data) {
        this.data = data;
        current = 0;
        removeCallbacks(next);
        showCurrent();
        postDelayed(next, SWITCH_MILLIS);
    }

    public void setOnSwitchRvBannerListener(OnSwitchRvBannerListener listener) {
        switchListener = listener;
        showCurrent();
    }

    public void setOnRvBannerClickListener(OnRvBannerClickListener listener) {
        clickListener = listener;
    }

    private void showCurrent() {
        if (switchListener != null && current < data.size()) {
            switchListener.switchBanner(current, slide);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
