package app.client.services.viewmodels;

import android.os.Looper;
import android.telephony.PhoneNumberUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

import app.client.services.managers.ContactManager;
import client.core.services.managers.RoomManager;
import sdk.common.core.model.contact.ContactInfo;

/**
 * Stand-in for the SDK's contact view model: the card of whoever an id names (a contact, a
 * directory entry, the user, or a room) as live data. An id nobody answers to gets a bare card
 * carrying the id (and, for a number, the number), so the screen can still show and call it.
 */
public class ContactViewModel extends ViewModel {
    private final Map<String, MutableLiveData<ContactInfo>> cards = new HashMap<>();

    public LiveData<ContactInfo> getContactInfo(String id) {
        String key = id != null ? id : "";
        MutableLiveData<ContactInfo> card;
        synchronized (cards) {
            card = cards.get(key);
            if (card == null) {
                card = new MutableLiveData<>();
                cards.put(key, card);
            }
        }
        ContactInfo info = lookup(id);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            card.setValue(info);
        } else {
            card.postValue(info);
        }
        return card;
    }

    private static ContactInfo lookup(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        ContactInfo info = ContactManager.getInstance().findContactInfo(id);
        if (info == null) {
            info = RoomManager.getInstance().getRoomContact(id);
        }
        if (info == null) {
            info = new ContactInfo();
            info.setContactId(id);
            if (id.indexOf('@') < 0 && !PhoneNumberUtils.stripSeparators(id).isEmpty()) {
                info.setPhoneNumber(id);
            } else {
                info.setJid(id);
            }
        }
        return info;
    }

    @Override
    protected void onCleared() {
        synchronized (cards) {
            cards.clear();
        }
    }
}
