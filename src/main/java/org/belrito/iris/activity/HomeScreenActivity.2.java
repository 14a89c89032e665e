package org.belrito.iris.activity;

import shared.core.lib.ui.fragments.NetworkAwareFragment;
import shared.core.lib.logging.AppLog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import c.a.l;

import com.belrito.android.common.activity.CommonActivityCallback;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.momentum.mobility.connect.and.R;

import platform.core.services.analytics.Analytics;
import platform.core.services.chat.ChatCenter;
import platform.core.services.session.SessionManager;
import platform.core.services.location.LocationCallback;
import platform.core.services.location.LocationHost;
import platform.core.services.managers.AccountManager;
import platform.core.services.managers.ChatManager;
import platform.core.services.managers.ContactManager;
import platform.core.services.managers.NotificationCounter;
import platform.core.services.managers.SessionHelper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.belrito.iris.adapters.SlideMenuAdapter;
import org.belrito.iris.app.AppLaunchHelper;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.SideMenuItem;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.BaseDialogFragment;
import org.belrito.iris.fragments.BaseFragment;
import org.belrito.iris.fragments.ListDetailFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.PhoneNumberFragment;
import org.belrito.iris.fragments.RecentCallsFragment;
import org.belrito.iris.fragments.SearchableListFragment;
import org.belrito.iris.fragments.WebPageFragment;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.LoginState;
import org.belrito.iris.util.PreferenceUtils;

public class HomeScreenActivity extends DialogHostActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener, LocationHost, CommonActivityCallback,MenuItem.OnMenuItemClickListener,View.OnLongClickListener,SlideMenuAdapter.ItemListener {

    private LocationCallback locationListener;
    private Toolbar secondaryToolbar;
    private TextView notificationCountText;
    private List<BroadcastReceiver> registeredReceivers = new ArrayList<>();
    private Drawable defaultNavIcon;
    private String currentUrl;
    private ArrayList<SideMenuItem> menuItems;
    private SlideMenuAdapter menuAdapter;
    private View contentView;
    private LinkedHashMap<Fragment, Fragment.SavedState> fragmentStates = new LinkedHashMap<>();
    private AppLaunchHelper loginManager;
    private boolean fastLoginPending;

    private Status locationStatus;


    /**
     * refresh the dial pad menu item and the screens that depend on it
     */
    private void updateEmptyText() {
        if (isDialpadEnabled() && menuAdapter != null) {
            if (getTargetType() != DeploymentModel.TargetType.DIAL_PAD) {
                SideMenuItem dialpadItem = createSliderItem(this, R.array.menu_dialpad);
                // contains and indexOf depend on SideMenuItem.equals matching a freshly built item
                // against the listed one. With identity equality nothing would be updated.
                if (menuItems != null && menuItems.contains(dialpadItem)) {
                    dialpadItem.setEnabled(!ChatCenter.getInstance().isDialpadDisabled());
                    menuItems.set(menuItems.indexOf(dialpadItem), dialpadItem);
                    refreshSliderOnUi();
                }
            }

            if (getTargetType() == DeploymentModel.TargetType.RECENT_CALLS) {
                RecentCallsFragment fragment = (RecentCallsFragment) getSupportFragmentManager().findFragmentByTag(RecentCallsFragment.TAG);
                if (fragment != null) {
                    fragment.refresh();
                }
            }


            Fragment currentFragment = null;
            if (getResources().getBoolean(R.bool.isTablet)) {
                FragmentManager splitViewFragmentManager = getDetailFragmentManager();
                if (splitViewFragmentManager != null) {
                    currentFragment = splitViewFragmentManager.findFragmentByTag(ListDetailFragment.TAG);
                }
            } else {
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }

            // When the detail list has become empty, a tablet dismisses its dialog. A phone pops
            // back through the ListDetailFragment entry, inclusive. An IllegalStateException from
            // popping is ignored and the entry stays.
            if (currentFragment != null && currentFragment instanceof ListDetailFragment && ((ListDetailFragment) currentFragment).getItemCount() == 0) {
                if (getResources().getBoolean(R.bool.isTablet)) {
                    dismissCommonDialog();
                } else {
                    try {
                        getSupportFragmentManager().popBackStack(ListDetailFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (IllegalStateException ignored) {

                    }
                }
            }

        }
    }

    private void openMessage(final MessageBean messageBean) {
        openConversation(messageBean);
    }

    private void saveBackStackStates(int initialpos, FragmentManager fm) {
        fragmentStates.clear();
        // Entries from initialpos to the top are saved in back-stack order. An entry whose name
        // matches no fragment tag is skipped. Earlier saved states are discarded first.
        for (int x = initialpos; x < fm.getBackStackEntryCount(); x++) {
            Fragment frag = fm.findFragmentByTag(fm.getBackStackEntryAt(x).getName());
            if (frag != null) {
                fragmentStates.put(frag, fm.saveFragmentInstanceState(frag));
            }
        }
    }



    private void onFastLoginResult(Boolean aBoolean) throws Exception {
        if (aBoolean) {
            onFastLoginSuccess();
        }
    }


    private void onMenuRefresh() {
        refreshSliderOnUi();
    }


    private void openChatList(final List contactList, final String queryType) {
        // "chat" in any case selects type 2. Every other value, null included, selects 4.
        int messageType = "chat".equalsIgnoreCase(queryType) ? 2 : 4;
        startChatWindow(false, contactList, messageType);
        AppUtils.hideProgress();
    }

    private void onFastLoginError(Throwable throwable) throws Exception {
        onFastLoginFailed();
    }


    private void updateVoipMenu(boolean forceRefresh) {
        if (contentView != null && !getIntent().getBooleanExtra("launch_login", false)) {
            if (menuAdapter != null) {
                SideMenuItem voipMenuItem = menuAdapter.findItem(getResources().getInteger(R.integer.menu_use_voip));
                boolean showVoipOption = AppUtils.isVoipEnabled();
                // && binds tighter than ||, so the menu is rebuilt when the VoIP entry's presence
                // disagrees with the setting, or whenever forceRefresh is true.
                if (showVoipOption && voipMenuItem == null || !showVoipOption && voipMenuItem != null || forceRefresh) {
                    AppLog.debug("HomeScreenActivity", "VOIP option not listed, update slider menu list");
                    updateSliderMenu();
                }

            }
        }
    }



    private void openFirstMessage(final ArrayList msgList) {
        // msgList must be non-empty and its first element a MessageBean.
        openConversation((MessageBean) msgList.get(0));
    }




    private void refreshMenuItems() {
        refreshSliderOnUi();

    }

    private void onConfigDownloaded() {
        AppLog.debug("HomeScreenActivity", "On config download complete");
        Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        if (checkFragmentForTarget(currentFrag)) {
            return;
        }

        if (!(currentFrag instanceof WebPageFragment)) {
            return;
        }

        if (getConfigDetails() == null || getConfigDetails().getDeploymentModel() == null) {
            return;
        }

        LinkBean.Link landingPageLink = getConfigDetails().getDeploymentModel().getLandingPageLink();
        if (landingPageLink == null || TextUtils.isEmpty(landingPageLink.getUrl())) {
            return;
        }

        WebPageFragment webViewFragment = (WebPageFragment) currentFrag;
        String webUrl = webViewFragment.getUrl();
        // Same landing url with a page already shown: only the link is updated, so the user stays
        // on the current page. Otherwise the fragment is reset and reloaded.
        if (landingPageLink.getUrl().equals(webUrl) && !TextUtils.isEmpty(webViewFragment.getCurrentUrl())) {
            webViewFragment.updateLink(getConfigDetails().getDeploymentModel().getLandingPageLink());
        } else {
            AppLog.debug("HomeScreenActivity", "Refresh landing page");
            webViewFragment.setPageLoaded(false);
            webViewFragment.setLink(getConfigDetails().getDeploymentModel().getLandingPageLink());
            webViewFragment.reload();
        }

    }



    private void openLink(LinkBean.Link link, String webUrl, boolean fromExternalApp) {
        try {
            // While a fast login is pending, link requests are dropped, not queued.
            if (fastLoginPending) {
                return;
            }

            AppUtils.hideProgress();
            String decodedUrl = webUrl;
            // Masks the BWToken value for the log only, case-insensitively and allowing spaces
            // around '='. The value runs up to the next '&'. For example "a=1&bwtoken = xyz&b=2"
            // logs as "a=1&bwtoken = ******&b=2". decodedUrl itself keeps the token.
            String tempUrl = decodedUrl.replaceAll("(?i)(BWToken\\s*=\\s*)[^&]*", "$1******");
            AppLog.debug("HomeScreenActivity", "encoded url: " + tempUrl);
            WebPageFragment webFragment = (WebPageFragment) getSupportFragmentManager().findFragmentByTag(WebPageFragment.TAG);
            // A link from another app, or one arriving with no web fragment present, is routed by
            // target, matched case-insensitively. "main" refreshes the web view and "csw" opens a
            // web page. A null or any other target goes to an external ACTION_VIEW.
            if (fromExternalApp || webFragment == null) {
                if (link.getTarget() != null && link.getTarget().equalsIgnoreCase("main")) {
                    runOnUiThread(() -> refreshWebUrl(decodedUrl));
                } else if (link.getTarget() != null && link.getTarget().equalsIgnoreCase("csw")) {
                    runOnUiThread(()->openWebUrl(decodedUrl));
                } else {
                    Analytics.getInstance().trackEvent("Web Link");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(decodedUrl));
                    AppUtils.launchIntent(intent);
                }
            } else {
                // When the link is the fragment's own page, the full url with its parameters is
                // kept under landing_page_url_params before loading.
                if (link.getUrl().equalsIgnoreCase(webFragment.getUrl()))
                    PreferenceUtils.putString("landing_page_url_params", webUrl);
                runOnUiThread(()->webFragment.loadUrl(decodedUrl));
            }
        } catch (Exception e) {
            AppLog.error("HomeScreenActivity", e.getMessage(), e);
        }
    }

    private String getRoomTitle(MessageBean messageBean) {
        String myRoom = "";
        // The room is named after the other party: the recipient for sent messages and the sender
        // for received ones.
        if (messageBean.isSender()) {
            myRoom = messageBean.getTo();
        } else {
            myRoom = messageBean.getFrom();
        }

        // A room that is the current user's own id gets the my_room string instead.
        if (!TextUtils.isEmpty(myRoom) && myRoom.equalsIgnoreCase(SessionManager.getInstance().getCurrentUserId())) {
            return getResources().getString(R.string.my_room);
        }

        Contact contact = null;
        if (!TextUtils.isEmpty(myRoom)) {
            contact = ContactManager.getInstance().findContact(myRoom);
        }

        String messageDialogTitle = null;
        if (contact != null) {
            messageDialogTitle = AppUtils.getDisplayName(contact);
        }

        // Falls back to the raw id when no contact or display name is found. An empty id is
        // formatted as "".
        if (!TextUtils.isEmpty(messageDialogTitle)) {
            myRoom = messageDialogTitle;
        }

        return String.format(getString(R.string.others_room), myRoom);
    }

    private void handleLocationSettings(LocationSettingsResult locationSettingsResult) {
        locationStatus = locationSettingsResult.getStatus();
        // Only SUCCESS and RESOLUTION_REQUIRED are handled. Any other code leaves locationListener
        // uncalled.
        switch (locationStatus.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // All location settings are satisfied.
                AppLog.debug("HomeScreenActivity", "Location::log Device Location service is already enabled.");
                if (locationListener != null) {
                    // Always true in this branch.
                    locationListener.onLocationSettingsChecked(locationStatus.getStatusCode() == LocationSettingsStatusCodes.SUCCESS);
                }
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                try {
                    AppLog.debug("HomeScreenActivity", "Location::log Requesting for user action to enabled the Device Location service for balanced power accuracy.");
                    // The user's answer is delivered to onActivityResult with request code 10010.
                    // A failure to show the dialog is only logged.
                    locationStatus.startResolutionForResult(HomeScreenActivity.this, 10010);
                } catch (IntentSender.SendIntentException e) {
                    AppLog.error("HomeScreenActivity", e.getMessage(), e);
                }
                break;
        }
    }




    private void unregisterLocalReceiver(BroadcastReceiver broadcastReceiver) {
        // Only receivers tracked in registeredReceivers are unregistered. The entry is removed
        // even if unregistering throws, so a repeated call does nothing.
        if (registeredReceivers.contains(broadcastReceiver)) {
            try {
                AppLog.debug("HomeScreenActivity", "Removed " + broadcastReceiver.getClass().getName());
                LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                AppLog.error("HomeScreenActivity", "Error while unregister local receiver", e);
            }

            registeredReceivers.remove(broadcastReceiver);
        }
    }

    private String encodeUrlValue(String urlValue, boolean isSubstitution) {
        try {
            // encode substituted values only
            if (urlValue != null && isSubstitution) {
                // Only substituted values are percent-encoded, for example "a b&c" becomes
                // "a%20b%26c". A null value of either kind becomes "", and other values pass
                // through unchanged.
                urlValue = Uri.encode(urlValue, "UTF-8");
            } else if (urlValue == null) {
                urlValue = "";
            }
        } catch (Exception e) {
            AppLog.error("HomeScreenActivity", e.getMessage(), e);
        }
        return urlValue;
    }

    private void onLoginResult(Boolean aBoolean) throws Exception {
        if (aBoolean) {
            onFastLoginSuccess();
        }
    }

    private void openLoginUrl(final String finalUrl, final String pattern, final LinkBean.Link link, final boolean isExternalLink, String authenticateToken) throws Exception {
        String url = finalUrl;
        // The log masks with the caller's pattern and never shows the url that is actually opened.
        AppLog.debug("HomeScreenActivity", "After replace LoginToken " + url.replaceAll(pattern, "******&"));
        // Fills the "%(BWToken)" placeholder (BWToken matched in any case) with authenticateToken,
        // so "page?t=%(bwtoken)" becomes "page?t=" followed by the token. The wait is cancelled
        // only after openLink returns.
        openLink(link, url.replaceAll("%(\\((?i)BWToken\\))", authenticateToken), isExternalLink);
        cancelLoginTokenWait();
    }

    private void unregisterBroadcastReceiver(BroadcastReceiver broadcastReceiver) {
        if (registeredReceivers.contains(broadcastReceiver)) {
            try {
                AppLog.debug("HomeScreenActivity", "Removed " + broadcastReceiver.getClass().getName());
                unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                AppLog.error("HomeScreenActivity", "Error while unregister receiver", e);
            }
            registeredReceivers.remove(broadcastReceiver);
        }
    }

    private int countFragments() {
        Collection<Fragment> activeFragments = getSupportFragmentManager().getFragments();
        int size = 0;
        for (Fragment fragment : activeFragments) {
            // Only non-null entries returned by getFragments are counted.
            if (fragment != null) {
                size++;
            }
        }
        return size;
    }

    private void updateProfileName(UserProfileData userProfileData) {
        if (userProfileData != null) {
            try {
                // The name is set only when both parts are present. The header is refreshed either
                // way. CJK names are joined last-then-first with no space. Otherwise first "Ann"
                // and last "Lee" give "Ann Lee" or "Lee, Ann", depending on firstNameFirst.
                if (!TextUtils.isEmpty(userProfileData.getFirstName()) && !TextUtils.isEmpty(userProfileData.getLastName())) {
                    if (AppUtils.isCjkName(userProfileData.getFirstName(), userProfileData.getLastName())) {
                        menuAdapter.getHeader().setName(userProfileData.getLastName() + userProfileData.getFirstName());
                    } else if (AppUtils.firstNameFirst) {
                        menuAdapter.getHeader().setName(userProfileData.getFirstName() + " " + userProfileData.getLastName());
                    } else {
                        menuAdapter.getHeader().setName(userProfileData.getLastName() + ", " + userProfileData.getFirstName());
                    }
                }
                menuAdapter.getHeader().refresh(getApplicationContext());
            } catch (Exception e) {
                // Also catches a null menuAdapter.
                AppLog.error("HomeScreenActivity", e.getMessage(), e);
            }

        }
    }



    private void onLoginError(Throwable throwable) throws Exception {
        onFastLoginFailed();
    }

    private void onConfigError(Throwable throwable) throws Exception {
        AppUtils.hideProgress();
        AppLog.error("HomeScreenActivity", throwable.getMessage(), throwable);
        cancelLoginTokenWait();
    }

    private void refreshAll() {
        fetchPresence(0, true);
        refreshRecentCalls(true);
    }


    private void notifyFragmentsOnline(FragmentManager fm, boolean lIsOnline) {
        if (fm != null) {
            try {
                Collection<Fragment> activeFragments = fm.getFragments();
                Iterator<Fragment> iterator = activeFragments.iterator();
                while (iterator.hasNext()) {
                    Fragment currentFragment = iterator.next();
                    if (currentFragment != null) {
                        if (currentFragment.getActivity() != null && currentFragment.isAdded()) {
                            // Each fragment gets at most one onNetworkStateChanged call, from the
                            // first type that matches.
                            if (currentFragment instanceof BaseDialogFragment) {
                                ((BaseDialogFragment) currentFragment).onNetworkStateChanged(lIsOnline);
                            } else if (currentFragment instanceof BaseFragment) {
                                ((BaseFragment) currentFragment).onNetworkStateChanged(lIsOnline);
                            } else if (currentFragment instanceof PhoneNumberFragment) {
                                ((PhoneNumberFragment) currentFragment).onNetworkStateChanged(lIsOnline);
                            } else if (currentFragment instanceof NetworkAwareFragment) {
                                ((NetworkAwareFragment) currentFragment).onNetworkStateChanged(lIsOnline);
                            }
                        }

                        // notify child fragments
                        if (currentFragment.isAdded()) {
                            // Children are notified whenever the parent is added, even if the
                            // parent itself was skipped. An exception stops the walk for the
                            // remaining fragments.
                            notifyFragmentsOnline(currentFragment.getChildFragmentManager(), lIsOnline);
                        }

                    }
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Get the password expiry warning days either from the config or from the integer resource
     */
    private int getPasswordExpiryDays() {
        int warnBeforeDays;
        ConfigDetailsBean configDetailsBean = AppUtils.getConfigDetailsBean();
        if (configDetailsBean != null) {
            // The resource value is the default when the config has no value of its own.
            warnBeforeDays = configDetailsBean.getPasswordExpiryWarnBeforeDays(getResources().getInteger(R.integer.passwordExpiryWarnBeforeDays));
        } else {
            warnBeforeDays = getResources().getInteger(R.integer.passwordExpiryWarnBeforeDays);
        }
        return warnBeforeDays;
    }

    private void checkPasswordExpiry() {
        if (AppUtils.isPasswordExpired()) {
            // A missing LOGIN_STATUS reads as -1, so it signs out like any value other than 101.
            if (PreferenceUtils.getInt("LOGIN_STATUS", -1) != 101) {
                signOut(false);
            }
        }
    }

    /**
     * update layout as per the target Type
     */
    private void updateLayout(View mContentView) {
        // The initial screen is chosen only when there is no content view yet. Messages is the
        // fallback for any other target type.
        if (mContentView == null) {
            if (getTargetType() == DeploymentModel.TargetType.WEB_VIEW) {
                showWebFragment(false);
            } else if(getTargetType() == DeploymentModel.TargetType.RECENT_CALLS) {
                showCallsScreen(null,null);
            } else if (getTargetType() == DeploymentModel.TargetType.DIAL_PAD) {
                showDialpad(null,null);
            } else {
                launchMessages();
            }
        }

        prepareHomeLayout();

        // Tablet content width in pixels: a third in landscape. In portrait it is 60% below 600,
        // 50% up to 800, and 43% above. For example 1200 landscape gives 400, 720 portrait gives
        // 360, and 1080 portrait gives 464. contentView must be set by prepareHomeLayout before
        // this point.
        if (getResources().getBoolean(R.bool.isTablet)) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            if (AppUtils.isLandscape()) {
                layoutParams.width = displayMetrics.widthPixels / 3;
            } else if (displayMetrics.widthPixels < 600) {
                layoutParams.width = (int) (displayMetrics.widthPixels * 0.6);
            } else if (displayMetrics.widthPixels <= 800) {
                layoutParams.width = (int) (displayMetrics.widthPixels * 0.5);
            } else {
                layoutParams.width = (int) (displayMetrics.widthPixels * 0.43);
            }

            contentView.setLayoutParams(layoutParams);

        }

        initViews();
    }

    /**
     * Process the app launch steps
     */
    private void checkLaunchState(l e) throws Exception {
        // The session is started only when loginManager allows the launch. onComplete is called on
        // both paths.
        if (!loginManager.canLaunch(this, getIntent())) {
            e.c(Boolean.FALSE);
        } else {
            ((IrisApp) getApplicationContext()).startSession();
            e.c(Boolean.TRUE);
        }
        e.onComplete();
    }

    private void onLoginChecked(final Bundle savedInstanceState, final long startTime, Object aBoolean) throws Exception {
        if( (Boolean) aBoolean ) {
            // compareAndSet lets only the first caller start fast login while the flag stays set.
            // The content observer is registered on that first start or when restoring saved
            // state.
            boolean lDoFastLogin = LoginState.fastLoginStarted.compareAndSet(false, true);
            boolean lRegisterContentObserver = savedInstanceState != null || lDoFastLogin;
            AppLog.debug("HomeScreenActivity", "lDoFastLogin = " + lDoFastLogin + " lRegisterContentObserver = " + lRegisterContentObserver);
            // Listeners and observers are set up before the layout and screen are built.
            registerListeners();
            initObservers();
            updateLayout(null);
            initializeScreen(savedInstanceState, lRegisterContentObserver, lDoFastLogin);
            loginManager.handleIntent(this, getIntent());
            Log.d("======== ", "HomeScreenActivity onCreate" + (System.currentTimeMillis() - startTime));
        }
        ((IrisApp) AppUtils.getAppContext()).getNotificationManager().cancel(1002);

    }

    /**
     * update the hamburger icon
     */
    private void updateHamburgerIcon() {
        LayerDrawable icon = null;
        // Icon priority: notifications, voicemail, unread messages (web view target with messaging
        // enabled only), missed calls, then the plain menu icon. Off the root screen the icon is
        // left unchanged.
        if (isShowingRootScreen()) {
            if (NotificationCounter.getInstance().getCount() > 0) {
                AppLog.info("HomeScreenActivity", "Updating the Hamburger Icon");
                icon = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.drawer_with_notification);
                if (icon != null) {
                    AppUtils.tintDrawable(icon.getDrawable(3), R.color.AppNotification);
                    AppUtils.tintDrawable(icon.getDrawable(1), R.color.PrimaryBackground);
                    AppUtils.tintDrawable(icon.getDrawable(0), R.color.PrimaryText);
                }

            } else if (ChatCenter.getInstance().getVoicemailCount() > 0) {
                AppLog.info("HomeScreenActivity", "Updating the VM Hamburger Icon");
                icon = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.drawer_with_vm_count);
                if (icon != null) {
                    AppUtils.tintDrawable(icon.getDrawable(0), R.color.PrimaryText);
                }
            } else if (getTargetType() == DeploymentModel.TargetType.WEB_VIEW && AppUtils.isMessagingEnabled() && ChatManager.getInstance().getUnreadMessageCount() > 0) {
                AppLog.info("HomeScreenActivity", "Updating the Messages Hamburger Icon");
                icon = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.drawer_with_vm_count);
                if (icon != null) {
                    AppUtils.tintDrawable(icon.getDrawable(0), R.color.PrimaryText);
                }
            } else if (ChatCenter.getInstance().getMissedCallCount() > 0) {
                AppLog.info("HomeScreenActivity", "Updating the VM Hamburger Icon");
                icon = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.drawer_with_vm_count);
                if (icon != null) {
                    AppUtils.tintDrawable(icon.getDrawable(0), R.color.PrimaryText);
                }
            } else if (defaultNavIcon == null) {
                // The plain icon is built and tinted once, then reused.
                defaultNavIcon = ContextCompat.getDrawable(this, R.drawable.action_menu);
                AppUtils.tintDrawable(defaultNavIcon, R.color.PrimaryText);
            }

            secondaryToolbar.setNavigationIcon(icon != null ? icon : defaultNavIcon);
            secondaryToolbar.setNavigationContentDescription(R.string.side_menu_icon);
        }
    }

    /**
     * Filter the fragment(s), listed in work flow, as per the search query
     *
     * @param searchQuery search query string
     */
    private void search(String searchQuery) {
        // The query is kept in currentUrl.
        currentUrl = searchQuery;
        FragmentManager fragmentManager = getDetailFragmentManager();
        // Falls back from the detail manager to the split view manager, then to the support
        // manager.
        if (fragmentManager == null)
            fragmentManager = getSplitViewFragmentManager();
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_frame);
        if (currentFragment instanceof SearchableListFragment) {
            ((SearchableListFragment) currentFragment).filter(searchQuery);
        } else if (currentFragment instanceof MessagesFragment)
            ((MessagesFragment) currentFragment).filter(searchQuery);
        else {
            // A MessagesFragment in menu_frame is filtered only when content_frame holds no
            // searchable fragment.
            currentFragment = fragmentManager.findFragmentById(R.id.menu_frame);
            if (currentFragment instanceof MessagesFragment)
                ((MessagesFragment) currentFragment).filter(searchQuery);
        }
    }


    private void finishSetup() {
        // The account state is set before the views are refreshed.
        AccountManager.getInstance().setState(5);
        refreshViews();
        postDeferredRefresh();
        if (AppUtils.shouldRefreshMenu())
            updateSliderMenu();
        SessionHelper.initialize(this);
    }

}
