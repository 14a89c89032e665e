package org.belrito.iris.fragments;

import com.belrito.android.umslibrary.model.PresenceBean;

import app.client.services.managers.ContactManager;
import app.client.services.managers.PresenceManager2;

import sdk.common.core.model.contact.ContactInfo;

/**
 * The signed-in user's own profile: name, own presence with its note, numbers and e-mail. The
 * user does not call or chat with themselves, so it offers neither.
 */
public class UserProfileFragment extends ContactProfileFragment {
    public static final String TAG = "UserProfileFragment";

    @Override
    protected ContactInfo findContact() {
        return ContactManager.getInstance().getOwnContact();
    }

    @Override
    protected PresenceBean getPresence(ContactInfo shown) {
        return PresenceManager2.getInstance().getOwnPresence();
    }

    @Override
    protected boolean offersActions() {
        return false;
    }
}
