package org.belrito.iris.activity;

import sdk.common.base.log.AppLog;
import sdk.common.base.calls.model.ContactInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import c.a.v.b.a_2;

import com.belrito.android.common.activity.ActivityCallbacks;
import com.belrito.android.common.calls.Call;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel.TargetType;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.umslibrary.model.Message;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.momentum.mobility.connect.and.R;

import client.core.lib.analytics.Analytics;
import client.core.lib.chat.ChatCenter;
import client.core.lib.session.SessionManager;
import client.core.lib.listener.CallEventListener;
import client.core.lib.manager.AccountManager;
import client.core.lib.manager.ContactManager;
import client.core.lib.ui.RefreshableFragment;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.belrito.iris.adapters.SlideMenuAdapter;
import org.belrito.iris.datamodel.SideMenuItem;
import org.belrito.iris.datamodel.SystemNotificationBean;
import org.belrito.iris.fragments.BaseDialogFragment;
import org.belrito.iris.fragments.CallRoomFragment;
import org.belrito.iris.fragments.ChatFragment;
import org.belrito.iris.fragments.CommonDialogFragment;
import org.belrito.iris.fragments.ConferenceParticipantsFragment;
import org.belrito.iris.fragments.ContactDetailsFragment;
import org.belrito.iris.fragments.ContactProfileFragment;
import org.belrito.iris.fragments.MessageDialogFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.PlaceholderFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.BrandingUtils;
import org.belrito.iris.util.ContactUtils;

public class HomeScreenActivity extends DialogHostActivity implements
		android.view.View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		SearchView.OnQueryTextListener,
		CallEventListener,
		ActivityCallbacks,
		MenuItem.OnMenuItemClickListener,
		View.OnLongClickListener,
		SlideMenuAdapter.OnItemActionListener {

	private boolean recentCallsVisible;
	MenuItem searchMenuItem;
	private GoogleApiClient googleApiClient;
	private boolean inBackground;
	private DrawerLayout drawerLayout;
	private Toolbar mainToolbar;
	private Toolbar secondaryToolbar;
	private ViewGroup rootLayout;
	private RecyclerView recyclerView;
	private TextView emptyStateText;
	private View contentView;
	private RelativeLayout bottomPanel;
	private RelativeLayout layerContainer;
	private TextView callRoomIdText;
	private TextView joinRoomIdText;
	private Drawable defaultNavIcon;

	private ArrayList<SideMenuItem> menuItems;
	private SlideMenuAdapter menuAdapter;
	private OutgoingCallOptionListener outgoingCallListener;

	private Timer loginTokenTimer;

	private Handler handler = new Handler();

	private Runnable dataRefreshRunnable = () -> ContactUtils
			.refreshContact(AccountManager.getInstance().getUserId());
	/**
	 * Runs 20 s after scheduleLoginTimeout; contacts are synced only if a fast login is no longer
	 * pending.
	 */
	private Runnable loginWaitRunnable = new Runnable() {

		@Override
		public void run() {
			if (!fastLoginPending) {
				ContactManager.getInstance().syncContacts();
			}
		}
	};

	@Override
	public void onCallEnded(Call call, boolean resumeEventPublished) {

		// Ends the active chat call whichever call ended.
		if (ChatCenter.getInstance().hasActiveCall()) {
			ChatCenter.getInstance().endActiveCall();
		}
	}

	public void scheduleLoginTimeout() {

		handler.postDelayed(loginWaitRunnable, 20000L);
	}

	@Override
	public void onDrawerItemSelected(int position) {
		View item = recyclerView.getChildAt(position);

		// Row 0 is never acted on.
		if (position == 0) {

			return;
		}

		if (position != -1) {

			if (menuItems != null && menuItems.size() > 0) {

				SideMenuItem menuPopUpTitle = menuItems.get(position);
				SideMenuItem sideMenuitem = menuItems.get(position);

				if (!sideMenuitem.isEnabled()) {
					return;
				}

				// The VoIP row toggles its option to the opposite of its checked state and returns
				// without closing the drawer.
				if(sideMenuitem.getId() == getResources().getInteger(R.integer.menu_use_voip)){
					if (outgoingCallListener != null) {
						outgoingCallListener.setOutgoingCallOption(menuPopUpTitle, !menuPopUpTitle.isChecked());
						return;
					}
					final View switchIcon = item.findViewById(R.id.slideswitch);
					if (switchIcon != null) {
						Rect rect = new Rect();
						switchIcon.getHitRect(rect);
						return;
					}
				}

				// Divider rows do nothing and leave the drawer open.
				if (sideMenuitem.getId() == getResources().getInteger(R.integer.menu_divider_apps_id)) {
					return;
				}

				drawerLayout.closeDrawers();

				if (position < 0) {
					return;
				}

				int menuId = menuItems.get(position).getId();
				// On tablets menu screens open in the common dialog, passed the menu id and row
				// position.
				if (getResources().getBoolean(R.bool.isTablet) && isMenuFragmentId(menuId)) {
					Bundle bundle = new Bundle();
					bundle.putInt("fragmentId", menuId);
					bundle.putInt("position", position);
					showCommonDialog(bundle);
				} else {
					launchFragment(position, menuId, null, null);
				}
			}
		}
	}

	public void clearSelectedContact() {
		SessionManager.getInstance().setSelectedContact(null);
	}

	public void refreshRoomFragment() {
		CallRoomFragment callRoomFragment = (CallRoomFragment) getSupportFragmentManager().findFragmentByTag(CallRoomFragment.TAG);
		if (callRoomFragment != null) {
			callRoomFragment.refreshData();
		}
	}

	@Override
	public void onRestoreDefault() {
		runAction(() -> openDefaultScreen());
	}

	public void launchConversation(Bundle bundle, FragmentManager fragmentManager) {
		// Launches requested while the activity is in the background are dropped.
		if (inBackground) {
			AppLog.debug("HomeScreenActivity", "Can't launch app is in background");
			return;
		}

		if (getResources().getBoolean(R.bool.isTablet) && getTargetType() != TargetType.MESSAGING) {

            MessageDialogFragment splitViewFragment = (MessageDialogFragment) getSupportFragmentManager().
                    findFragmentByTag("SplitViewFragment");

			// With no split view, or one showing the messages list, the caller's bundle is nested
			// under "details" and opened as split view 2008.
			if (splitViewFragment == null || splitViewFragment.isFragmentShown(MessagesFragment.TAG) ) {
				Bundle details = new Bundle();
				details.putBundle("details", bundle);
				details.putInt("fragmentId", 2008);

				showSplitView(details);
				return;
			} else if (bundle.getInt("fragmentId", -1) == -1) {
                bundle.putInt("fragmentId", 2009);

                showSplitView(bundle);
                return;
            }
        }

		if(fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

		/* If MessagesFragment is present , clear the selection */
        MessagesFragment messagesFragment = (MessagesFragment) fragmentManager.findFragmentByTag(MessagesFragment.TAG);
        if(messagesFragment != null) {
            messagesFragment.clearSelection(true);
        }

		try {

            // Pops any earlier chat and everything above it, so at most one ChatFragment sits on
            // the back stack. The exception raised when state is already saved is ignored.
            fragmentManager.popBackStack(ChatFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException ex) {
		}

		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			searchMenuItem.collapseActionView();
		}

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);

        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(bundle);

        // Phones unwind the back stack to the target screen before the chat replaces the content.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            popBackStackToTarget();
		}

        transaction.replace(R.id.content_frame, fragment, ChatFragment.TAG);
        transaction.addToBackStack(ChatFragment.TAG);
        // Committing after state save is allowed here, so the chat may be lost if the activity is
        // later restored.
        transaction.commitAllowingStateLoss();
		if (getResources().getBoolean(R.bool.isTablet)) {
			// Only on tablets, and only when asked, the common dialog hosting the caller is closed
			// after the chat opens.
			if (bundle.getBoolean("remove_view", false)) {
				BaseDialogFragment commonDialogFragment = (CommonDialogFragment) getSupportFragmentManager()
						.findFragmentByTag("CommonDialogFragment");
				if (commonDialogFragment != null) {
					commonDialogFragment.dismiss();
				}
			}
		}
	}

	public void refreshOnUiThread() {
		runOnUiThread(() -> onMenuRefresh());
	}

	/**
	 * Cancels any earlier wait first, so at most one timer is live. On timeout the Timer thread
	 * only logs and clears the field.
	 */
	public void awaitLoginToken() {
		AppLog.debug("HomeScreenActivity", "awaitLoginToken...");
		cancelLoginTokenWait();

		loginTokenTimer = new Timer();
		loginTokenTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				AppLog.debug("HomeScreenActivity", "LoginToken wait time out");
				loginTokenTimer = null;
			}
		}, 20000L);
	}

	/**
	 * Prefers the split view's fragment manager when one exists. Returns null when no chat is
	 * shown or it has no selected message.
	 */
	public String getCurrentWindowId() {
        FragmentManager fragmentManager = getSplitViewFragmentManager();
        FragmentManager chatFragmentManager = fragmentManager == null ? getSupportFragmentManager() : fragmentManager;
        ChatFragment chatFragment = (ChatFragment) chatFragmentManager.findFragmentByTag(ChatFragment.TAG);
		if (chatFragment != null) {
			Message msg = chatFragment.getSelectedMessage();
			return msg != null ? msg.getWindowId() : null;
		}

		return null;
	}

	public void launchConferenceParticipants(Bundle bundle, FragmentManager fragmentManager) {
		AppLog.info("HomeScreenActivity", "Launching Conference Participant Fragment");
		Fragment fragment = new ConferenceParticipantsFragment();
		fragment.setArguments(bundle);

		FragmentTransaction transaction;
		if (fragmentManager == null) {
			transaction = getSupportFragmentManager().beginTransaction();
		} else {
			transaction = fragmentManager.beginTransaction();
		}

		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left, R.anim.slide_out_right);

		transaction.replace(R.id.content_frame, fragment, ConferenceParticipantsFragment.TAG);
		transaction.addToBackStack(ConferenceParticipantsFragment.TAG);
		transaction.commitAllowingStateLoss();
	}

	public void updateFragmentsOnDismiss(boolean isDialogDismiss) {
		if(getTargetType() == TargetType.WEB_VIEW) {
			Fragment webViewFragment = getSupportFragmentManager().findFragmentById(
					R.id.menu_frame);
			if (webViewFragment instanceof WebViewFragment) {

				int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
				// The web view page reloads only when a single back stack entry remains or the
				// dismiss came from a dialog.
				if (backStackCount == 1 || isDialogDismiss) {
					((WebViewFragment) webViewFragment).refreshPage();
				}
			}
		}

		Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

		if (contentFragment instanceof RefreshableFragment) {
			((RefreshableFragment)contentFragment).refresh();
		}
	}


	@Override
	public void onShowCallLog() {
		if (AppUtils.isCallLogAvailable()) {
			AppLog.info("HomeScreenActivity", "Show call log Tab");
			ChatCenter.getInstance().showCallLog();
			showCallsScreen(null, null);
		}
	}

	/**
	 * Synchronized and null-checked so the client is built only once.
	 */
	protected synchronized void buildGoogleApiClient() {
		if (googleApiClient == null) {
			AppLog.info("HomeScreenActivity", "Building Google API Client for GCM");
			googleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
		}
	}

	public void showParticipantList(Vector<ContactInfo> remoteContactInfosList) {
		Bundle eventsDetails = new Bundle();
		eventsDetails.putSerializable("participantlist", remoteContactInfosList);

		// Tablets show participants as dialog 2012; phones switch to the call log before launching
		// the participant list.
		if (getResources().getBoolean(R.bool.isTablet)) {
			eventsDetails.putInt("fragmentId", 2012);
			showCommonDialog(eventsDetails);
		} else {
            ChatCenter.getInstance().showCallLog();
            launchConferenceParticipants(eventsDetails, null);
        }
	}

	@Override
	public void onShowXsiCall() {
		AppLog.info("HomeScreenActivity", "Show Xsi Call");
		// Deferred to the end of the current thread's message queue rather than run inline.
		new Handler().post(() -> ChatCenter.getInstance().showXsiCall());
	}

	public boolean isNonMessagingView() {
		return recentCallsVisible || getTargetType() != TargetType.MESSAGING;
	}

	@Override
	public void getUiControls(View root) {
		drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
		secondaryToolbar = (Toolbar) findViewById(R.id.menu_tool_bar);
		mainToolbar = (Toolbar) findViewById(R.id.content_tool_bar);
		bottomPanel = (RelativeLayout) findViewById(R.id.network_error_bar);
		contentView = findViewById(R.id.slider);
		recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
		rootLayout = (ViewGroup) findViewById(R.id.call_progress_bar);

		defaultNavIcon = ContextCompat.getDrawable(this, R.drawable.action_menu);
		AppUtils.applyTint(defaultNavIcon, R.color.PrimaryText);

		//secondary toolbar configuration
		secondaryToolbar.setBackgroundColor(BrandingUtils.getColor(this, R.color.PrimaryBackground));

		secondaryToolbar.setNavigationIcon(defaultNavIcon);

		mainToolbar.setBackgroundColor(BrandingUtils.getColor(this, R.color.PrimaryBackground));
		// The main toolbar becomes the action bar with its title hidden; the secondary toolbar
		// keeps the tinted menu icon.
		setSupportActionBar(mainToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		callRoomIdText = (TextView) findViewById(R.id.callRoomId);
		callRoomIdText.setOnClickListener(this);
		callRoomIdText.setTextColor(BrandingUtils.getColor(this, R.color.TertiaryBackground));

		joinRoomIdText = (TextView) findViewById(R.id.joinRoomId);
		joinRoomIdText.setOnClickListener(this);
		joinRoomIdText.setTextColor(BrandingUtils.getColor(this, R.color.TertiaryBackground));

		layerContainer = (RelativeLayout) findViewById(R.id.rooms_layout_root);

		emptyStateText = (TextView) findViewById(R.id.no_item_selected);
		emptyStateText.setTextColor(BrandingUtils.getColor(this, R.color.DimmedText));
		emptyStateText.setBackgroundColor(BrandingUtils.getColor(this, R.color.ContentBackground));
	}

	public void openContactFromBundle(Bundle bundle) {

		if (bundle != null) {
			// Opening the signed-in user's own id shows their profile instead of a contact
			// profile.
			if (SessionManager.getInstance().getUserId().equalsIgnoreCase(
					bundle.getString("contactId"))) {
				showOwnProfile();
				return;
			}

			bundle.putBoolean("nativeContact", false);
			boolean showDialog = bundle.getBoolean("contentView", false);

			if (showDialog) {
				TargetType targetType = getTargetType();

				if (targetType != TargetType.RECENT_CALLS) {
					bundle.putInt("fragmentId", 2010);
					showCommonDialog(bundle);
				} else {
					launchContactProfile(bundle, null);
				}
			} else {
				showContactProfile(bundle);
			}
		}
	}

	public void refreshContentFragment() {

		Fragment fragmentToBeUpdated = getSupportFragmentManager().findFragmentById(R.id.content_frame);

		// A placeholder is never refreshed; the slider menu is updated in every case.
		if (fragmentToBeUpdated != null && !(fragmentToBeUpdated instanceof PlaceholderFragment)) {

			refreshFragment(fragmentToBeUpdated);
		}

		updateSliderMenu();
	}

	/**
	 * Posting updates VOIP option in the side menu
	 */
	public void postUpdate(final boolean forceUpdate) {
		contentView.post(() -> updateVoipMenu(forceUpdate));
	}

	public void launchContactProfile(Bundle bundle, FragmentManager fragmentManager) {
		if (bundle != null) {

			if (fragmentManager == null) {
				fragmentManager = getSupportFragmentManager();
			}

			try {
				// Removes any open profile or details screens, and everything above them, so the
				// new profile is not stacked on an old one.
				fragmentManager.popBackStack(ContactProfileFragment.TAG,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fragmentManager.popBackStack(ContactDetailsFragment.TAG,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (IllegalStateException ex) {
			}

			AppLog.info("HomeScreenActivity", "Launching Contact Profile Screen");

			Fragment newFragment = new ContactProfileFragment();
			newFragment.setArguments(bundle);

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
					R.anim.slide_in_left, R.anim.slide_out_right);

			transaction.replace(R.id.content_frame, newFragment, ContactProfileFragment.TAG);
			transaction.addToBackStack(ContactProfileFragment.TAG);
			transaction.commitAllowingStateLoss();
		}
	}

	public void loadUserAvatar() {
		UserProfileData userProfileData = AccountManager.getInstance().getUserProfile();
		// A cached profile is used directly; otherwise the profile is reloaded and handled in
		// handleProfileResult, with failures only logged.
		if (userProfileData != null) {
			updateProfileName(userProfileData);
		} else {
			AccountManager.getInstance().loadUserProfile(true)
					.w(c.a.c0.a_2.c())
					.k(a_2.c())
					.s(profileData -> {
						handleProfileResult(profileData);
					}, error -> AppLog.error("HomeScreenActivity", "Error while reload avatar", error));
		}
	}

	public void showSystemNotification(SystemNotificationBean systemNotificationBean) {
		if (menuAdapter.getListener() != null) {
			menuAdapter.getListener().showNotification(this, systemNotificationBean);
		}
	}

	/**
	 * Cancels the pending login token wait timer, if any.
	 */
	public void cancelLoginTokenWait() {
		if (loginTokenTimer != null) {
			AppLog.debug("HomeScreenActivity", "cancelAwaitLoginToken...");
			loginTokenTimer.cancel();
			loginTokenTimer = null;
		}
	}

	/**
	 * Updates the Sliding view layers content on UIThread.
	 */
	public void updateOnUiThread() {
		runOnUiThread(() -> toggleSlidingLayer());
	}

	public boolean handleDeepLink(Uri uri, View view) {
		String strUri = uri.toString();
		// The URI host, not its scheme, selects the target screen.
		String scheme = uri.getHost();
		String reference = uri.getQueryParameter("ref");
		int fragmentId;
		String resultString = "unrecognized scheme";

		switch (scheme) {
			case "messages":
				fragmentId = 1001;
				break;

			case "voicemail":
				fragmentId = 1025;
				break;

			case "directory":
				fragmentId = 1007;
				break;

			case "callroom":
				fragmentId = 1002;
				break;

			case "groups":
				fragmentId = 1006;
				break;

			case "favorites":
				fragmentId = 1005;
				break;

			case "dialpad":
				fragmentId = 1009;
				break;
			case "callhistory":
				// With no call log available this becomes -1, so nothing is launched and the
				// result is tracked as "unrecognized scheme" while the method still returns true.
				fragmentId = AppUtils.isCallLogAvailable() ? 1010
						: -1;
				break;

			case "profile":
				fragmentId = 1032;
				break;

			case "availability":
				fragmentId = 1031;
				break;

			case "location":
				fragmentId = 1033;
				break;
			case "weblink":
				AppLog.info("HomeScreenActivity", "Launching Support Links fragment");
				ConfigDetailsBean config = getConfigDetails();
				if (config != null) {
					LinkBean linkHolder = config.getLinkBean();
					if (linkHolder != null && linkHolder.getType().equals("direct")) {
						int linksCount = linkHolder.getLinks() != null ? linkHolder.getLinks().size() : 0;
						for (int i = 0; i < linksCount; i++) {
							String linkRefHolder = ((LinkBean.Link) linkHolder.getLinks().get(i)).getRef();
							// A link matches on its ref compared to the "ref" query parameter,
							// ignoring case; an empty ref on either side never matches.
							if (!TextUtils.isEmpty(linkRefHolder) && !TextUtils.isEmpty(reference) && linkRefHolder
									.equalsIgnoreCase(reference)) {
								LinkBean.Link link = (LinkBean.Link) linkHolder.getLinks().get(i);
								if (link != null && link.getUrl() != null) {
									// Links targeted at "main" open through openMainLink; any
									// other or absent target goes through fetchContactDetails.
									if (link.getTarget() != null && link.getTarget()
											.equalsIgnoreCase("main")) {
										openMainLink(link);
									} else {
										fetchContactDetails(link, true, true);
									}
									resultString = "OK";
									break;
								}
							}
						}
					} else {
						fragmentId = 1018;
						break;

					}
				}
				fragmentId = -1;
				break;

			case "about":
				fragmentId = 1019;
				break;

			case "settings":
				fragmentId = 1015;
				// Reached only when the link config is missing or a direct link was searched: a
				// matched direct link has already been opened, so fragmentId stays -1 and no
				// fragment is launched. The loop's break only ends the search, not the switch.
				break;

			case "close":
				dismissDialogFragment();
				return true;
			case "callsettings":
				fragmentId = 1034;
				break;

			// Unsupported hosts return false and are not tracked in analytics; "close" also
			// returns before tracking.
			default:
				AppLog.debug("DeepLink", "URL not supported");
				return false;
		}

		// Tablets show menu screens in the common dialog; everything else launches in place with
		// position -1 and the originating view.
		if (fragmentId != -1) {
			if (getResources().getBoolean(R.bool.isTablet) && isMenuFragmentId(fragmentId)) {

				Bundle bundle = new Bundle();
				bundle.putInt("fragmentId", fragmentId);
				showCommonDialog(bundle);
			} else {
				launchFragment(-1, fragmentId, null, view);

			}
			resultString = "OK";
		}

		Analytics.getInstance().getTracker().trackDeepLink(strUri, resultString);
		return true;
	}
}
