/*
 * Places items in equal-sized cells on full-view pages and scrolls them along one axis using a
 * single pixel offset. onLayoutChildren recounts the pages and clamps the offset, then fill lays
 * out only the pages the viewport overlaps. scrollBy moves and clamps the offset, then refills.
 * The selected page is reported after layout and whenever scrolling goes idle.
 */
package com.yj.led.utils.page;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lays items out in pages of rows x columns cells that fill the RecyclerView, page after page
 * (side by side when horizontal, one under the other when vertical). Item i is on page
 * i / (rows * columns). The listener hears the page count and the page the list rests on.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    /**
     * onePage is the number of cells on a page. Rows and columns must be positive, because both
     * are used as divisors.
     */
    private final int rows, columns, orientation, onePage;
    private int offset;          // scrolled distance in pixels along the paging direction
    /**
     * Both start at -1, so the first layout and the first settled page are always reported to the
     * listener.
     */
    private int pageCount = -1, pageIndex = -1;
    private PageListener pageListener;
    private RecyclerView recyclerView;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = rows;
        this.columns = columns;
        this.orientation = orientation;
        onePage = rows * columns;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int pageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int pageLength() {
        return orientation == HORIZONTAL ? pageWidth() : pageHeight();
    }

    /**
     * This is where the last page starts: 3 pages of width 1000 allow offsets from 0 to 2000. With
     * no items it is 0.
     */
    private int maxOffset() {
        return Math.max(0, pageCount - 1) * pageLength();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The pre-layout pass of item animations is skipped, so only the real layout changes the
        // page state.
        if (state.isPreLayout()) return;
        // Rounds up: 10 items in 2 rows and 3 columns make (10 + 5) / 6 = 2 pages.
        int count = (state.getItemCount() + onePage - 1) / onePage;
        if (count != pageCount) {
            pageCount = count;
            if (pageListener != null) pageListener.onPageSizeChanged(pageCount);
        }
        // Pulls the offset back when items are removed, so it never passes the start of the last
        // page.
        offset = Math.min(offset, maxOffset());
        fill(recycler, state);
        if (getChildCount() > 0) selectPage();
    }

    /** Lays out the items of the pages that are at least partly visible. */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int length = pageLength();
        int cellWidth = pageWidth() / columns, cellHeight = pageHeight() / rows;
        // first and last are the pages the viewport overlaps: at length 1000 and offset 1500 they
        // are pages 1 and 2. While the size is 0, last is -1 and nothing is laid out.
        int first = length > 0 ? offset / length : 0, last = length > 0 ? (offset + length - 1) / length : -1;
        int end = Math.min(state.getItemCount(), (last + 1) * onePage);
        for (int position = first * onePage; position < end; position++) {
            int page = position / onePage, cell = position % onePage;
            // Cells fill row by row within a page: with 3 columns, cell 4 is column 1 of row 1.
            int left = cell % columns * cellWidth, top = cell / columns * cellHeight;
            // Shifts the cell by its page's start minus the scroll: page 2 at length 1000 and
            // offset 1500 starts at 500.
            if (orientation == HORIZONTAL) left += page * length - offset;
            else top += page * length - offset;
            View view = recycler.getViewForPosition(position);
            addView(view);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            Rect decor = new Rect();
            // Each child is measured to exactly its cell, minus decorations and margins and never
            // below 0. Every item therefore gets the same size, whatever its own layout params ask
            // for.
            calculateItemDecorationsForChild(view, decor);
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth - decor.left - decor.right - lp.leftMargin - lp.rightMargin), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, cellHeight - decor.top - decor.bottom - lp.topMargin - lp.bottomMargin), View.MeasureSpec.EXACTLY));
            layoutDecoratedWithMargins(view, getPaddingLeft() + left, getPaddingTop() + top,
                    getPaddingLeft() + left + cellWidth, getPaddingTop() + top + cellHeight);
        }
        // Views scrapped at the start and not re-added are recycled. The list is copied first
        // because recycling changes the scrap list.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamps to the range 0 to maxOffset and returns the distance actually moved, so
        // RecyclerView sees that it reached an edge when less than delta comes back.
        int target = Math.max(0, Math.min(maxOffset(), offset + delta));
        int moved = target - offset;
        offset = target;
        fill(recycler, state);
        return moved;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) selectPage();
    }

    private void selectPage() {
        int length = pageLength();
        // Rounds to the nearest page: an offset of 1600 at length 1000 selects page 2.
        int index = length > 0 ? Math.round(offset / (float) length) : 0;
        if (index != pageIndex) {
            pageIndex = index;
            if (pageListener != null) pageListener.onPageSelect(pageIndex);
        }
    }

    /** Jumps to page [index] (clamped to the pages there are). */
    public void scrollToPage(int index) {
        // Before the first layout pageCount is -1, so any index lands on offset 0.
        offset = Math.max(0, Math.min(pageCount - 1, index)) * pageLength();
        requestLayout();
    }

    public void smoothPrePage() {
        smoothScrollToPage(pageIndex - 1);
    }

    public void smoothNextPage() {
        smoothScrollToPage(pageIndex + 1);
    }

    private void smoothScrollToPage(int index) {
        // Indexes outside the pages are ignored. RecyclerView's smooth scroll then drives
        // scrollBy, and selectPage reports the new page once scrolling is idle.
        if (recyclerView == null || index < 0 || index >= pageCount) return;
        int delta = index * pageLength() - offset;
        if (orientation == HORIZONTAL) recyclerView.smoothScrollBy(delta, 0);
        else recyclerView.smoothScrollBy(0, delta);
    }

    /** Distance from the current position to the start of [position]'s page, as {dx, dy}. */
    int[] distanceToPage(int position) {
        int delta = position / onePage * pageLength() - offset;
        return orientation == HORIZONTAL ? new int[]{delta, 0} : new int[]{0, delta};
    }

    /** The page the list would settle on from here; with [velocity] it moves on to the next or previous one. */
    int targetPage(int velocity) {
        int length = pageLength();
        if (length <= 0) return 0;
        // A positive velocity goes to the page after the one holding the offset. A negative
        // velocity goes to the page before the one holding the view's far edge, and zero goes to
        // the nearest page. At length 1000 and offset 1200 these give 2, 1 and 1.
        int page = velocity > 0 ? offset / length + 1 : velocity < 0 ? (offset + length - 1) / length - 1 : Math.round(offset / (float) length);
        return Math.max(0, Math.min(pageCount - 1, page));
    }

    int firstPositionOfPage(int page) {
        return page * onePage;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int[] distance = distanceToPage(targetPosition);
        return new PointF(Math.signum(distance[0]), Math.signum(distance[1]));
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return orientation == HORIZONTAL ? offset : 0;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return orientation == HORIZONTAL ? Math.max(0, pageCount) * pageLength() : 0;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return orientation == HORIZONTAL ? pageLength() : 0;
    }

    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }
}
