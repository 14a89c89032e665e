package org.belrito.iris.activity;

import common.lib.util.logging.AppLog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import c.a.v.b.a_2;

import com.belrito.android.common.activity.CallScreenHost;
import com.belrito.android.common.calls.Call;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.cisco.uc.PresenceManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.momentum.mobility.connect.and.R;

import shared.app.core.analytics.Analytics;
import shared.app.core.chat.ChatCenter;
import shared.app.core.listener.ActivityListener;
import shared.app.core.manager.AccountManager;
import shared.app.core.manager.AccountSettings;
import shared.app.core.manager.CapabilityManager;
import shared.app.core.manager.ChatManager;
import shared.app.core.manager.ContactManager;
import shared.app.core.manager.PresenceManager2;
import shared.app.core.service.ChatService;
import java.util.ArrayList;

import org.belrito.iris.adapters.SlideMenuAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.app.AppLaunchHelper;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.MessageStore;
import org.belrito.iris.datamodel.SideMenuItem;
import org.belrito.iris.fragments.CommonDialogFragment;
import org.belrito.iris.fragments.MeetingFragment;
import org.belrito.iris.fragments.ChatFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.DetailsFragment;
import org.belrito.iris.fragments.CallsFragment;
import org.belrito.iris.fragments.DialPadDialogFragment;
import org.belrito.iris.fragments.SearchableFragment;
import org.belrito.iris.fragments.GroupMembersFragment;
import org.belrito.iris.fragments.SplitViewFragment;
import org.belrito.iris.fragments.AnywhereFragment;
import org.belrito.iris.fragments.HubFragment;
import org.belrito.iris.util.RefreshUtils;
import org.belrito.iris.util.PreferenceUtils;
import org.belrito.iris.util.UpdateChecker;
import org.belrito.iris.util.AppUtils;

public class HomeScreenActivity extends DialogHostActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener,
        ActivityListener, CallScreenHost,
        MenuItem.OnMenuItemClickListener, View.OnLongClickListener,
        SlideMenuAdapter.Callback {
    private SlideMenuAdapter menuAdapter;
    private View contentView;
    private ArrayList<SideMenuItem> menuItems;
    private RelativeLayout bottomPanel;
    private AppLaunchHelper loginManager;
    private SettingsObserver contentObserver;
    private NetworkChangeReceiver broadcastReceiver = new NetworkChangeReceiver();
    private String currentFragmentTag = null;
    private Handler handler = new Handler();
    private boolean voiceCallPending = false;
    private int launchState = 0;
    /**
     * Registered with the chat service on each resume, but only when presence is enabled.
     */
    private PresenceManager.PresenceNotification presenceListener = presence -> onPresenceUpdate(presence);

    private Intent deferredIntent;
    private Intent pendingIntent;
    private Intent launchIntent;
    private Intent deferredIntent2 = null;

    private boolean inBackground;
    private OutgoingCallOptionListener outgoingCallListener;
    private Toolbar mainToolbar;
    private TextView titleView;
    private ImageView headerImage;
    private Runnable dataRefreshRunnable = () -> RefreshUtils.refresh(AccountManager.getInstance().getCurrentAccount());
    private Drawable defaultNavIcon;
    private boolean fastLoginPending;

    @Override
    public boolean onQueryTextChange(String query) {
        search(query);
        // The split view's fragment manager is used when one exists, so the query reaches the
        // fragment shown inside it. Otherwise the activity's content frame is searched.
        FragmentManager dlgFm = this.getSplitViewFragmentManager();
        FragmentManager fm = (dlgFm == null) ? this.getSupportFragmentManager() : dlgFm;
        Fragment fragment = fm.findFragmentById(R.id.content_frame);
        if (fragment instanceof SearchableFragment) {
            ((SearchableFragment) fragment).onSearchQuery(query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.isPresenceEnabled()) {
            ChatService.getInstance().addPresenceListener(presenceListener);
            refreshHome();
        }

        // Only an intent with action "action_voice_call" marks a voice call as pending.
        if ("action_voice_call".equalsIgnoreCase(getIntent().getAction())) {
            voiceCallPending = true;
            AppLog.debug("AutomaticUpdateCheck", "From - onResume()");
        }
        // A true inBackground means the activity is coming back to the foreground. Otherwise
        // first-start setup is posted to the handler, so it runs after onResume has returned.
        if (inBackground) {
            inBackground = false;

            boolean empty = isContentFrameEmpty();
            if (empty) {
                showNavigationItem(true, null, -1);
            }
            ChatCenter.getInstance().onAppForeground();
            if (ChatCenter.isInitialized()) {
                ChatCenter.getInstance().getCallHelper(this).refresh();
                ChatCenter.getInstance().resumeSession();
            }
            AccountSettings.getInstance().refresh();
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(DetailsFragment.TAG);
            // The details screen is popped only when it is visible and no call is active, so an
            // ongoing call keeps its details on screen.
            boolean shouldReloadCalls = (fragment != null) && fragment.isVisible()
                    && !ChatCenter.getInstance().hasActiveCall();
            if (shouldReloadCalls) {
                popCallsScreen(false);
            }
            if (getDialogController().isCallActive()) {
                refreshCallState();
            }
            if (AppUtils.shouldResetSelection()) {
                this.clearSelectedContact();
            }
            // The missed-call intent is handled once and then cleared, so a later resume does not
            // handle it again.
            if (launchIntent != null) {
                AppLog.debug("HomeScreenActivity", "Process mMissedCallIntent");
                ChatCenter.getInstance().getCallHelper(this).handleMissedCallIntent(launchIntent);
                launchIntent = null;
            }

            scheduleUpdateCheck();

            if (loginManager != null) {
                loginManager.attach(this);
            }
        } else {
            handler.post(() -> initHomeOnStart());
        }

        // Restriction is checked again on every resume, so the bottom panel follows capability
        // changes made while the activity was away.
        if (bottomPanel != null) {
            if (CapabilityManager.getInstance().isRestricted(this)) {
                bottomPanel.setVisibility(View.GONE);
            } else {
                bottomPanel.setVisibility(View.VISIBLE);
            }
        }


        // When the resource flag disables geolocation, automatic location mode is forced to
        // manual. The flag is written to preferences on every resume.
        if (AppUtils.isGeoLocationSupported()) {
            boolean disableGeoLocation = getResources().getBoolean(R.bool.disableGeoLocation);
            PresenceManager2 manager2 = PresenceManager2.getInstance();
            boolean isManualChecked = manager2.getLocationMode() == PresenceManager2.LocationMode.AUTOMATIC_LOCATION;
            PreferenceUtils.putBoolean("disableGeoLocation", disableGeoLocation);
            if (disableGeoLocation && isManualChecked) {
                manager2.setLocationMode(PresenceManager2.LocationMode.MANUAL_LOCATION);
            }
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
        this.applyAppearanceMode();
        if (inBackground) {
            this.onAppResume(true);
        } else {
            // On a first start, stop-completion handling is posted so it runs after onStart
            // returns.
            handler.post(() -> handleStopCompleted());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An unregister failure is logged rather than thrown, so the background bookkeeping below
        // still runs.
        try {
            unregisterBroadcastReceiver(broadcastReceiver);
        } catch (Exception e) {
            AppLog.error("HomeScreenActivity", e.getMessage(), e);
        }
        AppUtils.onEnterBackground();
        PreferenceUtils.flush();
        // Records the moment the app went to the background, in epoch milliseconds.
        PreferenceUtils.putLong("BACKGROUND_START_TIME", System.currentTimeMillis());

    }

    /**
     * Returns true when there is no dialog fragment, it has no dialog, or the dialog is not
     * showing.
     */
    public boolean isCommonDialogHidden() {
        FragmentManager fm = getSupportFragmentManager();
        CommonDialogFragment frag = (CommonDialogFragment) fm.findFragmentByTag("CommonDialogFragment");
        if (frag != null && frag.getDialog() != null && frag.getDialog().isShowing()) {
            return false;
        }
        return true;
    }

    /**
     * Each call also posts a refresh of the current account, run 20 s (20000 ms) later on the main
     * handler.
     */
    public void scheduleUpdateCheck() {
        UpdateChecker helper = new UpdateChecker(this);
        helper.checkForUpdates();
        handler.postDelayed(dataRefreshRunnable, 20000L);
    }

    /**
     * A null manager means the activity's own fragment manager. The screen replaces the content
     * frame and goes on the back stack under its TAG, so Back returns to the previous screen.
     */
    public void showGroupMembers(ArrayList<Contact> members, FragmentManager manager) {
        AppLog.info("HomeScreenActivity", "Launching Group Member from Member List");
        GroupMembersFragment fragment = new GroupMembersFragment();
        fragment.setMembers(members);
        FragmentTransaction ft;
        if (manager == null) {
            ft = this.getSupportFragmentManager().beginTransaction();
        } else {
            ft = manager.beginTransaction();
        }
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                R.anim.slide_out_right);
        String tag = GroupMembersFragment.TAG;
        ft.replace(R.id.content_frame, fragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    public void requestSipConference() {
        AppLog.info("HomeScreenActivity", "Request Sip Conference ");
        this.openTypedScreen(3);
    }

    /**
     * Tablets show the Anywhere screen in the common dialog with fragment id 2005. Phones replace
     * the activity's content frame.
     */
    public void showAnywhereScreenAdaptive() {
        deferredIntent2 = null;
        Bundle args = new Bundle();
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            args.putInt("fragmentId", 2005);
            this.showCommonDialog(args);
        } else {
            this.showAnywhereScreen(args, null);
        }
    }

    public void requestSipTransfer() {
        AppLog.info("HomeScreenActivity", "Request Sip Transfer ");
        this.openTypedScreen(2);
    }

    /**
     * A null or empty id is never current. The comparison ignores case.
     */
    public boolean isCurrentThread(String threadId) {
        if (!TextUtils.isEmpty(threadId)) {
            String active_chatId = getCurrentWindowId();
            return threadId.equalsIgnoreCase(active_chatId);
        } else {
            return false;
        }
    }

    public void showAnywhereScreen(Bundle args, FragmentManager manager) {
        AppLog.info("HomeScreenActivity", "Launching AnyWhere Screen");
        FragmentTransaction ft;
        if (manager == null) {
            manager = getSupportFragmentManager();
            ft = getSupportFragmentManager().beginTransaction();
        } else {
            ft = manager.beginTransaction();
        }
        String tag = AnywhereFragment.TAG;
        AnywhereFragment fragment;
        // An existing AnywhereFragment is reused and keeps its original arguments. A back stack
        // entry is added only when a new fragment is created, so repeated calls do not pile up
        // entries.
        fragment = (AnywhereFragment) manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new AnywhereFragment();
            fragment.setArguments(args);
            ft.addToBackStack(tag);
        }
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                R.anim.slide_out_right);
        ft.replace(R.id.content_frame, fragment, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * A fragment that is present but not added counts as empty.
     */
    public boolean isContentFrameEmpty() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment frag = fm.findFragmentById(R.id.content_frame);
        boolean empty = false;
        if ((frag == null) || !frag.isAdded()) {
            empty = true;
        }
        return empty;
    }

    /**
     * The dialpad defaults to enabled when no config details are available.
     */
    public boolean isDialpadEnabled() {
        boolean dialpadEnabled = true;
        ConfigDetailsBean configDetails = getConfigDetails();
        if (configDetails != null) {
            dialpadEnabled = configDetails.isDialpadDisplayEnabled();
        }
        return dialpadEnabled;
    }

    /**
     * A new HubFragment is created on every call, and each one gets its own back stack entry.
     */
    public void showHubScreen(FragmentManager manager) {
        AppLog.info("HomeScreenActivity", "Launching Hub Screen");
        FragmentTransaction ft;
        HubFragment fragment;
        fragment = new HubFragment();
        if (manager == null) {
            manager = this.getSupportFragmentManager();
        }
        ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        String tag = HubFragment.TAG;
        ft.replace(R.id.content_frame, fragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
        updateAccessibility();
    }

    /**
     * The title uses the medium style only while the subtitle is visible. With no subtitle view it
     * uses the navigation style, and a null title is left untouched.
     */
    public void applyTitleTextSize(TextView subTitelTv, TextView titleTv) {
        if (subTitelTv != null && titleTv != null) {
            if (subTitelTv.getVisibility() == View.VISIBLE) {
                titleTv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.FixedMediumStyle));
            } else {
                titleTv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.FixedNavigationStyle));
            }
        } else if (titleTv != null) {
            titleTv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                    R.dimen.FixedNavigationStyle));
        }
    }

    @Override
    public void showDialpadTab() {
        AppLog.info("HomeScreenActivity", "Show Dialpad Tab");
        String tag = "DialPadDialogFragment";
        FragmentManager fm = getSupportFragmentManager();
        DialPadDialogFragment dialpadFragment = (DialPadDialogFragment) fm.findFragmentByTag(tag);
        if (dialpadFragment == null) {
            dialpadFragment = new DialPadDialogFragment();
        }
        // The dialpad is shown only when it is not already added. Pending transactions are run at
        // once so it is attached before returning, and any exception from that step is ignored.
        if (!dialpadFragment.isAdded()) {
            getDialogController().showDialog(dialpadFragment, tag);
            try {
                fm.executePendingTransactions();
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void showRoomParticipants(Call callLog) {
        String roomName = ChatCenter.getInstance().getRoomName(callLog);
        if (!TextUtils.isEmpty(roomName)) {
            // A non-empty room name is resolved through the stored chat messages that belong to
            // that room's group chat. An empty or null name falls back to the call's remote
            // contact list.
            c.a.k.A(ChatManager.getInstance().getMessages()).v(msg -> isGroupChatMessage(roomName, msg))
                    .Q(c.a.c0.a_2.c())
                    .F(a_2.c())
                    .d(new c.a.a0.b_2<MessageBean>() {
                        @Override
                        public void c(MessageBean message) {
                            showParticipants(resolveWindowId(message), roomName);
                        }

                        @Override
                        public void a(Throwable error) {
                            // A failure in the message lookup is only logged, and no participants
                            // are shown.
                            AppLog.debug("HomeScreenActivity", error.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            showParticipantList(callLog.getRemoteContactInfosList());
        }
    }

    public void continueFastLogin(boolean storedConfig) {
        AppLog.debug("HomeScreenActivity", "Continue fast login after upgrade action");
        // The subscription is handed to loginManager so it can be disposed with it. loginManager
        // must be set before this is called. Success goes to onFastLoginResult and failure to
        // onFastLoginError.
        c.a.w.b_2 disponsable = loginManager.fastLogin(this, storedConfig).w(c.a.c0.a_2.a()).k(a_2.c()).s(loginStatus -> onFastLoginResult(loginStatus), error -> onFastLoginError(error));
        loginManager.addDisposable(disponsable);
    }

    /**
     * An already showing dialog is dismissed and this method is called again with the same bundle,
     * so the second pass adds a fresh CommonDialogFragment under the "CommonDialogFragment" tag
     * instead of reusing the old one.
     */
    public void showCommonDialog(Bundle bundle) {
        FragmentManager fm = this.getSupportFragmentManager();
        CommonDialogFragment frag = (CommonDialogFragment) fm.findFragmentByTag("CommonDialogFragment");
        if (frag != null && frag.getDialog() != null && frag.getDialog().isShowing()) {
            if (frag.getDialog() != null && frag.getDialog().isShowing()) {
                frag.getDialog().dismiss();
                showCommonDialog(bundle);
            } else {
                frag.updateContent(bundle);
            }
        } else {
            AppLog.info("HomeScreenActivity", "Launching MainDialogFragment");
            CommonDialogFragment dialogF = new CommonDialogFragment();
            dialogF.setArguments(bundle);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialogF, "CommonDialogFragment");
            ft.commitAllowingStateLoss();
        }
    }

    public void showCallsScreen(Bundle args, FragmentManager manager) {
        popFragmentsByTag(CallsFragment.TAG);
        dismissLoading();
        if (args == null) {
            args = new Bundle();
        }

        DeploymentModel.TargetType target = getCallTargetType();
        // Only on tablets, and only when the target is not RECENT_CALLS and the args carry no
        // "fragmentId", the screen opens in the common dialog with id 2004. Args that already hold
        // a fragmentId always take the fragment path below, which avoids opening the dialog again
        // from inside it.
        if (target != DeploymentModel.TargetType.RECENT_CALLS
                && getResources().getBoolean(R.bool.isTablet)
                && args.getInt("fragmentId", -1) == -1) {
            args.putInt("fragmentId", 2004);
            showCommonDialog(args);
        } else {
            if (manager == null) {
                manager = this.getSupportFragmentManager();
            }

            String callTag = CallsFragment.TAG;
            FragmentTransaction ft = manager.beginTransaction();
            currentFragmentTag = "Conversation Summary";
            Analytics.getInstance().trackScreen(currentFragmentTag);
            Fragment callsFragment;
            int targetFrame;
            // RECENT_CALLS puts the calls list in the menu frame with no transition; every other
            // target slides it into the content frame.
            if (getCallTargetType() == DeploymentModel.TargetType.RECENT_CALLS) {
                dismissLoading();
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                targetFrame = R.id.menu_frame;
            } else {
                ft.setCustomAnimations(
                        R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                targetFrame = R.id.content_frame;
            }

            // An existing CallsFragment is reused as is, so the args passed on this call are
            // ignored for it. A back stack entry is still added each time.
            callsFragment = manager.findFragmentByTag(callTag);
            if (callsFragment == null) {
                AppLog.debug("HomeScreenActivity", "CallsFragment not found");
                callsFragment = new CallsFragment();
                callsFragment.setArguments(args);
            } else {
                AppLog.debug("HomeScreenActivity", "CallsFragment found");
            }

            ft.addToBackStack(callTag);
            ft.replace(targetFrame, callsFragment, callTag);
            ft.commitAllowingStateLoss();
            invalidateOptionsMenu();

        }
    }

    public void updateSliderMenu() {
        AppLog.debug("HomeScreenActivity", "update slider menu");
        // The same list instance is cleared and refilled so the adapter, which holds it, sees the
        // new items. The base items come first, and the web link, voicemail and pull-call steps
        // then work on the filled list.
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        } else {
            menuItems.clear();
        }
        menuItems.addAll(loadSliderItems(this, R.array.leftslidemenu));
        addWebLinkMenuItems();
        hideVoicemailMenuItem();
        refreshPullCallMenu();
        // The adapter and its listeners are created only once. Later updates refresh the existing
        // items through contentView, which must already be set by then.
        if (menuAdapter == null) {
            menuAdapter = new SlideMenuAdapter(this, menuItems, this);
            menuAdapter.setOnClickListener(this);
            if (!AppUtils.isLongClickDisabled()) {
                menuAdapter.setOnLongClickListener(this);
            }
            outgoingCallListener = new OutgoingCallOptionListener();
            menuAdapter.setOnCheckedChangeListener(outgoingCallListener);
        } else {
            contentView.post(() -> refreshMenuItems());
        }
    }

    /**
     * On tablets the split view decides. On phones it is a MessagesFragment in the menu frame, or
     * a Messages or Chat fragment in the content frame.
     */
    public boolean isDetailFragmentShown() {
        boolean isTablet = this.getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            FragmentManager fm = getSupportFragmentManager();
            SplitViewFragment dialogFragment = (SplitViewFragment) fm.findFragmentByTag("SplitViewFragment");
            return dialogFragment != null && (!dialogFragment.isFragmentHidden(MessagesFragment.TAG)
                    || !dialogFragment.isFragmentHidden(ChatFragment.TAG));
        } else {
            FragmentManager manager = getSupportFragmentManager();
            if ((manager.findFragmentById(R.id.menu_frame)) instanceof MessagesFragment) {
                return true;
            }
            Fragment f = manager.findFragmentById(R.id.content_frame);
            return (f instanceof MessagesFragment || f instanceof ChatFragment);
        }

    }

    public boolean isPendingResume() {
        return inBackground;
    }

    public void showMeetingScreen(FragmentManager manager) {
        AppLog.info("HomeScreenActivity", "Launching Meeting Screen");
        FragmentTransaction ft;
        MeetingFragment fragment;
        fragment = new MeetingFragment();
        if (manager == null) {
            manager = this.getSupportFragmentManager();
        }
        ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        String tag = MeetingFragment.TAG;
        ft.replace(R.id.content_frame, fragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    public void setLaunchState(int state) {
        launchState = state;
    }

    /**
     * The contact is looked up in order: own contact id, then the message store by IMP id, then by
     * user id. If none is found, a null contact is passed to openWebLink.
     */
    public void fetchContactDetails(LinkBean.Link link, boolean showProgress, boolean isExternalLink) {
        AppLog.debug("HomeScreenActivity", "Fetch contact details ");
        if (showProgress) {
            String message = "";
            AppUtils.showProgressDialog(this, message);
        }
        String cId = ContactManager.getInstance().getOwnContactId();
        Contact contact = ContactManager.getInstance().getContact(cId);
        if (contact == null) {
            IrisApp obj = (IrisApp) getApplicationContext();
            MessageStore store = obj.getMessageStore();
            if (store != null) {
                UserProfileData userData = AccountManager.getInstance().getUserProfile();
                if (userData != null) {
                    String impId = userData.getImpId();
                    if (!TextUtils.isEmpty(impId)) {
                        contact = store.findContact(impId);
                    }
                    String userId = userData.getUserId();
                    if (contact == null) {
                        if (!TextUtils.isEmpty(userId)) {
                            contact = store.findContact(userId);
                        }
                    }
                }
            }
        }
        openWebLink(contact, link, isExternalLink);
    }


    public boolean isFastLoginPending() {
        return fastLoginPending;
    }


    public void openConversation(MessageBean bean) {
        openMessage(bean, false, 0);
    }

}
