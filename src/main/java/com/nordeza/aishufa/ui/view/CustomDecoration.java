/*
 * Adds a gap after each chosen list row in getItemOffsets and paints the divider into that gap in
 * onDraw. Both ask hasDivider which rows qualify. A null drawable, which the theme may supply,
 * turns off both the gap and the painting. The orientation picks the gap: the drawable's intrinsic
 * height below the row, or its intrinsic width to its right.
 */
package com.nordeza.aishufa.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider between list rows, drawn with a drawable (the theme's list divider until setDrawable).
 * The last row gets one only when asked for.
 */
public class CustomDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private final int orientation;
    private final boolean drawLast;

    /**
     * @param orientation LinearLayoutManager.VERTICAL draws lines under rows, HORIZONTAL beside them
     * @param drawLast    whether the last row has a divider too
     */
    public CustomDecoration(Context context, int orientation, boolean drawLast) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        this.drawLast = drawLast;
    }

    public void setDrawable(Drawable drawable) {
        divider = drawable;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // Every row qualifies when drawLast is set or there is no adapter; otherwise only the last
        // adapter position is skipped. For example, with 5 items, positions 0 to 3 get a divider
        // and 4 does not. A child with no adapter position reports -1 and so counts as having one.
        return drawLast || adapter == null || parent.getChildAdapterPosition(child) < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null || !hasDivider(view, parent)) {
            outRect.setEmpty();
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // The inset goes only on the bottom edge, which is where onDraw puts the line.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line starts below the row's bottom margin so it lands inside the inset from
                // getItemOffsets, and spans the list's width inside its padding.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                // Mirrors the vertical case: the line starts after the right margin and spans the
                // list's height inside its padding.
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
