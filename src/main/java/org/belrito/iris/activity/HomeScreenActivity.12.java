package org.belrito.iris.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import c.a.n;
import c.a.v.b.a_2;

import client.app.core.chat.ChatCenter;
import client.app.core.contacts.ContactSyncHelper;
import client.app.core.listeners.UiEventListener;
import client.app.core.managers.AddressBookManager;
import client.app.core.managers.CallManager;
import client.app.core.managers.CapabilityManager;
import client.app.core.managers.ContactManager;
import client.app.core.managers.NotificationCounter;
import client.app.core.managers.SessionManager;
import client.app.core.voicemail.VoicemailFragment;

import com.belrito.android.common.activity.ActivityCallback;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.umslibrary.model.Message;
import com.google.android.gms.common.api.GoogleApiClient;
import com.momentum.mobility.connect.and.R;

import java.util.ArrayList;

import org.belrito.iris.adapters.SlideMenuAdapter;
import org.belrito.iris.app.AppLaunchHelper;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.NotificationEvent;
import org.belrito.iris.datamodel.SideMenuItem;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.AboutFragment;
import org.belrito.iris.fragments.BaseDialogFragment;
import org.belrito.iris.fragments.CallForwardFragment;
import org.belrito.iris.fragments.CallSettingsFragment;
import org.belrito.iris.fragments.ChatFragment;
import org.belrito.iris.fragments.CommonDialogFragment;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.fragments.DirectoryFragment;
import org.belrito.iris.fragments.FavoritesFragment;
import org.belrito.iris.fragments.GroupsFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.PersonalAssistantFragment;
import org.belrito.iris.fragments.PreferencesFragment;
import org.belrito.iris.fragments.SupportLinksFragment;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.PreferenceUtils;

import sdk.shared.core.log.AppLog;
import sdk.shared.core.model.XsiCredentials;
import sdk.shared.core.model.contact.ContactInfo;

public class HomeScreenActivity extends DialogHostActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener, UiEventListener, ActivityCallback,
        MenuItem.OnMenuItemClickListener, View.OnLongClickListener, SlideMenuAdapter.MenuListener {

    private Toolbar mainToolbar;

    private boolean inBackground;

    private RelativeLayout bottomPanel;
    private AppLaunchHelper loginManager;

    private Handler handler = new Handler();

    MenuItem searchMenuItem;

    private boolean callSettingsCompleted;
    private SettingsObserver contentObserver;
    private Intent pendingIntent;

    private AccessibilityManager accessibilityManager;
    private Dialog dialog;

    private ViewGroup rootLayout;
    private ImageView profileImage;
    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;
    private Toolbar searchToolbar;
    private RecyclerView menuRecyclerView;
    private SlideMenuAdapter menuAdapter;
    private DrawerLayout drawerLayout;
    private ArrayList<SideMenuItem> menuItems;
    private String currentUrl;
    private TextView titleView;
    private OutgoingCallOptionListener outgoingCallOptionListener;
    private Drawable toolbarIcon;
    private boolean stateRestored = false;
    private Intent deferredIntent2 = null;

    /**
     * Routes a side-menu id to its screen. A null fragmentManager means the activity's own
     * manager: the slide animations are set and the back stack is trimmed first. A manager passed
     * in is used as it is. position indexes menuItems and is read only for Support Links. view is
     * read only for Call my room.
     */
    public void launchFragment(int position, int menuItemId, FragmentManager fragmentManager, View view) {
        FragmentTransaction fragTransact;
        AppLog.info("HomeScreenActivity", "Launching Support Links fragment");
        String sFragmentTag = null;
        if (fragmentManager == null) {
            fragTransact = getSupportFragmentManager().beginTransaction();
            fragTransact.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            // Trimming applies only when the content frame is not already showing
            // DirectoryFragment. It pops down to 2 entries in two-pane mode, otherwise 1. For
            // example, 5 entries on a phone pop 4 times and leave 1.
            boolean mStackCleared = !(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DirectoryFragment);
            if (mStackCleared) {
                int count = AppUtils.isTwoPane() ? 2 : 1;
                while (getSupportFragmentManager().getBackStackEntryCount() > count) {
                    try {
                        getSupportFragmentManager().popBackStackImmediate();
                    } catch (IllegalStateException e2) {
                    }
                }
            }
        } else {
            fragTransact = fragmentManager.beginTransaction();
        }

        // Cases that return (Messages, Call Log and some Support Links paths) leave the begun
        // transaction uncommitted. Cases that break always commit, even when nothing was added to
        // the transaction.
        switch (menuItemId) {

            case 1001: // Messages
                AppLog.info("HomeScreenActivity", "Launching Messages fragment");
                launchMessages();
                return;

            case 1002: // Call my room
                AppLog.info("HomeScreenActivity", "Launching Call My Room fragment");
                ContactInfo ci = ContactManager.getInstance().getMyRoomContact();

                // With several numbers, a context menu on the tapped row lets the user choose one.
                // The view is registered only long enough to open it, so long presses elsewhere do
                // not show it.
                if (CallManager.getInstance().hasMultipleNumbers(ci)) {
                    registerForContextMenu(view);
                    openContextMenu(view);
                    unregisterForContextMenu(view);
                } else
                    CallManager.getInstance().dialContact(this, ci, 1);

                break;

            case 1005: // Favorites
                AppLog.info("HomeScreenActivity", "Launching Favories fragment");
                FavoritesFragment favoritesFragment = new FavoritesFragment();
                sFragmentTag = FavoritesFragment.TAG;
                fragTransact.replace(R.id.content_frame, favoritesFragment, sFragmentTag);
                updateAccessibility();
                break;
            case 1006: // Groups
                AppLog.info("HomeScreenActivity", "Launching Groups fragment");
                GroupsFragment groupFragment = new GroupsFragment();
                sFragmentTag = GroupsFragment.TAG;
                fragTransact.replace(R.id.content_frame, groupFragment, sFragmentTag);
                updateAccessibility();
                break;
            case 1007: // Directory
                AppLog.info("HomeScreenActivity", "Launching Directory fragment");
                DirectoryFragment dirFragment = new DirectoryFragment();
                sFragmentTag = DirectoryFragment.TAG;
                fragTransact.replace(R.id.content_frame, dirFragment, sFragmentTag);
                updateAccessibility();
                break;
            case 1009: // Dial Pad
                AppLog.info("HomeScreenActivity", "Launching DialPad fragment");
                DialPadFragment padFragment = new DialPadFragment();
                sFragmentTag = DialPadFragment.TAG;
                fragTransact.replace(R.id.content_frame, padFragment, sFragmentTag);
                updateAccessibility();
                break;

            case 1010: // Call Log
                AppLog.info("HomeScreenActivity", "Launching Call History fragment");
                showCallsScreen(null, null);
                updateAccessibility();
                return;

            case 1013: // Call Forwarding
                AppLog.info("HomeScreenActivity", "Launching Call Forward fragment");
                Fragment callFwdFrag = new CallForwardFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("call_fwd_id", 201);
                callFwdFrag.setArguments(bundle);
                sFragmentTag = CallForwardFragment.TAG;
                fragTransact.replace(R.id.content_frame, callFwdFrag, sFragmentTag);
                break;

            case 1014: // Personal Assistant
                AppLog.info("HomeScreenActivity", "Launching Personal Assistant fragment");
                PersonalAssistantFragment assistantFragment = new PersonalAssistantFragment();
                sFragmentTag = PersonalAssistantFragment.TAG;
                fragTransact.replace(R.id.content_frame, assistantFragment, sFragmentTag);
                break;

            case 1015: // App Preferences
                AppLog.info("HomeScreenActivity", "Launching Preferences fragment");
                PreferencesFragment preferencesFragment = new PreferencesFragment();
                sFragmentTag = PreferencesFragment.TAG;
                fragTransact.replace(R.id.content_frame, preferencesFragment, sFragmentTag);
                updateAccessibility();
                break;

            case 1017: // Update Password
                AppLog.info("HomeScreenActivity", "Launching Update Password fragment");
                openRoomList();
                break;

            case 1018: // Support Links
                AppLog.info("HomeScreenActivity", "Launching Support Links fragment");
                ConfigDetailsBean configDetailsBean = getConfigDetails();
                if (configDetailsBean != null) {
                    LinkBean links = configDetailsBean.getLinkBean();
                    // With "direct" links, the link of the tapped row is opened and the method
                    // returns without committing. Any other link type shows the
                    // SupportLinksFragment list. A null config commits an empty transaction.
                    if (links != null && links.getType().equals("direct")) {
                        // position must match the index of this item in menuItems, or the wrong
                        // link is opened.
                        LinkBean.Link link = this.menuItems.get(position).getLink();
                        if (link != null && link.getUrl() != null) {
                            // A link opens in the main view only when its target is "main" or
                            // "csw", ignoring case. A null target or any other target goes to
                            // fetchContactDetails instead.
                            if (link.getTarget() == null || (!link.getTarget().equalsIgnoreCase("main") && !link.getTarget().equalsIgnoreCase("csw"))) {
                                fetchContactDetails(link, true, true);
                            } else {
                                openLinkInMainView(link);
                                return;
                            }
                        }
                        return;
                    }
                    SupportLinksFragment supportFrag = new SupportLinksFragment();
                    sFragmentTag = SupportLinksFragment.TAG;
                    fragTransact.replace(R.id.content_frame, supportFrag, sFragmentTag);
                    break;
                }
                break;

            case 1019: // About
                AppLog.info("HomeScreenActivity", "Launching About fragment");
                AboutFragment aboutFragment = new AboutFragment();
                FragmentNavigator navigator = getNavigator();
                sFragmentTag = AboutFragment.TAG;
                navigator.showFragment(aboutFragment, sFragmentTag);
                break;

            case 1020: // Help
                AppLog.info("HomeScreenActivity", "Launching Help WebPage");
                AppUtils.openHelpPage();
                break;

            case 1021: // Sign Out
                AppLog.info("HomeScreenActivity", "Clicked on Signout option");
                SessionManager.getInstance().logout(this);
                break;

            case 1025: // Load VoiceMail
                AppLog.info("HomeScreenActivity", "Clicked on voice mail option");
                // The visual voicemail screen takes priority. Otherwise the voicemail number is
                // dialed if one exists. With neither, only accessibility is updated.
                if (ChatCenter.getInstance().isVisualVoicemailEnabled()) {
                    VoicemailFragment vmFragment = new VoicemailFragment();
                    sFragmentTag = VoicemailFragment.TAG;
                    fragTransact.replace(R.id.content_frame, vmFragment, sFragmentTag);
                } else if (ChatCenter.hasVoicemail()) {
                    String vmID = ChatCenter.getInstance().getVoicemailNumber();
                    CallManager.getInstance().dialNumber(this, vmID, 1);
                }
                updateAccessibility();
                break;

            case 1029: // Call pull
                AppLog.info("HomeScreenActivity", "Clicked on call pull option");
                loadFeatureAccessCodes(false);
                break;

            case 1031:
                showDetailFragment();
                break;

            case 1032:
                // The drawer is closed before the side panel is shown, so both are never open
                // together.
                if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    this.drawerLayout.closeDrawer(GravityCompat.START);
                }
                showSidePanel();
                break;

            case 1033:
                showNavigationFragment();
                break;

            case 1034: // Call Settings Fragment
                AppLog.info("HomeScreenActivity", "Launching Call Settings fragment");
                CallSettingsFragment callSettingsFragment = new CallSettingsFragment();
                fragTransact.replace(R.id.content_frame, callSettingsFragment, CallSettingsFragment.TAG);
                sFragmentTag = DirectoryFragment.TAG;
                break;

            default:
                break;
        }

        // Add the fragment to backstack only if is not a root fragment.
        if (sFragmentTag != null) {
            // The back-stack entry name is the tag set above. Cases that set no tag commit without
            // adding a back-stack entry.
            fragTransact.addToBackStack(sFragmentTag);
        }

        // An expanded search view is collapsed before the new screen is committed.
        if (searchMenuItem != null) {
            if (searchMenuItem.isActionViewExpanded()) {
                searchMenuItem.collapseActionView();
            }
        }
        // commitAllowingStateLoss does not throw after onSaveInstanceState. A commit made then is
        // lost if the activity is recreated.
        fragTransact.commitAllowingStateLoss();
    }

    public void updateAccessibility() {
        if (this.accessibilityManager != null && this.accessibilityManager.isEnabled()) {
            MessagesFragment fragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag(MessagesFragment.TAG);
            if (!(fragment == null || fragment.getView() == null)) {
                // 4 is View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS. It hides the messages
                // view, its children and the toolbar from accessibility services. This happens
                // only when a service is enabled and MessagesFragment has a view.
                fragment.getView().setImportantForAccessibility(4);
                this.mainToolbar.setImportantForAccessibility(4);
            }
        }
    }

    public void openMessageDetail(MessageBean messageBean, int launchMode) {
        openMessage(messageBean, false, launchMode);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Every context item is reported as consumed.
        return true;
    }

    public void setGuestIntent(Intent intent) {
        AppLog.debug("HomeScreenActivity", "setGuestIntent " + intent);
        this.deferredIntent2 = intent;
    }

    @Override
    public void onNotificationEvent(final NotificationEvent lEvent) {
        // Marshals the event onto the UI thread. runOnUiThread runs it at once when already on
        // that thread.
        runOnUiThread(new Runnable() {
            public void run() {
                HomeScreenActivity.this.showNotification(lEvent);
            }
        });
    }

    public void dismissAllDialogs(FragmentManager fm) {
        AppLog.info("HomeScreenActivity", "dismiss all dialogs");
        // Walks fragment managers depth first. Only BaseDialogFragment instances are dismissed,
        // but the children of every fragment are still searched. Dismissal allows state loss, so
        // it also works after state has been saved.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != null) {
                if (fragment instanceof BaseDialogFragment) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
                dismissAllDialogs(fragment.getChildFragmentManager());
            }
        }
    }

    public void joinRoom2(String roomId, String ownerImpId) {
        if (TextUtils.isEmpty(roomId)) {
            AppLog.debug("HomeScreenActivity", "joinRoom() - roomId is null");
            return;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof ChatFragment) {
            ChatFragment chatFragment = (ChatFragment) fragment;
            Message chatMessage = chatFragment.getMessage();
            // If the open chat already belongs to this room, it is refreshed instead of being
            // reopened. A window id matches when it starts with roomId (case-sensitive) or equals
            // it ignoring case. For example, roomId "abc" matches "abc/1" and "ABC".
            if (!TextUtils.isEmpty(chatMessage.getWindowId()) && (chatMessage.getWindowId().startsWith(roomId) || chatMessage.getWindowId().equalsIgnoreCase(roomId))) {
                chatFragment.refreshRoom();
                return;
            }
        }

        ArrayList<MessageBean> beans = ((IrisApp) getApplicationContext()).getDatabase().getRoomMessages(roomId, ownerImpId, 1);
        // An empty or null result opens nothing. Otherwise the first bean is opened as a join.
        if (beans != null && beans.size() > 0) {
            openMessage(beans.get(0), true, 0);
        }
    }

    public void openMessage(MessageBean lastMessage, boolean isAction, int launchMode) {
        Bundle args = new Bundle();
        args.putSerializable("message", lastMessage);
        args.putString("queryString", this.currentUrl);
        // remove_view follows the isTablet resource, so it is true only on tablet layouts.
        args.putBoolean("remove_view", getResources().getBoolean(R.bool.isTablet));
        args.putInt("launch_mode", launchMode);
        if (isAction) {
            args.putString("actionString", "join");
        }
        launchConversation(args, null);
    }

    public void dismissCommonDialog() {
        BaseDialogFragment dialog = (CommonDialogFragment) getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void postInitialization(final Bundle data) {
        // Posting defers launchContactProfile until the current message on the handler's looper
        // has finished.
        this.handler.post(new Runnable() {
            public void run() {
                HomeScreenActivity.this.launchContactProfile(data);
            }
        });
    }

    public void launchMessages() {
        openMessages(null, null);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Reacts to observer URIs. The call-settings-complete URI is handled once, because the
     * observer unregisters itself after it. pendingIntent is cleared after every change, whichever
     * URI arrived.
     */
    class SettingsObserver extends ContentObserver {
        SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            try {
                super.onChange(selfChange, uri);
                if (uri.toString().equalsIgnoreCase("observer:callsettingsCompleted")) {
                    HomeScreenActivity.this.callSettingsCompleted = true;
                    AppUtils.hideProgress();
                    // A deep link saved in pendingIntent takes priority over the intent that
                    // started the activity.
                    HomeScreenActivity.this.handleDeepLink(HomeScreenActivity.this.pendingIntent != null ? HomeScreenActivity.this.pendingIntent : HomeScreenActivity.this.getIntent());
                    SessionManager.getInstance().unregisterObserver(HomeScreenActivity.this.contentObserver);
                    // A throwaway item carrying the VoIP menu id is the search key for indexOf.
                    // When no entry equals it, the toggle is left alone.
                    SideMenuItem dummyItem = new SideMenuItem(HomeScreenActivity.this.getResources().getInteger(R.integer.menu_use_voip), 0, 0);
                    int voipOptionPostion = HomeScreenActivity.this.menuItems.indexOf(dummyItem);
                    if (voipOptionPostion != -1) {
                        SideMenuItem item = HomeScreenActivity.this.menuItems.get(voipOptionPostion);
                        // The toggle shows on only when VoIP is enabled and the outgoing option is
                        // 3. The slider is redrawn only if the state actually changed.
                        boolean isToggleButtonON = ChatCenter.getInstance().isVoipEnabled() && CallSettings.getInstance().getOutgoingCallOption() == 3;
                        if (item.isChecked() != isToggleButtonON) {
                            item.setChecked(isToggleButtonON);
                            HomeScreenActivity.this.refreshSliderOnUi();
                        }
                    }
                } else if (uri.toString().equalsIgnoreCase("content://com.android.contacts")) {
                    AddressBookManager.getInstance().reload();
                } else if ((uri.toString().equals(HomeScreenActivity.this.getString(R.string.vcardupdate)) || uri.toString().equalsIgnoreCase(HomeScreenActivity.this.getString(R.string.mucroomlistupdate))) && HomeScreenActivity.this.menuAdapter != null) {
                    HomeScreenActivity.this.updateRoomButtons();
                    HomeScreenActivity.this.refreshSliderOnUi();
                }
            } catch (Exception e) {
                // Any failure is logged, so the observer callback never throws.
                AppLog.error("HomeScreenActivity", e.getMessage(), e);
            } finally {
                HomeScreenActivity.this.pendingIntent = null;
            }
        }
    }

    /**
     * Handles the VoIP switch in the side menu. Turning it on saves the current outgoing option
     * and sets 3. Turning it off restores the saved option.
     */
    public class OutgoingCallOptionListener implements CompoundButton.OnCheckedChangeListener {

        private void setOutgoingCallOption(final SideMenuItem item, final boolean isEnabled) {
            AppUtils.showProgress(HomeScreenActivity.this, "");
            c.a.q.d(emitter -> {
                        if (isEnabled) {
                            // The current option must be read before saving 3, or there is nothing
                            // to restore when the switch is turned off.
                            PreferenceUtils.putInt("lastOutgoingCallOption", CallSettings.getInstance().getOutgoingCallOption());
                            AppUtils.saveOutgoingCallOption(3);
                        } else {
                            // Falls back to the session default when no previous option was
                            // stored.
                            AppUtils.saveOutgoingCallOption(PreferenceUtils.getInt("lastOutgoingCallOption", SessionManager.getInstance().getDefaultCallOption()));
                        }
                        ChatCenter.getInstance().refreshCallSettings();
                        SessionManager.Action ac = SessionManager.getInstance().getAction(207);
                        SessionManager.getInstance().runAction(ac);
                        if (!isEnabled) {
                            // Option 3 is cleared only when the switch is turned off.
                            SessionManager.getInstance().clearOption(3);
                        }
                        boolean isChecked = ChatCenter.getInstance().isVoipEnabled() && CallSettings.getInstance().getOutgoingCallOption() == 3;
                        AppLog.debug("HomeScreenActivity", "Outgoing Call Option :" + isChecked);
                        // The checked state reflects the resulting settings rather than the value
                        // requested, so a change that did not take effect is shown as unchanged.
                        item.setChecked(isChecked);
                        emitter.onSuccess(Boolean.TRUE);
                    })
                    .j(HomeScreenActivity.this.loginManager.getBackgroundScheduler())
                    .f(a_2.c())
                    .g(result -> onOutgoingOptionSaved(result));
        }

        private void onOutgoingOptionSaved(Object userData) throws Exception {
            // Redraws only the VoIP row. hideProgress pairs with the showProgress call at the
            // start of setOutgoingCallOption.
            int position = HomeScreenActivity.this.menuAdapter.getPositionForId(HomeScreenActivity.this.getResources().getInteger(R.integer.menu_use_voip));
            HomeScreenActivity.this.menuAdapter.notifyItemChanged(position);
            AppUtils.hideProgress();
        }

        public void disableOutgoingOption(View view) {
            // The switch view must carry an Integer index into menuItems under the
            // preference_slideswitch tag.
            setOutgoingCallOption(HomeScreenActivity.this.menuItems.get(((Integer) view.getTag(R.id.preference_slideswitch)).intValue()), false);
        }

        public void enableOutgoingOption(View view) {
            setOutgoingCallOption(HomeScreenActivity.this.menuItems.get(((Integer) view.getTag(R.id.preference_slideswitch)).intValue()), true);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                enableOutgoingOption(buttonView);
            } else {
                disableOutgoingOption(buttonView);
            }
        }
    }

    /**
     * On every connectivity broadcast it shows the offline panel or restores online state. It then
     * posts a refresh of the fragments and the slider.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        private n loginWithCredentials(XsiCredentials xsiCredentials) throws Exception {
            HomeScreenActivity.this.fastLogin(xsiCredentials);
            return c.a.k.D(Boolean.TRUE);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = false;
            AppLog.debug("HomeScreenActivity", "Received message during network state change");
            CapabilityManager.getInstance();
            NetworkInfo netInfo = CapabilityManager.getNetworkInfo(context);
            // A null NetworkInfo is treated as offline.
            if (netInfo == null || !netInfo.isConnected()) {
                HomeScreenActivity.this.bottomPanel.setVisibility(View.VISIBLE);
            } else {
                isConnected = true;
                StringBuilder sb = new StringBuilder();
                sb.append("Connected to the network, Connected to ");
                sb.append(CapabilityManager.getInstance().isWifi(context) ? "Wifi" : "Mobile");
                sb.append(" Network");
                AppLog.debug("HomeScreenActivity", sb.toString());
                // A fast login is tried only when the stored LOGIN_STATUS is 101. With no stored
                // value, the default -1 never triggers it.
                if (PreferenceUtils.getInt("LOGIN_STATUS", -1) == 101) {
                    HomeScreenActivity.this.loginManager.getCredentials()
                            .w(credentials -> loginWithCredentials(credentials))
                            .Q(HomeScreenActivity.this.loginManager.getNetworkScheduler())
                            .N(status -> AppLog.debug("HomeScreenActivity", "Trying to do fastlogin."),
                                    throwable -> onFastLoginFailed(throwable));
                }
                HomeScreenActivity.this.bottomPanel.setVisibility(View.GONE);
                // The notification counter is reset and contact sync is started only when the
                // device comes back online.
                NotificationCounter.getInstance().reset();
                ContactSyncHelper.startSync();
            }
            // A final copy is needed because isConnected is reassigned, and the Runnable can
            // capture only effectively final locals.
            final boolean connected = isConnected;
            // The UI refresh is posted to the activity's handler, so it runs after onReceive
            // returns.
            HomeScreenActivity.this.handler.post(new Runnable() {
                public void run() {
                    onNetworkStateChanged(connected);
                }
            });
        }

        private void onFastLoginFailed(Throwable throwable) throws Exception {
            AppLog.info("HomeScreenActivity", "Either username or password is empty,so launching the LoginActivity");
            HomeScreenActivity.this.signOut(false);
        }

        private void onNetworkStateChanged(final boolean online) {
            HomeScreenActivity.this.notifyFragmentsOnline(HomeScreenActivity.this.getSupportFragmentManager(), online);
            HomeScreenActivity.this.refreshSliderIcons();
            HomeScreenActivity.this.refreshSliderOnUi();
        }
    }
}
