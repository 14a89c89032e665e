package org.belrito.iris.activity;

import lib.common.base.android.permissions.ContactsPermission;
import lib.common.base.logging.AppLog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import c.a.n;
import c.a.v.b.a_2;

import com.belrito.android.common.activity.ActivityEventListener;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.xsilibrary.core.PullCallInfo;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.momentum.mobility.connect.and.R;

import app.core.service.analytics.Analytics;
import app.core.service.chat.ChatCenter;
import app.core.service.host.ActivityHost;
import app.core.service.managers.AccountManager;
import app.core.service.managers.CallManager;
import app.core.service.managers.ConfigStore;
import app.core.service.managers.NotificationCounter;
import app.core.service.managers.SessionHelper;
import app.core.service.session.SessionManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.belrito.iris.adapters.SlideMenuAdapter;
import org.belrito.iris.app.AppLaunchHelper;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.SideMenuItem;
import org.belrito.iris.datamodel.db.BridgeDetail;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.fragments.ChatFragment;
import org.belrito.iris.fragments.ContactDetailDialogFragment;
import org.belrito.iris.fragments.ContactDetailsFragment;
import org.belrito.iris.fragments.MainFragment;
import org.belrito.iris.fragments.RecentCallsFragment;
import org.belrito.iris.fragments.SettingsFragment;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.PasswordUtils;
import org.belrito.iris.util.PreferenceUtils;

public class HomeScreenActivity extends DialogHostActivity
        implements
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        SearchView.OnQueryTextListener,
        ActivityHost,
        ActivityEventListener,
        MenuItem.OnMenuItemClickListener,
        View.OnLongClickListener,
        SlideMenuAdapter.ItemListener {

    private SettingsObserver contentObserver;

    private View contentView;
    private RecyclerView recyclerView;
    private ArrayList<SideMenuItem> menuItems;
    private ImageView headerImage;
    private TextView titleView;

    private AccessibilityManager accessibilityManager;

    private Toolbar mainToolbar;

    MenuItem searchMenuItem;
    private Timer loginTokenTimer;

    private SlideMenuAdapter menuAdapter;

    private AppLaunchHelper loginManager;
    private boolean launchHandled = false;

    private DrawerLayout drawerLayout;

    private boolean fastLoginPending;

    private Intent pendingIntent;
    private boolean animateMenu;
    private Intent deferredIntent2 = null;

    private NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
    private Handler handler = new Handler();
    private List<BroadcastReceiver> registeredReceivers = new ArrayList<>();

    private void dialDeepLinkNumber(String num) {
        AppLog.debug("DeepLink", "Calling Number " + num);
        ConfigDetailsBean config = AppUtils.getConfigDetails();
        // With the preview option, the dialpad opens prefilled and does not dial. Otherwise,
        // during an active call the number goes to a context menu instead of starting a second
        // call.
        if (config != null && config.getPreviewUrlSchemeNumberToDialInDialPad()) {
            Bundle args = new Bundle();
            args.putString("NUMBER_TO_DIAL", num);
            args.putBoolean("AUTO_DIAL", false);
            showDialpad(args, null);
        } else {
            if (CallManager.getInstance().isInCall()) {
                // Posted to the content view so the menu opens once the view can show it.
                contentView.post(() -> openNumberContextMenu(num));
            } else {
                CallManager.getInstance().startCall(this, num, 1);
            }
        }
    }

    private void handleLoginError(Throwable ex) throws Exception {
        AppLog.info("HomeScreenActivity", "Either username or password is empty,so launching the LoginActivity");
        signOut(false);
    }

    private void handleLaunchIntent() {
        Intent launchIntent = getIntent();
        if (launchIntent != null && "action_voicemail".equalsIgnoreCase(launchIntent.getAction())) {
            if (ChatCenter.getInstance().isVoicemailEnabled()) {
                openVoicemail();
            }
        }
        // A stored pendingIntent takes precedence over the launch intent.
        handleDeepLink(pendingIntent == null ? getIntent() : pendingIntent);
    }

    private void showContactProfile(Bundle args) {
        AppLog.info("HomeScreenActivity", "Launching Contact Profile Screen");
        Fragment contactDetailsFragment = new ContactDetailDialogFragment();
        contactDetailsFragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Added without a container, under a fixed tag.
        transaction.add(contactDetailsFragment, "ContactDetailDialogFragment");
        transaction.commitAllowingStateLoss();
    }

    private void registerLocalReceiver(BroadcastReceiver myBroadcastReceiver, IntentFilter filter) {
        AppLog.debug("HomeScreenActivity", "Added " + myBroadcastReceiver.getClass().getName());
        // Unregister first so the same receiver is never registered twice or listed twice in
        // registeredReceivers. Calling this again replaces the old filter.
        unregisterLocalReceiver(myBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver, filter);
        registeredReceivers.add(myBroadcastReceiver);
    }

    private void refreshPullCallMenu() {
        // Pull call shows only if the resource flag, the config (a missing config counts as
        // enabled) and the app setting all allow it, and canPullCall is true.
        boolean pullCallPreConfigured = getResources().getBoolean(R.bool.callpulldisabled);
        ConfigDetailsBean config = AppUtils.getConfigDetails();
        if (!pullCallPreConfigured && (config == null || config.isCallPullEnabled())
                && !AppUtils.isCallPullDisabled()) {
            if (AppUtils.canPullCall(this)) {
                insertSliderItem(R.array.menu_pullcall, R.array.menu_divider_2);
            } else {
                removeMenuItem(R.array.menu_pullcall, false);
            }
        } else {
            removeMenuItem(R.array.menu_pullcall, false);
        }
    }

    private boolean hasDeepLinkExtras() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("msgId"))) {
            return true;
        }
        String launchType = getIntent().getStringExtra("launch-type");
        String launchAction = getIntent().getStringExtra("launch-action");
        // && binds tighter than ||, so this is three separate tests: a "message" action, a
        // "number" or "contact" type, or the voicemail action with voicemail enabled. A non-empty
        // msgId is enough on its own.
        return !TextUtils.isEmpty(launchAction) && "message".equalsIgnoreCase(launchAction) || !TextUtils.isEmpty(launchType) && ("number".equalsIgnoreCase(launchType) || "contact".equalsIgnoreCase(launchType)) || "action_voicemail".equalsIgnoreCase(getIntent().getAction()) && (ChatCenter.getInstance().isVoicemailEnabled());
    }

    private void handleDeepLinkIntent(Intent intent) {

        String launchType = intent.getStringExtra("launch-type");
        List<String> recipients = intent.getStringArrayListExtra("recipients");
        String launchAction = intent.getStringExtra("launch-action");

        // Only a missing or empty action, or "call", gets past this point. Every other action is
        // logged and ignored, so the ChatCenter branch below only ever receives an empty action or
        // "call".
        if (!TextUtils.isEmpty(launchAction) && !"call".equalsIgnoreCase(launchAction)) {
            AppLog.debug("HomeScreenActivity", "Action not supported " + launchAction);
            return;
        }

        if (!TextUtils.isEmpty(launchType)) {
            // Only the first recipient is used. A null or empty list does nothing.
            if (recipients != null && recipients.size() > 0) {
                String recipient = recipients.get(0);
                if ("number".equalsIgnoreCase(launchType)) {
                    AppLog.debug("DeepLink", "Calling Number thru deep link : number=" + recipient);
                    // Spaces are removed before normalising, e.g. "555 123" becomes "555123".
                    dialDeepLinkNumber(AppUtils.normalizeNumber(recipient.replace(" ", "")));
                } else {
                    AppLog.debug("DeepLink", "Calling Room thru deep link : type=" + launchType + ", recipient="
                            + recipient);

                    Contact contact = ((IrisApp) this.getApplicationContext()).getContacts().findContact(recipient);
                    String bridgeName = null;

                    if (contact != null) {
                        // A "contact" link dials the contact's number and skips the bridge lookup.
                        // If the contact is not found, the link falls through to the background
                        // conversation path below.
                        if ("contact".equalsIgnoreCase(launchType)) {
                            String number = AppUtils.getContactNumber(contact);
                            AppLog.debug("DeepLink", "Calling Number thru deep link : number=" + recipient);
                            dialDeepLinkNumber(number);
                            return;
                        }

                        List<BridgeDetail> bridges = contact.getBridges();
                        if (bridges != null) {
                            for (BridgeDetail detail : bridges) {
                                // Only bridges of type 3 are used, and the first match wins.
                                if (detail.getType().intValue() != 3) {
                                    continue;
                                }
                                bridgeName = AccountManager.getBridgeName(detail.getId());
                                AppLog.debug("DeepLink", "Deep link invocation. Found bridge details in DB for "
                                        + recipient + "\t" + "Bridge: " + bridgeName + ", roomId: " + detail.getRoomId());
                                break;
                            }
                        }
                    }

                    // Reached when the contact is unknown or has no matching bridge. The
                    // conversation is opened off the main thread after the connecting indicator is
                    // shown.
                    if (bridgeName == null) {
                        // no bridge known locally, open the conversation in the background
                        AppUtils.showConnecting(this, "");
                        new Thread(() -> openConversation(recipient, launchType)).start();
                    } else {
                        // bridge is found in db
                        Analytics.getInstance().resetSession(null);
                        // contact is non-null here, because bridgeName is only set inside the
                        // contact branch.
                        CallManager.getInstance().startContactCall(HomeScreenActivity.this, contact, 1);
                    }
                }
            }
        } else {
            ChatCenter.getInstance().handleAction(launchAction, recipients);
        }
    }

    private boolean isShowingRootScreen() {
        boolean screenOpened = true;
        DeploymentModel.TargetType targetType = getTargetType();
        Fragment current = this.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // One back stack entry, one fragment, or an empty content frame counts as the root.
        // Otherwise the answer depends on the target type.
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 1
                || countFragments() == 1
                || isContentFrameEmpty()) {
            screenOpened = true;
        } else if (current != null) {
            if (targetType == DeploymentModel.TargetType.MESSAGING) {
                screenOpened = current instanceof ChatFragment;
            } else if (targetType == DeploymentModel.TargetType.RECENT_CALLS) {
                screenOpened = current instanceof RecentCallsFragment || current instanceof ContactDetailsFragment;
            } else {
                screenOpened = false;
            }
        } else {
            screenOpened = false;
        }
        return screenOpened;
    }

    private void handleSettingsIntent(Intent intent) {

        AppLog.debug("HomeScreenActivity", "handleSettingIntent");
        if (intent != null && ("notification_settings".equalsIgnoreCase(intent.getAction())
                || "widget_settings".equalsIgnoreCase(intent.getAction()))) {

            if (intent.getAction().equalsIgnoreCase("notification_settings")) {
                Analytics.getInstance().trackEvent("Settings - Notification", "call control settings - notification");
            } else {
                Analytics.getInstance().trackEvent("Settings - Widget", "call control settings - widget");
            }

            if (this.getResources().getBoolean(R.bool.isTablet)) {
                Bundle args = new Bundle();
                args.putInt("fragmentId", 2006);
                args.putBoolean("KEY_BUNDLE_LAUNCH_CALL_FROM", AppUtils.isLaunchedFromCall());
                showCommonDialog(args);
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                {
                    // The tag check keeps a second SettingsFragment from being stacked.
                    if (fragmentManager.findFragmentByTag(SettingsFragment.TAG) != null) {
                        return; // Already running
                    }
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                            R.anim.slide_out_right);

                    // Unless the main screen is showing, pop down to a single entry so settings
                    // sits directly above it. popBackStackImmediate is synchronous, so the count
                    // drops on each pass and the loop ends.
                    if (!(getSupportFragmentManager()
                            .findFragmentById(R.id.content_frame) instanceof MainFragment)) {
                        // Pop back to the first entry unless the main screen is showing
                        while (fragmentManager.getBackStackEntryCount() > 1)
                            fragmentManager.popBackStackImmediate();
                    }

                    Fragment frag = new SettingsFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("KEY_BUNDLE_LAUNCH_CALL_FROM", AppUtils.isLaunchedFromCall());
                    frag.setArguments(args);
                    transaction.replace(R.id.content_frame, frag, SettingsFragment.TAG);
                    transaction.addToBackStack(null);
                    if (searchMenuItem != null && searchMenuItem.isActionViewExpanded())
                        searchMenuItem.collapseActionView();
                    // Commits even after the state is saved. The change may be lost if the
                    // activity is restored.
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    private void handleSettingsFromIntent() {
        handleSettingsIntent(getIntent());
    }

    private n loadPullCallMenuItem(final boolean preConfigured, final PullCallInfo info)
            throws Exception {

        // When preconfigured, this only adjusts the menu and never passes info on.
        if (preConfigured) {
            // Check to make sure that the adapter is still valid
            // And that pullcall is valid
            if (menuAdapter != null) {
                menuAdapter.setPullCallVisible(info == null);
                refreshSliderOnUi();
            }
            if (info == null) {
                SideMenuItem sideMenuItem = createSliderItem(getApplicationContext(), R.array.menu_pullcall);
                // A fresh item is built only for lookup. List.remove matches by equals, not
                // identity.
                if (menuItems != null)
                    menuItems.remove(sideMenuItem);
            }
            return c.a.k.s();
        } else {
            return c.a.k.D(info);
        }
    }

    private void handleLaunchLogin(Bundle savedInstanceState) {
        // The login launch path returns early. The permission step waits for the session, and
        // onSessionReady is not called here.
        if (getIntent().getBooleanExtra("launch_login", false)) {
            animateMenu = true;
            SessionHelper.runWhenReady(this, () -> onPermissionGranted());

            // launch_bwks is handled only on a fresh create. It is removed from the intent so that
            // re-reading the intent does not repeat the flow.
            if (savedInstanceState == null && getIntent().hasExtra("launch_bwks")) {
                String bwks = getIntent().getStringExtra("launch_bwks");
                getIntent().removeExtra("launch_bwks");
                // The auto-config and phone-number screens turn off the menu animation.
                if ("auto_config_bwks_number".equals(bwks)) {
                    animateMenu = false;
                    openAutoConfigBwks(true);
                } else if ("phone_number".equals(bwks)) {
                    animateMenu = false;
                    showPhoneNumberScreen();
                } else {
                    String number = PreferenceUtils.getOwnNumber(null);
                    CallSettings.getInstance().setOwnPhoneNumber(number);
                    // The config store is cleared before the number is registered and saved
                    // afterwards.
                    ConfigStore.getInstance().clear();
                    SessionHelper.onNumberAdded(HomeScreenActivity.this);
                    AppLog.debug("AutomaticUpdateCheck", "From - login - number already added to bwks");
                    ConfigStore.getInstance().save();
                }
            }
            handleDeepLink(getIntent());
            return;
        }

        animateMenu = true;
        onSessionReady();
    }

    private void setupNavigation() {

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            updateRoomButtons();
        }

        refreshRecentCalls(false);

        updateSliderMenu();

        recyclerView.setAdapter(menuAdapter);
        // Refresh every TimeUnit.HOURS.toMillis(1) = 3,600,000 ms.
        ChatCenter.getInstance().scheduleRefresh(TimeUnit.HOURS.toMillis(1L));

        setupToolbar(true, this, -1);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // While fast login is pending, header and title updates are skipped.
                if (fastLoginPending)
                    return;
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (isContentFrameEmpty()) {
                    updateHeader(getSupportFragmentManager().findFragmentById(R.id.menu_frame));
                } else {
                    updateHeader(frag);
                    applyTitleTextSize((TextView) mainToolbar.findViewById(R.id.toolbar_subtitle), (TextView) mainToolbar.findViewById(R.id.toolbar_title));
                }
                AppLog.debug("HomeScreenActivity", "onBackStackChange " + frag);
                // Posted so the title refreshes after this callback returns.
                handler.post(() -> updateTitle());
            }

            private void updateTitle() {
                refreshTitle();
            }
        });
    }

    private void removeMenuItem(int menuItemID, boolean persist) {
        SideMenuItem item = createSliderItem(this, menuItemID);
        if (menuItems == null)
            return;

        if (menuItems.contains(item)) {
            menuItems.remove(item);
            refreshSliderOnUi();
        }
    }

    private void hideViewById(int id) {
        if (mainToolbar != null) {
            View v = mainToolbar.findViewById(id);
            if (v != null)
                v.setVisibility(View.GONE);
        }
    }

    private n dialPullCallNumber(boolean preConfigured, PullCallInfo info) throws Exception {
        if (!preConfigured) {
            // A missing info or empty number shows an error only when not preconfigured. The
            // preconfigured case does nothing here.
            if (info == null || TextUtils.isEmpty(info.getNumber())) {
                showMessage(getString(R.string.error), getString(R.string.pull_call_error));
            } else {
                Analytics.getInstance().trackPullCall(null);
                // Separators are stripped, e.g. "(555) 123-4567" becomes "5551234567". The same
                // stripped number is stored and dialled.
                CallManager.getInstance().setPullCallNumber(PhoneNumberUtils.stripSeparators(info.getNumber()));
                CallManager.getInstance().startCall(HomeScreenActivity.this,
                        PhoneNumberUtils.stripSeparators(info.getNumber()), 1);
            }
        }
        return c.a.k.s();
    }

    private void hideVoicemailMenuItem() {
        if (!AppUtils.isVoicemailDisabled()) {
            removeMenuItem(R.array.menu_voicemail, false);
        }
    }

    private void checkPasswordExpiry2() {
        if (!AppUtils.isPasswordExpiryEnabled()) {
            return;
        }
        UserProfileData profileData = AccountManager.getInstance().getUserProfile();
        if (profileData != null) {
            String expiryStr = profileData.getPasswordExpiresDays();
            if (!TextUtils.isEmpty(expiryStr)) {

                long expiryDays = AppUtils.parseExpiryDays(expiryStr);
                long once = getPasswordExpiryDays();
                AppLog.debug("HomeScreenActivity",
                        "Checking the Password expiry to show the dialog asking the user to update the password. [" + "ExpiryDays:" + expiryStr + "]");
                // Expiry within (0, threshold] shows the dialog at most once per 86,400,000 ms (24
                // h) since the time stored for this user. Zero or negative means already expired,
                // and the update page opens. Above the threshold nothing happens.
                if (expiryDays > 0 && expiryDays <= once) {
                    long lastShownTimeUpdatePwd = (PreferenceUtils.getInstance()
                            .getLong(SessionManager.getInstance().getUserId()));
                    if (System.currentTimeMillis() >= (lastShownTimeUpdatePwd + 86400000L)) {
                        AppLog.debug("HomeScreenActivity", "Displaying Password Expiry dialog");
                        AppUtils.showPasswordExpiryDialog(this, expiryDays);
                    }
                } else if (expiryDays <= 0) {
                    // Change Application behavior when user already expired.
                    AppLog.debug("HomeScreenActivity",
                            "Launching the Update Password page since the password was already expired.[" + "ExpiryDays:"
                                    + expiryStr + "]");
                    PasswordUtils.launchUpdatePassword(this);
                }
            }
        } else {
            AppLog.debug("HomeScreenActivity", "User profile Data is null, skipping expiry check");
            // The flag is cleared before signing out so the sign-out happens only once.
            if (PreferenceUtils.getBoolean("connect.app.SIGN_OUT", false)) {
                PreferenceUtils.putBoolean("connect.app.SIGN_OUT", false);
                signOut(false);
            }
        }
    }

    private void initializeScreen(Bundle savedInstanceState, final boolean lRegisterContentObserver,
                                  final boolean lDoFastLogin) {

        AppLog.debug("HomeScreenActivity", "HomeScreenActivity onCreate()");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("connect.app.SIGN_OUT");
        intentFilter.addAction("connect.app.SIGN_OUT_ON_ACCOUNTDISABLED");
        intentFilter.addAction("connect.message.UPDATE_UNREAD_COUNT");
        // Receivers are registered before the isFinishing check, so they are also registered when
        // creation stops early.
        registerLocalReceiver(signOutReceiver, new IntentFilter(intentFilter));
        registerReceiverTracked(restrictBackgroundReceiver,
                new IntentFilter("android.net.conn.RESTRICT_BACKGROUND_CHANGED"));
        if (isFinishing()) {
            return;
        }
        contentObserver = new SettingsObserver(new Handler());
        Intent intent = getIntent();

        if ((intent != null)) {
            // Voice-call intents are handled right away. An intent with mucgcjoin is kept for
            // later.
            if ("action_voice_call".equalsIgnoreCase(intent.getAction())) {
                handleCallingIntent(intent);
            } else if (intent.hasExtra("mucgcjoin")) {
                deferredIntent2 = intent;
            }
        }

        /*Handle the Always finish activity from developer options*/
        if (AppUtils.isAlwaysFinishEnabled(this)) {
            AppLog.info("HomeScreenActivity", "Developer option with Always finish activity is enabled");
            // With "always finish activities" on, the back stack is reduced to one entry.
            while (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        }

        // A login success finishes setup with both flags. Any login error goes to
        // handleLoginError, which signs out.
        loginManager.login().Q(c.a.c0.a_2.c())
                .F(a_2.c())
                .N((cred) -> finishLogin(lRegisterContentObserver, lDoFastLogin, cred),
                        (err) -> handleLoginError(err));

        handleLaunchLogin(savedInstanceState);

        registerLocalReceiver(doNotDisturbReceiver,
                new IntentFilter(getString(R.string.call_fwd_donotdisturb)));
        registerLocalReceiver(gcmReceiver, new IntentFilter(getString(R.string.gcm_broadcast_event_name)));

        setupMenu();

        registerLocalReceiver(errorReceiver, new IntentFilter(getString(R.string.ucaas_error)));

        // Voice-call intents were handled earlier, so each non-null intent reaches
        // handleCallingIntent only once.
        if (intent != null && !"action_voice_call".equalsIgnoreCase(intent.getAction())) {
            handleCallingIntent(intent);
        }

        accessibilityManager = (AccessibilityManager) getSystemService("accessibility");

        // The contacts observer is registered only with contacts permission, and it watches
        // descendant URIs as well.
        if (ContactsPermission.isGranted()) {
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                    contentObserver);
        }

        /*Handle intent request for settings screen*/
        handler.post(() ->  handleSettingsFromIntent());

    }

    private void unregisterCallListener() {
        NotificationCounter.getInstance().unregister(this);
    }

    /**
     * Returns whether the back stack entry at the given position belongs to a non-menu fragment.
     *
     */
    private boolean isBackStackAtPosition(int initialpos, FragmentManager fm) {
        int count = fm.getBackStackEntryCount();
        boolean match = false;
        // A position at or beyond the back stack count yields false. The entry name is used as the
        // fragment tag.
        if (count > initialpos) {
            String tag = fm.getBackStackEntryAt(initialpos).getName();
            Fragment backstackFrag = fm.findFragmentByTag(tag);
            if (!isNonMenuFragment(backstackFrag))
                return false;
            match = true;
        }
        return match;
    }

    private boolean startTimerIfNeeded() {
        // Returns true only when this call started awaiting the login token.
        if (loginTokenTimer == null) {
            awaitLoginToken();
            return true;
        }
        return false;
    }
}
