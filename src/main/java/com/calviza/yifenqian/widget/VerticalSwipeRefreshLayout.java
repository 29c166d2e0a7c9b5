/*
 * Decides for each gesture whether the refresh layout may take the touch stream. The down event
 * records the start point. The first move that is wider than the touch slop and more horizontal
 * than vertical marks the gesture as horizontal, and from then on this layout stops intercepting
 * until the next down.
 */
package com.calviza.yifenqian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout that leaves horizontal drags to its children (such as a ViewPager), so
 * only a vertical pull starts a refresh.
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean horizontalDrag;

    public VerticalSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                // With a slop of 16 px, a move of 20 px sideways and 5 px down counts as
                // horizontal, while a move of 10 px sideways never does, however small the
                // vertical part.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - startY)) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
