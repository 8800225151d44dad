/*
 * Resizes every attached child after each layout pass, so the items split a share of the screen
 * width evenly with a 24px gap between neighbours. Small screens use 94% of the width. Other
 * screens use 91% in portrait and 45% in landscape, and also take their height from an
 * orientation-specific dimension. Both onLayoutChildren and onLayoutCompleted reapply the sizes,
 * using the context stored at construction.
 */
package com.valsalia.cds;

import receipt.ui.ActivityUtilsKt;
import receipt.ui.ReceiptColorIds;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom LinearLayoutManager that ensures all items have equal width
 */
public final class EqualWidthLinearLayoutManager extends LinearLayoutManager {

    private Context context;

    // Share of the screen width per item, leaving a 24px gap between neighbouring items
    private int calculateItemWidth(int screenWidth, int spanCount, double widthMultiplier) {
        // For example, screenWidth 1080, spanCount 3 and multiplier 0.94 give (1015.2 - 48) / 3 =
        // 322.4, which truncates to 322. Callers pass the adapter's full item count, not just the
        // attached children.
        return (int) ((screenWidth * widthMultiplier - (spanCount - 1) * 24) / spanCount);
    }

    private void applyEqualWidths(final Context context) {
        if (ActivityUtilsKt.isSmallScreen(context)) {
            for (int i = 0, count = getChildCount(); i < count; i++) {
                final View item = getChildAt(i);
                if (item != null) {
                    // Scale is reset to 1 so the drawn size matches the width assigned below.
                    item.setScaleX(1f);
                    item.setScaleY(1f);
                    final int screenW = item.getResources().getDisplayMetrics().widthPixels;
                    final int itemWidth = calculateItemWidth(screenW, getItemCount(), 0.94);
                    item.getLayoutParams().width = itemWidth;
                    // Changing the layout params alone does not remeasure the view, so a new
                    // layout is requested.
                    item.requestLayout();
                }
            }
        } else {
            for (int i = 0, count = getChildCount(); i < count; i++) {
                final View item = getChildAt(i);
                if (item != null) {
                    item.setScaleX(1F);
                    item.setScaleY(1F);
                    final int screenW = item.getResources().getDisplayMetrics().widthPixels;
                    final int itemWidth;
                    if (ActivityUtilsKt.isPortrait(context)) {
                        itemWidth = calculateItemWidth(screenW, getItemCount(), 0.91);
                    } else {
                        itemWidth = calculateItemWidth(screenW, getItemCount(), 0.45);
                    }
                    item.getLayoutParams().width = itemWidth;
                    // Only this branch sets the height; on small screens the item keeps its
                    // existing height.
                    item.getLayoutParams().height = ActivityUtilsKt.isPortrait(context) ?
                            context.getResources().getDimensionPixelSize(ReceiptColorIds.itemHeightPortrait) :
                            context.getResources().getDimensionPixelSize(ReceiptColorIds.itemHeightLandscape);
                    item.requestLayout();
                }
            }
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Sizes are reapplied after the base layout places the children, because only attached
        // children can be resized.
        applyEqualWidths(context);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        applyEqualWidths(context);
    }

    protected EqualWidthLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }
}
