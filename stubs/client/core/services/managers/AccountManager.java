package client.core.services.managers;

import com.belrito.android.xsilibrary.core.FeatureAccessCode;
import com.belrito.android.xsilibrary.core.UserProfileData;

import org.belrito.iris.util.AppUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.core.service.managers.ConfigStore;
import client.core.services.messaging.SessionManager;
import io.reactivex.Observable;
import sdk.common.core.auth.state.SignOutState;
import sdk.common.core.logging.AppLog;
import sdk.common.core.model.Credentials;
import sdk.common.core.model.contact.ContactInfo;
import sdk.common.core.standin.StandInData;
import sdk.common.core.standin.StandInServer;

/**
 * Stand-in for the SDK's account manager: signs the user in against the account server (the
 * stand-in server's "account" section), keeps the signed-in account, its profile, login details
 * and tokens, and reaches the call server's (Xsi) account services: feature access codes,
 * voicemail and the directory lookup by number.
 */
public class AccountManager {
    private static final String TAG = "AccountManager";

    public static final int STATE_SIGNED_OUT = 0;
    public static final int STATE_SIGNING_IN = 1;
    public static final int STATE_SIGNED_IN = 2;
    /** The home screen has finished its setup for the signed-in account. */
    public static final int STATE_READY = 5;

    public static final int LOGIN_OK = 0;
    public static final int LOGIN_MISSING_CREDENTIALS = 1;
    public static final int LOGIN_BAD_CREDENTIALS = 2;
    public static final int LOGIN_ACCOUNT_DISABLED = 3;

    private static AccountManager instance;

    private Credentials credentials;
    private boolean loggedIn;
    /** The server state signed in against; a reloaded server (a new data file) knows no session. */
    private JSONObject server;
    private int state = STATE_SIGNED_OUT;
    private int lastLoginError = LOGIN_OK;
    private long loginTime;
    private UserProfileData userProfile;
    private LoginDetails loginDetails;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private static JSONObject account() {
        return StandInServer.section("account");
    }

    /**
     * Signs in with the credentials: the account server checks them, then the profile and the
     * user's configuration (ConfigStore) are loaded. Emits whether the sign-in succeeded; on
     * false, getLastLoginError() says why.
     */
    public Observable<Boolean> login(Credentials credentials) {
        return Observable.fromCallable(() -> signIn(credentials));
    }

    /**
     * The blocking form of login().
     */
    public boolean signIn(Credentials credentials) {
        synchronized (this) {
            state = STATE_SIGNING_IN;
            lastLoginError = checkCredentials(credentials);
            if (lastLoginError != LOGIN_OK) {
                AppLog.info(TAG, "Sign-in refused (" + lastLoginError + ") for " + credentials);
                loggedIn = false;
                state = STATE_SIGNED_OUT;
                return false;
            }
            this.credentials = credentials;
            loggedIn = true;
            server = StandInServer.state();
            loginTime = System.currentTimeMillis();
            userProfile = UserProfileData.fromAccount(account());
            refreshLoginDetails();
            state = STATE_SIGNED_IN;
        }
        SignOutState.getInstance().clear();
        SessionManager.getInstance().onSignedIn();
        // The configuration server answers only a signed-in user, so it is asked after the flag
        // is set.
        ConfigStore.getInstance().fetch();
        AppLog.info(TAG, "Signed in as " + getUserId());
        return true;
    }

    /**
     * What the account server says about the credentials: the user name is compared ignoring
     * case, the password exactly; a disabled account is refused whatever was typed.
     */
    private static int checkCredentials(Credentials credentials) {
        if (credentials == null || !credentials.isComplete()) {
            return LOGIN_MISSING_CREDENTIALS;
        }
        JSONObject account = account();
        String username = account.optString("username", null);
        String password = account.optString("password", null);
        if (username == null || password == null
                || !username.equalsIgnoreCase(credentials.getUsername().trim())
                || !password.equals(credentials.getPassword())) {
            return LOGIN_BAD_CREDENTIALS;
        }
        if (account.optBoolean("disabled", false)) {
            return LOGIN_ACCOUNT_DISABLED;
        }
        return LOGIN_OK;
    }

    public synchronized int getLastLoginError() {
        return lastLoginError;
    }

    /**
     * Ends the signed-in account: the login token is withdrawn on the server and the profile and
     * credentials are forgotten.
     */
    public void logout() {
        synchronized (this) {
            loggedIn = false;
            state = STATE_SIGNED_OUT;
            credentials = null;
            userProfile = null;
            loginDetails = null;
            loginTime = 0;
        }
        synchronized (StandInServer.class) {
            account().remove("loginToken");
        }
        ConfigStore.getInstance().clear();
    }

    public synchronized boolean isLoggedIn() {
        return loggedIn && server == StandInServer.state();
    }

    /**
     * Keeps the credentials the app stored, for a later sign-in or reconnect with them.
     */
    public synchronized void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public synchronized Credentials getCredentials() {
        return credentials;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * The signed-in account, or null when nobody is signed in.
     */
    public synchronized Account getCurrentAccount() {
        if (!loggedIn) {
            return null;
        }
        JSONObject account = account();
        return new Account(account.optString("userId", null), account.optString("username", null),
                account.optString("ownNumber", null), account.optString("extension", null));
    }

    /**
     * The signed-in user's id, or null when nobody is signed in.
     */
    public synchronized String getUserId() {
        return loggedIn ? account().optString("userId", null) : null;
    }

    /**
     * The profile loaded at sign-in or by loadUserProfile(); null when nobody is signed in.
     */
    public synchronized UserProfileData getUserProfile() {
        return userProfile;
    }

    public synchronized void setUserProfile(UserProfileData userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * Reads the profile from the server (always when forced, otherwise only when none is loaded)
     * and emits it wrapped, empty when nobody is signed in.
     */
    public Observable<AppUtils.OptionalValue> loadUserProfile(boolean force) {
        return Observable.fromCallable(() -> {
            synchronized (AccountManager.this) {
                if (loggedIn && (force || userProfile == null)) {
                    userProfile = UserProfileData.fromAccount(account());
                }
                return new AppUtils.OptionalValue(loggedIn ? userProfile : null);
            }
        });
    }

    /**
     * The session is invalid when nobody is signed in, the server has disabled the account since,
     * or the login token has expired.
     */
    public synchronized boolean isSessionInvalid() {
        if (!loggedIn || account().optBoolean("disabled", false)) {
            return true;
        }
        long expiry = getTokenExpiry();
        return expiry != -1 && expiry * 1000L <= System.currentTimeMillis();
    }

    /**
     * When the login token expires, in seconds since the epoch: the account's "tokenExpiryDays"
     * counted from the sign-in; -1 when it does not expire or nobody is signed in.
     */
    public synchronized long getTokenExpiry() {
        JSONObject account = account();
        if (!loggedIn || !account.has("tokenExpiryDays")) {
            return -1;
        }
        return TimeUnit.MILLISECONDS.toSeconds(loginTime + TimeUnit.DAYS.toMillis(account.optLong("tokenExpiryDays")));
    }

    public synchronized LoginDetails getLoginDetails() {
        return loginDetails;
    }

    /**
     * Reads the login details (the Xsp portal address and the user's ids) again from the server;
     * none while nobody is signed in.
     */
    public synchronized void refreshLoginDetails() {
        if (!loggedIn) {
            loginDetails = null;
            return;
        }
        JSONObject account = account();
        loginDetails = new LoginDetails(account.optString("userId", null), account.optString("username", null),
                account.optString("xspUrl", null));
    }

    /**
     * Asks the account server for a login token for the web links (%(BWToken)). The server keeps
     * the last token it issued.
     */
    public Observable<String> fetchLoginToken() {
        return Observable.fromCallable(() -> {
            if (isSessionInvalid()) {
                throw new IllegalStateException("No valid session to issue a login token for");
            }
            String token = UUID.randomUUID().toString();
            synchronized (StandInServer.class) {
                StandInServer.put(account(), "loginToken", token);
            }
            return token;
        });
    }

    /**
     * The call server (Xsi) session of the signed-in user; null when nobody is signed in or the
     * branding names no Xsi server.
     */
    public synchronized XsiSession getXsiSession() {
        if (!loggedIn) {
            return null;
        }
        JSONObject branding = StandInServer.section("branding");
        String endpoint = branding.optString("xsiEndpointUrl", null);
        if (endpoint == null || endpoint.isEmpty()) {
            return null;
        }
        return new XsiSession(endpoint, branding.optString("xsiActionsPath", ""), getUserId());
    }

    /**
     * Reads the user's feature access codes from the call server; fails without an Xsi session.
     */
    public Observable<FeatureAccessCodes> fetchFeatureAccessCodes() {
        return Observable.fromCallable(() -> {
            if (getXsiSession() == null) {
                throw new IllegalStateException("No Xsi session");
            }
            List<FeatureAccessCode> codes = new ArrayList<>();
            JSONArray list = StandInServer.section("config").optJSONArray("featureAccessCodes");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject code = list.optJSONObject(i);
                if (code != null) {
                    codes.add(FeatureAccessCode.fromJson(code));
                }
            }
            return new FeatureAccessCodes(codes);
        });
    }

    /**
     * The user's voicemail service; null when nobody is signed in or the configuration does not
     * grant voicemail.
     */
    public synchronized VoicemailService getVoicemailService() {
        if (!loggedIn || !StandInData.capability("voicemail")) {
            return null;
        }
        return new VoicemailService(getUserId());
    }

    /**
     * Looks the number (or a chat address or e-mail) up in the user's contacts, then the
     * directory; numbers match by their digits, so "+1 555-0101" finds "+15550101".
     */
    public ContactInfo findContact(String number) {
        if (number == null || number.trim().isEmpty()) {
            return null;
        }
        for (String listName : new String[]{"contacts", "directory"}) {
            JSONArray list = StandInServer.list(listName);
            for (int i = 0; i < list.length(); i++) {
                JSONObject contact = list.optJSONObject(i);
                if (contact != null && matches(contact, number.trim())) {
                    return toContactInfo(contact);
                }
            }
        }
        return null;
    }

    private static boolean matches(JSONObject contact, String key) {
        if (key.equalsIgnoreCase(contact.optString("jid")) || key.equalsIgnoreCase(contact.optString("email"))) {
            return true;
        }
        String digits = dialable(key);
        JSONArray numbers = contact.optJSONArray("numbers");
        for (int i = 0; numbers != null && !digits.isEmpty() && i < numbers.length(); i++) {
            JSONObject number = numbers.optJSONObject(i);
            if (number != null && digits.equals(dialable(number.optString("number")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The number without its separators: digits, '+', '*' and '#' stay.
     */
    private static String dialable(String number) {
        StringBuilder dialable = new StringBuilder();
        for (char c : number.toCharArray()) {
            if (Character.isDigit(c) || c == '+' || c == '*' || c == '#') {
                dialable.append(c);
            }
        }
        return dialable.toString();
    }

    private static ContactInfo toContactInfo(JSONObject contact) {
        ContactInfo info = new ContactInfo();
        String jid = contact.optString("jid", null);
        info.setJid(jid);
        info.setUserId(jid);
        info.setFirstName(contact.optString("firstName", ""));
        info.setLastName(contact.optString("lastName", ""));
        info.setDisplayName((contact.optString("firstName", "") + " " + contact.optString("lastName", "")).trim());
        info.setEmail(contact.optString("email", ""));
        JSONArray numbers = contact.optJSONArray("numbers");
        JSONObject first = numbers == null ? null : numbers.optJSONObject(0);
        info.setPhoneNumber(first == null ? "" : first.optString("number", ""));
        return info;
    }

    /**
     * The name of the user's conference bridge with the id, from the account's bridges; null when
     * there is no such bridge.
     */
    public static String getBridgeName(String bridgeId) {
        JSONArray bridges = account().optJSONArray("bridges");
        JSONObject bridge = bridges == null ? null : StandInServer.find(bridges, "id", bridgeId);
        return bridge == null ? null : bridge.optString("name", null);
    }

    /**
     * The signed-in account.
     */
    public static final class Account {
        private final String userId;
        private final String username;
        private final String ownNumber;
        private final String extension;

        Account(String userId, String username, String ownNumber, String extension) {
            this.userId = userId;
            this.username = username;
            this.ownNumber = ownNumber;
            this.extension = extension;
        }

        public String getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public String getOwnNumber() {
            return ownNumber;
        }
    }

    /**
     * What the account server returned at sign-in: the user's ids and the Xsp portal address the
     * web links use (%(XSP)).
     */
    public static final class LoginDetails {
        private final String userId;
        private final String username;
        private final String xspUrl;

        LoginDetails(String userId, String username, String xspUrl) {
            this.userId = userId;
            this.username = username;
            this.xspUrl = xspUrl;
        }

        public String getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public String getXspUrl() {
            return xspUrl;
        }
    }

    /**
     * The call server (Xsi) session: where its actions are reached, for which user.
     */
    public static final class XsiSession {
        private final String endpointUrl;
        private final String actionsPath;
        private final String userId;

        XsiSession(String endpointUrl, String actionsPath, String userId) {
            this.endpointUrl = endpointUrl;
            this.actionsPath = actionsPath;
            this.userId = userId;
        }

        public String getActionsPath() {
            return actionsPath;
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * The user's feature access codes as the call server lists them.
     */
    public static final class FeatureAccessCodes {
        private final List<FeatureAccessCode> codes;

        FeatureAccessCodes(List<FeatureAccessCode> codes) {
            this.codes = Collections.unmodifiableList(codes);
        }

        /**
         * The call-pull code, or null when the user has none.
         */
        public FeatureAccessCode getPullCall() {
            for (FeatureAccessCode code : codes) {
                if (FeatureAccessCode.SERVICE_CALL_PULL.equalsIgnoreCase(code.getService())) {
                    return code;
                }
            }
            return null;
        }
    }

    /**
     * The user's voicemail service on the call server.
     */
    public static final class VoicemailService {
        private final String userId;

        VoicemailService(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }
}
