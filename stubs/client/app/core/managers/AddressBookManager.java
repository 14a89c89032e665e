package client.app.core.managers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import sdk.common.core.logging.AppLog;
import sdk.common.core.model.contact.ContactInfo;
import services.core.logic.managers.ContentChangeNotifier;

/**
 * Stand-in for the SDK's address book manager: the phone's own contacts (name and number), read
 * from the platform's contacts provider while the app may read contacts. The observers are told
 * when a reload changed them.
 */
public class AddressBookManager {
    private static final String TAG = "AddressBookManager";

    private static AddressBookManager instance;

    private final List<ContactInfo> entries = new ArrayList<>();

    public static synchronized AddressBookManager getInstance() {
        if (instance == null) {
            instance = new AddressBookManager();
        }
        return instance;
    }

    /**
     * Reads the phone's contacts again (none without the contacts permission).
     */
    public void reload() {
        List<ContactInfo> read = new ArrayList<>();
        Context context = ContentChangeNotifier.getInstance().getContext();
        if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            String[] projection = {
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            try (Cursor cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    ContactInfo info = new ContactInfo();
                    info.setContactId("phone-" + cursor.getString(0));
                    info.setDisplayName(cursor.getString(1));
                    info.setPhoneNumber(cursor.getString(2));
                    read.add(info);
                }
            } catch (RuntimeException e) {
                AppLog.error(TAG, "Cannot read the address book", e);
            }
        }
        boolean changed;
        synchronized (this) {
            changed = !sameNumbers(entries, read);
            entries.clear();
            entries.addAll(read);
        }
        AppLog.debug(TAG, "address book: " + read.size() + " number(s)");
        if (changed) {
            ContentChangeNotifier.getInstance().notifyChange(ContentChangeNotifier.CONTACTS_UPDATE);
        }
    }

    /**
     * The phone's contacts as last read, one card per number.
     */
    public synchronized List<ContactInfo> getEntries() {
        return new ArrayList<>(entries);
    }

    private static boolean sameNumbers(List<ContactInfo> a, List<ContactInfo> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!String.valueOf(a.get(i).getPhoneNumber()).equals(String.valueOf(b.get(i).getPhoneNumber()))
                    || !String.valueOf(a.get(i).getDisplayName()).equals(String.valueOf(b.get(i).getDisplayName()))) {
                return false;
            }
        }
        return true;
    }
}
