/*
 * Holds one row list that a list-view adapter shares, and fills it through showRows. Subclasses
 * build Row objects, often with the contactRow helpers, and pass them in from onSearchQuery. The
 * query is kept in a field: when the view is created or recreated, onViewCreated calls
 * showRowsForQuery, which replays the last query. View fields exist only between onCreateView and
 * onDestroyView, so every helper that touches them checks for null first and can be called without
 * a view. A tap maps the list position back to that row's item and hands the item to onRowClick.
 */
package org.belrito.iris.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.momentum.mobility.connect.and.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.BrandingUtils;

import sdk.common.core.model.contact.ContactInfo;

/**
 * Base of the screens that show a list of rows and answer the toolbar's search: the home screen
 * hands every query typed there to onSearchQuery. A subclass names its title, finds the rows for
 * a query and says what a tap on a row opens.
 */
public abstract class SearchableFragment extends BaseFragment {

    /**
     * One row of the list: the text it shows and the item it stands for.
     */
    protected static class Row {
        final String title;
        final String subtitle;
        final Object item;

        protected Row(String title, String subtitle, Object item) {
            // A null title becomes "", so matches and the adapter can use it without checks; the
            // subtitle may stay null, and the adapter then hides it.
            this.title = title != null ? title : "";
            this.subtitle = subtitle;
            this.item = item;
        }

        /**
         * An empty query matches every row; otherwise the title or subtitle must contain it,
         * ignoring case.
         */
        boolean matches(String query) {
            if (TextUtils.isEmpty(query)) {
                return true;
            }
            // A query of only spaces passes the check above but trims to "", which every string
            // contains, so it also matches all rows; " Ann " narrows to "ann" and matches the
            // title "Joanna".
            String needle = query.trim().toLowerCase(Locale.ROOT);
            return title.toLowerCase(Locale.ROOT).contains(needle)
                    || (subtitle != null && subtitle.toLowerCase(Locale.ROOT).contains(needle));
        }
    }

    /**
     * The adapter is backed by this same list object, so the list is changed in place and never
     * replaced; the adapter sees the new contents once it is notified.
     */
    private final ArrayList<Row> rows = new ArrayList<>();
    private ArrayAdapter<Row> adapter;
    private ListView listView;
    private TextView emptyView;
    /**
     * Never null: setQuery turns null into "", and the first view shows the rows for an empty
     * query.
     */
    private String query = "";

    /**
     * Shows the rows for the query the toolbar's search field holds ("" when it is empty).
     */
    public abstract void onSearchQuery(String query);

    /**
     * The screen's title text.
     */
    protected abstract int getTitleId();

    /**
     * The title the screen shows: its title text, as the branding words it.
     */
    protected String getScreenTitle() {
        return BrandingUtils.getLocalizedString(requireContext(), getTitleId());
    }

    /**
     * The text shown while the list has no rows.
     */
    protected abstract int getEmptyTextId();

    /**
     * A row was tapped; item is the one the row was made for.
     */
    protected abstract void onRowClick(Object item);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_searchable, container, false);
        Context context = inflater.getContext();
        root.setBackgroundColor(BrandingUtils.getColor(context, R.color.ContentBackground));
        TextView titleView = root.findViewById(R.id.screen_title);
        titleView.setText(getScreenTitle());
        titleView.setTextColor(BrandingUtils.getColor(context, R.color.PrimaryContentText));
        emptyView = root.findViewById(R.id.empty_text);
        emptyView.setText(BrandingUtils.getLocalizedString(context, getEmptyTextId()));
        emptyView.setTextColor(BrandingUtils.getColor(context, R.color.SecondaryContentText));
        listView = root.findViewById(R.id.list_view);
        // The adapter wraps the rows field itself, so rows set before the view existed appear at
        // once.
        adapter = new RowAdapter(context, rows);
        listView.setAdapter(adapter);
        // The position indexes rows directly, which holds because the adapter shows that same list
        // in the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> onRowClick(rows.get(position).item));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The rows are found anew for the kept query, so a recreated view shows the same rows.
        showRowsForQuery();
    }

    /**
     * Fills the list for the kept query.
     */
    protected void showRowsForQuery() {
        // Subclasses that load all their rows at once override this to reload before filtering.
        onSearchQuery(query);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is kept and only the views go; the null checks below rely on these fields
        // being null while there is no view.
        listView = null;
        emptyView = null;
    }

    /**
     * Shows the rows in place of the ones shown before; the empty text shows while there are none.
     */
    protected void showRows(List<Row> newRows) {
        // Cleared and refilled in place so the adapter's list stays the same object; passing null
        // just empties the list.
        rows.clear();
        if (newRows != null) {
            rows.addAll(newRows);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (emptyView != null) {
            emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Changes the text shown while the list has no rows.
     */
    protected void setEmptyText(int textId) {
        if (emptyView != null) {
            emptyView.setText(BrandingUtils.getLocalizedString(emptyView.getContext(), textId));
        }
    }

    /**
     * Shows the first row at the top of the list.
     */
    protected void scrollToTop() {
        // Does nothing without a view or without rows, so it can be called at any time.
        if (listView != null && !rows.isEmpty()) {
            listView.setSelection(0);
        }
    }

    /**
     * How many rows the list shows now.
     */
    public int getItemCount() {
        return rows.size();
    }

    protected String getQuery() {
        return query;
    }

    /**
     * Keeps the query so a reload shows the rows for it.
     */
    protected void setQuery(String query) {
        this.query = query != null ? query : "";
    }

    /**
     * A row for a contact: its name, and below it its number (else its e-mail or messaging id).
     */
    protected static Row contactRow(Contact contact) {
        // The number wins over the e-mail and JID even when those are set; an empty e-mail falls
        // through to the JID, which may itself be empty, and the row then shows a single line.
        String detail = contact.getPhoneNumber();
        if (TextUtils.isEmpty(detail)) {
            detail = !TextUtils.isEmpty(contact.getEmail()) ? contact.getEmail() : contact.getJid();
        }
        return new Row(AppUtils.getDisplayName(contact), detail, contact);
    }

    /**
     * A row for a contact card: its name, and below it its number (else its e-mail or JID).
     */
    protected static Row contactRow(ContactInfo contact) {
        String detail = contact.getPhoneNumber();
        if (TextUtils.isEmpty(detail)) {
            detail = !TextUtils.isEmpty(contact.getEmail()) ? contact.getEmail() : contact.getJid();
        }
        return new Row(contact.getDisplayName(), detail, contact);
    }

    /**
     * Rows for the contacts, in the order of the contact sort setting.
     */
    protected static List<Row> contactRows(Collection<Contact> contacts) {
        // Copied into a new list, so the caller's collection is not reordered.
        List<Contact> sorted = new ArrayList<>(contacts);
        sortContacts(sorted);
        List<Row> rows = new ArrayList<>();
        for (Contact contact : sorted) {
            rows.add(contactRow(contact));
        }
        return rows;
    }

    /**
     * Orders contacts by first or last name, as the contact sort setting says.
     */
    protected static void sortContacts(List<Contact> contacts) {
        // The setting is read once, so the whole sort uses one key order.
        final boolean byFirstName = AppUtils.sortByFirstName;
        Collections.sort(contacts, (a, b) -> sortKey(a, byFirstName).compareToIgnoreCase(sortKey(b, byFirstName)));
    }

    private static String sortKey(Contact contact, boolean byFirstName) {
        String first = contact.getFirstName() != null ? contact.getFirstName() : "";
        String last = contact.getLastName() != null ? contact.getLastName() : "";
        // For first name "Ann" and last name "Lee" the key is "Ann Lee" when sorting by first name
        // and "Lee Ann" when sorting by last name; with one part missing, the trim leaves just the
        // other.
        String key = (byFirstName ? first + " " + last : last + " " + first).trim();
        // With neither name set, the display name becomes the key, so such contacts sort among the
        // rest by it.
        return key.isEmpty() ? AppUtils.getDisplayName(contact) : key;
    }

    /**
     * Opens the profile of whoever the id names (the user's own id opens the user's profile).
     */
    protected void openContact(String contactId) {
        // An empty id, or a host other than the home screen, does nothing.
        if (!TextUtils.isEmpty(contactId) && getActivity() instanceof HomeScreenActivity) {
            Bundle bundle = new Bundle();
            bundle.putString("contactId", contactId);
            ((HomeScreenActivity) getActivity()).openContactFromBundle(bundle);
        }
    }

    /**
     * The id a contact is opened by: its JID, else its contact id.
     */
    protected static String idOf(Contact contact) {
        return !TextUtils.isEmpty(contact.getJid()) ? contact.getJid() : contact.getContactId();
    }

    /**
     * The manager to open the next screen with: null (the home screen's own) when this screen
     * sits in the activity, else the one of the dialog that holds it, so the next screen opens in
     * the same place.
     */
    @Nullable
    protected FragmentManager getHostFragmentManager() {
        FragmentManager manager = getParentFragmentManager();
        // Comparing against the activity's own manager tells the two cases apart; without an
        // activity, the parent manager is returned as it is.
        return getActivity() != null && manager == getActivity().getSupportFragmentManager() ? null : manager;
    }

    /**
     * Rows with a title and, below it, a second line when the row has one.
     */
    private static class RowAdapter extends ArrayAdapter<Row> {
        RowAdapter(Context context, List<Row> rows) {
            // simple_list_item_2 with text1 as the text field: the base class fills text1 from
            // each row's toString, and getView then overwrites it.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, rows);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            Row row = getItem(position);
            TextView title = view.findViewById(android.R.id.text1);
            TextView subtitle = view.findViewById(android.R.id.text2);
            title.setText(row.title);
            title.setTextColor(BrandingUtils.getColor(getContext(), R.color.PrimaryContentText));
            subtitle.setText(row.subtitle);
            subtitle.setTextColor(BrandingUtils.getColor(getContext(), R.color.SecondaryContentText));
            // Set on every bind, because a recycled view keeps the visibility of the row it showed
            // before.
            subtitle.setVisibility(TextUtils.isEmpty(row.subtitle) ? View.GONE : View.VISIBLE);
            return view;
        }
    }
}
