/*
 * Wraps a collection in an Android list adapter that builds one view per item the first time that
 * item is shown, then keeps it. Each item sits in a ListEntry beside its cached view. getView
 * fills the cache by calling the subclass's createView and then bindView once.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

public abstract class EntryAdapter extends BaseAdapter {
    public final ArrayList<ListEntry> entries;

    public EntryAdapter(Collection<?> items) {
        // A null collection leaves entries null, so getCount reports zero and getItem returns
        // null.
        entries = items != null ? new ArrayList<>(items.size()) : null;
        if (items != null) {
            for (Object item : items) {
                ListEntry entry = new ListEntry();
                entry.item = item;
                entry.view = null;
                entries.add(entry);
            }
        }
    }

    public abstract View createView();

    public abstract void bindView(View view, Object item);

    @Override
    public final int getCount() {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return entries != null && position >= 0 && position < entries.size() ? entries.get(position).item : null;
    }

    @Override
    public final long getItemId(int position) {
        // The position serves as the id, which fits hasStableIds returning true because entries
        // are fixed once built.
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // Each entry keeps its own view; recycled views are not reused
        View resultView = entries.get(position).view;
        // Only a missing view is built. A null from createView is returned without caching, so
        // creation is tried again on the next request.
        if (resultView == null) {
            resultView = createView();
            if (resultView != null) {
                entries.get(position).view = resultView;
                // Binding runs only when the view is first made, and a cached view is returned as
                // it is.
                bindView(resultView, getItem(position));
            }
        }
        return resultView;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }
}
