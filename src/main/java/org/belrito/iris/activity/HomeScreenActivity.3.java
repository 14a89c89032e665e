package org.belrito.iris.activity;

import base.shared.core.logging.AppLog;
import base.shared.core.model.XsiCredential;
import base.shared.core.model.contact.ContactInfo;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import c.a.v.b.a_2;

import com.belrito.android.common.activity.ActivityCallback;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.common.connection.Call911Manager;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel.TargetType;
import com.belrito.android.xsilibrary.core.FeatureAccessCode;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.momentum.mobility.connect.and.R;

import client.service.core.analytics.Analytics;
import client.service.core.calling.ChatCenter;
import client.service.core.events.ServiceEventListener;
import client.service.core.managers.AccountManager;
import client.service.core.managers.CapabilityManager;
import client.service.core.managers.ConnectionManager;
import client.service.core.managers.ContactManager;
import client.service.core.managers.ContactStore;
import client.service.core.managers.RoomManager;
import client.service.core.session.SessionManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.belrito.iris.adapters.SlideMenuAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.app.AppLaunchHelper;
import org.belrito.iris.customviews.SlidingLayer;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.datamodel.SideMenuItem;
import org.belrito.iris.datamodel.SystemNotificationBean;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.fragments.MessageDialogFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.PhoneNumberFragment;
import org.belrito.iris.fragments.RecentCallsFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.util.FeatureManager;
import org.belrito.iris.util.PreferenceUtils;
import org.belrito.iris.util.AppUtils;

public class HomeScreenActivity extends DialogHostActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener, ServiceEventListener, ActivityCallback,
        MenuItem.OnMenuItemClickListener, View.OnLongClickListener, SlideMenuAdapter.OnMenuItemSelectedListener {

    private View contentView;
    private Intent launchIntent;
    private ArrayList<SideMenuItem> menuItems;
    private Intent deferredIntent;
    private AppLaunchHelper loginManager;
    private boolean inBackground;
    private NetworkChangeReceiver broadcastReceiver = new NetworkChangeReceiver();
    private SettingsObserver contentObserver;
    private List<BroadcastReceiver> registeredReceivers = new ArrayList<>();
    private Intent deferredIntent2 = null;

    private SlidingLayer slidingLayer;
    private TextView joinRoomIdText;
    private TextView callRoomIdText;
    private RelativeLayout layerContainer;
    private Drawable defaultNavIcon;
    private ClipboardManager.OnPrimaryClipChangedListener clipboardListener;
    private TextView titleView;
    private TextView emptyStateText;

    /**
     * Outgoing messages are keyed by recipient and incoming ones by sender. The message's own
     * window id is used only when no room id is found.
     */
    private String resolveWindowId(MessageBean messageBean) {

        String number;
        if (AppUtils.isOutgoingMessage(messageBean)) {
            number = messageBean.getTo();
        } else {
            number = messageBean.getFrom();
        }

        String windowId = ConnectionManager.getInstance().getRoomId(null, number);
        if (windowId == null) {
            windowId = messageBean.getWindowId();
        }
        return windowId;
    }

    /**
     * @param tag the current fragment tag, in which the current Sliding Menu fragment is hosted
     */
    private void popFragmentsByTag(String tag) {
        // Back stack operations are skipped while backgrounded, because popping after state has
        // been saved throws IllegalStateException.
        if (!inBackground) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.menu_frame);

            // The stack is cleared only when the fragment in menu_frame carries the given tag,
            // compared without regard to case.
            if (fragment != null && !TextUtils.isEmpty(fragment.getTag())
                    && fragment.getTag().equalsIgnoreCase(tag)) {
                // Clear the fragment backstack
                while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
            }
        }
    }

    private SideMenuItem createSliderItem(Context context, int item) {
        Resources resources = context.getResources();
        TypedArray menuItemArray = resources.obtainTypedArray(item);
        SideMenuItem menuItem = null;

        try {
            menuItem = new SideMenuItem(menuItemArray.getInt(resources.getInteger(R.integer.actionId), 0),
                    menuItemArray.getResourceId(resources.getInteger(R.integer.string), 0),
                    menuItemArray.getResourceId(resources.getInteger(R.integer.drawable), 0));
            // The action hint and group id are optional. They are read only when the entry has
            // more than three or more than four values.
            if (menuItemArray.length() > 3) {
                menuItem.setActionHint(menuItemArray.getResourceId(resources.getInteger(R.integer.actionHint), 0));
            }
            if (menuItemArray.length() > 4) {
                // The array holds a reference to an integer resource rather than the number
                // itself, so it is resolved a second time through getInteger.
                menuItem.setGroupId(resources.getInteger(menuItemArray.getResourceId(resources.getInteger(R.integer.groupId), 0)));
            }
        } catch (Exception e) {
            AppLog.error("HomeScreenActivity", "Exception while getting slider items", e);
        } finally {
            menuItemArray.recycle();
        }
        return menuItem;
    }

    /**
     * The context menu is registered only for the length of this call, so a normal long press on
     * contentView opens no menu. The number travels in the R.id.data tag.
     */
    private void openNumberContextMenu(final String phoneNumber) {
        contentView.setTag(R.id.data, phoneNumber);
        registerForContextMenu(contentView);
        openContextMenu(contentView);
        unregisterForContextMenu(contentView);
    }

    /**
     * load the notification item into snackbar view
     */
    private void showNotificationSnackbar(final SystemNotificationBean systemNotificationBean) {
        final String LOG_TAG = "HomeScreenActivity";
        AppLog.info(LOG_TAG, "Opening the Notification in the Snackbar");
        if (systemNotificationBean != null) {
            // With a notification, the refresh runs only while the layer is closed. Without one,
            // it runs only while the layer is open.
            if (!slidingLayer.isOpened()) {
                updateOnUiThread();
            }
            showSystemNotification(systemNotificationBean);
        } else {
            if (slidingLayer.isOpened()) {
                updateOnUiThread();
            }
            // update the hamburger icon
            updateHamburgerIcon();
        }
    }

    private void handlePendingIntent() {
        if(deferredIntent2 != null) {
            if (deferredIntent2.hasExtra("mucAcceptGcJoinInviteNotification")
                    || deferredIntent2.hasExtra("mucRejectGcJoinInviteNotification")) {
                RoomManager.getInstance().handleInviteIntent(this, deferredIntent2);
                deferredIntent2 = null;

                // An invite intent is cleared and returns early, so pending invites are not
                // processed on that pass. Any other deferred intent is kept and shows the Anywhere
                // screen.
                return;
            }
            //Show the Anywhere screen if the intent is not null.
            showAnywhereScreenAdaptive();
        }
        RoomManager.getInstance().processPendingInvites();
    }

    private ArrayList<SideMenuItem> loadSliderItems(Context context, int resourceId) {
        Resources resources = context.getResources();
        TypedArray menus = resources.obtainTypedArray(resourceId);
        ArrayList<SideMenuItem> menusList = new ArrayList<>();

        try {
            HashMap<Integer, ArrayList<SideMenuItem>> headerItems = new HashMap<>();

            for (int i = 0; i < menus.length(); i++) {
                TypedValue typedValue = new TypedValue();
                menus.getValue(i, typedValue);

                SideMenuItem item = createSliderItem(context, typedValue.resourceId);

                if (AppUtils.isCallingOnlyMode()) {
                    int dividerId;
                    if (getTargetType() == TargetType.WEB_VIEW) {
                        dividerId = R.integer.menu_divider_id_2;
                    } else if (getTargetType() == TargetType.DIAL_PAD) {
                        dividerId = R.integer.menu_dialpad_id;
                    } else {
                        dividerId = R.integer.menu_call_history_id;
                    }
                    // Calling-only mode depends on the numeric order of the action id resources.
                    // Every item at or below the threshold chosen for the target type is skipped,
                    // except directory, dial pad and the second divider.
                    if (item.getActionId() <= resources.getInteger(dividerId) && item.getActionId() != resources.getInteger(R.integer.menu_directory_id)
                            && item.getActionId() != resources.getInteger(R.integer.menu_dialpad_id) && item.getActionId() != resources.getInteger(R.integer.menu_divider_id_2))
                        continue;
                }
                // The item is added before the feature checks so each check can remove it, and the
                // group bookkeeping below can then use contains() to tell whether it survived.
                menusList.add(item);
                if (item.getActionId() == getResources().getInteger(R.integer.menu_favorites_id)
                        && !FeatureManager.getInstance().isContactGroupsEnabled()) {
                    menusList.remove(item);
                } else if (item.getActionId() == getResources().getInteger(R.integer.menu_groups_id)
                        && !FeatureManager.getInstance().isContactGroupsEnabled()) {
                    menusList.remove(item);
                } else if (item.getActionId() == getResources().getInteger(R.integer.menu_use_voip)) {
                    // Check whether VoIP is enabled in the application
                    if (!AppUtils.isVoipSupported()) {
                        AppLog.debug("HomeScreenActivity", "VOIP not enabled, removing VOIP option from side menu");
                        // Remove VoIP calling option from the menu
                        menusList.remove(item);
                    } else {
                        // VoIP support is enabled, Get the details from the profile object
                        ConfigDetailsBean configDetailsBean = AppUtils.getConfigDetails();
                        boolean isVoipEnabled = false;
                        if (configDetailsBean != null) {
                            // VoIP is supported, check whether VoIP is enabled for the user
                            isVoipEnabled =
                                    !configDetailsBean.isOnlyVoIPCallingModeSupported() && configDetailsBean.isCallVoipEnabled();
                        }
                        if (!isVoipEnabled) {
                            AppLog.debug("HomeScreenActivity", "VOIP is the only dialing options, So removed the use-voip UI");
                            // Remove VoIP calling option from the menu
                            menusList.remove(item);
                        }

                        // Based on the outgoing call option, Switch on/off it's layout
                        isVoipEnabled = ChatCenter.getInstance().isVoipActive()
                                && CallSettings.getInstance().getOutgoingCallOption() == 3;
                        AppLog.debug("HomeScreenActivity", "Outgoing Call Option :" + isVoipEnabled);
                        item.setSwitchOn(isVoipEnabled);
                    }
                }else if(item.getActionId() == getResources().getInteger(R.integer.menu_dialpad_id)){
                    // The dial pad entry is kept only when the dial pad is enabled and is not
                    // already the home target. It is greyed out while the dial pad is hidden.
                    if(isDialpadEnabled() && getTargetType() != TargetType.DIAL_PAD){
                        item.setEnabled(!ChatCenter.getInstance().isDialpadHidden());
                    }else{
                        menusList.remove(item);
                    }
                }else if (item.getActionId() == getResources().getInteger(R.integer.menu_voicemail)) {
                    if (!AppUtils.isVoicemailEnabled()) {
                        menusList.remove(item);
                    } else {
                        item.setEnabled(CapabilityManager.getInstance().hasVoicemail(this));
                    }
                }else if(item.getActionId() == getResources().getInteger(R.integer.menu_message_id) || item.getActionId() == getResources().getInteger(R.integer.menu_divider_id_1)){
                    boolean showChats = AppUtils.isMessagingEnabled();

                    if(!showChats || getTargetType() == TargetType.MESSAGING){
                        menusList.remove(item);
                    }
                }else if(item.getActionId() == resources.getInteger(R.integer.menu_call_history_id)){
                    if(getTargetType() == TargetType.RECENT_CALLS || !AppUtils.isCallHistoryEnabled()){
                        menusList.remove(item);
                    }
                }
                else if(item.getActionId() == resources.getInteger(R.integer.menu_help_id)){
                    if(TextUtils.isEmpty(getString(R.string.helpURL))){
                        menusList.remove(item);
                    }
                }




                // A group is recorded even when its first item was removed, so a group whose items
                // were all removed ends up with an empty list and its header is dropped below.
                if (item.getGroupId() != 0) {
                    ArrayList<SideMenuItem> headerItemValue = headerItems.get(item.getGroupId());
                    if (headerItemValue == null) {
                        headerItemValue = new ArrayList<>();
                        if (menusList.contains(item)) {
                            headerItemValue.add(item);
                        }
                        headerItems.put(item.getGroupId(), headerItemValue);
                    } else if (menusList.contains(item)) {
                        headerItemValue.add(item);
                    }
                }
            }

            //Remove the Header item if the list of items are empty under that header
            for (Integer key : headerItems.keySet()) {
                ArrayList<SideMenuItem> headerValues = headerItems.get(key);

                if (headerValues == null || headerValues.size() == 0) {
                    // This removes the header only if SideMenuItem equality ignores the string and
                    // drawable ids, and the header entry's action id equals the group id it heads.
                    menusList.remove(new SideMenuItem(key, 0, 0));
                }
            }

            // Add empty item to the start of the menu list.
            menusList.add(0, new SideMenuItem(0, 0, 0));
        } catch (Exception e) {
            AppLog.error("HomeScreenActivity", "Exception while getting slider items", e);
        } finally {
            menus.recycle();
        }
        return menusList;
    }

    private void insertSliderItem(int resourceId, int position) {

        SideMenuItem item = createSliderItem(this, resourceId);
        // The contains() check stops the same item from being inserted twice.
        if (!menuItems.contains(item)) {
            if(resourceId == R.array.menu_usevoip){
                item.setSwitchOn(false);
            }
            // The position argument is the resource of an anchor item, and the new item goes
            // directly before it. If the anchor is not in the list, nothing is inserted, but the
            // slider is still refreshed.
            SideMenuItem insertItem = createSliderItem(this, position);
            int positionIndex = menuItems.indexOf(insertItem);
            if (positionIndex != -1) {
                menuItems.add(positionIndex, item);
            }
            refreshSliderOnUi();
        }
    }

    /**
     * @return gets the fragment manager associate with SplitView fragment
     */
    private FragmentManager getSplitViewFragmentManager() {
        FragmentManager fm = null;
        // This returns null on phones, when messaging is the target, or when no split view
        // fragment exists, so callers must handle null.
        if (getTargetType() != TargetType.MESSAGING && getResources().getBoolean(R.bool.isTablet)) {
            MessageDialogFragment splitView = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("SplitViewFragment");

            if (splitView != null) {
                fm = splitView.getChildFragmentManager();
            }
        }
        return fm;
    }


    private void handleDeepLink(final String number, final String deepLinkType) {

        final String LOG_TAG = "DeepLink";

        AppLog.debug(LOG_TAG, "Deep link Requesting contact details for " + number);

        ContactInfo contact = AccountManager.getInstance().findContact(number);
        if (contact != null) {
            // A "contact" link dials the primary number; any other type opens the contact. UI work
            // is posted to the UI thread because this may run on another thread. An unknown number
            // is only logged.
            if ("contact".equalsIgnoreCase(deepLinkType)) {
                String phoneNumber = AppUtils.formatNumber(ContactManager.getInstance().getPrimaryNumber(contact));
                runOnUiThread(() -> callNumber(phoneNumber));
            } else {
                Analytics.getInstance().setCurrentScreen(null);
                runOnUiThread(() -> openContact(contact));
            }
        } else {
            AppLog.debug(LOG_TAG, "Deep link invocation failed for type " + deepLinkType + " for " + number);
        }
    }

    private void resumeHome() {
        if (isFinishing()) {
            return;
        }

        if (ChatCenter.isInitialized()) {
            ChatCenter.getInstance().getCallHandler(this).refresh();

        }
        // Check whether the Emergency Calling activity is pending
        Call911Manager.checkEmergencyCalling(this);

        checkTokenExpiry();
		Intent pendingIntent = deferredIntent;

		if (pendingIntent != null && !inBackground) {
			// The handler receives a copy of the intent. deferredIntent itself is not cleared
			// here, and it is not handled while the activity is backgrounded.
			handleDeepLinkIntent((Intent)pendingIntent.clone());
		}
    }
	 
	private void loadFeatureAccessCodes(final boolean pullCallCheck) {
        // Without an XSI session, no feature access codes are fetched and no pull-call step runs.
        if (AccountManager.getInstance().getXsiSession() == null)
            return;

        AccountManager.getInstance().fetchFeatureAccessCodes()
                .Q(c.a.c0.a_2.a())
                .w(resultFac -> {
                    // A pull call is passed on only when the result has a pull-call code with
                    // text; a null result or a missing or empty code takes the other branch.
                    if (resultFac != null) {
                        FeatureAccessCode pullCall = resultFac.getPullCall();
                        if (pullCall == null || TextUtils.isEmpty(pullCall.getCode())) {
                            return c.a.k.s();
                        } else {
                            return c.a.k.D(pullCall);
                        }
                    }
                    return c.a.k.s();
                })
                .F(a_2.c())
                .w(pullCall -> loadPullCallMenuItem(pullCallCheck, pullCall))
                .w(pullCall -> dialPullCallNumber(pullCallCheck, pullCall))
                .Q(c.a.c0.a_2.a())
                .F(a_2.c())
                .N(noVal -> {}, throwable -> showPullCallError(pullCallCheck, throwable));
    }

    private void updateEmptyText() {
        if(null != emptyStateText) {
            TargetType targetType = getTargetType();
            if(targetType == TargetType.MESSAGING) {
                emptyStateText.setText(R.string.no_message_selected);
            } else if(targetType == TargetType.RECENT_CALLS) {
                emptyStateText.setText(R.string.no_call_selected);
            } else {
                emptyStateText.setText("");
            }
        }
    }

    private void registerListeners() {
        loginManager.initialize();

        ChatCenter.getInstance().addListener(this);

        RoomManager.getInstance().addListener(this);

        // The null check means the clipboard listener is added once, even if registerListeners
        // runs again.
        if(null == clipboardListener) {
            // clipboard listener
            clipboardListener = this::showCopiedToast;
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.addPrimaryClipChangedListener(clipboardListener);
        }
    }
	
	 /**
	  * The result is the number of days before token expiry at which to warn.
	  */
	 private int getTokenExpiryWarnDays() {
        ConfigDetailsBean configDetailsBean = AppUtils.getConfigDetails();
        if(null != configDetailsBean) {
            // Three days is the fallback both inside the config and when no config exists.
            return configDetailsBean.getTokenExpiryWarnBeforeDays(3);
        }
        return 3;
    }

    private void loadMessageInBackground(final String msgId) {
        // Each call starts a new thread, so showMessageById runs off the UI thread.
        Thread thread = new Thread(() -> showMessageById(msgId));
        thread.start();
    }

    private void refreshSliderIcons() {
        if (menuItems != null) {
            for(SideMenuItem item : menuItems) {
                // The voicemail and support link entries are enabled only when the voicemail
                // capability is present.
                if((item.getActionId() == getResources().getInteger(R.integer.menu_voicemail)
                        || item.getActionId() == getResources().getInteger(R.integer.menu_support_link_id) || item.getActionId() == getResources().getInteger(R.integer.menu_support_link_id)))
                    item.setEnabled(CapabilityManager.getInstance().hasVoicemail(this));
            }
        }
    }

    private void scheduleDeferredInit() {
        // Posting defers onUiLoaded until after the current UI-thread work, with contentView
        // attached.
        contentView.post(() -> onUiLoaded());
    }

    private void toggleSlidingLayer() {
        if(slidingLayer.isOpened()) {
            slidingLayer.closeLayer(true);
        } else {
            slidingLayer.openLayer(true);
        }
    }
	
	private void initHomeOnStart() {
        if (isFinishing()) {
            return;
        }
        if( ChatCenter.isInitialized() ) {
            if(ChatCenter.getInstance().isVoipActive()){
                CallSettings.getInstance().getOutgoingCallOption();
            }
            ChatCenter.getInstance().getCallHandler(this).start();
            // Health checks for calling
            ChatCenter.getInstance().runHealthCheck();
        }
        ChatCenter.getInstance().attach(this);
        scheduleDeferredInit();
    }
	
	private void openMessageThread(final String thread, final List<String> recipientList, String chatConversationType) {
        new Thread(() -> openConversation(thread, chatConversationType, recipientList)).start();
    }

    private void refreshPhoneNumberFragment(FragmentManager fragmentManager) {
        PhoneNumberFragment phoneNumberFragment = (PhoneNumberFragment) fragmentManager
                .findFragmentByTag("PhoneNumberFragment");
        if (phoneNumberFragment != null && phoneNumberFragment.getView() != null) {
            phoneNumberFragment.refreshNumbers(phoneNumberFragment.getView());
        }
    }

    private void applyAppearanceMode() {
        int appearance = PreferenceUtils.getInt(
                "key_appearance_mode", 0);
        // Mode 0, which is also the default when unset, themes this activity; any other mode
        // themes the application context.
        Context ctx = appearance == 0
                ? HomeScreenActivity.this
                : AppUtils.getAppContext();
        AppUtils.applyTheme(ctx, AppUtils.resolveThemeMode(ctx));
    }

    private void resetUmsConnection() {
        SessionManager.getInstance().reset();
    }

    private void refreshSliderOnUi() {
        runOnUiThread(() -> refreshPresence());
    }
	 
	private void finishLogin(final boolean isProcessKill, final boolean isFastLogin, XsiCredential credentials) throws Exception {
        // Credentials and the logged-in flag are set on every path. Only a restart after a process
        // kill does the extra work below.
        AccountManager.getInstance().setCredentials(credentials);
        //Set the login status true.
        ((IrisApp)getApplicationContext()).setLoggedIn(true);
        if (isProcessKill) {
            ContactStore.getInstance().registerObserver(contentObserver);
            AppLog.info("HomeScreenActivity", "HomeScreenActivity.onCreate called after kill");

            if (isFastLogin) {
                AppLog.debug("HomeScreenActivity", "Trying fast login in HomeScreenActivity");
                // Clear existing deep link if any
                if (hasDeepLinkExtras()) {
                    // The stored deep link is overwritten so a fast login does not replay it.
                    AppUtils.saveDeepLink(this, "");
                }
                if (AppUtils.isFastLoginEnabled()) {
                    fastLogin(credentials);
                } else {
                    PreferenceUtils.putInt("LOGIN_STATUS", 101);
                }
            } else {
                AppLog.info("HomeScreenActivity", "Started reinitializing the UMS");
                // UMS reinitialization runs on a separate thread, off the UI thread.
                new Thread(() -> {
                    SessionManager.getInstance().reinitialize();
                }).start();
            }
        }
    }

    private void handleStopCompleted() {
        onAppResume(false);
    }

    private boolean checkFragmentForTarget(Fragment fragment) {
        boolean changeTarget = false;
        if (fragment == null) {
            return changeTarget;
        }

        TargetType targetType = getTargetType();
        // This reports true when the hosted fragment does not match the current target type. A
        // null fragment always gives false.
        if ((targetType == TargetType.MESSAGING && !(fragment instanceof MessagesFragment))
                || (targetType == TargetType.RECENT_CALLS && !(fragment instanceof RecentCallsFragment))
                || (targetType == TargetType.WEB_VIEW&& !(fragment instanceof WebViewFragment)) || (targetType == TargetType.DIAL_PAD && !(fragment instanceof DialPadFragment))) {
            changeTarget = true;
        }

        if (changeTarget) {
            // If the home controller is not ready yet, the change is only flagged so it can be
            // applied later.
            if(getHomeController().isReady()) {
                registerReceivers();
            } else {
                getHomeController().setTargetChanged(true);
            }
        }
        return changeTarget;
    }

	 private void handleCallingIntent(Intent intent) {
         AppLog.debug("HomeScreenActivity", "Handel calling module intent");
         if (intent != null) {
             // Voicemail opens only when calling is available and a voicemail service exists, and
             // it waits until the activity is ready.
             if ("action_voicemail".equalsIgnoreCase(intent.getAction()) && ChatCenter.getInstance().isCallingAvailable()) {
                 // Loading the voicemail options
                 if (AccountManager.getInstance().getVoicemailService() != null) {
                     runWhenReady(this::openVoicemail);
                 }
             } else if (ChatCenter.isInitialized()) {
                 // A missed-calls intent received while backgrounded is kept for the foreground
                 // and returns before handleSettingsIntent. Every other path, including a null
                 // intent, reaches it.
                 if ("action_missed_calls".equalsIgnoreCase(intent.getAction()) && inBackground) {
                     // Handled later, once the activity is in the foreground
                     launchIntent = intent;
                     return;
                 } else {
                     ChatCenter.getInstance().getCallHandler(this).handleIntent(intent);
                 }
             }
         }
         handleSettingsIntent(intent);
     }

    private void registerReceiverTracked(BroadcastReceiver receiver, IntentFilter filter) {
        AppLog.debug("HomeScreenActivity", "Added " + receiver.getClass().getName());
        // Unregistering first keeps a repeated call from registering the same receiver twice.
        unregisterBroadcastReceiver(receiver);
        registerReceiver(receiver, filter);
        registeredReceivers.add(receiver);
    }

    private void updateRoomButtons() {
        ContactInfo contact = ContactManager.getInstance().getSelectedContact();
        int state = ConnectionManager.getInstance().getRoomState(contact);
        UserProfileData profile = AccountManager.getInstance().getUserProfile();

        if (state == 2) {
            this.joinRoomIdText.setVisibility(View.VISIBLE);
            this.joinRoomIdText.setText(R.string.join_room);
            this.callRoomIdText.setVisibility(View.GONE);
            if(layerContainer.getVisibility() == View.GONE){
                layerContainer.setVisibility(View.VISIBLE);
            }
        } else if (state == 1) {
            this.joinRoomIdText.setVisibility(ConnectionManager.getInstance().isRoomJoinAvailable() ? View.VISIBLE : View.GONE);
            this.callRoomIdText.setVisibility(ConnectionManager.getInstance().isRoomCallAvailable(contact) ? View.VISIBLE : View.GONE);
            this.callRoomIdText.setText(AppUtils.isJoinRoomEnabled() ? R.string.join_room : R.string.call_room);
            if(profile != null) {
                String roomId = ConnectionManager.getInstance().getRoomId(profile.getUserId(), profile.getImpId());
                final boolean isRoomOwner = RoomManager.getInstance().isJoined(roomId);
                // The join button reads "leave" while the user's own room, looked up by user and
                // IMP id, is joined.
                if (isRoomOwner) {
                    joinRoomIdText.setText(R.string.menu_leave_room);
                } else {
                    joinRoomIdText.setText(R.string.join_room);
                }
            }
            if (!ConnectionManager.getInstance().isRoomJoinAvailable() && !ConnectionManager.getInstance().isRoomCallAvailable(contact)){
                layerContainer.setVisibility(View.GONE);
            }
        }else {
            this.joinRoomIdText.setVisibility(View.GONE);
        }

        ContactInfo bean = ContactManager.getInstance().getSelectedContact();
           // Outside state 2, the call button is hidden for a selected contact that cannot be
           // called, unless basic room call mode is on.
           if(state != 2){
               callRoomIdText.setVisibility(ConnectionManager.getInstance().isRoomCallAvailable(contact) ? View.VISIBLE : View.GONE);
               if (bean != null && !AppUtils.isBasicRoomCallMode() && !ConnectionManager.getInstance().canCallRoom(bean)){
                   this.callRoomIdText.setVisibility(View.GONE);
               }
           }

        if(!AppUtils.isBasicRoomCallMode())
            this.callRoomIdText.setOnLongClickListener(this);

        // The container is finally shown or hidden from the two buttons alone, overriding the
        // visibility set in the branches above.
        if (callRoomIdText.getVisibility() == View.GONE && joinRoomIdText.getVisibility() == View.GONE) {
            layerContainer.setVisibility(View.GONE);
        } else {
            layerContainer.setVisibility(View.VISIBLE);
        }
    }
}
