// Stands in for the support library's RecyclerView: the adapter's items, all bound at once, in a
// scrolling LinearLayout (rows of LinearLayouts for a grid), rebuilt on each notify*; scrolls are
// reported to the OnScrollListeners and the layout manager reads the visible positions from them.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    public static final int HORIZONTAL = 0;

    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final Recycler recycler = new Recycler();
    private final State state = new State();
    private Adapter adapter;
    private LayoutManager layout;
    private FrameLayout scroller;
    private LinearLayout content;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            adapter.views.remove(this);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.views.add(this);
        }
        fill();
    }

    public void setLayoutManager(LayoutManager manager) {
        layout = manager;
        manager.view = this;
        boolean horizontal = manager.horizontal();
        removeAllViews();
        scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        content = new LinearLayout(getContext());
        content.setOrientation(horizontal ? HORIZONTAL : VERTICAL);
        scroller.addView(content);
        // Listeners hear only real scroll changes of the scroller; the library also calls
        // onScrolled with 0, 0 after a layout changes the visible range.
        scroller.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrolled(this, x - oldX, y - oldY);
            }
        });
        addView(scroller, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fill();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    public void scrollBy(int x, int y) {
        if (scroller != null) {
            scroller.scrollBy(x, y);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return scroller != null && scroller.canScrollVertically(direction);
    }

    // Makes and binds a view holder for every item.
    @SuppressWarnings("unchecked")
    private void fill() {
        if (adapter == null || layout == null) {
            return;
        }
        content.removeAllViews();
        holders.clear();
        int span = layout.span();
        LinearLayout row = content;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
            ViewGroup.LayoutParams given = holder.itemView.getLayoutParams();
            LayoutParams params = given instanceof LayoutParams ? (LayoutParams) given
                    : new LayoutParams(given != null ? given : new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (span > 1) {
                params.width = 0;
                params.weight = 1;
                if (position % span == 0) {
                    row = new LinearLayout(getContext());
                    row.setWeightSum(span);
                    content.addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
            }
            row.addView(holder.itemView, params);
        }
    }

    // The first position, or the number, of the items that show in the scroller's window.
    private int visible(boolean first) {
        boolean horizontal = layout.horizontal();
        int start = horizontal ? scroller.getScrollX() : scroller.getScrollY();
        int end = start + (horizontal ? scroller.getWidth() : scroller.getHeight());
        int count = 0, firstPosition = -1;
        for (ViewHolder holder : holders) {
            View item = holder.itemView, row = (View) item.getParent();
            int from = (horizontal ? item.getLeft() : item.getTop()) + (row == content ? 0 : row.getTop());
            int to = from + (horizontal ? item.getWidth() : item.getHeight());
            if (to > start && from < end && count++ == 0) {
                firstPosition = holder.position;
            }
        }
        return first ? firstPosition : count;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (layout == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        layout.onMeasure(recycler, state, widthSpec, heightSpec);
        scroller.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final List<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(views)) {
                view.fill();
            }
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getLayoutPosition() {
            return position;
        }

        /**
         * A holder from an earlier fill keeps its old position here, where the library answers
         * NO_POSITION for a holder no longer bound to the adapter.
         */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class OnScrollListener {

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class LayoutManager {

        RecyclerView view;

        boolean horizontal() {
            return false;
        }

        int span() {
            return 1;
        }

        /** By default the list measures as its views need. */
        public void onMeasure(Recycler recycler, State state, int widthSpec, int heightSpec) {
            view.measureDefault(widthSpec, heightSpec);
        }

        /** Measuring always goes through onMeasure here. */
        public void setAutoMeasureEnabled(boolean enabled) {
        }

        public void setMeasuredDimension(int width, int height) {
            view.setMeasuredDimension(width, height);
        }

        /** The number of items in view. */
        public int getChildCount() {
            return view.visible(false);
        }

        public int getItemCount() {
            return view.adapter == null ? 0 : view.adapter.getItemCount();
        }

        int findFirstVisible() {
            return view.visible(true);
        }

        public int getPaddingLeft() {
            return view.getPaddingLeft();
        }

        public int getPaddingTop() {
            return view.getPaddingTop();
        }

        public int getPaddingRight() {
            return view.getPaddingRight();
        }

        public int getPaddingBottom() {
            return view.getPaddingBottom();
        }
    }

    private void measureDefault(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    /** Every item keeps its own bound view here, so nothing is rebound or recycled. */
    public final class Recycler {

        public View getViewForPosition(int position) {
            // A position past the last item gives null here, whereas the library throws an
            // IndexOutOfBoundsException.
            return position < holders.size() ? holders.get(position).itemView : null;
        }

        public void bindViewToPosition(View view, int position) {
        }

        public void recycleView(View view) {
        }
    }

    public static final class State {
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
