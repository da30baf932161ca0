// Stand-in for recycler.coverflow.CoverFlowLayoutManger of RecyclerCoverFlow (library not served by any registry).
package recycler.coverflow;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/** A horizontal row whose smooth scrolls end with the target item in the middle. */
public class CoverFlowLayoutManger extends LinearLayoutManager {

    /** Told the position of the item in the middle when scrolling has settled on a new one. */
    public interface OnSelected {
        void onItemSelected(int position);
    }

    public CoverFlowLayoutManger(Context context) {
        super(context, HORIZONTAL, false);
    }

    /** A position past the end wraps round to the start (itemCount scrolls back to item 0). */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (getItemCount() == 0) return;
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position % getItemCount());
        startSmoothScroll(scroller);
    }
}
