package org.belrito.iris.activity;

import app.common.base.logging.AppLog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrito.android.common.activity.ActivityCallbacks;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.google.android.gms.common.api.GoogleApiClient;
import com.momentum.mobility.connect.and.R;

import core.app.base.chat.ChatCenter;
import core.app.base.chat.call.CallDialogFragment;
import core.app.base.navigation.FragmentNavigationListener;
import core.app.base.managers.AccountManager;
import core.app.base.managers.NotificationCounter;
import core.app.base.voicemail.VoiceMailFragment;
import java.util.LinkedHashMap;
import java.util.Map;

import org.belrito.iris.adapters.SlideMenuAdapter;
import org.belrito.iris.datamodel.SystemNotificationBean;
import org.belrito.iris.fragments.AddLocationFragment;
import org.belrito.iris.fragments.CommonDialogFragment;
import org.belrito.iris.fragments.WebLinkFragment;
import org.belrito.iris.fragments.EditableSettingsFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.CallForwardSettingsFragment;
import org.belrito.iris.fragments.DetailsFragment;
import org.belrito.iris.fragments.NewChatFragment;
import org.belrito.iris.fragments.CallSettingsFragment;
import org.belrito.iris.fragments.RecentCallsFragment;
import org.belrito.iris.fragments.ContactDetailDialogFragment;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.fragments.AnywhereOptionsFragment;
import org.belrito.iris.fragments.UserProfileFragment;
import org.belrito.iris.fragments.AnywhereFragment;
import org.belrito.iris.fragments.AppearanceFragment;
import org.belrito.iris.fragments.CallForwardRingFragment;
import org.belrito.iris.fragments.CallFromFragment;
import org.belrito.iris.util.PreferenceUtils;
import org.belrito.iris.util.AppUtils;

/**
 * The type Home screen activity.
 */
public class HomeScreenActivity extends DialogHostActivity implements
		View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener, FragmentNavigationListener,
		ActivityCallbacks, MenuItem.OnMenuItemClickListener, View.OnLongClickListener, SlideMenuAdapter.Listener {
	/**
	 * The constant TAG.
	 */
	public static final String TAG = "HomeScreenActivity";

	private GoogleApiClient googleApiClient;

	private DrawerLayout drawerLayout;
	private ViewGroup rootLayout;

	private Toolbar mainToolbar;
	
	private ImageView headerImage;
	private TextView titleView;
	private TextView notificationCountText;
	
	private boolean inBackground;

	
	private boolean pendingCallEnd = false;
	private int launchState = 0;
	/**
	 * Insertion order sets the restore order used by restoreFragmentStates.
	 */
	private LinkedHashMap<Fragment, Fragment.SavedState> fragmentStates = new LinkedHashMap<>();

	private Dialog dialog;

	/**
	 * Open user profile.
	 */
	public void openUserProfile() {
		// Does nothing when no user is signed in.
		if (AccountManager.getInstance().getCurrentUser() != null) {
			AppLog.info(TAG, "Launching User Profile Screen");
			UserProfileFragment fragment = new UserProfileFragment();
			Bundle bundle = new Bundle();
			String impId = AccountManager.getInstance().getCurrentUser().getImpId();
			// The IMP id is preferred. The user id is used when it is null or empty.
			String userId = TextUtils.isEmpty(impId) ? AccountManager.getInstance().getCurrentUser().getUserId() : impId;
			bundle.putString("contactId",userId);
			fragment.setArguments(bundle);
			getNavigator().showFragment(fragment, UserProfileFragment.TAG);
		}
	}

	/**
	 * Sets home button.
	 *
	 * @param hamburger   the hamburger
	 * @param clickHander the click hander
	 * @param cancelCount the navigation icon resource, or -1 for none
	 */
	public void setHomeButton(boolean hamburger, View.OnClickListener clickHander,
									 int cancelCount) {
		if (hamburger) {
			// In hamburger mode the click handler and icon argument are ignored.
			updateHamburgerIcon();
		} else {
			// -1 clears the navigation icon. Any other value is a drawable resource tinted with
			// PrimaryText. The click listener is set in both cases, including null.
			if(cancelCount!=-1) {
				Drawable drawable = AppUtils.getTintedDrawable(cancelCount, R.color.PrimaryText);
				mainToolbar.setNavigationIcon(drawable);
			}else if(cancelCount==-1){
				mainToolbar.setNavigationIcon(null);
			}
			mainToolbar.setNavigationOnClickListener(clickHander);

		}
		updateToolbarVisibility();
	}
	/**
	 * Gets launch state.
	 *
	 * @return the launch state
	 */
	public int getLaunchState(){return launchState;}

	/**
	 * Open voice mail.
	 */
	public void openVoiceMail() {
		AppLog.debug(TAG,"Voice mail action");
		drawerLayout.closeDrawers();
		// On tablets, voicemail lives in the common dialog's child manager. That is null when no
		// dialog is showing, and then the screen is opened anyway.
		FragmentManager fm = getResources().getBoolean(R.bool.isTablet)?
				getCommonDialogFragmentManager()
				:getSupportFragmentManager();
		if (fm != null
				&& fm.findFragmentById(R.id.content_frame) instanceof VoiceMailFragment){
			AppLog.debug(TAG,"Voice mail fragment is already in foreground");
			return;
		}

		// dismiss contact details dialog before navigating
		Fragment contactDialog = getSupportFragmentManager()
				.findFragmentByTag("ContactDetailDialogFragment");
		if (contactDialog instanceof ContactDetailDialogFragment) {
			((ContactDetailDialogFragment) contactDialog)
					.dismissAllowingStateLoss();
		}

		Fragment callDialog = getSupportFragmentManager().findFragmentByTag(
				"calldialogfragment");
		if (callDialog instanceof CallDialogFragment) {
			((CallDialogFragment) callDialog).dismissAllowingStateLoss();
		}

		// Both branches open fragment id 1025. On tablets it opens inside the common dialog at
		// position 0.
		if(getResources().getBoolean(R.bool.isTablet)){
			Bundle bundle=new Bundle();
			bundle.putInt("fragmentId",1025);
			bundle.putInt("position",0);
			showCommonDialog(bundle);
		}else {
			launchFragment(0, 1025, null, null);
		}
	}


	/**
	 * Show anywhere.
	 *
	 * @param fm the fm
	 */
	public void showAnyWhere(FragmentManager fm) {
		AppLog.info(TAG, "Launching AnyWhere Screen");
		AnywhereFragment fragment = new AnywhereFragment();
		// A null manager defaults to the activity's support manager. The same rule applies to the
		// other show methods that take a FragmentManager.
		if(fm==null)fm= getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		String tag=AnywhereFragment.TAG;
		transaction.replace(R.id.content_frame, fragment,tag);
		transaction.addToBackStack(tag);
		// commitAllowingStateLoss lets this run after state is saved, but the transaction can then
		// be lost if the activity is recreated.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Show web link.
	 *
	 * @param link the link
	 */
	public void showWebLink(LinkBean.Link link) {
		AppLog.info(TAG, "Launching Web Link View Fragment");
		WebLinkFragment fragment = new WebLinkFragment();
		fragment.setLink(link);
		fragment.setListener(null);
		getNavigator().showFragment(fragment, WebLinkFragment.TAG);
	}

	/**
	 * Refresh recent calls on ui thread.
	 */
	public void refreshRecentCallsOnUiThread() {
		// runOnUiThread runs at once when already on the UI thread, and otherwise posts.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				refreshRecentCalls();
			}
		});
	}
	/**
	 * Bound to the looper of the thread that constructs the activity.
	 */
	private Handler handler=new Handler();

	/**
	 * Gets google api client.
	 *
	 * @return the google api client
	 */
	public GoogleApiClient getGoogleApiClient(){
		return googleApiClient;
	}
	/**
	 * Restore fragment states.
	 *
	 * @param fm the fm
	 */
	public void restoreFragmentStates(FragmentManager fm){
		if(fragmentStates.size()>0){
			Fragment fragment=null;
			// Entries are replayed in map insertion order, one commit each, so the last inserted
			// fragment ends up on top of the back stack. Each is a new instance of the saved class
			// with the saved arguments and state. An entry that fails to instantiate is logged and
			// skipped, and the rest still run. The map is not cleared here.
			for (final Map.Entry<Fragment, Fragment.SavedState> entry : fragmentStates.entrySet()) {
				try {
					FragmentTransaction ft=fm.beginTransaction();
					fragment=Fragment.instantiate(this,entry.getKey().getClass().getName(),entry.getKey().getArguments());
					fragment.setInitialSavedState(entry.getValue());
					ft.replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName());
					ft.addToBackStack(fragment.getClass().getSimpleName());
					ft.commitAllowingStateLoss();
				} catch (Fragment.InstantiationException e) {
					AppLog.debug(TAG, "InstantiationException");
				}
			}
		}
	}
	/**
	 * Post navigation refresh.
	 */
	public void postNavigationRefresh(){
		// Posting defers the refresh until the current message finishes.
		handler.post(new Runnable() {
			@Override
			public void run() {
				refreshNavigationState();
			}
		});
	}
	/**
	 * Gets landing page target.
	 *
	 * @return the landing page target
	 */
	public DeploymentModel.TargetType getLandingPageTarget(){
		// The preference holds an index into TargetType.values(), so reordering that enum changes
		// what stored values mean. -1 means unset. Any other out-of-range value throws, is logged,
		// and falls back to MESSAGING.
		int type=PreferenceUtils.getInt("landing_page",-1);
		if(type!=-1)
			try {
				return DeploymentModel.TargetType.values()[type];
			}catch (Exception e){
				AppLog.error(TAG,"Error while get landing page",e);
			}
		return DeploymentModel.TargetType.MESSAGING;
	}
	/**
	 * Refresh voice mail.
	 */
	public void refreshVoiceMail(){
		FragmentManager fm = getResources().getBoolean(R.bool.isTablet)?
				getCommonDialogFragmentManager()
				:getSupportFragmentManager();
		if (fm != null) {
			VoiceMailFragment voiceMailFragment = (VoiceMailFragment) fm.findFragmentByTag(VoiceMailFragment.TAG);
			if (voiceMailFragment != null) {
				voiceMailFragment.refreshVoiceMails();
			}
		}
	}
	/**
	 * Update system notification.
	 *
	 * @param notificationBean the notification bean
	 */
	public void updateSystemNotification(SystemNotificationBean notificationBean) {
		titleView.setText(notificationBean.getMessage());
		
		// The counter is read again for the text, so the shown number is the count at formatting
		// time.
		if(NotificationCounter.getInstance().getCount() > 0) {
			notificationCountText.setVisibility(View.VISIBLE);
			notificationCountText.setText(String.format(getString(R.string.notification_count), NotificationCounter.getInstance().getCount()));
		}
		else
			notificationCountText.setVisibility(View.GONE);
		
		// Only notification types 1012 and 1018 show the header image.
		if(notificationBean.getType() == 1012
				|| notificationBean.getType() == 1018)
			headerImage.setVisibility(View.VISIBLE);
		else
			headerImage.setVisibility(View.GONE);
		
		showSystemNotification(notificationBean);
		updateHamburgerIcon();
	}

	/**
	 * Gets common dialog fragment manager.
	 *
	 * @return the common dialog fragment manager
	 */
	public FragmentManager getCommonDialogFragmentManager(){
		Fragment fragment = getSupportFragmentManager()
				.findFragmentByTag("CommonDialogFragment");
		// Null when no fragment is tagged "CommonDialogFragment". Callers must handle a null
		// manager.
		if(fragment != null){
			return ( (CommonDialogFragment)fragment).getChildFragmentManager();
		}else{
			return null;
		}

	}

	/**
	 * Show add location.
	 *
	 * @param telephoneNumber the telephone number
	 * @param fm              the fm
	 */
	public void showAddLocation(String telephoneNumber, FragmentManager fm) {
		AppLog.info(TAG, "Launching Add Location Screen");
		AddLocationFragment fragment = new AddLocationFragment();
		Bundle args = new Bundle();
		args.putString("telephonenumber", telephoneNumber);
		fragment.setArguments(args);
		if(fm==null)fm= getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		String tag=AddLocationFragment.TAG;
		transaction.replace(R.id.content_frame, fragment,tag);
		transaction.addToBackStack(tag);
		transaction.commitAllowingStateLoss();
	}

	public void onFragmentSelected(Fragment fragment) {
		invokeOnUi(new Runnable() {
			@Override
			public void run() {
				invalidateOptionsMenu();
			}
		});
		// A call dialog hides the toolbar completely. Any other fragment lets the normal
		// visibility rules decide.
		if (fragment instanceof CallDialogFragment) {
			mainToolbar.setVisibility(View.GONE);
		} else {
			updateToolbarVisibility();
		}

		if( fragment instanceof AddLocationFragment ||
			fragment instanceof AnywhereOptionsFragment ||
			fragment instanceof UserProfileFragment ||
			fragment instanceof CallForwardSettingsFragment ||
			fragment instanceof EditableSettingsFragment){

			// The cancel button is reused as Save on editing screens. Its width is used below to
			// size the title area.
			TextView cancel  = (TextView) mainToolbar.findViewById(R.id.toolbar_cancel);
			cancel.setText(R.string.save);
			cancel.setVisibility(View.VISIBLE);
			// measure(0, 0) uses UNSPECIFIED specs, giving the natural width of the "Save" text.
			// The text must be set before this call.
			cancel.measure(0, 0);

			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

			Point size = new Point();
			windowManager.getDefaultDisplay().getSize(size);
			int cencelWidth = cancel.getMeasuredWidth();
			// Title area width is the screen width minus the Save button, the nav icon and 100 px.
			// For example, 1080 - 200 - 168 - 100 = 612 px.
			int desiredWidth = size.x - cencelWidth - getResources().getDimensionPixelSize(R.dimen.toolbar_nav_icon_width) - 100;
			View view = mainToolbar.findViewById(R.id.customToolbarRoot);
			if (view != null) {
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.width = desiredWidth;
				view.setLayoutParams(layoutParams);
			}


		}else{
			TextView cancel  = (TextView) mainToolbar.findViewById(R.id.toolbar_cancel);
			if (cancel != null) {
				cancel.setText(R.string.cancel);
				cancel.setVisibility(View.GONE);
			}

			// Other screens hide the cancel button and let the title area size itself again.
			int desiredWidth = WindowManager.LayoutParams.WRAP_CONTENT;
			View view = mainToolbar.findViewById(R.id.customToolbarRoot);
			if (view != null) {
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.width = desiredWidth;
				view.setLayoutParams(layoutParams);
			}

		}
		// The hamburger replaces the back icon only when the shown fragment matches the configured
		// landing page. The preference is re-read on each comparison.
		if(( getLandingPageTarget()== DeploymentModel.TargetType.MESSAGING
						&& fragment instanceof MessagesFragment) ||
			( getLandingPageTarget()== DeploymentModel.TargetType.WEB_VIEW
					&& fragment instanceof WebViewFragment) ||
			( getLandingPageTarget()== DeploymentModel.TargetType.RECENT_CALLS
					&& fragment instanceof RecentCallsFragment) ||
			( getLandingPageTarget()== DeploymentModel.TargetType.DIAL_PAD
					&& fragment instanceof DialPadFragment)){
			setHomeButton(true, null, -1);
		}
		// Request code 101 is set only when the web-view landing page is the sole back stack
		// entry.
		if(getSupportFragmentManager().getBackStackEntryCount()==1
			&& getLandingPageTarget()== DeploymentModel.TargetType.WEB_VIEW
			&& fragment instanceof WebViewFragment){
			((WebViewFragment) fragment).setRequestCode(101);
		}
		updateCallBar();
	}

	/**
	 * Show new chat.
	 *
	 * @param isToShow the is to show
	 * @param type     the type
	 * @param Id       the id
	 */
	public void showNewChat(boolean isToShow,int type,String Id){
		NewChatFragment fragment = new NewChatFragment();
		Bundle args = new Bundle();
		if(isToShow) {
			// The flag is only written when true, so a missing key reads as false.
			args.putBoolean(getString(R.string.from_fab), isToShow);
		}
		args.putInt("chat_type", type);
        args.putString("conversation_id",Id);
		fragment.setArguments(args);
		getNavigator().showFragment(fragment,NewChatFragment.TAG);

	}
	/**
	 * Called when a call has ended.
	 */
	public void onCallEnded() {

		AppLog.debug(TAG, "ended");
		AppLog.debug("AutomaticUpdateCheck", "From - onCallended");
		if ( pendingCallEnd ) {
			pendingCallEnd = false;
		}
		
		// All screens are refreshed 1000 ms after the call ends rather than at once.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refreshAll();
			}
		}, 1000);
	
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Show any where options.
	 *
	 * @param fm the fm
	 */
	public void showAnyWhereOptions(FragmentManager fm) {
		AppLog.info(TAG, "Launching AnyWhere Screen");
		AnywhereOptionsFragment fragment = new AnywhereOptionsFragment();
		if(fm==null)fm= getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		String tag=AnywhereOptionsFragment.TAG;
		transaction.replace(R.id.content_frame, fragment,tag);
		transaction.addToBackStack(tag);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Pop back stack safely.
	 *
	 * @param isCommonDialog the is common dialog
	 */
	public void popBackStackSafely(boolean isCommonDialog){
		try {
			if(isCommonDialog){
				FragmentManager fm = getCommonDialogFragmentManager();
				// Inside the common dialog, popping its last entry would leave the dialog empty,
				// so with one entry the whole dialog is dismissed instead.
				if(fm != null && fm.getBackStackEntryCount() > 0) {
					if(fm.getBackStackEntryCount() == 1){
						dismissCommonDialog();
						return;
					}
					fm.popBackStackImmediate();
				}

			}
			else{
				FragmentManager fm = getSupportFragmentManager();
				// The main stack is never popped below one entry, so the root screen stays. Any
				// exception from either branch is ignored and nothing further happens.
				if (fm.getBackStackEntryCount() > 1) {
					fm.popBackStackImmediate();
				}
			}
		}catch (Exception e){}
	}

	/**
	 * Update call bar.
	 */
	public void updateCallBar() {
		TextView callProgressText;
		Fragment fragment=getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// && binds tighter than ||, so the three instanceof checks form one group. The call bar
		// shows during a call on tablets, when the content frame is empty, or when the front
		// fragment is none of CallDialogFragment, DetailsFragment or DialPadFragment.
		if (ChatCenter.getInstance().isCallInProgress()
				&& (getResources().getBoolean(R.bool.isTablet)
					|| isContentFrameEmpty()
					|| !(fragment instanceof CallDialogFragment)
					&& !(fragment instanceof DetailsFragment)
					&& !(fragment instanceof DialPadFragment))){
			setStatusBarColor(R.color.SymbolicRed);
			rootLayout.setVisibility(View.VISIBLE);
		} else {
			// Clears stale progress text so it does not reappear when the bar is shown again.
			callProgressText = (TextView) rootLayout.findViewById(R.id.callProgressText);
			callProgressText.setText("");
			setStatusBarColor(R.color.PrimaryBackground);
			rootLayout.setVisibility(View.GONE);
			// The hamburger icon is refreshed 200 ms after the call bar is hidden, on the looper
			// of the calling thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateHamburgerIcon();
				}
			}, 200);
		}

	}

	/**
	 * Show appearance.
	 *
	 * @param fm the fm
	 */
	public void showAppearance(FragmentManager fm) {
		AppLog.info(TAG, "Launching Appearance Fragment");
		AppearanceFragment fragment = new AppearanceFragment();
		getNavigator().showFragment(fragment,AppearanceFragment.TAG);

	}

	/**
	 * Update call progress.
	 *
	 * @param progressString the progress string
	 */
	public void updateCallProgress(String progressString) {
		TextView callProgressText;
		// Progress text only updates while the call bar is visible. Updates made while it is
		// hidden are dropped.
		if ( rootLayout.getVisibility()==View.VISIBLE ) {
			callProgressText = (TextView) rootLayout.findViewById(R.id.callProgressText);
			callProgressText.setText(progressString);
		}
	}

	/**
	 * Show call forward ring.
	 *
	 * @param callFwdType the call fwd type
	 * @param fm          the fm
	 */
	public void showCallForwardRing( int callFwdType, FragmentManager fm) {
		AppLog.info(TAG, "Launching Call Forward Ring Screen");
		CallForwardRingFragment fragment = new CallForwardRingFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("call_fwd_id", callFwdType);
		fragment.setArguments(bundle);
		if(fm==null)fm= getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		String tag=CallForwardRingFragment.TAG;
		transaction.replace(R.id.content_frame, fragment,tag);
		transaction.addToBackStack(tag);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Reset navigation.
	 */
	public void resetNavigation(){
		// The whole back stack is popped synchronously before the landing page is pushed, so the
		// landing page becomes the first entry. Back is then disabled at the root.
		while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStackImmediate();
		}
		DeploymentModel.TargetType type= getLandingPageTarget();
		// For WEB_VIEW, the argument is true when config details are null.
		if(type== DeploymentModel.TargetType.WEB_VIEW)
			showWebFragment(getConfigDetails() == null);
		else if(type==DeploymentModel.TargetType.RECENT_CALLS)
			showCallsScreen(null,null);
		else if(type==DeploymentModel.TargetType.DIAL_PAD)
			showDialpad(null, null);
		else
			openMessages(null,null);
		loadFeatureAccessCodesUi();
		getNavigator().setBackEnabled(false);

	}


	/**
	 * Show call settings.
	 *
	 * @param fm the fm
	 */
	public void showCallSettings(FragmentManager fm) {
		AppLog.info(TAG, "Launching CallSettings Fragment");
		CallSettingsFragment fragment = new CallSettingsFragment();
		if(fm==null)fm= getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		String tag=CallSettingsFragment.TAG;
		transaction.replace(R.id.content_frame, fragment,tag);
		transaction.addToBackStack(tag);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Show call forward settings.
	 *
	 * @param callFwdType the call fwd type
	 * @param fm          the fm
	 */
	public void showCallForwardSettings( int callFwdType, FragmentManager fm) {
		AppLog.info(TAG, "Launching Call Forward Settings Screen");
		CallForwardSettingsFragment fragment = new CallForwardSettingsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("call_fwd_id", callFwdType);
		fragment.setArguments(bundle);
		if(fm==null)fm= getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		String tag=CallForwardSettingsFragment.TAG;
		transaction.replace(R.id.content_frame, fragment,tag);
		transaction.addToBackStack(tag);
		transaction.commitAllowingStateLoss();
		updateAccessibility();
	}

	public void refreshMenu(){
		if(isShowingRootScreen()){
			// This looks in menu_frame, not content_frame, and only while the root screen shows.
			Fragment fragment= getSupportFragmentManager().findFragmentById(R.id.menu_frame);
			if(fragment instanceof MessagesFragment)
				((MessagesFragment) fragment).resetToolbar();
			else if(fragment instanceof RecentCallsFragment)
				((RecentCallsFragment) fragment).resetToolbar();
			else if(fragment instanceof DialPadFragment)
				((DialPadFragment) fragment).resetToolbar();
		}
	}

	/**
	 * Show call from.
	 *
	 * @param fm the fm
	 */
	public void showCallFrom(FragmentManager fm) {
		AppLog.info(TAG, "Launching CallFrom Screen");
		CallFromFragment fragment = new CallFromFragment();
		if(fm==null)fm= getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		transaction.replace(R.id.content_frame, fragment, "CallFromFragment");
		transaction.addToBackStack("CallFromFragment");
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Post launch intent.
	 */
	public void postLaunchIntent(){
		// The launch intent is handled on a later loop turn, not inside the caller.
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleLaunchIntent();
			}
		});

	}

	public void onVoiceMailCountChanged() {
		
		AppLog.debug(TAG, "update vm count");
		refreshSliderOnUi();
		updateHamburgerIcon();
	}



}
