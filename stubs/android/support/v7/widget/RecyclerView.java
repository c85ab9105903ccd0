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
    private final o recycler = new o();
    private final t state = new t();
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
        scroller.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrolled(this, x - oldX, y - oldY);
            }
        });
        addView(scroller, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fill();
    }

    /** addOnScrollListener */
    public void a(OnScrollListener listener) {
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
            i params = given instanceof i ? (i) given
                    : new i(given != null ? given : new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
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
        return new i(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (layout == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        layout.a(recycler, state, widthSpec, heightSpec);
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

        /** notifyDataSetChanged */
        public final void j_() {
            for (RecyclerView view : new ArrayList<>(views)) {
                view.fill();
            }
        }

        /** notifyItemInserted */
        public final void b_(int position) {
            j_();
        }

        /** notifyItemRemoved */
        public final void e(int position) {
            j_();
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** getLayoutPosition */
        public final int d() {
            return position;
        }

        /** getAdapterPosition */
        public final int e() {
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

        /** onMeasure: by default the list measures as its views need. */
        public void a(o recycler, t state, int widthSpec, int heightSpec) {
            view.measureDefault(widthSpec, heightSpec);
        }

        /** setAutoMeasureEnabled: measuring always goes through a(o, t, int, int) here. */
        public void c(boolean enabled) {
        }

        /** setMeasuredDimension */
        public void f(int width, int height) {
            view.setMeasuredDimension(width, height);
        }

        /** getChildCount: the number of items in view. */
        public int u() {
            return view.visible(false);
        }

        /** getItemCount */
        public int E() {
            return view.adapter == null ? 0 : view.adapter.getItemCount();
        }

        int findFirstVisible() {
            return view.visible(true);
        }

        /** getPaddingLeft */
        public int z() {
            return view.getPaddingLeft();
        }

        /** getPaddingTop */
        public int A() {
            return view.getPaddingTop();
        }

        /** getPaddingRight */
        public int B() {
            return view.getPaddingRight();
        }

        /** getPaddingBottom */
        public int C() {
            return view.getPaddingBottom();
        }
    }

    private void measureDefault(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    /** Recycler: every item keeps its own bound view here, so nothing is rebound or recycled. */
    public final class o {

        /** getViewForPosition */
        public View c(int position) {
            return position < holders.size() ? holders.get(position).itemView : null;
        }

        /** bindViewToPosition */
        public void a(View view, int position) {
        }

        /** recycleView */
        public void a(View view) {
        }
    }

    /** State */
    public static final class t {
    }

    /** LayoutParams */
    public static class i extends LinearLayout.LayoutParams {

        public i(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public i(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
