package core.sdk.base.common.platform;

import lib.common.base.android.permissions.ContactsPermission;

/**
 * Stand-in for the SDK's observer settings: whether content observers go through the platform's
 * content resolver. They do while the app may read the phone's contacts, because the contacts
 * observer is registered there only then; otherwise the SDK's own change notifier carries them.
 */
public class ObserverSettings {

    private ObserverSettings() {
    }

    public static boolean useContentResolver() {
        return ContactsPermission.isGranted();
    }
}
