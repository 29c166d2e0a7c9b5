/*
 * Draws a drawable divider after every RecyclerView item, below each row in vertical lists and to
 * the right of each item in horizontal ones. getItemOffsets reserves a gap after each item, and
 * onDraw paints the drawable into that gap; both take the thickness from size(), so the gap and
 * the drawing always match.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线：用drawable画在每项之后，两端各缩进insetPx
 */
public class RecyclerDividerDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final Drawable divider;
    private final int inset;

    public RecyclerDividerDecoration(Context context, int orientation, @DrawableRes int drawableId, int insetPx) {
        this.orientation = orientation;
        this.divider = ContextCompat.getDrawable(context, drawableId);
        this.inset = insetPx;
    }

    /**
     * Thickness along the scroll direction. A drawable with no intrinsic size, such as a plain
     * colour, reports -1 and falls back to 1 px.
     */
    private int size() {
        int size = orientation == RecyclerView.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return size > 0 ? size : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int size = size();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == RecyclerView.VERTICAL) {
                // The divider starts just past the child's bottom margin, where the offset gap
                // begins. The inset shortens it at both ends: a 1080 px wide list with no padding
                // and a 30 px inset draws from 30 to 1050.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft() + inset, top,
                        parent.getWidth() - parent.getPaddingRight() - inset, top + size);
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop() + inset,
                        left + size, parent.getHeight() - parent.getPaddingBottom() - inset);
            }
            divider.draw(c);
        }
    }
}
