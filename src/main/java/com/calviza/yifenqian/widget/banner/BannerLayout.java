/*
 * Cycles through image URLs in one ImageView: showImage loads the current URL and posts showNext,
 * which calls showImage with the next index, so each step schedules the one after it. Every path
 * removes the pending step before posting, so at most one is queued, and detaching the view
 * cancels it.
 */
package com.calviza.yifenqian.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import app.util.GlideImageLoader;

/**
 * Shows the banner images one at a time and moves to the next every few seconds while attached.
 */
public class BannerLayout extends FrameLayout {

    private static final long INTERVAL_MS = 3000;

    private final ImageView imageView;
    private ArrayList<String> imageUrls = new ArrayList<>();
    private int index;
    /**
     * Reads index when it runs, not when it is posted, so it always advances from the image shown
     * last.
     */
    private final Runnable showNext = () -> showImage(index + 1);

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
        showImage(0);
    }

    private void showImage(int position) {
        removeCallbacks(showNext);
        if (imageUrls.isEmpty()) {
            return;
        }
        // Wraps around: with three URLs, index 2 plus one gives 3 % 3 = 0, the first image.
        index = position % imageUrls.size();
        GlideImageLoader.getInstance().loadImage(getContext(), imageUrls.get(index), imageView);
        // A single image is shown once and never rescheduled.
        if (imageUrls.size() > 1) {
            postDelayed(showNext, INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (imageUrls.size() > 1) {
            removeCallbacks(showNext);
            postDelayed(showNext, INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(showNext);
        super.onDetachedFromWindow();
    }
}
