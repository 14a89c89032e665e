/*
 * Drives an AutoCompleteTextView's drop-down from contact searches instead of the widget's own
 * filtering. search trims the query and clears the results below the threshold. Otherwise it runs
 * find on an io thread and hands the list to onResults on the main thread, which fills
 * ResultAdapter, opens the drop-down and notifies the listeners. Each new search disposes the
 * previous one, so an older, slower search cannot overwrite newer results. The destroyed flag
 * stops new searches and late results after destroy.
 */
package org.belrito.iris.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.client.services.managers.ContactManager;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import sdk.common.core.logging.AppLog;
import sdk.common.core.model.contact.ContactInfo;

/**
 * Contact search for a text field: searches the address book and the directory off the main
 * thread, shows the results in the field's drop-down and tells its listeners when the search
 * starts, finishes, is cleared and when the drop-down closes.
 */
public class AutoCompleteManager<V extends AutoCompleteTextView> {
    private static final String TAG = AutoCompleteManager.class.getSimpleName();

    /** Search modes, combinable. */
    public static final int SEARCH_CONTACTS = 1;
    /**
     * Bit flags: SEARCH_CONTACTS | SEARCH_DIRECTORY is 5 and asks for both; find reads no other
     * bit.
     */
    public static final int SEARCH_DIRECTORY = 4;

    public interface SearchListener {
        void onSearchResults(ArrayList<ContactInfo> searchList);

        void onCleared();

        void onLoadFinished();
    }

    public interface ProgressListener {
        void showProgress();

        void hideSpinner();

        /**
         * The results are about to cover the content.
         */
        void showGradient();
    }

    public interface SelectionListener {
        void onContactSelected(ContactInfo contactInfo);
    }

    private final V view;
    private final int threshold;
    private final ResultAdapter adapter;
    private SearchListener searchListener;
    private ProgressListener progressListener;
    private SelectionListener selectionListener;
    private SlidingLayer.OnCloseListener closeListener;
    /**
     * Replaced rather than modified, so a list returned earlier by getSearchResults keeps its
     * contents; the adapter holds its own copy.
     */
    private ArrayList<ContactInfo> searchResults = new ArrayList<>();
    /**
     * The running search; it is disposed before each new search and in destroy.
     */
    private Disposable searchDisposable;
    /**
     * Set once by destroy and never reset; search, onResults and the dismiss callback check it.
     */
    private boolean destroyed;

    /**
     * threshold: the fewest characters a search needs.
     */
    public AutoCompleteManager(Context context, V view, int threshold) {
        this.view = view;
        this.threshold = threshold;
        this.adapter = new ResultAdapter(context);
        // Keeps the widget's own trigger length in step with the threshold that search applies.
        view.setThreshold(threshold);
        view.setAdapter(adapter);
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Told when the result drop-down closes.
     */
    public void setCloseListener(SlidingLayer.OnCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Binds to the screen: picks from the drop-down go to the selection listener, and its closing
     * to the close listener.
     */
    public void attachTo(Fragment fragment, View root) {
        view.setOnItemClickListener((parent, itemView, position, id) -> {
            // The position is checked against the current row count, so a click beyond the list
            // sends nothing.
            if (selectionListener != null && position < adapter.getCount()) {
                selectionListener.onContactSelected(adapter.getItem(position));
            }
        });
        view.setOnDismissListener(() -> {
            if (closeListener != null && !destroyed) {
                closeListener.onClose();
            }
        });
    }

    /**
     * Searches for the query (SEARCH_ modes); a query shorter than the threshold clears the
     * results instead. An earlier search still running is dropped.
     */
    public void search(String query, int mode) {
        if (destroyed) {
            return;
        }
        if (searchDisposable != null) {
            // A disposed search never reaches onResults, so results cannot arrive out of order.
            searchDisposable.dispose();
        }
        // Example: with threshold 2, the query " a " trims to "a", length 1, so the results are
        // cleared instead of searched; a null query acts like an empty one.
        String text = query == null ? "" : query.trim();
        if (text.length() < threshold) {
            searchResults = new ArrayList<>();
            adapter.setResults(searchResults);
            if (progressListener != null) {
                progressListener.hideSpinner();
            }
            if (searchListener != null) {
                searchListener.onCleared();
            }
            return;
        }
        if (progressListener != null) {
            progressListener.showProgress();
        }
        // find runs on an io thread, while both subscribe callbacks, including the error path, run
        // on the main thread where the adapter and the view may be touched.
        searchDisposable = Observable.fromCallable(() -> find(text, mode))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onResults, error -> {
                    AppLog.error(TAG, "Contact search failed", error);
                    // A failed search is shown as no results, so the spinner is still hidden and
                    // the listeners still get onSearchResults and onLoadFinished.
                    onResults(new ArrayList<>());
                });
    }

    private static ArrayList<ContactInfo> find(String text, int mode) {
        ContactManager contactManager = ContactManager.getInstance();
        // ContactManager.search returns every match; mode only filters that list afterwards.
        ArrayList<ContactInfo> found = contactManager.search(text);
        // With both bits set nothing is filtered; mode 5 returns the full list.
        if ((mode & (SEARCH_CONTACTS | SEARCH_DIRECTORY)) == (SEARCH_CONTACTS | SEARCH_DIRECTORY)) {
            return found;
        }
        ArrayList<ContactInfo> kept = new ArrayList<>();
        for (ContactInfo contact : found) {
            // A contact is looked up in the directory by its contact id, or by its jid when the id
            // is empty; with neither, it counts as outside the directory.
            String key = !TextUtils.isEmpty(contact.getContactId()) ? contact.getContactId() : contact.getJid();
            boolean inDirectory = key != null && contactManager.getDirectoryContact(key) != null;
            // Example: mode 4 keeps only the contacts found in the directory and mode 1 only those
            // not found; a mode with neither bit keeps nothing.
            if (((mode & SEARCH_DIRECTORY) != 0 && inDirectory) || ((mode & SEARCH_CONTACTS) != 0 && !inDirectory)) {
                kept.add(contact);
            }
        }
        return kept;
    }

    private void onResults(ArrayList<ContactInfo> results) {
        // Results already queued on the main thread when destroy ran are dropped here.
        if (destroyed) {
            return;
        }
        searchResults = results;
        adapter.setResults(results);
        if (progressListener != null) {
            progressListener.hideSpinner();
        }
        // The drop-down opens only for a non-empty list while the field has focus and is attached
        // to a window, so a search that ends after the user left shows nothing.
        if (!results.isEmpty() && view.hasFocus() && view.getWindowToken() != null) {
            if (progressListener != null) {
                progressListener.showGradient();
            }
            view.showDropDown();
        }
        // The search listener gets the results even when the drop-down stays closed.
        if (searchListener != null) {
            searchListener.onSearchResults(results);
            searchListener.onLoadFinished();
        }
    }

    /**
     * The results of the last search.
     */
    public ArrayList<ContactInfo> getSearchResults() {
        // Empty before the first search and after a query shorter than the threshold.
        return searchResults;
    }

    /**
     * Stops searching and lets go of the listeners; the screen is going away.
     */
    public void destroy() {
        destroyed = true;
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        searchListener = null;
        progressListener = null;
        selectionListener = null;
        closeListener = null;
    }

    /**
     * The drop-down's rows: the results as found, without the field filtering them again.
     */
    private static class ResultAdapter extends ArrayAdapter<ContactInfo> {
        /**
         * getCount and getItem read this list instead of ArrayAdapter's own storage, which is
         * never filled.
         */
        private final List<ContactInfo> results = new ArrayList<>();

        ResultAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line);
        }

        void setResults(List<ContactInfo> found) {
            // The found list is copied, so later changes to the caller's list leave the rows
            // alone.
            results.clear();
            results.addAll(found);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public ContactInfo getItem(int position) {
            return results.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super builds the one-line TextView from the constructor's layout; its text is then
            // replaced.
            TextView row = (TextView) super.getView(position, convertView, parent);
            ContactInfo contact = getItem(position);
            String name = ContactsCompletionView.getTokenText(contact);
            String address = !TextUtils.isEmpty(contact.getJid()) ? contact.getJid() : contact.getPhoneNumber();
            // Example: name "Ann" with address "555" shows "Ann (555)"; a missing address, or one
            // equal to the name, shows only the name.
            row.setText(address != null && !address.equals(name) ? name + " (" + address + ")" : name);
            return row;
        }

        @Override
        public Filter getFilter() {
            // The widget filters through the adapter after each edit; this filter returns the list
            // unchanged, so the field never narrows the results that search chose.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = results;
                    filterResults.count = results.size();
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                    // Only redraws the rows; filtering never replaces the list.
                    notifyDataSetChanged();
                }
            };
        }
    }
}
