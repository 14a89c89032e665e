/*
 * Keeps two lists: allRows, the full result of loadRows, and the base class's visible rows, which
 * filter fills with the matching subset. reload refreshes allRows and applies the kept query
 * again. It runs when the view is created, on each onStart that has a view, and whenever the
 * content-change notifier fires between onStart and onStop.
 */
package org.belrito.iris.fragments;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import services.core.logic.managers.ContentChangeNotifier;

/**
 * Base of the list screens whose rows are all loaded at once (contacts, favourites, groups,
 * rooms, members): the toolbar's search narrows them here through filter, and a change of the
 * SDK's data loads them again while the screen is started.
 */
public abstract class SearchableListFragment extends SearchableFragment {
    private List<Row> allRows = new ArrayList<>();
    private ContentObserver changeObserver;

    /**
     * Every row of the screen, before any filtering.
     */
    protected abstract List<Row> loadRows();

    /**
     * Shows the rows that match the query (all of them for an empty one).
     */
    public void filter(String query) {
        // Stored first, so a later reload filters by the same text.
        setQuery(query);
        List<Row> matching = new ArrayList<>();
        for (Row row : allRows) {
            if (row.matches(query)) {
                matching.add(row);
            }
        }
        showRows(matching);
    }

    /**
     * The home screen filters the screen in its content frame and also tells it the query; both
     * narrow by the same text, so the second call finds the same rows.
     */
    @Override
    public void onSearchQuery(String query) {
        // Only filters the rows already loaded; loading happens in reload.
        filter(query);
    }

    /**
     * Loads the rows again and shows those matching the kept query.
     */
    public void reload() {
        List<Row> loaded = loadRows();
        // A null from loadRows counts as no rows.
        allRows = loaded != null ? loaded : new ArrayList<>();
        filter(getQuery());
    }

    /**
     * How many items the screen lists, whether or not the search hides some of them.
     */
    @Override
    public int getItemCount() {
        // Counts allRows, not the visible rows the base class counts.
        return allRows.size();
    }

    @Override
    protected void showRowsForQuery() {
        reload();
    }

    @Override
    public void onStart() {
        super.onStart();
        // What changed while the screen was stopped shows when it starts again.
        if (getView() != null) {
            reload();
        }
        // Changes are delivered on the main thread, where the list may be touched.
        changeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (getView() != null) {
                    reload();
                }
            }
        };
        // Registered under the subclass's simple name. A new observer is made on every start, so
        // each start and stop pair registers and unregisters exactly one.
        ContentChangeNotifier.getInstance().registerObserver(getClass().getSimpleName(), changeObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        ContentChangeNotifier.getInstance().unregisterObserver(changeObserver);
        changeObserver = null;
    }
}
