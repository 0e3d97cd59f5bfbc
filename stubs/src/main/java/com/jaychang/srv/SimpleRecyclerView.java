// Stand-in for the jaychang SimpleRecyclerView library: a RecyclerView showing SimpleCells, with load-more and section headers.
package com.jaychang.srv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaychang.srv.decoration.SimpleSectionHeaderProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its cells in a built-in adapter, where the first cell of a view type's class supplies the
 * layout and the holder. A scroll calls onLoadMore once the last visible row reaches the item
 * count minus autoLoadMoreThreshold: with 20 cells and a threshold of 3, that is row 17 or later.
 * Header views from the provider are cached by position, and the cache is dropped on every cell
 * change so that headers are rebuilt for the new rows.
 */
public class SimpleRecyclerView extends RecyclerView {

    private final CellAdapter cellAdapter = new CellAdapter();
    private int autoLoadMoreThreshold;
    private OnLoadMoreListener onLoadMoreListener;
    // Set when onLoadMore fires; cleared when cells or the adapter change, so one page is asked once.
    private boolean loadingMore;
    private SectionHeaders sectionHeaders;

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        setAdapter(cellAdapter);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        loadingMore = false;
    }

    public void setAutoLoadMoreThreshold(int threshold) {
        autoLoadMoreThreshold = threshold;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void removeAllCells() {
        cellAdapter.cells.clear();
        cellAdapter.notifyDataSetChanged();
        cellsChanged();
    }

    public void addCells(List<? extends SimpleCell> cells) {
        int start = cellAdapter.cells.size();
        cellAdapter.cells.addAll(cells);
        cellAdapter.notifyItemRangeInserted(start, cells.size());
        cellsChanged();
    }

    public void setSectionHeader(SimpleSectionHeaderProvider provider) {
        if (sectionHeaders != null) {
            removeItemDecoration(sectionHeaders);
        }
        sectionHeaders = new SectionHeaders(provider);
        addItemDecoration(sectionHeaders);
    }

    private void cellsChanged() {
        loadingMore = false;
        if (sectionHeaders != null) {
            sectionHeaders.headers.clear();
            invalidateItemDecorations();
        }
    }

    private void checkLoadMore() {
        Adapter adapter = getAdapter();
        if (loadingMore || onLoadMoreListener == null || adapter == null
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (last != NO_POSITION && last >= adapter.getItemCount() - autoLoadMoreThreshold
                && onLoadMoreListener.shouldLoadMore()) {
            loadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    private static class CellAdapter extends Adapter<SimpleViewHolder> {

        final List<SimpleCell> cells = new ArrayList<>();
        // View types are indexes into this list of cell classes.
        private final List<Class<?>> cellTypes = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            Class<?> type = cells.get(position).getClass();
            if (!cellTypes.contains(type)) {
                cellTypes.add(type);
            }
            return cellTypes.indexOf(type);
        }

        @NonNull
        @Override
        public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            for (SimpleCell cell : cells) {
                if (cell.getClass() == cellTypes.get(viewType)) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(cell.getLayoutRes(), parent, false);
                    return cell.onCreateViewHolder(parent, view);
                }
            }
            throw new IllegalStateException("No cell for view type " + viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
            cells.get(position).onBindViewHolder(holder, position, holder.itemView.getContext(), null);
        }

        @Override
        public long getItemId(int position) {
            return cells.get(position).getItemId();
        }

        @Override
        public int getItemCount() {
            return cells.size();
        }
    }

    /** Draws the provider's header view above the first cell of each section (pinned on top when sticky). */
    private class SectionHeaders extends ItemDecoration {

        private final SimpleSectionHeaderProvider provider;
        final SparseArray<View> headers = new SparseArray<>();

        SectionHeaders(SimpleSectionHeaderProvider provider) {
            this.provider = provider;
        }

        @SuppressWarnings("unchecked")
        private boolean startsSection(int position) {
            return position == 0 || !provider.isSameSection(cellAdapter.cells.get(position - 1).getItem(),
                    cellAdapter.cells.get(position).getItem());
        }

        @SuppressWarnings("unchecked")
        private View header(int position, RecyclerView parent) {
            View header = headers.get(position);
            if (header == null) {
                header = provider.getSectionHeaderView(cellAdapter.cells.get(position).getItem(), position);
                headers.put(position, header);
            }
            if (header.getWidth() != parent.getWidth()) {
                header.measure(MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            }
            return header;
        }

        private int position(View child, RecyclerView parent) {
            int position = parent.getChildAdapterPosition(child);
            return parent.getAdapter() == cellAdapter && position < cellAdapter.cells.size() ? position : NO_POSITION;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            int position = position(view, parent);
            if (position != NO_POSITION && startsSection(position)) {
                outRect.top = header(position, parent).getHeight();
            }
        }

        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = position(child, parent);
                if (position != NO_POSITION && startsSection(position)) {
                    View header = header(position, parent);
                    drawAt(canvas, header, child.getTop() - header.getHeight());
                }
            }
        }

        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull State state) {
            int first = parent.getChildCount() > 0 ? position(parent.getChildAt(0), parent) : NO_POSITION;
            if (!provider.isSticky() || first == NO_POSITION) {
                return;
            }
            int start = first;
            while (!startsSection(start)) {
                start--;
            }
            View header = header(start, parent);
            int top = 0;
            // The next section's header pushes the pinned one up.
            for (int i = 1; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = position(child, parent);
                if (position != NO_POSITION && startsSection(position)) {
                    top = Math.min(0, child.getTop() - header(position, parent).getHeight() - header.getHeight());
                    break;
                }
            }
            drawAt(canvas, header, top);
        }

        private void drawAt(Canvas canvas, View header, int top) {
            canvas.save();
            canvas.translate(0, top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
