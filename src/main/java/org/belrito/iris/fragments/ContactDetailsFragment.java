/*
 * Changes only how the contact is found. getContactId is looked up as a number through
 * ContactManager, and a match is converted to a ContactInfo. When no contact matches, the parent's
 * own lookup decides.
 */
package org.belrito.iris.fragments;

import app.client.services.managers.ContactManager;

import org.belrito.iris.datamodel.db.Contact;

import sdk.common.core.model.contact.ContactInfo;

/**
 * The details of a contact of the phone's own address book, opened by number (from the call
 * history, for instance): the contact with that number when the service knows one, else the
 * number itself. Shown like a contact profile, with Call and Chat.
 */
public class ContactDetailsFragment extends ContactProfileFragment {
    public static final String TAG = "ContactDetailsFragment";

    @Override
    protected ContactInfo findContact() {
        Contact byNumber = ContactManager.getInstance().getContactByNumber(getContactId());
        return byNumber != null ? ContactManager.getInstance().toContactInfo(byNumber) : super.findContact();
    }
}
