/*
 * Extends ListView and feeds it the inner Rows adapter, which reads the current WheelAdapter and
 * currentItem each time it binds a row. setCurrentItem is the one path for changes, both from code
 * and from row taps: it checks the index, tells the listeners on a real change, and then redraws
 * and scrolls to the item.
 */
package com.taldetor.linkfitlife.ui.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel shown as a plain scrolling list: tapping a row makes it the current item (drawn in
 * blue), and every change of the current item is told to the changing listeners.
 */
public class WheelView extends ListView {
    /**
     * Row text size in sp.
     */
    public int textSize = 18;

    /**
     * Rows reports no rows while this is null, and it reads the field anew on each call, so a new
     * adapter takes effect at once.
     */
    private WheelAdapter adapter;
    private boolean cyclic;
    private int currentItem = 0;
    /**
     * Listeners are called in the order they were added; one that is added twice is called twice.
     */
    private List<OnWheelChangeListener> changingListeners = new ArrayList<>();
    private Rows rows = new Rows();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setCurrentItem(position);
            }
        });
    }

    public void addChangingListener(OnWheelChangeListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Shows new items; a current item past the new end moves to the last item.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The same Rows object is set every time, so ListView rebinds all rows from the new
        // adapter.
        super.setAdapter(rows);
        // If the new count is 0, setCurrentItem(-1) returns early and currentItem is left as it
        // was.
        if (currentItem >= adapter.getItemsCount()) {
            setCurrentItem(adapter.getItemsCount() - 1);
        }
    }

    /**
     * A cyclic wheel wraps an index past either end round; otherwise such an index is ignored.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Adding count makes negative indexes wrap, e.g. with 12 items -1 becomes 11 and 13
            // becomes 1.
            index = (index % count + count) % count;
        }
        // Listeners hear only real changes, but the rows are redrawn and scrolled even when the
        // index is unchanged.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangeListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        rows.notifyDataSetChanged();
        setSelection(currentItem);
    }

    private class Rows extends BaseAdapter {
        @Override
        public int getCount() {
            return adapter == null ? 0 : adapter.getItemsCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(parent.getContext());
                row.setGravity(Gravity.CENTER);
                // The padding is 16 raw pixels, and recycled rows keep it from when they were
                // created.
                row.setPadding(0, 16, 0, 16);
            }
            // textSize is read each time a row is bound, so a change shows on the next refresh.
            row.setTextSize(textSize);
            row.setText(adapter.getItem(position));
            row.setTextColor(position == currentItem ? 0xFF5290F1 : 0xFF999999);
            return row;
        }
    }
}
