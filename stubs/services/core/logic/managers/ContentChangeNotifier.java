package services.core.logic.managers;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sdk.common.core.logging.AppLog;
import sdk.common.core.standin.StandInContext;

/**
 * Stand-in for the SDK's change notifier: the one registry of the content observers that the
 * app hands to the SDK (through ChatManager, RoomManager, ContactStore or directly). When the
 * SDK's data changes it tells every registered observer, with the URI the app compares against,
 * and notifies the same URI through the app's ContentResolver for observers registered there.
 *
 * The URIs are the app's: each kind of change is named by an app string resource (messageupdate,
 * contactsupdate, mucroomlistupdate, mucparticipantlistupdate, vcardupdate,
 * canceljoinroomupdate), whose text is the URI.
 */
public class ContentChangeNotifier {
    private static final String TAG = "ContentChangeNotifier";

    public static final String MESSAGE_UPDATE = "messageupdate";
    public static final String CONTACTS_UPDATE = "contactsupdate";
    public static final String ROOM_LIST_UPDATE = "mucroomlistupdate";
    public static final String PARTICIPANT_LIST_UPDATE = "mucparticipantlistupdate";
    public static final String VCARD_UPDATE = "vcardupdate";
    public static final String CANCEL_JOIN_ROOM_UPDATE = "canceljoinroomupdate";
    /** Told when the call settings have been read (again) from the server. */
    public static final Uri CALL_SETTINGS_COMPLETED = Uri.parse("observer:callsettingsCompleted");

    /** The owner name of observers registered directly. */
    private static final String DIRECT = "direct";

    private static ContentChangeNotifier instance;

    /** Each observer once, with the names of the registrations that keep it. */
    private final Map<ContentObserver, Set<String>> observers = new IdentityHashMap<>();
    private final List<ContentObserver> order = new ArrayList<>();
    private Context context;

    public static synchronized ContentChangeNotifier getInstance() {
        if (instance == null) {
            instance = new ContentChangeNotifier();
        }
        return instance;
    }

    /**
     * Gives the SDK the application's context, whose resources name the URIs and whose
     * ContentResolver carries the notifications.
     */
    public synchronized void attach(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * The application context: the attached one, else the running application's (null in plain
     * unit tests, where notifications then reach only the registered observers).
     */
    public synchronized Context getContext() {
        if (context == null) {
            context = StandInContext.get();
        }
        return context;
    }

    public void registerObserver(ContentObserver observer) {
        registerObserver(DIRECT, observer);
    }

    /**
     * Registers the observer under an owner name; an observer registered by several owners is
     * told once per change, and stays registered until every owner has let it go.
     */
    public synchronized void registerObserver(String owner, ContentObserver observer) {
        if (observer == null) {
            return;
        }
        Set<String> owners = observers.get(observer);
        if (owners == null) {
            owners = new LinkedHashSet<>();
            observers.put(observer, owners);
            order.add(observer);
        }
        owners.add(owner);
    }

    /**
     * Lets the observer go for every owner.
     */
    public synchronized void unregisterObserver(ContentObserver observer) {
        if (observers.remove(observer) != null) {
            order.remove(observer);
        }
    }

    /**
     * Lets the observer go for one owner; it stays registered for the others.
     */
    public synchronized void unregisterObserver(String owner, ContentObserver observer) {
        Set<String> owners = observers.get(observer);
        if (owners != null) {
            owners.remove(owner);
            if (owners.isEmpty()) {
                unregisterObserver(observer);
            }
        }
    }

    /**
     * Lets go every observer the owner registered.
     */
    public synchronized void unregisterOwner(String owner) {
        for (ContentObserver observer : new ArrayList<>(order)) {
            unregisterObserver(owner, observer);
        }
    }

    /**
     * The URI of a kind of change: the text of the app's string resource of that name, else
     * content://<package>/<name>.
     */
    public Uri uriFor(String name) {
        Context ctx = getContext();
        if (ctx != null) {
            int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
            if (id != 0) {
                return Uri.parse(ctx.getString(id));
            }
            return Uri.parse("content://" + ctx.getPackageName() + "/" + name);
        }
        return Uri.parse("content://sdk/" + name);
    }

    /**
     * Notifies the change of the named kind, e.g. notifyChange(MESSAGE_UPDATE).
     */
    public void notifyChange(String name) {
        notifyChange(uriFor(name));
    }

    /**
     * Notifies the contact change of one contact: the contacts URI with the contact's id as its
     * contactId query parameter.
     */
    public void notifyContactChange(String contactId) {
        Uri uri = uriFor(CONTACTS_UPDATE);
        if (contactId != null) {
            uri = uri.buildUpon().appendQueryParameter("contactId", contactId).build();
        }
        notifyChange(uri);
    }

    public void notifyChange(Uri uri) {
        List<ContentObserver> targets;
        synchronized (this) {
            targets = new ArrayList<>(order);
        }
        AppLog.debug(TAG, "notify " + uri + " to " + targets.size() + " observer(s)");
        // dispatchChange runs onChange on the observer's own handler when it has one.
        for (ContentObserver observer : targets) {
            observer.dispatchChange(false, uri);
        }
        Context ctx = getContext();
        if (ctx != null) {
            ctx.getContentResolver().notifyChange(uri, null);
        }
    }
}
