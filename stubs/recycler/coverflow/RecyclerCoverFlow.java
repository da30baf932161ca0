// Stand-in for recycler.coverflow.RecyclerCoverFlow (library not served by any registry).
package recycler.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/** A horizontal banner that snaps an item to its middle and reports which item that is. */
public class RecyclerCoverFlow extends RecyclerView {
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private CoverFlowLayoutManger.OnSelected listener;
    private int selected;

    public RecyclerCoverFlow(Context context) {
        this(context, null);
    }

    public RecyclerCoverFlow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new CoverFlowLayoutManger(context));
        snapHelper.attachToRecyclerView(this);
    }

    public void setOnItemSelectedListener(CoverFlowLayoutManger.OnSelected listener) {
        this.listener = listener;
    }

    /** Pads both sides by half the free width, so that the first and last items can sit in the middle too. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View first = getChildAt(0);
        int side = first == null ? 0 : Math.max(0, (getWidth() - first.getWidth()) / 2);
        if (side == getPaddingLeft() && side == getPaddingRight()) return;
        setClipToPadding(false);
        setPadding(side, getPaddingTop(), side, getPaddingBottom());
        ((CoverFlowLayoutManger) getLayoutManager()).scrollToPositionWithOffset(selected, 0);
        super.onLayout(changed, l, t, r, b);
    }

    /** Once scrolling has stopped at the item nearest the middle, tells the listener if it is a new one. */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || getLayoutManager() == null) return;
        View middle = snapHelper.findSnapView(getLayoutManager());
        if (middle == null) return;
        int[] left = snapHelper.calculateDistanceToFinalSnap(getLayoutManager(), middle);
        int position = getChildAdapterPosition(middle);
        if (left[0] != 0 && canScrollHorizontally(left[0]) || position == NO_POSITION || position == selected) return;
        selected = position;
        if (listener != null) listener.onItemSelected(position);
    }
}
