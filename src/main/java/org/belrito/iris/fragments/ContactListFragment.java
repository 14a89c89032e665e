/*
 * Lists the user's contacts through the searchable-list base. loadRows turns the contact manager's
 * contacts into rows. A tap casts the row's item back to a Contact and opens it by its id. The two
 * resource ids give the screen's title and its empty-list text.
 */
package org.belrito.iris.fragments;

import com.momentum.mobility.connect.and.R;

import java.util.List;

import app.client.services.managers.ContactManager;

import org.belrito.iris.datamodel.db.Contact;

/**
 * The user's contacts, by name; a tap opens the contact. The home screen pops it together with
 * the contact details it led to.
 */
public class ContactListFragment extends SearchableListFragment {
    public static final String TAG = "ContactListFragment";

    @Override
    protected List<Row> loadRows() {
        return contactRows(ContactManager.getInstance().getContacts());
    }

    @Override
    protected void onRowClick(Object item) {
        openContact(idOf((Contact) item));
    }

    @Override
    protected int getTitleId() {
        return R.string.contacts_title;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.no_contacts;
    }
}
