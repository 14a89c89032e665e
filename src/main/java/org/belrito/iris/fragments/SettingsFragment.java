/*
 * Shows two settings in fragment_settings. The first is a switch: its position comes from the
 * stored "call_control_notification" preference, and its changes are sent as call notification
 * events. The second is a row that shows the user's own phone number and opens the call-from
 * screen through the home screen. Both are bound in onResume, so coming back from the call-from
 * screen shows the current number.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.belrito.android.common.calls.CallSettings;
import com.momentum.mobility.connect.and.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.PreferenceUtils;

/**
 * The call control settings, opened from the call notification's and the widget's settings
 * action: whether the call control notification shows, and the number calls are placed from.
 * Opened from a call ("KEY_BUNDLE_LAUNCH_CALL_FROM"), it goes straight on to that number.
 */
public class SettingsFragment extends BaseFragment {
    public static final String TAG = "SettingsFragment";

    private CompoundButton notificationSwitch;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ScreenViews.showTitle(view, R.string.settings_call_control);
        ScreenViews.applyBranding(view);
        notificationSwitch = view.findViewById(R.id.call_control_notification);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on a fresh start, so a screen restored after recreation does not open the call-from
        // screen a second time.
        if (savedInstanceState == null && getArguments() != null
                && getArguments().getBoolean("KEY_BUNDLE_LAUNCH_CALL_FROM", false)) {
            // Posted so this screen is on the stack before the next one goes above it.
            view.post(this::showCallFrom);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view == null) {
            return;
        }
        // The listener is removed while the stored value is applied, so restoring the switch sends
        // no event.
        notificationSwitch.setOnCheckedChangeListener(null);
        notificationSwitch.setChecked(PreferenceUtils.getBoolean("call_control_notification", false));
        notificationSwitch.setOnCheckedChangeListener((button, checked) -> {
            // Nothing in this listener stores the new position; only the event is sent.
            String event = !checked ? "notification_signout"
                    : AppUtils.hasActiveCall() || AppUtils.hasRingingCall() ? "notification_signin_call_from" : "notification_signin";
            AppUtils.sendCallNotificationEvent(requireContext(), event);
        });
        ScreenViews.bindRow(view, R.id.call_from_row, getString(R.string.settings_call_from),
                CallSettings.getInstance().getOwnPhoneNumber(), v -> showCallFrom());
    }

    private void showCallFrom() {
        // Checked because the call may come from a posted runnable that runs after the screen was
        // removed.
        if (isAdded() && getActivity() instanceof HomeScreenActivity) {
            ((HomeScreenActivity) getActivity()).showCallFrom(getParentFragmentManager());
        }
    }
}
