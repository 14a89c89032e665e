/*
 * Fills the directory screen on each query. An empty or blank query lists the whole directory,
 * sorted; any other query goes to the contact manager's search. Rows therefore hold either stored
 * Contacts or ContactInfo search results, and onRowClick tells them apart to find the id to open.
 */
package org.belrito.iris.fragments;

import android.text.TextUtils;

import com.momentum.mobility.connect.and.R;

import java.util.ArrayList;
import java.util.List;

import app.client.services.managers.ContactManager;

import org.belrito.iris.datamodel.db.Contact;

import sdk.common.core.model.contact.ContactInfo;

/**
 * The company directory (side menu Directory): the whole directory while the search is empty,
 * else the people of the directory and the contacts that match the query. A tap opens the person.
 */
public class DirectoryFragment extends SearchableFragment {
    public static final String TAG = "DirectoryFragment";

    @Override
    public void onSearchQuery(String query) {
        setQuery(query);
        List<Row> rows = new ArrayList<>();
        // Example: "   " counts as empty and shows the whole directory, while "an" goes to search
        // as typed, untrimmed.
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            // The list is copied before sorting, so the manager's own list keeps its order.
            List<Contact> entries = new ArrayList<>(ContactManager.getInstance().getDirectoryContacts());
            sortContacts(entries);
            for (Contact entry : entries) {
                rows.add(contactRow(entry));
            }
        } else {
            for (ContactInfo match : ContactManager.getInstance().search(query)) {
                rows.add(contactRow(match));
            }
        }
        showRows(rows);
    }

    @Override
    protected void onRowClick(Object item) {
        if (item instanceof Contact) {
            openContact(idOf((Contact) item));
        } else {
            ContactInfo info = (ContactInfo) item;
            // A search result opens by its JID when it has one, else by its contact id.
            openContact(!TextUtils.isEmpty(info.getJid()) ? info.getJid() : info.getContactId());
        }
    }

    @Override
    protected int getTitleId() {
        return R.string.directory_title;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.no_directory_results;
    }
}
