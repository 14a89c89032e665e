/*
 * Lists the favourite contacts by filtering the contact manager's full contact list and handing
 * the result to the shared searchable-list code, which builds the rows, title and empty text from
 * the overrides here. A tapped row's item is cast back to a Contact and opened by its id.
 */
package org.belrito.iris.fragments;

import com.momentum.mobility.connect.and.R;

import java.util.ArrayList;
import java.util.List;

import app.client.services.managers.ContactManager;

import org.belrito.iris.datamodel.db.Contact;

/**
 * The contacts marked as favourites (side menu Favorites); a tap opens the contact.
 */
public class FavoritesFragment extends SearchableListFragment {
    public static final String TAG = "FavoritesFragment";

    @Override
    protected List<Row> loadRows() {
        // The list is rebuilt from the manager on every load, so it holds only contacts marked as
        // favourite at that moment.
        List<Contact> favorites = new ArrayList<>();
        for (Contact contact : ContactManager.getInstance().getContacts()) {
            if (contact.isFavorite()) {
                favorites.add(contact);
            }
        }
        return contactRows(favorites);
    }

    @Override
    protected void onRowClick(Object item) {
        openContact(idOf((Contact) item));
    }

    @Override
    protected int getTitleId() {
        return R.string.favorites_title;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.no_favorites;
    }
}
