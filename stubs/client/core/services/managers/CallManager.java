package client.core.services.managers;

import android.app.Activity;
import android.telephony.PhoneNumberUtils;

import androidx.fragment.app.FragmentActivity;

import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.CallSettings;

import org.belrito.iris.datamodel.db.Contact;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

import app.client.services.managers.ContactManager;
import platform.core.services.chat.ChatCenter;
import sdk.common.core.logging.AppLog;
import sdk.common.core.model.contact.ContactInfo;
import sdk.common.core.standin.StandInData;
import sdk.common.core.standin.StandInServer;

/**
 * Stand-in for the SDK's call manager: places calls to numbers, contacts and rooms. The call
 * engine is not here; a placed call becomes ChatCenter's active call. The call type is 1 for
 * voice and 2 for video (a video call falls back to voice when video calling is off); 4097 is a
 * voice call asked for with a long press. "call" goes the way the user's outgoing call option
 * says (VoIP when it is 3), "dial" over the phone's own line.
 */
public class CallManager {
    private static final String TAG = "CallManager";

    private static CallManager instance;

    private String pullCallNumber;

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    // ---------------------------------------------------------------------------------------
    // Placing calls
    // ---------------------------------------------------------------------------------------

    public void callNumber(FragmentActivity activity, String number, int callType) {
        place(number, callType, null, useVoip(), null);
    }

    public void callContact(FragmentActivity activity, ContactInfo contact, int callType) {
        if (contact == null) {
            AppLog.debug(TAG, "No contact to call");
            return;
        }
        place(ContactManager.getInstance().getPrimaryNumber(contact), callType, contact, useVoip(), null);
    }

    /**
     * Calls the app's Contact: the stored card of its IM id when there is one, else its own
     * number.
     */
    public void callContact(FragmentActivity activity, Contact contact, int callType) {
        if (contact == null) {
            return;
        }
        ContactInfo info = ContactManager.getInstance().findContactInfo(contact.getImpId());
        if (info == null) {
            info = ContactManager.getInstance().toContactInfo(contact);
        }
        callContact(activity, info, callType);
    }

    /**
     * Calls the contact over the phone's own line.
     */
    public void dialContact(Activity activity, ContactInfo contact, int callType) {
        if (contact == null) {
            return;
        }
        place(ContactManager.getInstance().getPrimaryNumber(contact), callType, contact, false, roomNameOfNumber(ContactManager.getInstance().getPrimaryNumber(contact)));
    }

    /**
     * Calls the number over the phone's own line.
     */
    public void dialNumber(Activity activity, String number, int callType) {
        place(number, callType, null, false, null);
    }

    /**
     * Calls into the room of the card (a room, or a person's own room) on its dial-in number.
     */
    public void dialRoom(FragmentActivity activity, ContactInfo contact, int callType) {
        JSONObject room = contact == null ? null : findRoom(contact);
        if (room == null || room.optString("dialIn", "").isEmpty()) {
            AppLog.debug(TAG, "No room to dial for " + (contact != null ? contact.getJid() : null));
            return;
        }
        place(room.optString("dialIn"), callType, contact, useVoip(), room.optString("name", room.optString("roomId")));
    }

    private void place(String number, int callType, ContactInfo remote, boolean voip, String roomName) {
        if (number == null || PhoneNumberUtils.stripSeparators(number).isEmpty()) {
            AppLog.debug(TAG, "No number to call");
            return;
        }
        int type = callType;
        if ((type & Call.TYPE_VIDEO) != 0 && !isVideoCallEnabled()) {
            type = (type & ~Call.TYPE_VIDEO) | 1;
        }
        String room = roomName != null ? roomName : roomNameOfNumber(number);
        Call call = new Call(UUID.randomUUID().toString(), number, type, System.currentTimeMillis(), room);
        call.setVoip(voip);
        ContactInfo party = remote != null ? remote : ContactManager.getInstance().findContactInfo(number);
        if (party != null) {
            call.addRemoteContact(party);
        }
        ChatCenter.getInstance().placeCall(call);
    }

    // ---------------------------------------------------------------------------------------
    // Questions
    // ---------------------------------------------------------------------------------------

    public boolean isInCall() {
        return ChatCenter.getInstance().hasActiveCall();
    }

    /**
     * Video calls need the video capability and VoIP.
     */
    public boolean isVideoCallEnabled() {
        return StandInData.capability("video") && StandInData.capability("voip");
    }

    /**
     * Whether a call to the card can go more than one way (voice or video), so the app offers a
     * choice: video calling is on and the card can be called.
     */
    public boolean hasDialOptions(ContactInfo contact) {
        if (contact == null || !isVideoCallEnabled()) {
            return false;
        }
        String number = ContactManager.getInstance().getPrimaryNumber(contact);
        return (number != null && !number.isEmpty()) || findRoom(contact) != null;
    }

    /**
     * Whether the card has more than one number to choose from.
     */
    public boolean hasMultipleNumbers(ContactInfo contact) {
        return contact != null && contact.getNumbers().size() > 1;
    }

    /**
     * The screen that calls went out from went to the background: an active call goes on
     * without its call screen.
     */
    public void onActivityPaused() {
        if (isInCall()) {
            AppLog.debug(TAG, "call continues in the background");
            ChatCenter.getInstance().hideCallScreen();
        }
    }

    /**
     * The number of the call being pulled over from another device (null when none).
     */
    public synchronized void setPullCallNumber(String number) {
        pullCallNumber = number;
    }

    private static boolean useVoip() {
        return StandInData.capability("voip") && CallSettings.getInstance().getOutgoingCallOption() == CallSettings.OPTION_VOIP;
    }

    /**
     * The room a card names (the room itself, or the person's own room).
     */
    private static JSONObject findRoom(ContactInfo contact) {
        synchronized (StandInServer.class) {
            JSONArray rooms = StandInServer.list("rooms");
            JSONObject room = contact.getJid() != null ? StandInServer.find(rooms, "roomId", contact.getJid()) : null;
            for (int i = 0; room == null && i < rooms.length(); i++) {
                JSONObject candidate = rooms.optJSONObject(i);
                if (candidate != null && candidate.optBoolean("myRoom", false)
                        && (candidate.optString("owner").equalsIgnoreCase(contact.getJid() != null ? contact.getJid() : "")
                        || candidate.optString("owner").equalsIgnoreCase(contact.getUserId() != null ? contact.getUserId() : ""))) {
                    room = candidate;
                }
            }
            return room;
        }
    }

    /**
     * The name of the room whose dial-in number this is, or null.
     */
    public static String roomNameOfNumber(String number) {
        if (number == null) {
            return null;
        }
        String digits = PhoneNumberUtils.stripSeparators(number);
        synchronized (StandInServer.class) {
            JSONArray rooms = StandInServer.list("rooms");
            for (int i = 0; !digits.isEmpty() && i < rooms.length(); i++) {
                JSONObject room = rooms.optJSONObject(i);
                if (room != null && digits.equals(PhoneNumberUtils.stripSeparators(room.optString("dialIn")))) {
                    return room.optString("name", room.optString("roomId"));
                }
            }
        }
        return null;
    }
}
