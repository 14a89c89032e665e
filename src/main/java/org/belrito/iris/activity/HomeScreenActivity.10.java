package org.belrito.iris.activity;

import core.sdk.base.common.config.UCConfiguration;
import core.sdk.base.common.platform.ObserverSettings;
import core.sdk.base.logging.AppLog;
import core.sdk.base.model.contact.ContactInfo;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import reactive.core.ReactiveStream;
import reactive.core.android.schedulers.MainSchedulers;
import reactive.core.schedulers.BackgroundSchedulers;

import com.belrito.android.common.activity.ActivityHost;
import com.belrito.android.common.calls.controller.CallController;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.cisco.uc.PresenceManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.momentum.mobility.connect.and.R;

import services.core.logic.chat.ChatCenter;
import services.core.logic.events.HomeEventListener;
import services.core.logic.managers.CallManager;
import services.core.logic.managers.CapabilityManager;
import services.core.logic.managers.ContactManager;
import services.core.logic.managers.ContentChangeNotifier;
import services.core.logic.managers.DataManager;
import services.core.logic.managers.PresenceManager2;
import services.core.logic.managers.RoomManager;
import services.core.logic.messaging.ChatService;

import org.belrito.iris.adapters.SlideMenuAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.app.AppLaunchHelper;
import org.belrito.iris.fragments.DetailPaneFragment;
import org.belrito.iris.util.DataRefreshUtils;
import org.belrito.iris.util.LoginState;
import org.belrito.iris.util.RootUtils;
import org.belrito.iris.util.AppUtils;

/*
 * Home screen: handles clicks, context and options menus, configuration changes,
 * Google API client callbacks and lifecycle events.
 */
public class HomeScreenActivity extends DialogHostActivity implements
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener,
        HomeEventListener, ActivityHost, MenuItem.OnMenuItemClickListener, View.OnLongClickListener, SlideMenuAdapter.Callback {

    private boolean inBackground;

    private boolean fastLoginPending;

    /**
     * The Handler binds to the looper of the thread that builds the activity.
     */
    private Handler handler = new Handler();

    private GoogleApiClient googleApiClient;

    private NetworkChangeReceiver broadcastReceiver = new NetworkChangeReceiver();

    private SettingsObserver contentObserver;

    private Toolbar mainToolbar;

    private AppLaunchHelper loginManager;

    private DrawerLayout drawerLayout;

    private TextView notificationCountText;

    private ClipboardManager.OnPrimaryClipChangedListener clipboardListener;

    private TextView titleView;

    private boolean fragmentHandlesMenus = false;

    MenuItem searchMenuItem;

    private PresenceManager.PresenceNotification presenceListener = presence -> onPresenceUpdate(presence);

    /**
     * Pending data is read each time the runnable runs, not when the field is initialized.
     */
    private Runnable dataRefreshRunnable = () -> DataRefreshUtils.refresh(DataManager.getInstance().getPendingData());

    // Refreshes contacts unless a fast login is still pending.
    private Runnable loginWaitRunnable = new Runnable() {
        @Override
        public void run() {
            // The contact refresh is skipped while a fast login is still pending.
            if (!HomeScreenActivity.this.fastLoginPending) {
                ContactManager.getInstance().refresh();
            }
        }
    };

    /**
     * Consumes the menu key press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The down event is consumed so that the matching up event opens the overflow menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the overflow menu when the menu key is released.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The overflow menu is opened on release, which the consumed down event leaves for
            // onKeyUp.
            mainToolbar.showOverflowMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handle view clicks.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.more:
            // Both notification entry points use request code 10020, so the result handling is
            // shared.
            case R.id.notificationPanel: {
                updateOnUiThread();
                Intent intent = new Intent(HomeScreenActivity.this, SystemNotificationsActivity.class);
                startActivityForResult(intent, 10020);
            }
            break;
            case R.id.callRoomId: {
                drawerLayout.closeDrawers();
                resetUmsConnection();
                ContactInfo contact = ContactManager.getInstance().getMyRoomContact();
                if (CallManager.getInstance().hasMultipleCallOptions(contact)) {
                    // The view is registered only while the menu is open, so a later long press
                    // reaches onLongClick instead of showing the context menu.
                    registerForContextMenu(view);
                    openContextMenu(view);
                    unregisterForContextMenu(view);
                } else {
                    CallManager.getInstance().callContact(this, contact,
                            1);
                }
            }
            break;
            case R.id.joinRoomId:
                drawerLayout.closeDrawers();
                resetUmsConnection();
                joinRoomFromMenu();
                break;
            case R.id.shortcut_pull_call_layout: {
                drawerLayout.closeDrawers();
                loadFeatureAccessCodes(false);
            }
            break;
            case R.id.shortcut_more_layout: {
                AppLog.debug("HomeScreenActivity", "Onclick of More");
                drawerLayout.closeDrawers();
                registerForContextMenu(view);
                openContextMenu(view);
                unregisterForContextMenu(view);
            }
            break;
            case R.id.call_progress_bar: {
                // Without an active chat session the tap does nothing.
                if (ChatCenter.getInstance().isActive()) {
                    ChatCenter.getInstance().showActiveSession();
                }
            }
            break;
            case R.id.toolbar_cancel:
                dismissLayer(false);
                break;
            case R.id.cancel:
                updateOnUiThread();
                break;
            case R.id.slider_header: {
                // The drawer is closed only if it is open, before the presence options appear.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                showPresenceOptions();
                break;
            }
            case R.id.presence_container:
                // The detail fragment needs both the capability and presence detail to be enabled.
                // Otherwise the presence options are shown instead.
                if (CapabilityManager.getInstance().isEnabled(this) && AppUtils.isPresenceDetailEnabled()) {
                    showDetailFragment();
                } else {
                    showPresenceOptions();
                }
                break;
            case R.id.sliderNotificationPanel: {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                Intent intent = new Intent(HomeScreenActivity.this, SystemNotificationsActivity.class);
                startActivityForResult(intent, 10020);
            }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Nothing is rebuilt until the session is initialized.
        if (!getSessionState().isInitialized()) {
            return;
        }
        AppLog.debug("HomeScreenActivity", "{=} on configuration changed");
        if (AppUtils.hasThemeChanged()) {
            applyAppearanceMode();
            // Fragments are detached before the layout is replaced and reattached after it, so
            // they rebuild their views inside the new layout's frames. executePendingTransactions
            // applies each step before the next one runs.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment menuFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (menuFragment != null) {
                fragmentTransaction.detach(menuFragment);
            }
            if (contentFragment != null) {
                fragmentTransaction.detach(contentFragment);
            }
            // commitAllowingStateLoss does not throw if the activity state has already been saved.
            fragmentTransaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            setContentView(R.layout.activity_home);
            getUiControls(null);
            updateLayout(getWindow().getDecorView().getRootView());
            setupViews();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (menuFragment != null) {
                fragmentTransaction.attach(menuFragment);
            }
            if (contentFragment != null) {
                fragmentTransaction.attach(contentFragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            if (ChatCenter.getInstance().isActive()) {
                ChatCenter.getInstance().reloadSession();
                refreshChatViews();
            }
            refreshPhoneNumberFragment(getSupportFragmentManager());
        }
        // On tablets and in multi-pane layouts the layout is rebuilt again below, even if the
        // theme branch above already rebuilt it. Phones only refresh the content fragment.
        if (getResources().getBoolean(R.bool.isTablet) || AppUtils.isMultiPaneLayout()) {
            if (getSessionState().isLandingPageUpdatePending()) {
                AppLog.debug("HomeScreenActivity", "configuration changed & updating landing page");
                // The whole back stack is popped synchronously before the landing page layout is
                // rebuilt, so no old entry points into the discarded views.
                while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
                getSessionState().setLandingPageUpdatePending(false);
                setContentView(R.layout.activity_home);
                getUiControls(null);
                updateLayout(getWindow().getDecorView().getRootView());
                setupViews();
            } else {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment menuFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
                Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                fragmentTransaction.detach(menuFragment);
                if (contentFragment != null) {
                    fragmentTransaction.detach(contentFragment);
                }
                fragmentTransaction.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
                setContentView(R.layout.activity_home);
                getUiControls(null);
                updateLayout(getWindow().getDecorView().getRootView());
                setupViews();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.attach(menuFragment);
                if (contentFragment != null) {
                    // Outside split view, the content fragment stays detached while the common
                    // dialog is showing.
                    if (AppUtils.isSplitView() || isCommonDialogHidden()) {
                        fragmentTransaction.attach(contentFragment);
                    }
                }
                fragmentTransaction.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
                if (ChatCenter.getInstance().isActive()) {
                    refreshChatViews();
                }
                // In split view, a web-view target hides both the content frame and its toolbar.
                if (getTargetType() == DeploymentModel.TargetType.WEB_VIEW && AppUtils.isSplitView()) {
                    findViewById(R.id.content_frame).setVisibility(View.GONE);
                    findViewById(R.id.content_tool_bar).setVisibility(View.GONE);
                }
                if (getResources().getBoolean(R.bool.isTablet)) {
                    Fragment detailFragment = null;
                    FragmentManager detailFragmentManager = getDetailFragmentManager();
                    if (detailFragmentManager != null) {
                        detailFragment = detailFragmentManager.findFragmentByTag(DetailPaneFragment.FRAGMENT_TAG);
                    }
                    // The detail view is only updated when the fragment has a view and is visible.
                    if (detailFragment != null && detailFragment.getView() != null && detailFragment.isVisible()) {
                        AppUtils.updateDetailView(this, detailFragment.getView());
                    }
                }
                handleBackPress();
            }
        } else {
            runWhenReady(this::refreshContentFragment);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        AppLog.info("HomeScreenActivity", "Google API Client On Connected");
        PresenceManager2.getInstance().setGoogleApiClient(googleApiClient);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        AppLog.info("HomeScreenActivity", "Google API Client On Failed");
        // No error dialog is shown on an activity that is finishing. getErrorDialog may return
        // null, so the dialog is only shown when one exists.
        if (!isFinishing()) {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            Dialog dialog = api.getErrorDialog(this, result.getErrorCode(), 0);
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        AppLog.info("HomeScreenActivity", "Google API Client On Suspended");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final long launchTime = System.currentTimeMillis();
        AppLog.debug("HomeScreenActivity", "=============== Starting Homescreen activity " + System.currentTimeMillis());
        // launchTime was read just above, so this logs a near-zero elapsed time. The same call at
        // the end of onCreate logs the real setup time.
        Log.d("======== ", "HomeScreenActivity onCreate" + (System.currentTimeMillis() - launchTime));
        super.initLayout(R.layout.activity_home, savedInstanceState);
        AppLog.debug("HomeScreenActivity", "onCreate");
        setStatusBarColor(R.color.PrimaryBackground);
        // The root check runs only on a fresh start and only when the resource flag asks for it.
        // The return stops all further setup after finish().
        if (savedInstanceState == null && getResources().getBoolean(R.bool.should_prevent_running_on_rooted_device)) {
            if (RootUtils.isRooted()) {
                Toast.makeText(HomeScreenActivity.this,
                        getString(R.string.application_not_compatible_with_rooted_devices), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        loginManager = ((IrisApp) getApplicationContext()).getLaunchHelper();

        // Logout and de-register launches sign out and finish without building any UI.
        if ("action_logout".equals(getIntent().getAction()) || "action_de_register".equals(getIntent().getAction())) {
            signOut(false);
            finish();
        } else {
            getUiControls(null);
            // Without the "launch_login" extra, the launch state is checked on an io thread. The
            // result then continues setup on the main thread.
            if (!getIntent().hasExtra("launch_login")) {
                // Check the launch state in the background, then continue on the main thread
                ReactiveStream.create(emitter -> checkLaunchState(emitter))
                        .subscribeOn(BackgroundSchedulers.io())
                        .observeOn(MainSchedulers.mainThread())
                        .subscribe(loggedIn -> onLoginChecked(savedInstanceState, launchTime, loggedIn));
            } else {
                // compareAndSet lets only the first caller that finds the flag false start a fast
                // login. Any later caller gets false until something resets the flag.
                boolean doFastLogin = LoginState.fastLoginStarted.compareAndSet(false, true);
                // True when state is being restored or this call won the fast-login flag. For
                // example, a fresh start (null bundle) that lost the flag gives !(true && true) =
                // false, so no content observer is registered.
                boolean registerContentObserver = !((savedInstanceState == null) && (!doFastLogin));
                AppLog.debug("HomeScreenActivity", "lDoFastLogin = " + doFastLogin + " lRegisterContentObserver = " + registerContentObserver);
                registerListeners();
                setupViews();
                updateLayout(null);
                initializeScreen(savedInstanceState, registerContentObserver, doFastLogin);
                scheduleUpdateCheck();
                handleDeepLink(getIntent());
                scheduleLoginTimeout();
                Log.d("======== ", "HomeScreenActivity onCreate" + (System.currentTimeMillis() - launchTime));
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        UCConfiguration ucConfiguration = CallController.getInstance().getUCConfiguration();
        // The meeting invite menu is only added for the "more" shortcut and only when meeting
        // invites are enabled. The guest link item is shown only for a non-empty link.
        if (ucConfiguration.isMeetingInviteEnabled() && v.getId() == R.id.shortcut_more_layout) {
            inflater.inflate(R.menu.send_meeting_invite_menu, menu);
            if (!TextUtils.isEmpty(ucConfiguration.getGuestJoinLink())) {
                menu.findItem(R.id.copyGuestJoinLink).setVisible(true);
            } else {
                menu.findItem(R.id.copyGuestJoinLink).setVisible(false);
            }
        }
        // Dialing options are offered for the room call button, for web views and for the slider.
        if (v.getId() == R.id.callRoomId || (v instanceof WebView) || (v.getId() == R.id.slider)) {
            inflater.inflate(R.menu.dialing_service_menu, menu);
        }
        String callingNumber = null;
        // Only the slider carries a number, stored in its R.id.data tag.
        if (v.getId() == R.id.slider) {
            callingNumber = (String) v.getTag(R.id.data);
        }
        // Every item routes to onMenuItemClick. A number, if present, travels in the item's
        // intent, because the item is the only state that reaches that callback.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setOnMenuItemClickListener(this);
            if (!TextUtils.isEmpty(callingNumber)) {
                Intent intent = new Intent();
                intent.putExtra("callingNumber", callingNumber);
                menu.getItem(i).setIntent(intent);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        setupSearchMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        AppLog.debug("HomeScreenActivity", "HomeScreenActivity onDestroy Started");
        try {
            // Handler.hasCallbacks exists only from API 29. Older versions call removeCallbacks
            // directly, which does nothing when no callback is queued. Any exception here is
            // swallowed so teardown continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (handler.hasCallbacks(loginWaitRunnable)) {
                    handler.removeCallbacks(loginWaitRunnable);
                }
            }
            else {
                handler.removeCallbacks(loginWaitRunnable);
            }
        } catch (Exception ex) {}
        if (ChatCenter.hasInstance()) {
            // The pending fast-login flag is passed on so ChatCenter can decide what to keep after
            // this host is gone.
            ChatCenter.getInstance().onHostDestroyed(fastLoginPending);
        }
        super.onDestroy();
        cancelRunnable(dataRefreshRunnable);
        AppLog.debug("HomeScreenActivity", "HomeScreenActivity onDestroy Completed");
        try {
            if (null != contentObserver) {
                // The observer is removed from the content resolver only when that path is in use.
                // It is always removed from ContentChangeNotifier.
                if (ObserverSettings.useContentResolver()) {
                    getContentResolver().unregisterContentObserver(contentObserver);
                }
                ContentChangeNotifier.getInstance().unregisterObserver(contentObserver);
            }
        } catch (Exception ex) {
            AppLog.error("HomeScreenActivity", "Error while unregister observer", ex);
        }
        unregisterLocalReceiver(doNotDisturbReceiver);
        unregisterLocalReceiver(gcmReceiver);
        unregisterLocalReceiver(errorReceiver);
        unregisterLocalReceiver(signOutReceiver);
        unregisterBroadcastReceiver(restrictBackgroundReceiver);
        unregisterBroadcastReceiver(broadcastReceiver);
        // The listener is removed only if one was added.
        if (clipboardListener != null) {
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipboardListener);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click is delivered for the same touch.
        if (v.getId() == R.id.shortcut_call_room_layout  || v.getId() == R.id.callRoomId) {
            drawerLayout.closeDrawers();
            ContactInfo contact = ContactManager.getInstance().getMyRoomContact();
            CallManager.getInstance().callContact(this,
                    contact, 4097);
            return true;
        }
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A number is present only if onCreateContextMenu attached one. Otherwise the calls below
        // go to the user's room contact.
        String callingNumber = null;
        Intent intent = item.getIntent();
        if (intent != null && intent.hasExtra("callingNumber")) {
            callingNumber = intent.getStringExtra("callingNumber");
        }

        switch (item.getItemId()) {
            case R.id.voice_call: {
                AppLog.debug("HomeScreenActivity", "Establishing voice call");
                if (!TextUtils.isEmpty(callingNumber)) {
                    CallManager.getInstance().callNumber(this, callingNumber, 1);
                } else {
                    ContactInfo contact = ContactManager.getInstance().getMyRoomContact();
                    CallManager.getInstance().callContact(this,
                            contact, 1);
                }
            }
            break;

            case R.id.video_call: {
                AppLog.debug("HomeScreenActivity", "Establishing video call");
                if (!TextUtils.isEmpty(callingNumber)) {
                    CallManager.getInstance().callNumber(this, callingNumber, 2);
                } else {
                    ContactInfo contact = ContactManager.getInstance().getMyRoomContact();
                    CallManager.getInstance().callContact(this,
                            contact, 2);
                }
            }
            break;

            case R.id.copyGuestJoinLink: {
                AppLog.debug("HomeScreenActivity", "Onclick of Copy Guest Join Link");
                RoomManager roomManager = RoomManager.getInstance();
                String guestJoinLink = roomManager.getGuestJoinLink();
                if (!TextUtils.isEmpty(guestJoinLink)) {
                    AppUtils.copyToClipboard(HomeScreenActivity.this, guestJoinLink);
                } else {
                    Toast.makeText(HomeScreenActivity.this, getString(R.string.unable_to_process),
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case R.id.copyMyRoomInvitation: {
                AppLog.debug("HomeScreenActivity", "Onclick of Copy My Room Invitation");
                RoomManager roomManager = RoomManager.getInstance();
                String myRoomAccessDetails = roomManager.getMyRoomInvitation();
                if (!TextUtils.isEmpty(myRoomAccessDetails)) {
                    AppUtils.copyToClipboard(HomeScreenActivity.this, myRoomAccessDetails);
                } else {
                    Toast.makeText(HomeScreenActivity.this, getString(R.string.unable_to_process),
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case R.id.emailMyRoomInvitation: {
                AppLog.debug("HomeScreenActivity", "Onclick of Email My Room Invitation");
                RoomManager roomManager = RoomManager.getInstance();
                String myRoomAccessDetails = roomManager.getMyRoomInvitation();
                if (!TextUtils.isEmpty(myRoomAccessDetails)) {
                    AppUtils.sendEmail(this,
                            String.format(getString(R.string.myroom_invitation_subject), getString(R.string.app_full_name)), myRoomAccessDetails, null, null);
                } else {
                    Toast.makeText(HomeScreenActivity.this, getString(R.string.unable_to_process),
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
        // Every item is reported as handled, including ids not matched above.
        return true;
    }

    /**
     * Handles intents delivered to the already running home screen activity.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        // Intents that arrive while the activity is finishing are ignored.
        if (isFinishing()) {
            AppLog.debug("HomeScreenActivity", "Activity is finishing...");
            return;
        }
        AppLog.debug("HomeScreenActivity", "onNewIntent called " + newIntent.getAction());
        if (null != drawerLayout) {
            drawerLayout.closeDrawers();
        }
        if ("action_logout".equals(getIntent().getAction()) || "action_de_register".equals(getIntent().getAction())) {
            signOut(false);
            // A logout finishes the activity. A de-register only signs out and keeps it open.
            if("action_logout".equals(getIntent().getAction())){
                finish();
            }
        } else {
            loginManager.handleIntent(HomeScreenActivity.this, newIntent);
            RoomManager.getInstance().handleIntent(this, newIntent);
            handleCallingIntent(newIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false lets the activity pass the item on to its fragments.
        if (fragmentHandlesMenus) {
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The presence listener is removed only when presence is enabled, matching the condition
        // under which it is used.
        if (AppUtils.isPresenceEnabled()) {
            ChatService.getInstance().removePresenceListener(presenceListener);
        }
        if (ChatCenter.hasInstance()) {
            ChatCenter.getInstance().forActivity(this).pause();
        }
        super.onPause();
        CallManager.getInstance().onActivityPaused();
        // inBackground is set only after the superclass and CallManager have handled the pause.
        inBackground = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Posting runs resumeHome on a later turn of the main looper, after onPostResume has
        // returned.
        handler.post(() -> resumeHome());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The search item is looked up again every time the menu is prepared, so the reference
        // follows the current menu.
        searchMenuItem = menu.findItem(R.id.action_search);
        return super.onPrepareOptionsMenu(menu);
    }

}
