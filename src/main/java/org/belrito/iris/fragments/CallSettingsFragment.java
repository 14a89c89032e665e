/*
 * Builds setting rows from the CallSettings singleton and binds them again on every resume, so
 * each summary follows what the screens opened from here changed. Only the Do Not Disturb switch
 * writes a setting on this screen: it saves through CallSettings and sends the new value as a
 * local broadcast. The forwarding rows push a CallForwardFragment onto the parent fragment manager
 * themselves. The Anywhere, dialing service and call-from rows ask the hosting HomeScreenActivity
 * to open their screens, and do nothing under any other activity.
 */
package org.belrito.iris.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrito.android.common.calls.CallSettings;
import com.momentum.mobility.connect.and.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.BrandingUtils;

import sdk.common.core.logging.AppLog;

/**
 * The call settings (side menu): Do Not Disturb, the three call forwarding services, Anywhere,
 * the dialing service and the number calls are placed from, each with its current value. Do Not
 * Disturb is switched here; the others open their own screens on the stack this one is on.
 */
public class CallSettingsFragment extends BaseFragment {
    public static final String TAG = "CallSettingsFragment";

    /**
     * Set in onCreateView, so it always points at the switch of the current view that showValues
     * binds.
     */
    private CompoundButton dndSwitch;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_settings, container, false);
        ScreenViews.showTitle(view, R.string.settings_call_settings);
        ScreenViews.applyBranding(view);
        dndSwitch = view.findViewById(R.id.dnd_switch);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values are read again on every return, since the screens opened from here change them.
        showValues();
    }

    private void showValues() {
        View view = getView();
        // Every row lookup needs the view, so nothing is bound before it exists or after it is
        // gone.
        if (view == null) {
            return;
        }
        CallSettings settings = CallSettings.getInstance();
        // The listener comes off before setChecked; otherwise showing the stored value would call
        // setDoNotDisturb, which saves and broadcasts a value that did not change. It is attached
        // again on the next line.
        dndSwitch.setOnCheckedChangeListener(null);
        dndSwitch.setChecked(settings.isDoNotDisturb());
        dndSwitch.setOnCheckedChangeListener((button, checked) -> setDoNotDisturb(checked));

        // Each service constant picks the row's title and summary, and it is also passed to the
        // screen the row opens.
        bindForwardRow(view, R.id.forward_always, CallSettings.FORWARD_ALWAYS);
        bindForwardRow(view, R.id.forward_busy, CallSettings.FORWARD_BUSY);
        bindForwardRow(view, R.id.forward_no_answer, CallSettings.FORWARD_NO_ANSWER);
        ScreenViews.bindRow(view, R.id.anywhere_row, BrandingUtils.getLocalizedString(requireContext(), R.string.broadworks_anywhere),
                getString(settings.isAnywhereEnabled() ? R.string.settings_on : R.string.settings_off),
                v -> home(h -> h.showAnyWhere(getParentFragmentManager())));
        ScreenViews.bindRow(view, R.id.dialing_service_row, getString(R.string.settings_dialing_service),
                getString(DialingServiceFragment.optionName(settings.getOutgoingCallOption())),
                v -> home(h -> h.showDialingServiceScreen(getParentFragmentManager())));
        ScreenViews.bindRow(view, R.id.call_from_row, getString(R.string.settings_call_from), settings.getOwnPhoneNumber(),
                v -> home(h -> h.showCallFrom(getParentFragmentManager())));
    }

    private void bindForwardRow(View view, int rowId, final int service) {
        CallSettings settings = CallSettings.getInstance();
        // Example: an enabled service with number 1000 shows settings_forwarding_to filled with
        // 1000. A disabled one shows settings_off, whatever number is stored.
        String summary = settings.isForwardingEnabled(service)
                ? getString(R.string.settings_forwarding_to, settings.getForwardingNumber(service))
                : getString(R.string.settings_off);
        ScreenViews.bindRow(view, rowId, getString(CallForwardFragment.serviceName(service)), summary, v -> {
            // The service's own screen, on the same stack as this one.
            CallForwardFragment fragment = new CallForwardFragment();
            Bundle args = new Bundle();
            // The service travels under "call_fwd_id", so the opened screen edits that same
            // service.
            args.putInt("call_fwd_id", service);
            fragment.setArguments(args);
            // The four animations cover entering, leaving and the pop back, so Back slides the
            // other way. Adding to the back stack lets Back return here, which runs onResume and
            // reads the values again. commitAllowingStateLoss still commits after the state was
            // saved, but the transaction can then be lost on re-creation.
            getParentFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.content_frame, fragment, CallForwardFragment.TAG)
                    .addToBackStack(CallForwardFragment.TAG)
                    .commitAllowingStateLoss();
        });
    }

    /**
     * Saves Do Not Disturb and tells the app, whose side menu shows it on the call entry.
     */
    private void setDoNotDisturb(boolean enabled) {
        AppLog.debug(TAG, "Do Not Disturb " + enabled);
        CallSettings.getInstance().setDoNotDisturb(enabled);
        // The action string comes from resources, so a receiver must register for that same string
        // and read the flag under "donotdisturb_value".
        Intent intent = new Intent(getString(R.string.call_fwd_donotdisturb));
        intent.putExtra("donotdisturb_value", enabled);
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
    }

    interface HomeAction {
        void run(HomeScreenActivity home);
    }

    /**
     * Runs the action on the home screen this screen is shown in, if it is one.
     */
    void home(HomeAction action) {
        // getActivity is null once the fragment is detached, and the instanceof check fails on
        // null, so a late click does nothing.
        if (getActivity() instanceof HomeScreenActivity) {
            action.run((HomeScreenActivity) getActivity());
        }
    }
}
