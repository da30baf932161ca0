/*
 * Snaps a paged grid to whole pages: each SnapHelper query goes to PagerGridLayoutManager, which
 * turns a view or a fling velocity into a page and that page into its first adapter position and
 * scroll distance.
 */
package com.yj.led.utils.page;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/** Makes a PagerGridLayoutManager list settle on whole pages; a fling moves one page. */
public class PagerGridSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // Returns the x and y offsets RecyclerView must scroll to bring the target view's page
        // into place.
        return ((PagerGridLayoutManager) layoutManager).distanceToPage(layoutManager.getPosition(targetView));
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        // With zero velocity, targetPage picks the page to rest on without a fling. The snap view
        // is that page's first item, or null when that item is not laid out.
        return manager.findViewByPosition(manager.firstPositionOfPage(manager.targetPage(0)));
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // An empty adapter has no page, so NO_POSITION tells SnapHelper there is no snap target.
        if (layoutManager.getItemCount() == 0) return RecyclerView.NO_POSITION;
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        // Only the velocity along the scrolling axis counts.
        return manager.firstPositionOfPage(manager.targetPage(layoutManager.canScrollHorizontally() ? velocityX : velocityY));
    }
}
