// Stand-in for StickyGridHeaders' grid: each of the adapter's headers takes a full row above its
// items (headers scroll with the grid rather than sticking); item clicks report the item's index
// in the adapter.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

public class StickyGridHeadersGridView extends GridView {

    private HeadersAdapter headersAdapter;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes a StickyGridHeadersBaseAdapter. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        headersAdapter = new HeadersAdapter((StickyGridHeadersBaseAdapter) adapter);
        super.setAdapter(headersAdapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, headersAdapter.locate(position), id);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cells depend on the number of columns, known once measured.
        if (headersAdapter != null && getNumColumns() > 0 && getNumColumns() != headersAdapter.columns) {
            headersAdapter.columns = getNumColumns();
            headersAdapter.notifyDataSetChanged();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Lays each header's section out in cells: the header's cell starts a row (blank cells fill the
     * rest of it), then the section's items, then blank cells to the end of their last row.
     */
    private class HeadersAdapter extends BaseAdapter {
        private static final int HEADER = -1;
        private static final int BLANK = -2;

        private final StickyGridHeadersBaseAdapter adapter;
        private int columns = 1;
        /** The header whose section the last locate() found. */
        private int section;

        HeadersAdapter(StickyGridHeadersBaseAdapter adapter) {
            this.adapter = adapter;
        }

        private int fullRows(int count) {
            return (count + columns - 1) / columns * columns;
        }

        /** The adapter's item index at a grid position, or HEADER or BLANK; sets section. */
        int locate(int position) {
            int items = 0;
            for (section = 0; section < adapter.getNumHeaders(); section++) {
                if (position < columns) {
                    return position == 0 ? HEADER : BLANK;
                }
                position -= columns;
                int count = adapter.getCountForHeader(section);
                if (position < fullRows(count)) {
                    return position < count ? items + position : BLANK;
                }
                position -= fullRows(count);
                items += count;
            }
            return BLANK;
        }

        @Override
        public int getCount() {
            int count = 0;
            for (int header = 0; header < adapter.getNumHeaders(); header++) {
                count += columns + fullRows(adapter.getCountForHeader(header));
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            int item = locate(position);
            return item >= 0 ? adapter.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = locate(position);
            return item >= 0 ? adapter.getItemId(item) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = locate(position);
            return item >= 0 && adapter.isEnabled(item);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int item = locate(position);
            return item >= 0 ? adapter.getItemViewType(item) : adapter.getViewTypeCount() + (item == HEADER ? 0 : 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = locate(position);
            if (item >= 0) {
                return adapter.getView(item, convertView, parent);
            }
            if (item == BLANK) {
                return convertView != null ? convertView : new BlankCell(getContext());
            }
            HeaderCell cell = convertView != null ? (HeaderCell) convertView : new HeaderCell(getContext());
            View header = adapter.getHeaderView(section, cell.getChildAt(0), cell);
            if (header != cell.getChildAt(0)) {
                cell.removeAllViews();
                cell.addView(header);
            }
            return cell;
        }
    }

    /** Holds a header view and spans the whole row from the first column. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int columns = headersAdapter.columns;
            int rowWidth = columns * getColumnWidth() + (columns - 1) * getHorizontalSpacing();
            super.onMeasure(MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An empty cell as tall as the cell before it, so that its row keeps its height. */
    private class BlankCell extends View {
        BlankCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View previous = getChildAt(indexOfChild(this) - 1);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), previous != null ? previous.getMeasuredHeight() : 0);
        }
    }
}
