package org.belrito.iris.activity;

import sdk.common.core.logging.AppLog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.common.activity.ActivityEventListener;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.momentum.mobility.connect.and.R;

import client.core.app.chat.ChatCenter;
import client.core.app.session.SessionManager;
import client.core.app.listeners.ScreenEventListener;
import client.core.app.managers.CapabilityManager;
import client.core.app.managers.NotificationCounter;
import client.core.app.managers.AccountManager;
import client.core.app.messaging.ChatService;
import client.core.app.ui.StarredMessagesFragment;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.belrito.iris.adapters.SlideMenuAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.customviews.SquaredLinearLayoutManager;
import org.belrito.iris.datamodel.AppNotification;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.SideMenuItem;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.ConversationFragment;
import org.belrito.iris.fragments.NewChatFragment;
import org.belrito.iris.fragments.DialpadFragment;
import org.belrito.iris.fragments.DirectoryFragment;
import org.belrito.iris.fragments.NewSpaceFragment;
import org.belrito.iris.fragments.CallLogFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.fragments.SearchFragment;
import org.belrito.iris.fragments.ChatsFragment;
import org.belrito.iris.fragments.ContactsFragment;
import org.belrito.iris.fragments.SupportLinksFragment;
import org.belrito.iris.util.PreferenceUtils;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.widget.CallFeatureWidgetProvider;

import sdk.common.core.api.spaces.SpaceInfo;
import sdk.common.core.model.contacts.ContactInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeScreenActivity extends DialogHostActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        SearchView.OnQueryTextListener, ScreenEventListener, ActivityEventListener, MenuItem.OnMenuItemClickListener,
        View.OnLongClickListener, SlideMenuAdapter.MenuItemListener {

    private static final String TAG = "HomeScreenActivity";

    private ArrayList<SideMenuItem> menuItems;
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private TextView notificationCountText;
    private SlideMenuAdapter menuAdapter;
    private ImageView headerImage;
    private Dialog dialog;
    private ViewGroup rootLayout;
    private Toolbar mainToolbar;
    private Toolbar secondaryToolbar;
    private Handler handler = new Handler();
    private View.OnClickListener clickListener;
    private Intent launchIntent;
    private boolean inBackground;
    private long lastPresenceUpdate = 0;
    private boolean refreshPending = false;

    /**
     * Update the widget and notification.
     *
     * @param context current context.
     */
    private void updateWidgetNotification(Context context) {
        // The widget and notification are only driven when XSI is enabled and the widget resource
        // flag is set. Otherwise the call-control preference is cleared and the signed-out state
        // is pushed to both.
        if (AppUtils.isXsiEnabled() && getResources().getBoolean(R.bool.xsiWidgetEnabled)) {
            AppLog.debug(TAG, "update XSI Widget");
            AppUtils.updateWidget(1,
                    CallFeatureWidgetProvider.class);
            String key;
            // Set the event of notify action according to state
            if (AppUtils.hasActiveCall() || AppUtils.hasRingingCall()) {
                key = "notification_signin_call_from";
            } else {
                key = "notification_signin";
            }

            AppUtils.sendCallNotificationEvent(HomeScreenActivity.this,key);
        } else {
            PreferenceUtils.putBoolean("call_control_notification", false);
            AppUtils.sendCallNotificationEvent(context,"notification_signout");
            AppUtils.updateWidget(2,
                    CallFeatureWidgetProvider.class);
        }
    }

    private void toggleDrawer(View v) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Shows the pull call error dialog unless the failure came from a pull call check.
     *
     * @param pullCallCheck whether the failure came from a pull call check.
     * @throws Exception Exception
     */
    private void showPullCallError(final boolean pullCallCheck, Throwable error) throws Exception {
        // Failures that come from a pull call check are silent. Only user-started pulls show the
        // dialog.
        if (!pullCallCheck) {
            showErrorDialog(getString(R.string.error), getString(R.string.pull_call_error));
        }
    }

    /**
     * Opens the login url after replacing the tag with value.
     *
     * @param contact    contact whose details fill the url.
     * @param link       link which need to be opened.
     * @param isExternal whether the link is external or internal
     */
    private void openWebLink(Contact contact, LinkBean.Link link, boolean isExternal) {
        AppLog.debug(TAG, "web link replace tag with value");
        if (!AccountManager.getInstance().isSessionInvalid()
                && AccountManager.getInstance().getUserProfile() != null) {
            AccountManager.getInstance().refreshLoginDetails();
            if (AccountManager.getInstance().getLoginDetails() != null
                    && link != null && !TextUtils.isEmpty(link.getUrl())) {
                AppLog.debug(TAG, "login Details available");
                String finalUrl = link.getUrl();
                // Only links whose target is "ext" have the OptionalBWToken marker renamed to
                // BWToken. This must run before the placeholder substitution, so that such links
                // reach the token fetch below. For other targets the marker stays, and its
                // placeholder is later replaced by "0".
                if (finalUrl.contains("OptionalBWToken") && "ext".equalsIgnoreCase(link.getTarget())) {
                    finalUrl = finalUrl.replaceAll("OptionalBWToken", "BWToken");
                }


                String userName = null;
                ConfigDetailsBean configDetailsBean = getConfigDetails();
                if (configDetailsBean != null) {
                    userName = getConfigDetails().getSipUsername();
                }

                String workPhone = null;
                String mobilePhone = null;
                String extn = null;
                if (contact != null) {
                    // The contact number codes 2, 8 and 4 feed the WorkPhone, MobilePhone and
                    // Extension placeholders. Without a contact, all three stay null.
                    workPhone = AppUtils.getContactNumber(contact, 2, false);
                    mobilePhone = AppUtils.getContactNumber(contact, 8, false);
                    extn = AppUtils.getContactNumber(contact, 4, false);
                }
                boolean encodeUrl = link.isEncode();
                // The regex masks everything after a BWToken= or token= key up to the next
                // separator, so token values are not written to the log.
                AppLog.debug(TAG, "Before replace url "
                        + finalUrl.replaceAll("(?i)(\\s*BWToken|token\\s*)(\\s*=\\s*)(.*?)(.&)",
                        "******&"));
                // Each placeholder is written as %(Name). The inline (?i) makes only the name part
                // case-insensitive, so %(bwuserid) and %(BWUserID) both match. Placeholders that
                // are absent from the URL leave it unchanged.
                finalUrl = finalUrl.replaceAll("%(\\((?i)BWUserID\\))",
                        encodeUrlValue(AccountManager.getInstance().getUserId(), encodeUrl))
                        .replaceAll("%(\\((?i)FirstName\\))",
                                encodeUrlValue(
                                        AccountManager.getInstance().getUserProfile().getFirstName(), encodeUrl))
                        .replaceAll("%(\\((?i)LastName\\))",
                                encodeUrlValue(AccountManager.getInstance().getUserProfile().getLastName(), encodeUrl))
                        .replaceAll("%(\\((?i)Username\\))",
                                encodeUrlValue(userName, encodeUrl))
                        .replaceAll("%(\\((?i)JID\\))",
                                encodeUrlValue(AccountManager.getInstance().getUserProfile().getImpId(), encodeUrl))
                        .replaceAll("%(\\((?i)EMailAddress\\))",
                                encodeUrlValue(AccountManager.getInstance().getUserProfile().getEmailAddress(), encodeUrl))
                        .replaceAll("%(\\((?i)WorkPhone\\))",
                                encodeUrlValue(workPhone, encodeUrl))
                        .replaceAll("%(\\((?i)MobilePhone\\))",
                                encodeUrlValue(mobilePhone, encodeUrl))
                        .replaceAll("%(\\((?i)Extension\\))",
                                encodeUrlValue(extn, encodeUrl))
                        .replaceAll("%(\\((?i)Language\\))",
                                encodeUrlValue(Locale.getDefault().getLanguage(), encodeUrl))
                        .replaceAll("%(\\((?i)XSP\\))",
                                encodeUrlValue(AccountManager.getInstance().getLoginDetails().getXspUrl(), encodeUrl))
                        .replaceAll("%(\\((?i)OptionalBWToken\\))", "0");
                AppLog.debug(TAG, "After replace url "
                        + finalUrl.replaceAll("(?i)(\\s*BWToken|token\\s*)(\\s*=\\s*)(.*?)(.&)",
                        "******&"));
                // This only matches when the placeholder survived substitution, which happens when
                // an "ext" link carried OptionalBWToken or the URL already used %(BWToken). The
                // link is then opened asynchronously, once the login token arrives.
                if (finalUrl.contains("%(BWToken)")) {
                    // When this returns false, the request is only logged and dropped, not queued.
                    // The caller must open the link again after the running fetch completes.
                    if (startTimerIfNeeded()) {
                        AppLog.debug(TAG, "Fetch LoginToken");
                        final String finalUrl1 = finalUrl;
                        AccountManager.getInstance().fetchLoginToken()
                                .subscribe(
                                        loginToken -> openLoginUrl(finalUrl1,
                                                "(?i)(\\s*BWToken|token\\s*)(\\s*=\\s*)(.*?)(.&)",
                                                link, isExternal, loginToken),
                                        throwable -> onConfigError(throwable));
                    } else {
                        AppLog.debug(TAG, "Fetching LoginToken in progress");
                    }
                } else {
                    openLink(link, finalUrl, isExternal);
                }
            }
        } else {
            //Hide progress bar for web view login.
            WebViewFragment webViewFragment =
                    (WebViewFragment) getSupportFragmentManager().findFragmentByTag(
                            WebViewFragment.TAG);
            // With an invalid session or no profile, the WebView login cannot proceed, so its
            // spinner and view are hidden instead of leaving a blank page loading.
            if (webViewFragment != null) {
                webViewFragment.showProgress(false);
                //Hide the WebView if login is not successful
                webViewFragment.setWebViewVisibility(View.GONE);
            }
        }
    }

    /**
     * Method to check whether token is about to expire and display the expiry dialog
     */
    private void checkTokenExpiry() {
        Long expirationTime = PreferenceUtils.getTokenExpiry();
        if (expirationTime != -1) {
            // The stored expiry is in seconds, and -1 means none is stored. The remaining time is
            // truncated to whole hours and then to whole days. For example, 47 hours left gives 1
            // day, and 5 hours left gives 0 days. Both are shown once they are at or below the
            // warning threshold.
            Long expirationTimeInMS = expirationTime * 1000L;
            long hours = TimeUnit.MILLISECONDS.toHours(expirationTimeInMS - System.currentTimeMillis());
            long daysLeft = TimeUnit.HOURS.toDays(hours);
            AppLog.debug(TAG, "Checking the token expiration "
                    + "to show the dialog asking the user to relogin. [ExpiryDays:" + expirationTimeInMS
                    + "]");
            if (daysLeft <= getTokenExpiryWarnDays()) {
                AppUtils.showTokenExpiryDialog(this, daysLeft);
            }
        }
    }

    /**
     * Method to initialize widgets and methods.
     */
    private void initViews() {
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // unregisterCallListener runs one second after initialization rather than immediately.
        handler.postDelayed(() -> unregisterCallListener(), 1000);


        recyclerView.setLayoutManager(new SquaredLinearLayoutManager(this));
        rootLayout.setOnClickListener(this);
        showOrHideToolbarShadow();
        if (!AppUtils.isMessagingConnected()) {
            resetUmsConnection();
        }
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View varBackground, float v) {

            }

            @Override
            public void onDrawerOpened(@NonNull View varBackground) {
                try {
                    if (menuAdapter != null) {
                        // The 6 * 60 * 1000 value is 360000 ms, which is six minutes.
                        ChatCenter.getInstance().scheduleIdleTimeout(6 * 60 * 1000);
                        hideKeyboard();
                        // The holder shows the last element of the notification list. This relies
                        // on the list being non-empty whenever the count is positive. Any
                        // exception is caught below, and it skips the remaining refresh steps.
                        if (NotificationCounter.getInstance().getCount() > 0) {
                            menuAdapter.getNotificationHolder().setVisibility(View.VISIBLE);
                            AppNotification lastNotification = (AppNotification) NotificationCounter.getInstance()
                                    .getNotifications()
                                    .get(NotificationCounter.getInstance().getNotifications().size() - 1);
                            menuAdapter.getNotificationHolder().bind(getApplicationContext(), lastNotification);
                        } else {
                            menuAdapter.getNotificationHolder().setVisibility(View.GONE);
                        }

                        // Opening the drawer fetches presence at most once every 10 seconds,
                        // without a UI callback.
                        fetchPresence(10*1000, false);
                        if (!AppUtils.isMessagingConnected()) {
                            resetUmsConnection();
                        }

                        clearNotification();
                        updateRoomButtons();
                        refreshSliderOnUi();
                    }

                } catch (Exception e) {
                    AppLog.error(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onDrawerClosed(View varBackground) {
                if (isContentFrameEmpty() && getTargetType() == DeploymentModel.TargetType.WEB_VIEW) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG);
                    if (fragment != null) {
                        ((WebViewFragment) fragment).onMenuClosed();
                    }
                }
                if (recyclerView.getLayoutManager() != null) {
                    // The list is reset to the top, so the next open starts at the first menu
                    // item.
                    recyclerView.getLayoutManager().scrollToPosition(0);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        configureToolbar(true, null, -1);

        // The listener is created once and reused, so repeated initialization does not replace it.
        if (clickListener == null) {
            clickListener = view -> toggleDrawer(view);
        }

        secondaryToolbar.setNavigationOnClickListener(clickListener);
        tintOverflowButton();
        initSlidingLayer();
    }

    /**
     * Show the messages on lock screen.
     *
     * @param msgId message identifier
     */
    private void showMessageById(final String msgId) {
        final IrisApp app = (IrisApp) getApplication();
        final MessageBean messageBean = app.getDatabase() != null
                ? app.getDatabase().getMessageById(msgId) : null;
        // The method returns silently when there is no database or no message with this id.
        if (messageBean == null) {
            return;
        }

        runOnUiThread(() -> showMessageDetail(messageBean));
    }

    /**
     * call to update the presence in the UI
     */
    private void refreshPresence() {
        if (menuAdapter != null) {
            AppLog.info(TAG, "Updating the presence");
            // The recycled holders are discarded so that no cached row is reused. Every row is
            // then rebound with current presence.
            recyclerView.getRecycledViewPool().clear();
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void cleanUpOnLogout() {
        AppLog.debug(TAG, "[logout] HomeScreenActivity cleanUpData Started");
        // All cleanup steps share one try block. If one step throws, the receivers after it stay
        // registered, and the failure is only logged.
        try {
            if (menuAdapter != null && menuItems != null) {
                menuItems.clear();
                refreshSliderOnUi();
            }

            MessagesFragment fragment =
                    (MessagesFragment) getSupportFragmentManager()
                            .findFragmentByTag(MessagesFragment.TAG);
            if (fragment != null) {
                fragment.clearAdapter();
            }
            // WebView state may only be touched on the UI thread, so the cache is cleared there
            // even when logout runs elsewhere.
            runOnUiThread(() -> clearWebViewCache());
            clearCookies();
            unregisterLocalReceiver(gcmReceiver);
            unregisterLocalReceiver(doNotDisturbReceiver);
            unregisterLocalReceiver(errorReceiver);
            unregisterLocalReceiver(signOutReceiver);
            unregisterBroadcastReceiver(restrictBackgroundReceiver);
        } catch (Exception e) {
            AppLog.error(TAG, "[logout] " + e.getMessage(), e);
        }
        AppLog.debug(TAG, "[logout] HomeScreenActivity cleanUpData Completed");
    }

    /**
     * method to fetch presence to show on contact list screen
     *
     * @param timeout      minimum time in milliseconds between two fetches
     * @param showProgress whether to refresh the UI when the response arrives
     */
    private void fetchPresence(long timeout, boolean showProgress) {
        // Fetches are throttled per activity. A value of 0 means no fetch has happened yet. For
        // example, with timeout 10000 and a fetch at t=0, a call at t=9000 is skipped and one at
        // t=10001 goes through.
        if (AppUtils.isPresenceEnabled() && (lastPresenceUpdate == 0 || (System.currentTimeMillis() - lastPresenceUpdate) > timeout)) {
            // When showProgress is false, no callback is passed, so nothing here refreshes the
            // list or the WebView after the response.
            Callback presenceResponseCallback = null;
            if (showProgress) {
                presenceResponseCallback = new Callback<PresenceInfoResponse>() {
                    @Override
                    public void onResponse(Call<PresenceInfoResponse> call, Response<PresenceInfoResponse> response) {
                        refreshOnUiThread();
                        if (getTargetType() == DeploymentModel.TargetType.WEB_VIEW) {
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
                            if (fragment instanceof WebViewFragment) {
                                ((WebViewFragment) fragment).refreshPresence();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<PresenceInfoResponse> call, Throwable t) {
                    }
                };
            }

            SessionManager.getInstance().fetchPresence(presenceResponseCallback);
            // The timestamp is taken when the request is sent, not when it answers. A failed
            // request therefore still blocks further fetches for the full timeout.
            lastPresenceUpdate = System.currentTimeMillis();
        }
    }

    private void openConversation(final String threadId, final String type, final List recipients) {
        int limit = 1;
        IrisApp app = ((IrisApp) getApplication());
        // A matching space takes precedence over the message database.
        if (AppUtils.isSpacesEnabled()) {
            SpaceInfo spaceInfo = ChatService.getInstance().findSpace(threadId);
            if (spaceInfo != null) {
                final MessageBean msg = ChatService.getInstance().toMessageBean(spaceInfo);
                runOnUiThread(() -> openMessage(msg));
                return;
            }
        }
        // Only one message is loaded. It is used to decide whether the thread already exists
        // locally.
        final ArrayList list = app.getDatabase().getMessages(threadId, limit, type);
        if (list != null && list.size() != 0) {
            runOnUiThread(() -> openFirstMessage(list));
        } else if (recipients != null && recipients.size() != 0) {
            final ArrayList<ContactInfo> conList = new ArrayList<>();
            for (final Object obj : recipients) {
                final String jid = (String) obj;
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setJid(jid);
                contactInfo.setUserId(jid);
                contactInfo.setFirstName("");
                contactInfo.setLastName("");
                contactInfo.setDisplayName("");
                contactInfo.setEmail("");
                contactInfo.setPhoneNumber("");
                contactInfo.setAvatarUrl("");
                conList.add(contactInfo);
            }
            runOnUiThread(() -> openChatList(conList, type));
        }
    }

    /*
     * Called when the user profile data is retrieved.
     * Stores the profile and updates the UI with it.
     */
    private void handleProfileResult(AppUtils.OptionalValue optionalUserProData) throws Exception {
        UserProfileData userProData = (UserProfileData) optionalUserProData.getValue();
        // A null profile is ignored, and the previously stored profile is kept.
        if (userProData != null) {
            AccountManager.getInstance().setUserProfile(userProData);
            updateProfileName(userProData);
        }
    }

    private boolean isNonMenuFragment(Fragment fragment) {
        boolean nonMenuFragment = fragment instanceof ChatsFragment;

        if (!nonMenuFragment) {
            nonMenuFragment = fragment instanceof ContactsFragment;
        }

        if (!nonMenuFragment) {
            nonMenuFragment = fragment instanceof SearchFragment;
        }

        if (!nonMenuFragment) {
            nonMenuFragment = fragment instanceof CallLogFragment;
        }

        if (!nonMenuFragment) {
            nonMenuFragment = fragment instanceof ConversationFragment;
        }

        if (!nonMenuFragment) {
            nonMenuFragment = fragment instanceof NewChatFragment;
        }

        if (!nonMenuFragment) {
            nonMenuFragment = fragment instanceof NewSpaceFragment;
        }

        if (!nonMenuFragment) {
            nonMenuFragment = fragment instanceof DialpadFragment;
        }

        if (!nonMenuFragment) {
            nonMenuFragment = fragment instanceof DirectoryFragment;
        }
        // Starred messages count only while the feature is enabled. Support links count only when
        // the link type is not "direct". Without config details, support links never count.
        if (!nonMenuFragment && fragment instanceof StarredMessagesFragment
                && ChatCenter.getInstance().isStarredMessagesEnabled()) {
            nonMenuFragment = true;
        }
        if (!nonMenuFragment) {
            ConfigDetailsBean configDetailsBean = getConfigDetails();
            if (configDetailsBean != null) {
                LinkBean linkBean = configDetailsBean.getLinkBean();
                nonMenuFragment = fragment instanceof SupportLinksFragment && linkBean != null && !linkBean.getType().equals("direct");
            }
        }
        return nonMenuFragment;
    }

    /**
     * Launch the contact profile, either in the content view or as its own screen
     *
     * @param args {@link Bundle}
     */
    private void launchContactProfile(final Bundle args) {
        AppLog.info(TAG, "Launching Contact Profile Screen");
        if (args != null) {
            // This mutates the caller's bundle. nativeContact is always set to true before
            // dispatching.
            args.putBoolean("nativeContact", true);
            boolean loadInFullView = args.getBoolean("contentView", false);
            if (loadInFullView) {
                // In full view, every target except recent calls opens the profile as a common
                // dialog with fragment id 2011. Recent calls open the native contact details
                // directly. A null bundle does nothing.
                if (getTargetType() != DeploymentModel.TargetType.RECENT_CALLS) {
                    args.putInt("fragmentId", 2011);
                    showCommonDialog(args);
                } else {
                    openNativeContactDetails(args, null);
                }
            } else {
                showContactProfile(args);
            }
        }
    }

    private boolean isMenuFragmentId(int fragmentId) {
        boolean menuFragment = 1005 == fragmentId;

        if (!menuFragment) {
            menuFragment = 1006 == fragmentId;
        }

        if (!menuFragment) {
            menuFragment = 1007 == fragmentId;
        }

        if (!menuFragment) {
            menuFragment = 1009 == fragmentId;
        }

        if (!menuFragment) {
            menuFragment = 1013 == fragmentId;
        }
        if (!menuFragment) {
            menuFragment = 1014 == fragmentId;
        }
        if (!menuFragment) {
            menuFragment = 1015 == fragmentId;
        }
        if (!menuFragment) {
            menuFragment = 1034 == fragmentId;
        }
        // The conditions for 1025 and 1018 match the starred-messages flag and non-direct
        // link-type rules in isNonMenuFragment, so the two methods must be changed together.
        if (!menuFragment && 1025 == fragmentId && (ChatCenter.getInstance().isStarredMessagesEnabled())) {
            menuFragment = true;
        }

        if (!menuFragment) {
            ConfigDetailsBean configDetailsBean = getConfigDetails();
            if (configDetailsBean != null) {
                LinkBean linkBean = configDetailsBean.getLinkBean();
                menuFragment = 1018 == fragmentId && linkBean != null && !linkBean.getType().equals("direct");
            }
        }
        return menuFragment;
    }

    /**
     * Change visibility of toolbar [Main toolbar].
     */
    private void updateToolbarVisibility() {
        // On tablets with a WebView target, the main toolbar is always hidden, whatever the
        // content frame holds.
        if (getResources().getBoolean(R.bool.isTablet) && getTargetType() == DeploymentModel.TargetType.WEB_VIEW) {
            mainToolbar.setVisibility(View.GONE);
            return;
        }
        if (isContentFrameEmpty()) {
            mainToolbar.setNavigationIcon(null);
            // When the content frame is empty, landscape tablets keep the toolbar visible but
            // strip its title, subtitle, unread count and cancel views. All other layouts hide it.
            if (getResources().getBoolean(R.bool.isTablet)
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                hideViewById(R.id.unreadcount);
                hideViewById(R.id.toolbar_title);
                hideViewById(R.id.toolbar_subtitle);
                hideViewById(R.id.toolbar_cancel);
                mainToolbar.setVisibility(View.VISIBLE);
            } else {
                mainToolbar.setVisibility(View.GONE);
            }
        } else {
            mainToolbar.setVisibility(View.VISIBLE);
        }
    }

    private void addWebLinkMenuItems() {
        AppLog.debug(TAG, "create Web link");
        //Remove WebLink options and extra dividers if already present
        Iterator<SideMenuItem> itemIterator = menuItems.iterator();
        int count=0;
        while (itemIterator.hasNext()){
            SideMenuItem m = itemIterator.next();
            if(m.getId() == getResources().getInteger(R.integer.menu_support_link_id)){
                itemIterator.remove();
            }
            if(m.getId() == getResources().getInteger(R.integer.menu_divider_id_3)){
                if(count!=0){
                    itemIterator.remove();
                }
                count++;
            }
        }
        ConfigDetailsBean configDetailsBean = getConfigDetails();
        if (configDetailsBean == null) {
            return;
        }
        LinkBean linkBean = configDetailsBean.getLinkBean();
        if (linkBean == null || !linkBean.isEnabled() || linkBean.getLinkSize() <= 0) {
            return;
        }
        List<LinkBean.Link> linkList = linkBean.getLinks();
        AppLog.debug(TAG, "Link type: " + linkBean.getType());
        List<SideMenuItem> supportItems = null;
        // A "direct" link type adds one menu entry per enabled link. Any other type collapses all
        // links into one "support links" entry.
        if (linkBean.getType().equals("direct")) {
            if (linkList != null && linkList.size() > 0) {
                supportItems = new ArrayList<>();
                // Icons cycle through three drawables by position in the full link list. linkIndex
                // also counts disabled links, so links 0 to 3 get icons 1, 2, 3 and 1, even if
                // some of them are skipped.
                int icon[] = new int[]{R.drawable.weblink_1, R.drawable.weblink_2, R.drawable.weblink_3};
                int linkIndex = 0;
                for (LinkBean.Link linkItem : linkList) {
                    if(linkItem.isEnabled()) {
                        SideMenuItem sideMenuItem = new SideMenuItem(getResources().getInteger(R.integer.menu_support_link_id),
                                0, icon[linkIndex % 3]);
                        sideMenuItem.setLink(linkItem);
                        // Each direct link entry is enabled only when the capability check passes.
                        // Otherwise it is still shown, but disabled.
                        if(CapabilityManager.getInstance().isSupported(this)){
                            sideMenuItem.setEnabled(true);
                        }else {
                            sideMenuItem.setEnabled(false);
                        }
                        supportItems.add(sideMenuItem);
                    }
                    linkIndex++;
                }
            }
        } else {
            if (linkList != null && linkList.size() > 0) {
                supportItems = new ArrayList<>();
                supportItems.add(new SideMenuItem(getResources().getInteger(R.integer.menu_support_link_id),
                        R.string.support_links, R.drawable.link));
            }
        }

        if (supportItems != null && supportItems.size() > 0) {
            AppLog.debug(TAG, "web button links size: " + supportItems.size());
            SideMenuItem divider = new SideMenuItem(getResources().getInteger(R.integer.menu_divider_id_3),
                    0, 0);
            // The support items and a leading divider are inserted at the existing divider's
            // position. If menuItems holds no matching divider, nothing is added.
            int index = menuItems.indexOf(divider);
            supportItems.add(0, divider);
            if (index != -1) {
                menuItems.addAll(index, supportItems);
            }
        }
    }

    private boolean isGroupChatMessage(final String key, final MessageBean message) throws Exception {
        // Both the type and the room title are compared case-insensitively.
        return "groupchat".equalsIgnoreCase(message.getType()) && key.equalsIgnoreCase(getRoomTitle(message));
    }

    private void dismissDialogFragments() {
        final List<Fragment> fragments =
                getSupportFragmentManager().getFragments();
        for (final Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }
        }
    }


}
