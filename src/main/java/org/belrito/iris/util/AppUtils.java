package org.belrito.iris.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.momentum.mobility.connect.and.R;

import sdk.common.core.logging.AppLog;
import sdk.common.core.model.contact.ContactInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

import app.client.services.managers.ConnectionManager;
import app.client.services.managers.ContactManager;
import app.core.service.managers.ConfigStore;
import client.core.services.managers.AccountManager;
import client.core.services.managers.CapabilityManager;
import client.core.services.messaging.SessionManager;
import platform.core.services.chat.ChatCenter;

import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.ContactEntry;
import org.belrito.iris.datamodel.db.MessageBean;

/**
 * Helpers shared across the screens: the feature switches the configuration and the build give,
 * names and numbers of contacts, recipients, progress and alert dialogs, tinting, clipboard, mail
 * and links.
 */
public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    /** Broadcast the call notification and the widget listen to. */
    public static final String ACTION_CALL_NOTIFICATION = "connect.app.CALL_NOTIFICATION";
    /** The preference the last deep link is kept under until it has been handled. */
    public static final String KEY_DEEP_LINK = "deep_link";
    /** The preference the appearance mode (0 system, 1 light, 2 dark) is kept under. */
    public static final String KEY_APPEARANCE_MODE = "key_appearance_mode";

    /**
     * Names are shown first name first ("Ann Lee") rather than last name first ("Lee, Ann").
     * Set from the contact display settings.
     */
    public static boolean displayFirstNameFirst = true;
    /** Contact lists sort by first name rather than last name. */
    public static boolean sortByFirstName = true;
    /**
     * Set when a message arrives for an open conversation: the conversation plays the receive
     * sound once for it and clears the flag.
     */
    public static boolean messageSoundPending;

    private static WeakReference<ProgressDialog> progressDialog;
    private static ContactInfo contactInfo;
    private static int appliedNightMode = Integer.MIN_VALUE;

    /**
     * A value that may be absent, for streams that cannot carry null.
     */
    public static class OptionalValue {
        private final Object value;

        public OptionalValue(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }

    public static Context getAppContext() {
        return IrisApp.getInstance().getApplicationContext();
    }

    /**
     * Reads the stream to its end and closes it; what was read before an error is returned.
     */
    public static byte[] readBytes(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            inputStream.close();
        } catch (IOException e) {
            AppLog.e(TAG, e.getMessage(), e);
        }
        return out.toByteArray();
    }

    /**
     * The license page as HTML.
     */
    public static String getLicenseText() {
        return new String(readBytes(getAppContext().getResources().openRawResource(R.raw.license)));
    }

    /**
     * Opens the user's mail app with the subject and body filled in; recipients and an attachment
     * are optional.
     */
    public static void composeEmail(Context context, String subject, String body, String[] recipients, Uri attachment) {
        Intent intent = new Intent(attachment == null ? Intent.ACTION_SENDTO : Intent.ACTION_SEND);
        if (attachment == null) {
            intent.setData(Uri.parse("mailto:"));
        } else {
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
        }
        if (recipients != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(intent, subject);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Starts the intent from the application context, so it runs in a task of its own.
     */
    public static void launchIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getAppContext().startActivity(intent);
        } catch (Exception e) {
            AppLog.e(TAG, "No activity for " + intent, e);
        }
    }

    public static String getCacheDirPath() {
        return getAppContext().getCacheDir().getAbsolutePath();
    }

    public static boolean createDirectory(String parent, String name) {
        File directory = new File(parent, name);
        return directory.isDirectory() || directory.mkdirs();
    }

    /**
     * The device's language ("en", "de" ...); messages are stamped with it.
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    // ---------------------------------------------------------------------------------------
    // Tinting: colours are resource ids, resolved through the branding
    // ---------------------------------------------------------------------------------------

    /**
     * Tints the drawable in place with the branded colour of the colour resource. The caller
     * mutates a drawable first when it must not share the tint.
     */
    public static void tintDrawable(Drawable drawable, @ColorRes int colorResId) {
        if (drawable != null) {
            drawable.setColorFilter(BrandingUtils.getColor(getAppContext(), colorResId), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Tints the drawable resource itself, so every view that loads it afterwards shows the
     * branded colour (the toolbar's up arrow, which the toolbar loads on its own).
     */
    public static void tintDrawableResource(@DrawableRes int drawableResId, @ColorRes int colorResId) {
        tintDrawable(ContextCompat.getDrawable(getAppContext(), drawableResId), colorResId);
    }

    /**
     * A tinted copy of the drawable resource; the resource itself is left as it was.
     */
    public static Drawable getTintedDrawable(@DrawableRes int drawableResId, @ColorRes int colorResId) {
        Drawable drawable = ContextCompat.getDrawable(getAppContext(), drawableResId);
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        tintDrawable(drawable, colorResId);
        return drawable;
    }

    /**
     * A copy of a state-list drawable (a checkbox) whose every state is tinted with the branded
     * colour.
     */
    public static Drawable getTintedSelectorDrawable(@DrawableRes int drawableResId, @ColorRes int colorResId) {
        Drawable drawable = ContextCompat.getDrawable(getAppContext(), drawableResId);
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, BrandingUtils.getColor(getAppContext(), colorResId));
        return wrapped;
    }

    // ---------------------------------------------------------------------------------------
    // Configuration and feature switches
    // ---------------------------------------------------------------------------------------

    /**
     * The signed-in user's configuration; null before it is loaded.
     */
    public static ConfigDetailsBean getConfigDetails() {
        return ConfigStore.getInstance().getConfigDetails();
    }

    private static boolean capability(String name) {
        ConfigDetailsBean config = getConfigDetails();
        return config != null && config.isCapabilityEnabled(name);
    }

    private static boolean feature(String name, boolean defaultValue) {
        ConfigDetailsBean config = getConfigDetails();
        return config == null ? defaultValue : config.isFeatureEnabled(name, defaultValue);
    }

    private static boolean resourceFlag(int boolResId) {
        return getAppContext().getResources().getBoolean(boolResId);
    }

    /**
     * Chat and group messaging: the server must grant the messaging capability.
     */
    public static boolean isMessagingEnabled() {
        return capability("messaging");
    }

    /**
     * The messaging connection is up.
     */
    public static boolean isMessagingConnected() {
        return SessionManager.getInstance().isConnected();
    }

    /**
     * Sending is allowed while messaging is granted and the messaging connection is up.
     */
    public static boolean isSendingAllowed() {
        return isMessagingEnabled() && isMessagingConnected();
    }

    /**
     * The device has a network connection.
     */
    public static boolean isConnected() {
        NetworkInfo info = CapabilityManager.getNetworkInfo(getAppContext());
        return info != null && info.isConnected();
    }

    /**
     * Messages are fetched again whenever the app comes back, not only when pushed.
     */
    public static boolean isMessageSyncEnabled() {
        return isMessagingEnabled() && feature("messageSync", false);
    }

    /**
     * New chats are created as server-side conversations (spaces API) instead of being sent
     * straight away.
     */
    public static boolean isConversationApiEnabled() {
        return isMessagingEnabled() && feature("conversationApi", false);
    }

    public static boolean isSpacesEnabled() {
        return isMessagingEnabled() && feature("spaces", false);
    }

    /**
     * Text messages (SMS) to phone numbers: the server must grant the sms capability.
     */
    public static boolean isSmsEnabled() {
        return isMessagingEnabled() && capability("sms");
    }

    /**
     * The shared-content hub of a conversation.
     */
    public static boolean isHubEnabled() {
        return isMessagingEnabled() && feature("hub", false);
    }

    public static boolean isPresenceEnabled() {
        return capability("presence");
    }

    /**
     * Presence shows its details (the note and location) beside the state.
     */
    public static boolean isPresenceDetailEnabled() {
        return isPresenceEnabled() && feature("presenceDetails", true);
    }

    /**
     * Presence may take its location from the device.
     */
    public static boolean isGeoLocationSupported() {
        return isPresenceEnabled() && feature("geoLocation", false);
    }

    /**
     * VoIP calling can be offered: the server grants it.
     */
    public static boolean isVoipEnabled() {
        return capability("voip");
    }

    public static boolean isVoicemailEnabled() {
        return capability("voicemail");
    }

    /**
     * The voicemail row of the side menu is not needed because voicemail is a tab of the calls
     * screen; without that tab (the default) the row stays.
     */
    public static boolean isVoicemailDisabled() {
        return !feature("voicemailTab", false);
    }

    /**
     * The call log (recent calls) can be shown.
     */
    public static boolean isCallLogAvailable() {
        return !isCallingUnavailable() && feature("callHistory", true);
    }

    private static boolean isCallingUnavailable() {
        ConfigDetailsBean config = getConfigDetails();
        return config == null;
    }

    /**
     * The account has calling but no messaging: the menu keeps only the calling entries.
     */
    public static boolean isCallingOnlyMode() {
        return getConfigDetails() != null && !isMessagingEnabled();
    }

    /**
     * The call server's (Xsi) features: needed for the call widget and call settings.
     */
    public static boolean isXsiEnabled() {
        return capability("callSettings");
    }

    /**
     * The build turns call pull off, whatever the configuration says.
     */
    public static boolean isCallPullDisabled() {
        return resourceFlag(R.bool.callpulldisabled);
    }

    /**
     * A call can be pulled to this device: the server grants it and no call is running here.
     */
    public static boolean canPullCall(Activity activity) {
        return capability("pullCall") && !hasActiveCall();
    }

    public static boolean hasActiveCall() {
        return ChatCenter.getInstance().hasActiveCall();
    }

    /**
     * A ringing call is a received call that has not been answered yet (it has no start time).
     */
    public static boolean hasRingingCall() {
        com.belrito.android.common.calls.Call call = ChatCenter.getInstance().getActiveCall();
        return call != null && "received".equalsIgnoreCase(call.getDirection()) && call.getStartTime() == 0;
    }

    /**
     * The rooms follow the room model: a room's calls and joins depend on its model (my room,
     * web meeting) rather than on the contact having a room.
     */
    public static boolean isRoomModelEnabled() {
        return capability("rooms") && feature("roomModel", true);
    }

    /**
     * Any selected contact's room can be called, without checking the room can take calls.
     */
    public static boolean isBasicRoomCallMode() {
        return feature("basicRoomCall", false);
    }

    /**
     * The room button joins the room in the app instead of calling its bridge.
     */
    public static boolean isJoinRoomEnabled() {
        return capability("rooms") && feature("joinRoom", true);
    }

    /**
     * The owner's room can be joined in the app: room joining is on and the room follows the my
     * room model.
     */
    public static boolean isJoinableRoom(String owner) {
        return isJoinRoomEnabled() && !TextUtils.isEmpty(owner)
                && ConnectionManager.getInstance().getRoomModel(owner) == ConnectionManager.ROOM_MODEL_MY_ROOM;
    }

    /**
     * Secondary screens open in a dialog over the home screen (tablets), so Back unwinds the
     * dialog's own stack.
     */
    public static boolean isDialogNavigationEnabled() {
        return resourceFlag(R.bool.isTablet);
    }

    /**
     * List and detail side by side (tablets).
     */
    public static boolean isSplitView() {
        return resourceFlag(R.bool.isTablet);
    }

    public static boolean isLandscape() {
        return getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * After a process restart the app signs in again with the stored credentials instead of
     * waiting for the full start.
     */
    public static boolean isFastLoginEnabled() {
        return feature("fastLogin", true);
    }

    /**
     * Long presses on the side menu do nothing (no shortcuts).
     */
    public static boolean isLongClickDisabled() {
        return feature("disableMenuLongPress", false);
    }

    /**
     * Conversations show no back arrow (their list is always beside them).
     */
    public static boolean isNavigationIconHidden() {
        return resourceFlag(R.bool.isTablet);
    }

    /**
     * The Enter key sends the message being written.
     */
    public static boolean isEnterKeySendEnabled() {
        return PreferenceUtils.getBoolean("enter_key_send", false);
    }

    /**
     * The user chose to skip entering their own phone number.
     */
    public static boolean isPhoneNumberSkipped() {
        return PreferenceUtils.getBoolean("phone_number_skipped", false);
    }

    /**
     * The password expiry warning is shown: the build allows it and the profile says when the
     * password expires.
     */
    public static boolean isPasswordExpiryEnabled() {
        return feature("passwordExpiry", true);
    }

    /**
     * The server says the password has expired (0 or fewer days left).
     */
    public static boolean isPasswordExpired() {
        if (AccountManager.getInstance().getUserProfile() == null) {
            return false;
        }
        String days = AccountManager.getInstance().getUserProfile().getPasswordExpiresDays();
        return !TextUtils.isEmpty(days) && parseExpiryDays(days) <= 0;
    }

    /**
     * The number of days a password or token has left, as the server writes it ("30", " 5 ",
     * "-2"); a text that is no number counts as never expiring (Long.MAX_VALUE).
     */
    public static long parseExpiryDays(String days) {
        try {
            return Long.parseLong(days.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * The developer option "Don't keep activities" is on, so the home screen is rebuilt on every
     * return and keeps only its first screen.
     */
    public static boolean isAlwaysFinishEnabled(Activity activity) {
        return Settings.Global.getInt(activity.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }

    /**
     * The app was opened from a call notification or the call screen.
     */
    public static boolean isLaunchedFromCall() {
        return ChatCenter.getInstance().isCallScreenShown();
    }

    /**
     * The side menu is rebuilt once the sign-in has finished, because its entries depend on the
     * configuration that came with it.
     */
    public static boolean shouldRefreshMenu() {
        return getConfigDetails() != null;
    }

    /**
     * A contact selected before the app went to the background is forgotten when it comes back
     * after more than five minutes.
     */
    public static boolean shouldResetSelection() {
        long since = PreferenceUtils.getLong("BACKGROUND_START_TIME", 0L);
        return since > 0 && System.currentTimeMillis() - since > 5 * 60 * 1000L;
    }

    /**
     * The night mode of the configuration differs from the one the app last applied.
     */
    public static boolean hasThemeChanged() {
        int nightMode = getAppContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean changed = appliedNightMode != Integer.MIN_VALUE && appliedNightMode != nightMode;
        appliedNightMode = nightMode;
        return changed;
    }

    /**
     * The night mode the stored appearance asks for: 1 light, 2 dark, anything else follows the
     * system.
     */
    public static int resolveThemeMode(Context context) {
        switch (PreferenceUtils.getInt(KEY_APPEARANCE_MODE, 0)) {
            case 1:
                return AppCompatDelegate.MODE_NIGHT_NO;
            case 2:
                return AppCompatDelegate.MODE_NIGHT_YES;
            default:
                return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
    }

    /**
     * Applies the night mode; branded colours follow it through the dark-mode preference.
     */
    public static void applyTheme(Context context, int nightMode) {
        PreferenceUtils.putBoolean("key_dark_mode", nightMode == AppCompatDelegate.MODE_NIGHT_YES);
        if (AppCompatDelegate.getDefaultNightMode() != nightMode) {
            AppCompatDelegate.setDefaultNightMode(nightMode);
        }
    }

    /**
     * The fewest characters a contact search needs.
     */
    public static int getMinSearchLength() {
        return 2;
    }

    /**
     * The signed-in user's domain (the part of their address after '@'); broadcasts to all go to
     * it. Null while nobody is signed in.
     */
    public static String getDomain() {
        String jid = SessionManager.getInstance().getUserJid();
        if (jid == null) {
            return null;
        }
        int at = jid.indexOf('@');
        return MessageBean.bareAddress(at >= 0 ? jid.substring(at + 1) : jid);
    }

    /**
     * A broadcast to the whole company is addressed to the domain itself.
     */
    public static boolean isCompanyWide(String address) {
        String domain = getDomain();
        return address != null && domain != null && domain.equalsIgnoreCase(address.trim());
    }

    // ---------------------------------------------------------------------------------------
    // Messages, contacts and recipients
    // ---------------------------------------------------------------------------------------

    /**
     * The signed-in user wrote the message: it is marked as sent by us, or its sender is our own
     * address (compared without resource and case, so our other devices count too).
     */
    public static boolean isOwnMessage(MessageBean message) {
        if (message == null) {
            return false;
        }
        if (message.isSender()) {
            return true;
        }
        String own = MessageBean.bareAddress(SessionManager.getInstance().getUserJid());
        return own != null && own.equals(MessageBean.bareAddress(message.getFrom()));
    }

    /**
     * The name shown for a contact: the record's display name; else first and last name in the
     * chosen order ("Ann Lee" or "Lee, Ann"; CJK names last name first without a space); else
     * either part; else the messaging id, e-mail or number.
     */
    public static String getDisplayName(Contact contact) {
        if (contact == null) {
            return null;
        }
        if (!TextUtils.isEmpty(contact.getDisplayName())) {
            return contact.getDisplayName();
        }
        String name = formatName(contact.getFirstName(), contact.getLastName(), displayFirstNameFirst);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (!TextUtils.isEmpty(contact.getImpId())) {
            return contact.getImpId();
        }
        return !TextUtils.isEmpty(contact.getEmail()) ? contact.getEmail() : contact.getPhoneNumber();
    }

    /**
     * The contact's name for a list of several names: the first name alone when shortName and
     * the contact has one, else the display name.
     */
    public static String getContactName(Contact contact, boolean shortName) {
        if (contact == null) {
            return null;
        }
        if (shortName && !TextUtils.isEmpty(contact.getFirstName())) {
            return contact.getFirstName();
        }
        return getDisplayName(contact);
    }

    /**
     * First and last name in reading order ("Ann Lee"); either part may be missing.
     */
    public static String getFullName(String firstName, String lastName) {
        return formatName(firstName, lastName, true);
    }

    private static String formatName(String firstName, String lastName, boolean firstNameFirst) {
        boolean hasFirst = !TextUtils.isEmpty(firstName);
        boolean hasLast = !TextUtils.isEmpty(lastName);
        if (hasFirst && hasLast) {
            if (isCjkName(firstName, lastName)) {
                return lastName + firstName;
            }
            return firstNameFirst ? firstName + " " + lastName : lastName + ", " + firstName;
        }
        return hasFirst ? firstName : (hasLast ? lastName : "");
    }

    /**
     * Both parts are written in Chinese, Japanese or Korean script, which puts the family name
     * first without a space.
     */
    public static boolean isCjkName(String firstName, String lastName) {
        return isCjk(firstName) && isCjk(lastName);
    }

    private static boolean isCjk(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            Character.UnicodeScript script = Character.UnicodeScript.of(codePoint);
            if (script != Character.UnicodeScript.HAN && script != Character.UnicodeScript.HIRAGANA
                    && script != Character.UnicodeScript.KATAKANA && script != Character.UnicodeScript.HANGUL) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }

    /**
     * The number to call a contact on: work, else mobile, else extension, else home.
     */
    public static String getContactNumber(Contact contact) {
        return contact == null ? null : contact.getPhoneNumber();
    }

    /**
     * The contact's number of the kind (a ContactEntry type: 2 work, 4 extension, 8 mobile); when
     * it has none of that kind, its first number if anyNumber, else null.
     */
    public static String getContactNumber(Contact contact, int type, boolean anyNumber) {
        if (contact == null) {
            return null;
        }
        String number = contact.getNumber(type);
        return number == null && anyNumber ? contact.getPhoneNumber() : number;
    }

    /**
     * The address a message to the contact goes to when it has no messaging id: its e-mail, else
     * its phone number, else its SIP address.
     */
    public static String getContactAddress(ContactInfo contact) {
        if (contact == null) {
            return null;
        }
        if (!TextUtils.isEmpty(contact.getJid())) {
            return contact.getJid();
        }
        if (!TextUtils.isEmpty(contact.getEmail())) {
            return contact.getEmail();
        }
        if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
            return contact.getPhoneNumber();
        }
        return contact.getSipAddress();
    }

    /**
     * The entry a conversation reaches the contact through: its messaging id when it has one,
     * else its first number. The contact is looked up by id, then by address; a contact nobody
     * knows gives an entry for the address itself (null when that is empty too).
     */
    public static ContactEntry findContactEntry(String contactId, String jid) {
        Contact contact = null;
        if (!TextUtils.isEmpty(contactId)) {
            contact = ContactManager.getInstance().getContact(contactId);
        }
        if (contact == null && !TextUtils.isEmpty(jid)) {
            contact = ContactManager.getInstance().findContact(jid);
        }
        if (contact != null) {
            ContactEntry phoneEntry = null;
            for (ContactEntry entry : contact.getEntries()) {
                if (!TextUtils.isEmpty(entry.getJabberId())) {
                    return entry;
                }
                if (phoneEntry == null && !TextUtils.isEmpty(entry.getPhoneNumber())) {
                    phoneEntry = entry;
                }
            }
            if (phoneEntry != null) {
                return phoneEntry;
            }
            if (!TextUtils.isEmpty(contact.getJid())) {
                return new ContactEntry(contact.getContactId(), ContactEntry.TYPE_IM, "IM", null, contact.getJid());
            }
        }
        if (TextUtils.isEmpty(jid)) {
            return null;
        }
        return isPhoneNumber(jid)
                ? new ContactEntry(contactId, ContactEntry.TYPE_WORK, null, jid, null)
                : new ContactEntry(contactId, ContactEntry.TYPE_IM, "IM", null, jid);
    }

    /**
     * Whether the typed recipient can receive the kind of new chat. SMS (16) needs a phone number
     * of at least three digits; broadcast to all (8) needs the user's domain; every other kind a
     * messaging address ("name@domain.tld"), an e-mail or a phone number.
     */
    public static boolean isValidRecipient(String recipient, int chatType) {
        if (TextUtils.isEmpty(recipient) || recipient.trim().isEmpty()) {
            return false;
        }
        String value = recipient.trim();
        switch (chatType) {
            case 16:
                return isPhoneNumber(value);
            case 8:
                return isCompanyWide(value);
            default:
                return isAddress(value) || isPhoneNumber(value);
        }
    }

    private static boolean isAddress(String value) {
        int at = value.indexOf('@');
        if (at <= 0 || at != value.lastIndexOf('@') || value.contains(" ")) {
            return false;
        }
        String domain = value.substring(at + 1);
        int dot = domain.indexOf('.');
        return dot > 0 && dot < domain.length() - 1;
    }

    private static boolean isPhoneNumber(String value) {
        // Separators are dropped below; any other character (a letter) makes it no number.
        if (!value.matches("[0-9+*#()./\\- ]+")) {
            return false;
        }
        String digits = PhoneNumberUtils.stripSeparators(value);
        if (digits == null || digits.length() < 3) {
            return false;
        }
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (!(Character.isDigit(c) || (i == 0 && c == '+') || c == '*' || c == '#')) {
                return false;
            }
        }
        return true;
    }

    /**
     * A number as the dialer takes it: separators removed, "+15550101" stays as it is.
     */
    public static String normalizeNumber(String number) {
        return number == null ? null : PhoneNumberUtils.stripSeparators(number.trim());
    }

    /**
     * A number formatted for reading, in the device's country; a number that cannot be formatted
     * is shown as it is.
     */
    public static String formatNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
        return formatted != null ? formatted : number;
    }

    /**
     * The contact of the open conversation, for the call and room actions that need it.
     */
    public static void setContactInfo(ContactInfo contact) {
        contactInfo = contact;
    }

    public static ContactInfo getContactInfo() {
        return contactInfo;
    }

    /**
     * The contact sort and name order when the user has chosen none: first name first.
     */
    public static void applyDefaultContactSort() {
        displayFirstNameFirst = true;
        sortByFirstName = true;
    }

    // ---------------------------------------------------------------------------------------
    // Dialogs, toasts and menus
    // ---------------------------------------------------------------------------------------

    /**
     * Shows a progress dialog over the activity, replacing one already shown; an empty message
     * shows "Please wait". Nothing is shown for a finishing activity.
     */
    public static void showProgress(FragmentActivity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            hideProgress();
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(TextUtils.isEmpty(message) ? activity.getString(R.string.support_please_wait) : message);
            dialog.setCancelable(false);
            dialog.show();
            progressDialog = new WeakReference<>(dialog);
        });
    }

    /**
     * Closes the progress dialog if one is shown.
     */
    public static void hideProgress() {
        ProgressDialog dialog = progressDialog == null ? null : progressDialog.get();
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The activity's window went away first; the dialog went with it.
                AppLog.debug(TAG, "Progress dialog already detached");
            }
        }
    }

    public static void showToast(Context context, String message, int duration) {
        Context target = context != null ? context : getAppContext();
        Toast.makeText(target, message, duration).show();
    }

    /**
     * An alert with a positive and an optional negative button; the positive button reports to
     * the listener, the negative one only closes the alert.
     */
    public static AlertDialog showConfirmDialog(Activity activity, String title, String message, String positive,
                                                String negative, DialogInterface.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, listener);
        if (negative != null) {
            builder.setNegativeButton(negative, null);
        }
        return builder.show();
    }

    /**
     * Warns that the password expires in the given days; "Change" opens the password page, and
     * the warning is not shown again for this user for a day.
     */
    public static void showPasswordExpiryDialog(Activity activity, long days) {
        String userId = SessionManager.getInstance().getUserId();
        if (userId != null) {
            PreferenceUtils.putLong(userId, System.currentTimeMillis());
        }
        showConfirmDialog(activity, activity.getString(R.string.support_password_expiry_title),
                activity.getResources().getQuantityString(R.plurals.support_password_expiry_days, (int) days, (int) days),
                activity.getString(R.string.support_change_password), activity.getString(R.string.cancel),
                (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        PasswordUtils.launchUpdatePassword(activity);
                    }
                });
    }

    /**
     * Warns that the sign-in expires in the given days (0: today), after which the user must sign
     * in again.
     */
    public static void showTokenExpiryDialog(Activity activity, long days) {
        String message = days <= 0 ? activity.getString(R.string.support_token_expires_today)
                : activity.getResources().getQuantityString(R.plurals.support_token_expiry_days, (int) days, (int) days);
        showConfirmDialog(activity, activity.getString(R.string.support_token_expiry_title), message,
                activity.getString(R.string.ok), null, null);
    }

    /**
     * Opens the fragment's context menu for the view with the dialing options (voice, video);
     * the bundle travels in the view's R.id.data tag to onCreateContextMenu.
     */
    public static void showDialingMenu(Fragment fragment, View view, android.os.Bundle data) {
        if (fragment.getActivity() == null || view == null) {
            return;
        }
        view.setTag(R.id.data, data);
        openContextMenu(fragment, view);
    }

    /**
     * Opens the fragment's context menu for the media button (camera, gallery).
     */
    public static void showMediaMenu(Fragment fragment, View view) {
        if (fragment.getActivity() == null || view == null) {
            return;
        }
        openContextMenu(fragment, view);
    }

    private static void openContextMenu(Fragment fragment, View view) {
        fragment.registerForContextMenu(view);
        fragment.requireActivity().openContextMenu(view);
        fragment.unregisterForContextMenu(view);
    }

    /**
     * Sends the message when the keyboard's send (or Enter) action is pressed: it clicks the
     * screen's send button, so the button's checks apply.
     */
    public static TextView.OnEditorActionListener createEditorActionListener(EditText editText) {
        return (view, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEND || enter) {
                View send = editText.getRootView().findViewById(R.id.sendMessage);
                if (send != null && send.isEnabled()) {
                    send.performClick();
                }
                return true;
            }
            return false;
        };
    }

    /**
     * Plays a short raw sound resource once.
     */
    public static void playSound(int rawResId) {
        try {
            MediaPlayer player = MediaPlayer.create(getAppContext(), rawResId);
            if (player != null) {
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        } catch (Exception e) {
            AppLog.e(TAG, "Cannot play sound", e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Clipboard, links and mail
    // ---------------------------------------------------------------------------------------

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
        }
    }

    /**
     * Opens the address in the user's browser; an address without a scheme is taken as https.
     */
    public static void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("https://" + url);
        }
        launchIntent(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Opens the help pages named by the build's helpURL.
     */
    public static void openHelpPage() {
        openUrl(getAppContext().getString(R.string.helpURL));
    }

    // ---------------------------------------------------------------------------------------
    // App state kept between screens
    // ---------------------------------------------------------------------------------------

    /**
     * Keeps the deep link until the sign-in has finished; an empty link clears it.
     */
    public static void saveDeepLink(Context context, String link) {
        if (TextUtils.isEmpty(link)) {
            PreferenceUtils.remove(KEY_DEEP_LINK);
        } else {
            PreferenceUtils.putString(KEY_DEEP_LINK, link);
        }
    }

    /**
     * Makes the option (1 cellular, 2 call back, 3 VoIP) the outgoing call option.
     */
    public static void saveOutgoingCallOption(int option) {
        CallSettings.getInstance().setOutgoingCallOption(option);
    }

    /**
     * Tells the call notification and the widget the signed-in state ("notification_signin",
     * "notification_signin_call_from" during a call, "notification_signout").
     */
    public static void sendCallNotificationEvent(Context context, String event) {
        PreferenceUtils.putBoolean("call_control_notification", !"notification_signout".equals(event));
        Intent intent = new Intent(ACTION_CALL_NOTIFICATION);
        intent.putExtra("event", event);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sends the widget provider the state (1 signed in, 2 signed out) so every placed widget is
     * redrawn.
     */
    public static void updateWidget(int state, Class<?> provider) {
        Context context = getAppContext();
        PreferenceUtils.putInt("widget_state", state);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, provider);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * The detail pane's content follows the width it has after a configuration change: its
     * layout is requested again.
     */
    public static void updateDetailView(Activity activity, View detailView) {
        if (detailView != null) {
            detailView.requestLayout();
        }
    }

    /**
     * The settings screen came back (the user may have changed the Do Not Disturb or call
     * settings there): the session applies the call settings again.
     */
    public static void onSettingsResult(Activity activity, boolean changed) {
        ChatCenter.getInstance().refreshCallSettings();
        hideProgress();
    }

    /**
     * The room participants dialog closed: a progress left from a room action goes with it.
     */
    public static void onParticipantsDismissed() {
        hideProgress();
    }

    /**
     * The app went to the background: the progress dialog is closed and the flag is set that
     * tells later starts the app was in the background.
     */
    public static void onEnterBackground() {
        hideProgress();
        PreferenceUtils.putBoolean(PreferenceUtils.KEY_IN_BACKGROUND, true);
    }
}
