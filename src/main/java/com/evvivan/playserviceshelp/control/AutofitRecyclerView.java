package com.evvivan.playserviceshelp.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * The {@link AutofitRecyclerView} adapts the number of grid columns to fit
 * the available space using the specified column width.
 */
public final class AutofitRecyclerView extends RecyclerView {

    /**
     * The staggered layout manager used by the recyclerView.
     */
    private StaggeredGridLayoutManager staggeredLayoutManager;

    /**
     * Column width
     */
    private int columnWidth = -1;

    /**
     * Initializes a new instance of the {@link AutofitRecyclerView} class.
     */
    public AutofitRecyclerView(@NonNull Context context) {
        super(context);
        // No attributes here, so columnWidth stays -1 and the grid keeps a single column.
        this.readAttributes(context, null);
    }

    public AutofitRecyclerView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }

    public AutofitRecyclerView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(context, attrs);
    }

    /**
     * Reads configuration data from XML.
     */
    private void readAttributes(@NonNull Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            final TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);

            // Falls back to -1 when the attribute is absent; any value of 0 or less turns off the
            // column fitting in onMeasure.
            columnWidth = array.getDimensionPixelSize(0, -1);

            // Array must be recycled after usage!
            array.recycle();
        }

        // Setup layout manager
        this.staggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // Always starts with one vertical span; onMeasure changes the span count only when
        // columnWidth is positive.
        this.setLayoutManager(this.staggeredLayoutManager);
    }

    private void setStaggeredLayoutManager(StaggeredGridLayoutManager staggeredLayoutManager) {
        this.staggeredLayoutManager = staggeredLayoutManager;
    }

    public final StaggeredGridLayoutManager getStaggeredLayoutManager() {
        return staggeredLayoutManager;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run first so getMeasuredWidth reflects this measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (columnWidth > 0) {
            final int width = this.getMeasuredWidth();
            // Example: 1080 px wide with columnWidth 300 gives 3 columns; 200 px gives 0, raised
            // to 1 so there is never a zero span count.
            final int spanCount = Math.max(1, width / columnWidth);

            if (this.staggeredLayoutManager == null) {
                throw new NullPointerException();
            }
            this.staggeredLayoutManager.setSpanCount(spanCount);
        }
    }
}
