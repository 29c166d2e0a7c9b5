/*
 * Gives a TextView a transparent, rounded background with a coloured outline.
 */
package app.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * 控件样式：圆角描边背景
 */
public final class ViewStyler {
    public static final ViewStyler INSTANCE = new ViewStyler();

    private ViewStyler() {}

    /**
     * 给按钮设置指定颜色的圆角边框
     */
    public final void setRoundedBackground(TextView view, int color, float radiusPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(radiusPx);
        // The stroke is one dp rounded to whole pixels and never under 1 px, e.g. density 2.75
        // gives a 3 px line.
        drawable.setStroke(Math.max(1, Math.round(view.getResources().getDisplayMetrics().density)), color);
        view.setBackground(drawable);
    }
}
