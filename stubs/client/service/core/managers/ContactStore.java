package client.service.core.managers;

import android.database.ContentObserver;

import services.core.logic.managers.ContentChangeNotifier;

/**
 * Stand-in for the SDK's contact store. The app registers its settings observer here; the store
 * hands it to the SDK's change notifier, which tells it about contact, room and call-settings
 * changes (ContentChangeNotifier.unregisterObserver lets it go).
 */
public class ContactStore {
    private static final String OBSERVER_OWNER = "ContactStore";

    private static ContactStore instance;

    public static synchronized ContactStore getInstance() {
        if (instance == null) {
            instance = new ContactStore();
        }
        return instance;
    }

    public void registerObserver(ContentObserver observer) {
        ContentChangeNotifier.getInstance().registerObserver(OBSERVER_OWNER, observer);
    }
}
