/*
 * Keeps the tab row and a ViewPager's page in step: a tap on a tab and a page swipe both end in
 * setCurrentPosition. That method records the index, moves the pager if it differs, restyles every
 * tab through updateTabs and scrolls the tab to the centre. onDraw then paints the slider under
 * the child at currentPosition, so that index is the one piece of state all paths share. setTab
 * has to run to create the tabs; the styling setters work before or after it.
 */
package com.calviza.yifenqian.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * A scrolling row of tab titles bound to a ViewPager. The current tab is drawn in the selected
 * text size and colour, with a slider under it; tapping a tab selects its page.
 */
public class TabPageIndicator extends HorizontalScrollView {

    /**
     * Holds only the TextViews built by setTab, because updateTabs casts every child to TextView.
     */
    private final LinearLayout tabsContainer;
    private final Paint sliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF sliderRect = new RectF();
    private ViewPager viewPager;
    private int currentPosition;
    private int sliderWidth;
    private int sliderHeight;
    /**
     * Sizes are in sp, because updateTabs applies them with COMPLEX_UNIT_SP.
     */
    private float textSize = 15f;
    private float selectTextSize = 17f;
    private int selectTextColor = Color.BLACK;
    private int unSelectTextColor = Color.GRAY;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Lets onDraw run for this scroll view, which is where the slider is painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The row wraps its content so a long row can scroll; with fillViewport a short row still
        // stretches to the view's width.
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels: at density 3 the slider is 60 by 9 px, and since the cast
        // truncates, density 1.5 gives 30 by 4 px.
        sliderWidth = (int) (20 * density);
        sliderHeight = (int) (3 * density);
        // The slider takes the selected colour only here; a later setSelectTextColor leaves it, so
        // only setSliderColor changes it.
        sliderPaint.setColor(selectTextColor);
    }

    public void setTab(ArrayList<String> titles) {
        // Rebuilds the row from scratch but keeps currentPosition, so if that index is past the
        // new last tab, no tab is highlighted and no slider is drawn.
        tabsContainer.removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> setCurrentPosition(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateTabs();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentPosition(position);
            }
        });
    }

    /**
     * Selects the tab and its page, and scrolls the tab into view.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        // When the call came from onPageSelected the pager is already on this page, so it is not
        // moved again.
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
        updateTabs();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: a tab at left 300 and 100 wide in a 400-wide view scrolls to 150,
            // leaving 150 px on each side.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    public void setSliderColor(int color) {
        sliderPaint.setColor(color);
        invalidate();
    }

    public void setSliderSize(int width, int height) {
        // Taken as pixels, unlike the dp defaults set in the constructor.
        sliderWidth = width;
        sliderHeight = height;
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        updateTabs();
    }

    public void setSelectTextSize(float selectTextSize) {
        this.selectTextSize = selectTextSize;
        updateTabs();
    }

    public void setSelectTextColor(int selectTextColor) {
        this.selectTextColor = selectTextColor;
        updateTabs();
    }

    public void setUnSelectTextColor(int unSelectTextColor) {
        this.unSelectTextColor = unSelectTextColor;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == currentPosition;
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectTextSize : textSize);
            tab.setTextColor(selected ? selectTextColor : unSelectTextColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        // Centres the slider under the tab: a tab at 100 and 80 wide with a 40 px slider gives 120
        // to 160. The slider sits on the bottom edge, and a radius of half its height rounds its
        // ends.
        float left = tab.getLeft() + (tab.getWidth() - sliderWidth) / 2f;
        float bottom = getHeight();
        sliderRect.set(left, bottom - sliderHeight, left + sliderWidth, bottom);
        canvas.drawRoundRect(sliderRect, sliderHeight / 2f, sliderHeight / 2f, sliderPaint);
    }
}
