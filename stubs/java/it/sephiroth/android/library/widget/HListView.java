// Stand-in for the horizontal list library's list view, with only the members the app calls: a
// scrolling row holding one view per adapter item.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {
    private final LinearLayout row;
    private ListAdapter adapter;
    private OnItemClickListener listener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    /** Sets the adapter and shows its items. */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    /** Sets the listener told of item taps. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Returns the position of the first item visible at the left edge. */
    public int getFirstVisiblePosition() {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getRight() > getScrollX()) {
                return i;
            }
        }
        return 0;
    }

    /** Scrolls so the item at position is at the left edge. */
    public void setSelection(int position) {
        if (position >= 0 && position < row.getChildCount()) {
            scrollTo(row.getChildAt(position).getLeft(), 0);
        }
    }

    private void fill() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View item = adapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(HListView.this, v, position, adapter.getItemId(position));
                    }
                }
            });
            row.addView(item);
        }
    }
}
