package org.belrito.iris.activity;

import lib.core.util.logging.AppLog;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrito.android.common.activity.ActivityCallbacks;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.google.android.gms.common.api.GoogleApiClient;
import com.momentum.mobility.connect.and.R;

import app.core.service.analytics.Analytics;
import app.core.service.chat.ChatCenter;
import app.core.service.listeners.LocationCallback;
import app.core.service.listeners.ContactSettingsListener;
import app.core.service.managers.CallHistoryManager;
import app.core.service.managers.LocationHelper;
import app.core.service.managers.NotificationHelper;

import org.belrito.iris.adapters.SlideMenuAdapter;
import org.belrito.iris.datamodel.SideMenuItem;
import org.belrito.iris.datamodel.db.GroupModel;
import org.belrito.iris.fragments.ActivityResultDialogFragment;
import org.belrito.iris.fragments.ChatFragment;
import org.belrito.iris.fragments.ConferenceParticipantsFragment;
import org.belrito.iris.fragments.ConfirmDialogFragment;
import org.belrito.iris.fragments.ContactDetailsFragment;
import org.belrito.iris.fragments.ContactProfileFragment;
import org.belrito.iris.fragments.DetailsFragment;
import org.belrito.iris.fragments.DialingServiceFragment;
import org.belrito.iris.fragments.DialpadFragment;
import org.belrito.iris.fragments.GroupMemberFragment;
import org.belrito.iris.fragments.MessageDialogFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.ProgressDialogFragment;
import org.belrito.iris.fragments.RecentCallsFragment;
import org.belrito.iris.fragments.SearchFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.util.PreferenceUtils;
import org.belrito.iris.util.AppUtils;

/**
 * Responsible for managing the navigation drawer and the client operations of the home screen.
 */
public class HomeScreenActivity extends DialogHostActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener, ContactSettingsListener, ActivityCallbacks,
		MenuItem.OnMenuItemClickListener, View.OnLongClickListener,
		SlideMenuAdapter.ItemSelectedListener {

	private DrawerLayout drawerLayout;
	private String currentUrl;
	private String currentFragmentTag = null;
	private Handler handler = new Handler();
	private boolean pendingRefresh = false;
	private LocationCallback locationListener;
	MenuItem searchMenuItem;

	private TextView notificationCountText;

	
	private Drawable defaultNavIcon;

	private Toolbar mainToolbar;

	private Toolbar secondaryToolbar;
	private SlideMenuAdapter menuAdapter;

	/**
	 * Pop all backstack entries that is not related to the current targetType
	 */
	public void popBackStackToTarget() {
		// Each deployment target type maps to the tag of its landing fragment. Any other type
		// leaves the tag null, so only MessagesFragment entries survive the loop.
		final DeploymentModel.TargetType type = getTargetType();
		String tag = null;

		switch (type) {
		case DIAL_PAD:
			tag = DialpadFragment.TAG;
			break;
		case MESSAGING:
			tag = MessagesFragment.TAG;
			break;
		case RECENT_CALLS:
			tag = RecentCallsFragment.TAG;
			break;
		case WEB_VIEW:
			tag = WebViewFragment.TAG;
			break;
		default:
			break;
		}

		// Pops are only queued, so the entry count and indices stay fixed while this loop runs.
		// Popping a name inclusively also removes every entry above it. Entries for the target's
		// tag and for MessagesFragment are never popped here.
		for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
			FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(i);

			if (!entry.getName().equalsIgnoreCase(tag)
					&& !entry.getName().equalsIgnoreCase(MessagesFragment.TAG)) {
				getSupportFragmentManager().popBackStack(entry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}

	/**
	 * Update outgoing call option
	 */
	public void updateOutgoingCallOption() {
		if (menuAdapter != null) {
			SideMenuItem use_voip = menuAdapter.getItemById(getResources().getInteger(R.integer.menu_use_voip));

			if (use_voip != null) {
				// The VoIP item is shown only when VoIP is allowed and the outgoing call option
				// equals 3. Every other option value hides it.
				boolean enable = ChatCenter.getInstance().isVoipAllowed() && CallSettings.getInstance().getOutgoingCallOption() == 3;

				AppLog.debug("HomeScreenActivity", "Outgoing Call Option :" + enable);

				use_voip.setVisible(enable);

				refreshSliderOnUi();
			}
		}
	}

	/**
	 * Method used to hide the keyboard, if its is visible 
	 * */
	public void hideKeyboard() {
		// Failures from the input method service are logged and not thrown, so hiding the keyboard
		// never interrupts the caller.
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

			View currentfocusView = getCurrentFocus();

			// With no focused view there is no window token to pass, so nothing is hidden.
			if (currentfocusView != null) {
				imm.hideSoftInputFromWindow(currentfocusView.getWindowToken(), 0);
			}
		} catch (Exception ex) {
			AppLog.error("HomeScreenActivity", ex.getMessage(), ex);
		}
	}

	/**
	 * Shows the dialing service screen
	 * */
	public void showDialingServiceScreen(FragmentManager fragmentManager) {
		AppLog.info("HomeScreenActivity", "Launching Dialing Service Screen");

		DialingServiceFragment fragment = new DialingServiceFragment();

		FragmentManager manager = fragmentManager;

		// A null manager falls back to the activity's own fragment manager.
		if (manager == null) {
			manager = getSupportFragmentManager();
		}
		FragmentTransaction transaction = manager.beginTransaction();

		transaction.setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_left, R.anim.slide_in_left,
				R.anim.slide_out_right);

		transaction.replace(R.id.content_frame, fragment, DialingServiceFragment.TAG);
		transaction.addToBackStack(DialingServiceFragment.TAG);

		// This commit is allowed after state has been saved; such a transaction may then be lost
		// on restore, but it does not throw.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Updates the VoicemailCount
	 */
	public void updateVoicemailCount() {
		AppLog.debug("HomeScreenActivity", "update vm count");
		
		refreshSliderOnUi();
		updateHamburgerIcon();
	}

	/**
	 * Executes recent-calls data refresh if there is a recent-calls page exists
	 * 
	 * @param forceUpdate flag passed on to the call history refresh
	 */
	public void refreshRecentCalls(boolean forceUpdate) {
		Fragment fragment = null;

		// The recent calls page is found in one of three places. It is in menu_frame when it is
		// the landing target, in the content manager on tablets, and otherwise in content_frame.
		if (getTargetType() == DeploymentModel.TargetType.RECENT_CALLS) {
			fragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		} else if (getResources().getBoolean(R.bool.isTablet)) {
			FragmentManager manager = getContentFragmentManager();

			if (manager != null) {
				fragment = manager.findFragmentByTag(RecentCallsFragment.TAG);
			}
		} else {
			fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		}

		// If the user is currently on the recent call tab then ask that the
		// list to be refreshed
		if (fragment instanceof RecentCallsFragment) {
			// The refresh only runs when the fragment found is the recent calls page; in every
			// other case nothing happens.
			CallHistoryManager.getInstance().refresh(forceUpdate);
		}
	}
	

	public void showDialpadWithArgs(int sipType, int type, FragmentManager manager) {
		AppLog.info("HomeScreenActivity", "Launching Dialpad Fragment");

		FragmentManager fm = manager;
		String tag = DialpadFragment.TAG;

		Fragment fragment = new DialpadFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("sip_type", sipType);
		bundle.putInt("type", type);
		fragment.setArguments(bundle);

		FragmentTransaction transaction;
		if (fm == null) {
			transaction = getSupportFragmentManager().beginTransaction();
		} else {
			transaction = fm.beginTransaction();
		}

		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
				R.anim.slide_out_right);
		transaction.replace(R.id.content_frame, fragment, tag);

		transaction.addToBackStack(tag);
		transaction.commitAllowingStateLoss();

		this.onChildScreenShown();

	}

	/**
	 * Helper method to dismiss the progress dialog, if it is present,
	 * otherwise pops the child screen */
	public void dismissDialogFragment() {
		// The progress dialog takes priority. When it is present it is dismissed and no child
		// screen is popped.
		ProgressDialogFragment progressDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(
				ProgressDialogFragment.TAG);

		if (progressDialog != null) {
			progressDialog.dismiss();

			updateFragmentsOnDismiss(false);
		}
		else {
			this.popChildScreen(false);
		}
	}

	/**
	 * Shows the dialpad, re-using an existing dialpad instance if present
	 */
	public void showDialpad(Bundle bundle, FragmentManager manager) {

		final String dialpadTag = DialpadFragment.TAG;

		// Earlier dialpad back stack entries are popped before the dialpad is shown again.
		this.popFragmentsByTag(dialpadTag);
		dismissLoading();

		Bundle argument = bundle;
		if (bundle == null) {
			argument = new Bundle();
		}
		
		// On tablets outside the dialpad target, show the dialpad as a dialog
		if(getTargetType()!= DeploymentModel.TargetType.DIAL_PAD && getResources().getBoolean(R.bool.isTablet)
				&& argument.getInt("fragmentId", -1)==-1){
			// A bundle that already carries a fragmentId skips the dialog branch. Only a request
			// without one is turned into a common dialog with id 2002.
			argument.putInt("fragmentId", 2002);
			showCommonDialog(argument);
			return;
		}
		FragmentManager fm = manager;
		if (fm == null) {
			fm = getSupportFragmentManager();
		}

		FragmentTransaction transaction = fm.beginTransaction();
		currentFragmentTag = "DialPad";
		Analytics.getInstance().trackScreen(currentFragmentTag);


		int resid = R.id.content_frame;

		// When the dial pad is the deployment target, the dialpad is the landing screen in
		// menu_frame and appears without animation. Otherwise it slides in over content_frame.
		if (this.getTargetType() == DeploymentModel.TargetType.DIAL_PAD) {
			dismissLoading();

			resid = R.id.menu_frame;
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		} else {

			transaction.setCustomAnimations(R.anim.slide_in_right,
					R.anim.slide_out_left, R.anim.slide_in_left,
					R.anim.slide_out_right);
		}


		// An existing dialpad is reused as is. The given bundle is then not applied, and no new
		// back stack entry is added.
		Fragment dialpad = fm.findFragmentByTag(dialpadTag);

		if (dialpad == null) {
			AppLog.debug("HomeScreenActivity", "DialpadFragment not found");
			dialpad = new DialpadFragment();
			dialpad.setArguments(argument);

			transaction.addToBackStack(dialpadTag);
		} else {
			AppLog.debug("HomeScreenActivity", "DialpadFragment found");
		}
		transaction.replace(resid, dialpad, dialpadTag);

		transaction.commitAllowingStateLoss();

		// The options menu is rebuilt so it matches the dialpad now on screen.
		this.invalidateOptionsMenu();
	}

	/**
	 * Clears the notification with id 200, if it is present
	 */
	public void clearNotification() {
		NotificationHelper manager = NotificationHelper.getInstance();

		// Only notification id 200 is looked up; when it is absent this does nothing.
		NotificationHelper.PendingNotification notification = manager.getNotification(200);
		if(notification!=null){
			notification.setSource("HomeScreenActivity");
			NotificationHelper.getInstance().cancelNotification(notification);
		}
	}

	/**
	 * Posts a refresh to the main thread handler.
	 */	
	public void postDeferredRefresh() {
		// The handler is created with the activity, so onConfigDownloaded runs on that thread
		// after the current message finishes.
		handler.post(() -> onConfigDownloaded());
	}

	/**
	 * Initialize the search of the activity
	 */
	public void setupSearchMenu(Menu menu) {
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		AppUtils.tintDrawable(searchItem.getIcon(), R.color.PrimaryText);
		AppUtils.tintDrawableResource(R.drawable.action_top_nav_arrow, R.color.PrimaryText);
		MenuItemCompat.setContentDescription(searchItem, getString(R.string.ctd_searchButton));

		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			private void collapseMainSearch() {
				mainToolbar.collapseActionView();			
			} 

			private void collapseSecondarySearch() {
				secondaryToolbar.collapseActionView();
				View back = secondaryToolbar.findViewById(R.id.toolbar_cancel);
				back.setVisibility(View.GONE);
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				AppLog.info("HomeScreenActivity", "Setting visibility of FAB button to visible based on search option expansion");

				// The manager is taken from the content manager first, then the split view
				// manager, then the activity's own manager.
				FragmentManager targetManager = getContentFragmentManager();

				if (targetManager == null) {
					targetManager = getSplitViewFragmentManager();
				}

				if (targetManager == null) {
					targetManager = getSupportFragmentManager();
				}

				Fragment fragment = targetManager
						.findFragmentById(R.id.content_frame);

				if (fragment instanceof SearchFragment) {
					// We are on the search fragment
					popChildScreen(getResources().getBoolean(R.bool.isTablet));
				} else if (fragment instanceof MessagesFragment) {
					((MessagesFragment)fragment).setFabVisible(true);

					// The toolbar collapse is posted, so it runs after this collapse callback has
					// returned.
					new Handler().post(() -> collapseMainSearch());
				}

				fragment = targetManager.findFragmentById(R.id.menu_frame);

				// We are on the background fragment
				if (fragment instanceof MessagesFragment) {
					((MessagesFragment)fragment).setFabVisible(true);
					setHomeButton(false, null, -1);

					// The secondary toolbar's cancel view is hidden together with the collapse,
					// after this callback returns.
					new Handler().post(() -> collapseSecondarySearch());
				}

				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				AppLog.info("HomeScreenActivity", "Setting visibility of FAB button to invisible based on search option expansion");
				((SearchView) item.getActionView()).setOnQueryTextListener(HomeScreenActivity.this);

				FragmentManager targetManager = getContentFragmentManager();

				if (targetManager == null) {
					targetManager = getSplitViewFragmentManager();
				}

				if (targetManager == null) {
					targetManager = getSupportFragmentManager();
				}

				Fragment fragment = targetManager
						.findFragmentById(R.id.menu_frame);

				if (fragment instanceof MessagesFragment) {
					((MessagesFragment)fragment).setFabVisible(false);
				}

				return true; // Return true to expand action view
			}
		});

		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				FragmentManager targetManager = getContentFragmentManager();
				if (targetManager == null) {
					targetManager = getSupportFragmentManager();
				}

				Fragment frag = targetManager.findFragmentById(R.id.content_frame);
				if (frag != null && frag instanceof SearchFragment) {
					((SearchFragment)frag).onSearchFocusChanged(hasFocus);
				}
			}
		});

		// Assumes current activity is the searchable activity
		if (searchManager != null && getComponentName() != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		}
		searchView.setIconifiedByDefault(false); // Do not iconify the widget;
		// expand by default
		searchMenuItem = menu.findItem(R.id.action_search);
	}

	/**
	 * Helper method to show the search fragment */
	public void showSearchFragment(FragmentManager manager) {
		Fragment fragment = new SearchFragment();

		FragmentManager fm = manager;

		String tag = SearchFragment.TAG;
		FragmentTransaction transaction;

		if (fm == null) {
			transaction = getSupportFragmentManager().beginTransaction();
		} else {
			transaction = fm.beginTransaction();
		}

		transaction.setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_left, R.anim.slide_in_left,
				R.anim.slide_out_right);

		transaction.replace(R.id.content_frame, fragment, tag);

		transaction.addToBackStack(tag);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Applies the stored contact display and sort settings, or the defaults
	 * when no such settings are stored
	 */
	@Override
	public void applyContactSortSettings() {
		// Stored name and sort orders are used only when the flag shows they were saved. A missing
		// key defaults to first name.
		if (PreferenceUtils.getBoolean(
				"contactDisplaySortSettings", false)) {
			AppUtils.displayFirstNameFirst = PreferenceUtils.getBoolean(
					"displayFirstNameFirst", true);
			AppUtils.sortByFirstName = PreferenceUtils.getBoolean(
					"sortByFirstName", true);
		} else {
			AppUtils.applyDefaultContactSort();
		}
	}

	/**
	 * Requests location updates once the location settings have been checked.
	 * 
	 * @param callback
	 *            listener to be notified on location update
	 */
	public void requestLocation(final LocationCallback callback) {
		// Need to ensure Checking Location settings to enable device location
		// service
		LocationHelper.checkLocationSettings(this, () -> requestLocationUpdates(callback));
	}

	public void postRefresh() {
		// The navigation is rebuilt on the handler's thread after the current message.
		handler.post(() -> setupNavigation());
	}

	/**
	 * Helper method to show the group member fragment.
	 * 
	 * @param fragMgr
	 *            : the {@code FragmentManager} which is handling the
	 *            fragmentTransactions
	 * @param groupInfo
	 *            : {@link GroupModel} object
	 */
	public void showGroupMember(FragmentManager fragMgr, GroupModel groupInfo) {
		AppLog.info("HomeScreenActivity", "Launching Group Member from group data");

		Fragment fragment = new GroupMemberFragment();
		((GroupMemberFragment) fragment).setGroup(groupInfo);
		FragmentManager manager = fragMgr;
		FragmentTransaction transaction = null;

		// Only the default manager path gets slide animations; a passed manager replaces the
		// fragment without them.
		if (manager == null) {
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_right,
					R.anim.slide_out_left, R.anim.slide_in_left,
					R.anim.slide_out_right);
		} else {
			transaction = manager.beginTransaction();
		}

		transaction.replace(R.id.content_frame, fragment, GroupMemberFragment.TAG);
		transaction.addToBackStack(GroupMemberFragment.TAG);
		transaction.commitAllowingStateLoss();

	}

	public void requestNewSipCall() {
		AppLog.info("HomeScreenActivity", "Request New Sip Call");

		openTypedScreen(1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent is logged as an empty string.
		AppLog.info("HomeScreenActivity", new StringBuilder().append("[onActivityResult] requestCode:").append(requestCode).append(",resultCode:")
				.append(resultCode).append(",data:").append(data != null ? data.toString() : "").toString());
		
		super.onActivityResult(requestCode, resultCode, data);

		// Each request code is routed to its own handler. 1020 goes to the SMS confirm dialog,
		// 10010 reports the device location settings result, and 10020 opens the anywhere screen
		// only when option 1012 comes back. 10112 returns before the result dialog below is told.
		switch (requestCode) {
		case 1020:
			ConfirmDialogFragment smsDialog = (ConfirmDialogFragment) getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG);
			if (smsDialog != null) {
				smsDialog.onRequestResult();
			}
			break;
		case 10010:
			if (resultCode == Activity.RESULT_OK) {
				// A result code other than OK or canceled leaves the location listener unnotified.
				if (locationListener != null) {
					AppLog.debug("HomeScreenActivity", "Location::log Device Location service is accepted");
					locationListener.onLocationServiceResult(true);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				AppLog.debug("HomeScreenActivity", "Location::log Device Location service is rejected");
				if (locationListener != null) {
					locationListener.onLocationServiceRejected();
				}
			}
			break;
		case 10020:
			if (data != null) {
				int optionId = data.getIntExtra("id", -1);
				if (optionId == 1012) {
					showAnywhereScreenAdaptive();
				}
				break;
			}
			break;
		case 10112:
			AppUtils.onSettingsResult(this, false);
			return;
		default:
			break;
		}

		// The result is forwarded only when this dialog is visible or its dialog is showing, and
		// only if it is really an ActivityResultDialogFragment.
		DialogFragment activityResultDialogFragment = (DialogFragment) getSupportFragmentManager().
				findFragmentByTag(ActivityResultDialogFragment.TAG);
		if (activityResultDialogFragment != null && (activityResultDialogFragment.isVisible()
				|| (activityResultDialogFragment.getDialog() != null 
				&& activityResultDialogFragment.getDialog().isShowing()))) {

			if (activityResultDialogFragment instanceof ActivityResultDialogFragment) {
				activityResultDialogFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	

	@Override
	public void onBackPressed() {
		MessageDialogFragment fragment;

		// Back is handled in a fixed order: the split view dialog, then the open drawer, then the
		// expanded search, then screen-specific cases. Each earlier case consumes the press.
		if ((fragment = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("SplitViewFragment")) != null &&
				fragment.isAdded()) {
			// Only in multi-pane layouts is the split view dialog told that back dismissed it.
			if (!AppUtils.isSinglePane()) {
				fragment.onDismissByBack();
			}

			fragment.dismiss();

			return;
		} else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			AppLog.info("HomeScreenActivity", "Closing the Navigation Drawer");

			drawerLayout.closeDrawer(GravityCompat.START);

			return;
		} else if ((searchMenuItem != null) && searchMenuItem.isActionViewExpanded()) {
			AppLog.info("HomeScreenActivity", "Closing the Expanded SearchView");
			searchMenuItem.collapseActionView();

			return;
		} else {
			Fragment backgroundFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
			
			// With nothing over the landing fragment, back sends the task to the background
			// instead of finishing the activity. The web view can first consume the press for its
			// own page history.
			if (this.isContentFrameEmpty()) {

				if ((backgroundFragment instanceof MessagesFragment) ||
						(backgroundFragment instanceof WebViewFragment) ||
						(backgroundFragment instanceof RecentCallsFragment) ||
						(backgroundFragment instanceof DialpadFragment)) {
					if ((backgroundFragment instanceof WebViewFragment)) {
						if (((WebViewFragment)backgroundFragment).handleBackNavigation()) {
							AppLog.debug("HomeScreenActivity", "handel landing web page back navigation");
							
							return;
						}
					} 
					AppLog.info("HomeScreenActivity", " Move the task containing this activity to the back of the activity stack");
					moveTaskToBack(true);

					return;
				} 
			} else {
				// Chat and contact screens clear the landing list's selection and then fall
				// through to the normal back. Details and conference screens handle back
				// themselves and stop here.
				Fragment foregroundFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

				if (foregroundFragment != null) {
					if (foregroundFragment instanceof ChatFragment) {
						if (backgroundFragment instanceof MessagesFragment) {
							// Clear message selection
							((MessagesFragment)backgroundFragment).clearSelection(true);
						}
					} else if ((foregroundFragment instanceof ContactProfileFragment)
							|| (foregroundFragment instanceof ContactDetailsFragment)) {
						if (backgroundFragment instanceof RecentCallsFragment) {
							RecentCallsFragment callsBackgroundFragment = (RecentCallsFragment) backgroundFragment;
							callsBackgroundFragment.clearSelection();
							callsBackgroundFragment.refresh(true);
						}
					} else if (foregroundFragment instanceof DetailsFragment) { 
						DetailsFragment backgroundDialpadFragment = (DetailsFragment) foregroundFragment;
						backgroundDialpadFragment.handleBackPressed();

						return;
					} else if (foregroundFragment instanceof ConferenceParticipantsFragment) {
						ConferenceParticipantsFragment backgroundConferenceFragment = (ConferenceParticipantsFragment) foregroundFragment;
						backgroundConferenceFragment.handleBackPressed();

						return;
					}
				}
			}
		}

		// Pending transactions run first, so the default back acts on the current back stack. Any
		// exception from either call is ignored.
		try {
			getSupportFragmentManager().executePendingTransactions();
			super.onBackPressed();
		} catch (Exception ignore) {
			
		}
	}

}
