package client.app.core.contacts;

import app.client.services.managers.ContactManager;
import client.app.core.managers.AddressBookManager;

/**
 * Stand-in for the SDK's contact sync helper: brings the server's contacts and the phone's
 * address book up to date, as when the device comes back online.
 */
public final class ContactSyncHelper {

    private ContactSyncHelper() {
    }

    public static void startSync() {
        ContactManager.getInstance().syncContacts();
        AddressBookManager.getInstance().reload();
    }
}
