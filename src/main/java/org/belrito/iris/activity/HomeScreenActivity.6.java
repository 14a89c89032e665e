package org.belrito.iris.activity;

import core.lib.common.log.AppLog;
import core.lib.common.model.contact.ContactInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.common.activity.ToolbarHost;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.cisco.uc.Presence;
import com.google.android.gms.common.api.GoogleApiClient;
import com.momentum.mobility.connect.and.R;

import app.client.logic.analytics.Analytics;
import app.client.logic.chat.ChatCenter;
import app.client.logic.listener.SessionListener;
import app.client.logic.manager.AccountManager;
import app.client.logic.manager.ConnectionManager;
import app.client.logic.manager.ContactsManager;
import app.client.logic.manager.RoomManager;
import app.client.logic.service.ChatService;
import app.client.logic.session.SessionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.belrito.iris.adapters.SlideMenuAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.fragments.AutoConfigBwksFragment;
import org.belrito.iris.fragments.BaseDialogFragment;
import org.belrito.iris.fragments.ChatFragment;
import org.belrito.iris.fragments.ContactDetailDialogFragment;
import org.belrito.iris.fragments.ContactDetailsFragment;
import org.belrito.iris.fragments.ContactListFragment;
import org.belrito.iris.fragments.DetailScreenFragment;
import org.belrito.iris.fragments.DetailsFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.NavigationFragment;
import org.belrito.iris.fragments.NewChatFragment;
import org.belrito.iris.fragments.PhoneNumberFragment;
import org.belrito.iris.fragments.RoomListFragment;
import org.belrito.iris.fragments.SplitViewFragment;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.BrandingUtils;
import org.belrito.iris.util.PreferenceUtils;

/**
 * Home screen host. Most navigation methods accept a null FragmentManager and fall back to the
 * activity's own manager, so callers inside a split view can pass that view's child manager
 * instead.
 */
public class HomeScreenActivity extends DialogHostActivity
        implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener, SessionListener, ToolbarHost, MenuItem.OnMenuItemClickListener, View.OnLongClickListener, SlideMenuAdapter.ItemClickListener {

    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView notificationCountText;
    private ImageView headerImage;

    private boolean fragmentHandlesMenus = false;

    private Toolbar mainToolbar;
    private Toolbar secondaryToolbar;

    private Dialog dialog;
    private boolean loginCompleted = false;

    /**
     * Holds a deep link that arrived while inBackground was set. Only the latest one is kept,
     * because each new arrival overwrites it.
     */
    private Intent deferredIntent;
    private boolean inBackground;

    /**
     * A deep link that carries a launch-action and arrived before call settings or config details
     * existed. It is cleared once a non-message link is handled.
     */
    private Intent pendingIntent;
    private Intent launchIntent;

    private boolean callSettingsCompleted;
    private boolean fastLoginPending;

    private boolean animateMenu;

    /**
     * Set by openMessages and passed to analytics as the screen name.
     */
    private String currentFragmentTag = null;

    private AccessibilityManager accessibilityManager;

    /**
     * Tapping the side-menu entry toggles the user's own room: it leaves the room if active and
     * joins it otherwise. When own contact info is null it returns before closeDrawer, so the
     * drawer stays open in that case.
     */
    private void joinRoomFromSideMenu() {
        AppLog.debug("HomeScreenActivity", "Joing room from side menu");
        // meeting type 2 is opened through its Webex url instead of joining the own room
        if (ConnectionManager.getInstance().getMeetingType(SessionManager.getInstance().getUserId()) == 2) {
            String webexUrl = ConnectionManager.getInstance().getWebexUrl(null, SessionManager.getInstance().getUserId());
            if (!TextUtils.isEmpty(webexUrl)) {
                AppUtils.openUrl(webexUrl);
            } else {
                AppLog.debug("HomeScreenActivity", "Webex url is empty");
                Toast.makeText(this, getString(R.string.room_info_not_available), Toast.LENGTH_LONG).show();
            }
        } else {
            ContactInfo ownContactInfo = ContactsManager.getInstance().getOwnContactInfo();
            if (ownContactInfo == null) {
                AppLog.debug("HomeScreenActivity", "ownContactInfo is null");
                return;
            }
            String roomId = ConnectionManager.getInstance().getRoomId(ownContactInfo.getUserId(), ownContactInfo.getImpId());
            if (roomId != null) {
                if (RoomManager.getInstance().isRoomActive(roomId)) {
                    AppLog.debug("HomeScreenActivity", "Room is active called leaveRoom");
                    RoomManager.getInstance().leaveRoom(roomId, false);
                } else {
                    AppLog.debug("HomeScreenActivity", "Room is not active called joinRoom");
                    joinRoom(roomId, ownContactInfo.getImpId());
                }
            } else {
                // A null room id only logs, and the drawer still closes.
                AppLog.debug("HomeScreenActivity", "joinRoom --- roomId is null");
            }
        }
        closeDrawer();
    }

    /**
     * runOnUiThread runs at once when already on the main thread and posts otherwise, so this
     * callback works from any thread.
     */
    public void onSessionReady() {
        runOnUiThread(this::showPhoneNumberIfNeeded);
    }

    /**
     * The screen is shown only when no number is stored, the step was not skipped, and the config
     * enables it. A null config never shows it.
     */
    private void showPhoneNumberIfNeeded() {
        String phoneNumber = PreferenceUtils.getPhoneNumber(null);
        if (!TextUtils.isEmpty(phoneNumber) || AppUtils.isPhoneNumberSkipped()) {
            return;
        }

        ConfigDetailsBean configDetailsBean = AppUtils.getConfigDetails();
        if (configDetailsBean != null && configDetailsBean.isPhoneNumberEnabled()) {
            showPhoneNumberScreen();
        }
    }

    public void onFastLoginFailed() {
        AppLog.debug("HomeScreenActivity", "Fast login failed");
        runOnUiThread(this::checkPasswordExpiry);
    }

    public void onFastLoginSuccess() {
        AppLog.debug("HomeScreenActivity", "Fast login success");
        // Only finishSetup is posted to the UI thread. The calls below run on the caller's thread.
        runOnUiThread(this::finishSetup);
        // One hour is 3,600,000 ms.
        ChatCenter.getInstance().setRefreshInterval(TimeUnit.HOURS.toMillis(1L));
        scheduleUpdateCheck();
        schedule(this::verifyPasswordState);
        scheduleLoginTimeout();
    }

    /**
     * Does nothing for a MESSAGING target, when chat is disabled, or when a messages or chat
     * fragment is already present.
     */
    public void launchRecentRoom() {
        if (getTargetType() == DeploymentModel.TargetType.MESSAGING || !AppUtils.isChatEnabled()) {
            return;
        }

        if (isCurrentThread(RoomManager.getInstance().getActiveThreadId())) {
            RoomManager.getInstance().setActiveThreadId(null);
        }

        FragmentManager splitViewFragment;
        if (getResources().getBoolean(R.bool.isTablet)) {
            splitViewFragment = getSplitViewFragmentManager();
        } else {
            splitViewFragment = getSupportFragmentManager();
        }

        // If the split view manager is null, the duplicate check is skipped and messages are
        // opened.
        if (splitViewFragment != null
                && (splitViewFragment.findFragmentByTag(MessagesFragment.TAG) != null
                || splitViewFragment.findFragmentByTag(ChatFragment.TAG) != null)) {
            return;
        }

        AppLog.debug("HomeScreenActivity", "launch recent joined room");
        launchMessages();
    }

    /**
     * With calling supported, the home screen opens only when an account exists. Otherwise nothing
     * opens. Without calling support, the dialpad opens with type 0.
     */
    public void openDefaultScreen() {
        if (ChatCenter.getInstance().isCallingSupported()) {
            if (AccountManager.getInstance().getAccount() != null) {
                openHomeScreen();
            }
        } else {
            Bundle args = new Bundle();
            args.putInt("type", 0);
            showDialpad(args, null);
        }
    }

    public void setHomeButton(boolean fragmentHandlesMenu, View.OnClickListener listener, int resId) {
        fragmentHandlesMenus = fragmentHandlesMenu;
        updateHomeButton(!fragmentHandlesMenu, listener, resId);
    }

    private void showCopiedToast() {
        Toast.makeText(this, getString(R.string.content_copied), Toast.LENGTH_SHORT).show();
    }

    private void onPresenceUpdate(Presence presence) {
        refreshHome();
    }

    public void dismissLoading() {
        AppUtils.hideProgressDialog();
    }

    public void openMessages(Bundle args, FragmentManager fragmentManager) {
        // Replaced with an empty bundle so the getInt lookups below read their default of -1
        // instead of failing on null.
        if (args == null) {
            args = new Bundle();
        }
        if (getTargetType() == DeploymentModel.TargetType.MESSAGING) {
            popFragmentsByTag(MessagesFragment.TAG);
        }
        // Tablets outside the MESSAGING target route through the split view. Any fragmentId other
        // than -1 bypasses this branch, so args that already carry one go straight to the
        // transaction.
        if (getTargetType() != DeploymentModel.TargetType.MESSAGING && getResources().getBoolean(R.bool.isTablet) && args.getInt("fragmentId", -1) == -1) {
            args.putInt("fragmentId", 2008);
            showSplitView(args);
            return;
        }

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int containerId;

        // This path places the fragment in menu_frame with no animation. The other path slides it
        // into content_frame.
        if (getTargetType() == DeploymentModel.TargetType.MESSAGING || args.getInt("fragmentId", -1) != -1) {
            dismissLoading();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            containerId = R.id.menu_frame;
        } else {
            transaction.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_left, R.anim.slide_in_left,
                    R.anim.slide_out_right);
            containerId = R.id.content_frame;
        }

        currentFragmentTag = "Conversation Summary";

        String tag = MessagesFragment.TAG;
        Fragment f = fragmentManager.findFragmentByTag(tag);

        // Only a newly created fragment gets a back-stack entry. Reopening an existing one
        // replaces it without stacking duplicates.
        if (f == null) {
            AppLog.debug("HomeScreenActivity", "MessagesFragment not found");
            f = new MessagesFragment();
            f.setArguments(args);
            transaction.addToBackStack(tag);
        } else {
            AppLog.debug("HomeScreenActivity", "MessagesFragment found");
            // Arguments are updated in place because setArguments is rejected once the fragment's
            // state is saved. If the existing fragment has null arguments, the new args are
            // dropped.
            if (f.getArguments() != null) {
                f.getArguments().clear();
                f.getArguments().putAll(args);
            }
        }
        transaction.replace(containerId, f, tag);

        Analytics.getInstance().trackScreen(currentFragmentTag);
        // commitAllowingStateLoss lets this run after onSaveInstanceState. The change can then be
        // lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
        invalidateOptionsMenu();
    }

    public void openTypedScreen(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        // Tablets show a common dialog carrying fragmentId 2003. Phones reset the call state first
        // and then open the call screen.
        if (getResources().getBoolean(R.bool.isTablet)) {
            args.putInt("fragmentId", 2003);
            showCommonDialog(args);
        } else {
            ChatCenter.getInstance().resetCallState();
            openNewCall(args, null);
        }
    }

    public void setMenuVisibility(boolean visible) {
        // Prefers the split view's manager and falls back to the activity's manager when it is
        // null.
        FragmentManager splitViewFragment = getSplitViewFragmentManager();
        FragmentManager fragmentManager;
        if (splitViewFragment == null) {
            fragmentManager = getSupportFragmentManager();
        } else {
            fragmentManager = splitViewFragment;
        }
        Fragment menu = fragmentManager.findFragmentById(R.id.menu_frame);
        if (menu instanceof MessagesFragment) {
            ((MessagesFragment) menu).setListVisibility(visible);
        }
    }

    public void openNewCall(Bundle args, FragmentManager fragmentManager) {
        // Any open contact detail dialog is dismissed first so it does not cover the new call
        // screen.
        BaseDialogFragment contactDetail = (ContactDetailDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("ContactDetailDialogFragment");

        if (contactDetail != null) {
            contactDetail.dismiss();
        }

        if (mainToolbar != null) {
            // Collapses an expanded search view before navigating.
            mainToolbar.collapseActionView();
        }

        AppLog.info("HomeScreenActivity", "Launching New Call Fragment");

        Fragment f = new DetailsFragment();
        f.setArguments(args);

        FragmentTransaction ft;
        if (fragmentManager == null) {
            ft = getSupportFragmentManager().beginTransaction();
        } else {
            ft = fragmentManager.beginTransaction();
        }

        ft.setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left, R.anim.slide_in_left,
                R.anim.slide_out_right);

        String tag = DetailsFragment.TAG;
        ft.replace(R.id.content_frame, f, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    public void setMucInviteDialog(Dialog mucInviteDialog) {
        this.dialog = mucInviteDialog;
    }

    public void startChatWindow(boolean isFab, List<?> members, int chatType) {
        AppLog.info("HomeScreenActivity", "Launching new chat window without share text");
        mainToolbar.collapseActionView();
        startChatWindowWithShare(isFab, members, chatType, null);
    }

    public ConfigDetailsBean getConfigDetails() {
        return AppUtils.getConfigDetails();
    }

    public void startChatWindowWithShare(boolean isFab, List<?> members, int chatType, String shareText) {
        NewChatFragment fragment = new NewChatFragment();
        Bundle args = new Bundle();
        if (isFab) {
            // The key is written only when true, and an absent key reads back as false.
            args.putBoolean(getString(R.string.from_fab), isFab);
        }
        args.putInt("chat_type", chatType);
        if (members != null && members.size() > 0) {
            // Members are added only when non-empty. The cast throws ClassCastException if the
            // list implementation is not Serializable.
            args.putSerializable("members", (Serializable) members);
        }
        // shareText may be null, which stores a null value under the key.
        args.putString("shared_text", shareText);
        fragment.setArguments(args);
        getFragmentNavigator().showFragment(fragment, NewChatFragment.FRAGMENT_TAG);
    }

    /**
     * The overflow view exists only after layout, so each global layout pass searches for it by
     * the content description R.string.more.
     */
    public void tintOverflowButton() {
        final ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        ViewTreeObserver observer = decor.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            ArrayList<View> outViews = new ArrayList<>();
                            decor.findViewsWithText(outViews,
                                    getResources().getString(R.string.more),
                                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

                            // Returning here keeps the listener registered so the next layout pass
                            // retries.
                            if (outViews.isEmpty() || outViews.get(0) == null) {
                                return;
                            }

                            if (outViews.get(0) instanceof AppCompatImageView) {
                                ImageView overflow = (AppCompatImageView) outViews.get(0);
                                overflow.setPadding((int) getResources().getDimension(R.dimen.overflow_menu_left_margin), 0, (int) getResources().getDimension(R.dimen.overflow_menu_right_margin), 0);
                                overflow.setColorFilter(BrandingUtils.getColor(HomeScreenActivity.this, R.color.PrimaryText),
                                        PorterDuff.Mode.SRC_ATOP);
                            } else if (outViews.get(0) instanceof AppCompatImageButton) {
                                ImageButton overflowButton = (AppCompatImageButton) outViews.get(0);
                                overflowButton.setPadding((int) getResources().getDimension(R.dimen.overflow_menu_left_margin), 0, (int) getResources().getDimension(R.dimen.overflow_menu_right_margin), 0);
                                overflowButton.setColorFilter(BrandingUtils.getColor(HomeScreenActivity.this, R.color.PrimaryText),
                                        PorterDuff.Mode.SRC_ATOP);
                            }

                            // Removal happens once the first match is found, even if it is neither
                            // view type. An exception above skips removal, so the listener stays
                            // registered.
                            decor.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } catch (Exception e) {
                            AppLog.e("HomeScreenActivity",
                                    "Error while setting OverflowButtonColor", e);
                        }
                    }
                });
    }

    /**
     * Helper method that performs logout operations.
     */
    public void signOut(boolean isPasswordUpdated) {
        fastLoginPending = true;
        AppLog.debug("HomeScreenActivity", "[logout] Signing out...");

        cleanUpOnLogout();

        ((IrisApp) AppUtils.getApplicationInstance())
                .logout(isPasswordUpdated, this);
    }

    public void updateAccessibilityImportance() {
        // No-op unless an accessibility manager exists and is enabled.
        if (accessibilityManager == null || !accessibilityManager.isEnabled())
            return;

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MessagesFragment.TAG);

        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            secondaryToolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    public void refreshHome() {
        refreshOnUiThread();
    }

    /**
     * Method to navigate to Rooms list screen.
     */
    private void openRoomList() {
        RoomListFragment roomListFragment = new RoomListFragment();
        getFragmentNavigator().showFragment(roomListFragment, RoomListFragment.FRAGMENT_TAG);
    }

    public void openNativeContactDetails(Bundle args, FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        try {
            // Both pops are inclusive, leaving at most the new details screen on the stack.
            // popBackStack throws IllegalStateException once state is saved. The pops are then
            // skipped and the new screen is still committed.
            fragmentManager.popBackStack(ContactDetailsFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.popBackStack(ContactListFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
        }
        AppLog.info("HomeScreenActivity", "Launching Contact Details Screen for Native contacts");

        ContactDetailsFragment f = new ContactDetailsFragment();
        f.setArguments(args);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left, R.anim.slide_in_left,
                R.anim.slide_out_right);
        String tag = ContactDetailsFragment.TAG;
        ft.replace(R.id.content_frame, f, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    public void openScfNotifications(FragmentManager fragmentManager) {
        AppLog.info("HomeScreenActivity", "Launching SCF Notification Screen");
        // Passes an empty string as the first argument.
        ChatService.getInstance().showScfNotification("", fragmentManager);
    }

    public void openAutoConfigBwks(boolean onLogin) {
        AppLog.info("HomeScreenActivity", "Launching Auto config bwks Screen");
        Fragment f = new AutoConfigBwksFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("onLogin", onLogin);
        f.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Added without a container. Lookups must use this exact tag spelling, including the
        // capital S.
        ft.add(f, "AutoConfigBwkSFragment");
        ft.commitAllowingStateLoss();
    }

    public void openDetailScreen(Bundle args, FragmentManager fragmentManager) {
        Fragment f = new DetailScreenFragment();
        f.setArguments(args);

        FragmentTransaction ft;
        if (fragmentManager == null) {
            ft = getSupportFragmentManager().beginTransaction();
        } else {
            ft = fragmentManager.beginTransaction();
        }

        ft.setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left, R.anim.slide_in_left,
                R.anim.slide_out_right);

        String tag = DetailScreenFragment.TAG;
        ft.replace(R.id.content_frame, f, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    public void handleDeepLink(Intent deepLinkIntent) {
        if (deepLinkIntent == null) {
            return;
        }

        // While in the background, the link is only stored, and the latest link wins.
        if (inBackground) {
            this.deferredIntent = deepLinkIntent;
            return;
        }
        this.deferredIntent = null;

        // A message id takes precedence over every other extra.
        String msgId = deepLinkIntent.getStringExtra("msgId");
        if (!TextUtils.isEmpty(msgId)) {
            AppLog.info("DeepLink", "Launching the ChatWindowFragment by using Message Id");
            dismissDialogFragments();
            loadMessageInBackground(msgId);
            return;
        }
        ArrayList<String> recipients = deepLinkIntent.getStringArrayListExtra("recipients");
        String type = deepLinkIntent.getStringExtra("launch-type");
        // "message" is matched ignoring case. The thread opens only when chat is enabled and a
        // threadId is present. Otherwise the link is dropped.
        if ("message".equalsIgnoreCase(deepLinkIntent.getStringExtra("launch-action"))) {
            if (AppUtils.isChatEnabled()) {
                String threadId = deepLinkIntent.getStringExtra("threadId");
                if (threadId != null) {
                    AppLog.info("DeepLink", "Launching the ChatWindowFragment by using Thread Id");
                    dismissDialogFragments();
                    openMessageThread(threadId, recipients, type);
                }
            }
        } else if ((callSettingsCompleted || AppUtils.getConfigDetails() != null)) {
            handleDeepLinkIntent(deepLinkIntent);
            pendingIntent = null;
        } else if (deepLinkIntent.hasExtra("launch-action")) {
            pendingIntent = deepLinkIntent;
        }
    }

    public void setAnimateMenu(boolean animate) {
        animateMenu = animate;

        if (animate) {
            Fragment frag = getSupportFragmentManager()
                    .findFragmentById(R.id.menu_frame);

            if (frag != null && frag instanceof MessagesFragment) {
                ((MessagesFragment) frag)
                        .playEnterAnimation();
            }
        }
    }

    public void showSplitView(Bundle bundle) {
        SplitViewFragment splitViewFragment = (SplitViewFragment) getSupportFragmentManager()
                .findFragmentByTag("SplitViewFragment");

        // A new split view is added unless an existing one's dialog is showing. In that case its
        // content is updated in place.
        if (splitViewFragment == null || splitViewFragment.getDialog() == null || !splitViewFragment.getDialog().isShowing()) {
            AppLog.info("HomeScreenActivity", "Launching SplitViewFragment");
            Fragment f = new SplitViewFragment();
            f.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.add(f, "SplitViewFragment");
            ft.commitAllowingStateLoss();
        } else {
            splitViewFragment.updateContent(bundle);
        }
    }

    public void showPhoneNumberScreen() {
        AppLog.info("HomeScreenActivity", "Launching phone number screen");
        PhoneNumberFragment newFrag = new PhoneNumberFragment();
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        // Added without a container view.
        ft.add(newFrag, "PhoneNumberFragment");
        ft.commitAllowingStateLoss();
    }

    public void showNavigationFragment() {
        NavigationFragment newFrag = new NavigationFragment();
        getFragmentNavigator().showFragment(newFrag, NavigationFragment.FRAGMENT_TAG);
    }

    /**
     * Observer for room requests; on a "refresh token" result it retries once with the same contact.
     */
    public c.a.a0.a_2 createResponseCallback(boolean retryOnRefresh, ContactInfo contactInfo) {
        // The retry passes retryOnRefresh as false, so a chain refreshes the token at most once.
        return new c.a.a0.a_2() {
            private void showRoomInfoError() {
                Activity activity = HomeScreenActivity.this;
                Toast.makeText(activity,
                        activity.getString(R.string.room_info_not_available), Toast.LENGTH_LONG)
                        .show();
                AppUtils.hideProgressDialog();
            }

            @Override
            public void a(Throwable throwable) {
                AppLog.e("HomeScreenActivity", throwable.getMessage(), throwable);
                // The toast and progress dialog are touched from the UI thread.
                HomeScreenActivity.this.runOnUiThread(() -> showRoomInfoError());
            }

            @Override
            public void c(Object response) {
                // Only a String equal to "refresh token", ignoring case, triggers a refresh. Any
                // other response is ignored here.
                if (retryOnRefresh && response instanceof String && ((String) response).equalsIgnoreCase("refresh token")) {
                    SessionManager.getInstance().refreshToken(contactInfo, HomeScreenActivity.this.createResponseCallback(false, contactInfo));
                }
            }

            @Override
            public void onComplete() {
                AppUtils.hideProgressDialog();
            }
        };
    }

}
