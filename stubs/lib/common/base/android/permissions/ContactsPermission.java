package lib.common.base.android.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import sdk.common.core.standin.StandInContext;

/**
 * Stand-in for the SDK's contacts-permission check: whether the user let the app read the
 * phone's contacts.
 */
public class ContactsPermission {

    private ContactsPermission() {
    }

    public static boolean isGranted() {
        Context context = StandInContext.get();
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }
}
