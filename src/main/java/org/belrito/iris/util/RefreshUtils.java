/*
 * Checks that the given account is still the signed-in one, then runs the refresh on a new thread
 * named "data-refresh": the configuration first, then the profile, then the contacts, each only
 * after the one before has finished.
 */
package org.belrito.iris.util;

import app.client.services.managers.ContactManager;
import app.core.service.managers.ConfigStore;
import client.core.services.managers.AccountManager;
import sdk.common.core.logging.AppLog;

/**
 * Refreshes the signed-in account's data some time after the home screen started, when the
 * start's own work is done: the configuration (which the server may have changed since it was
 * stored), the profile and the address book.
 */
public final class RefreshUtils {
    private static final String TAG = RefreshUtils.class.getSimpleName();

    private RefreshUtils() {
    }

    /**
     * Refreshes the account's data; nothing happens for no account (signed out meanwhile) or when
     * another account is signed in now. Returns whether it refreshed.
     */
    public static boolean refresh(AccountManager.Account account) {
        AccountManager accountManager = AccountManager.getInstance();
        // Comparing user ids turns away an account object kept from before a sign-out and a new
        // sign-in; a null id never matches.
        if (account == null || !accountManager.isLoggedIn() || account.getUserId() == null
                || !account.getUserId().equals(accountManager.getUserId())) {
            return false;
        }
        new Thread(() -> {
            try {
                ConfigStore.getInstance().fetch();
                // blockingFirst holds this thread until the profile load gives its first result,
                // so the contacts sync starts only after it.
                accountManager.loadUserProfile(true).blockingFirst();
                ContactManager.getInstance().syncContacts();
            } catch (RuntimeException e) {
                AppLog.error(TAG, "Data refresh failed", e);
            }
        }, "data-refresh").start();
        return true;
    }
}
