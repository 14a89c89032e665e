/*
 * Shows one forwarding service chosen by the call_fwd_id argument: a switch bound to its enabled
 * state, a row with its target number and, for the no-answer service only, a row with the ring
 * count. Values are read from CallSettings in onResume, so changes made on the number or rings
 * screens show when the user comes back. Turning the switch on writes through setForwarding at
 * once, except when the service has no number; then the switch is reset and the number screen
 * opens instead. Both rows navigate through HomeScreenActivity and do nothing under any other
 * host.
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

import sdk.common.core.logging.AppLog;

/**
 * One call forwarding service ("call_fwd_id": 201 always, 202 when busy, 203 when not answered;
 * the side menu's Call Forwarding opens 201): whether it is on, the number it forwards to and,
 * when not answered, after how many rings. The switch saves at once; the number and the rings
 * open their own screens.
 */
public class CallForwardFragment extends BaseFragment {
    public static final String TAG = "CallForwardFragment";

    /**
     * Its listener is attached in showValues and onSwitched; every setChecked made by code
     * detaches it first, so only the user's toggles reach onSwitched.
     */
    private CompoundButton forwardSwitch;

    /**
     * The name of a forwarding service.
     */
    static int serviceName(int service) {
        switch (service) {
            case CallSettings.FORWARD_BUSY:
                return R.string.settings_forward_busy;
            case CallSettings.FORWARD_NO_ANSWER:
                return R.string.settings_forward_no_answer;
            default:
                return R.string.settings_forward_always;
        }
    }

    /**
     * The service the arguments name; always when they name none.
     */
    static int serviceOf(Bundle args) {
        int service = args != null ? args.getInt("call_fwd_id", CallSettings.FORWARD_ALWAYS) : CallSettings.FORWARD_ALWAYS;
        // Out-of-range ids fall back to always: 0 or 204 both become FORWARD_ALWAYS, while 202 is
        // kept, so the rest of the screen only sees the three services.
        return service >= CallSettings.FORWARD_ALWAYS && service <= CallSettings.FORWARD_NO_ANSWER ? service : CallSettings.FORWARD_ALWAYS;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_forward, container, false);
        ScreenViews.showTitle(view, R.string.settings_call_forwarding);
        ScreenViews.applyBranding(view);
        forwardSwitch = view.findViewById(R.id.forward_switch);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here, not only at view creation, picks up what the number or rings screen
        // saved once the user returns with Back.
        showValues();
    }

    private void showValues() {
        View view = getView();
        if (view == null) {
            return;
        }
        final int service = serviceOf(getArguments());
        CallSettings settings = CallSettings.getInstance();
        forwardSwitch.setText(serviceName(service));
        // Detached before setChecked so that showing the stored state does not count as a toggle
        // and call setForwarding.
        forwardSwitch.setOnCheckedChangeListener(null);
        forwardSwitch.setChecked(settings.isForwardingEnabled(service));
        forwardSwitch.setOnCheckedChangeListener((button, checked) -> onSwitched(service, checked));

        // An empty number shows the no-number text; the row opens the number screen either way.
        String number = settings.getForwardingNumber(service);
        ScreenViews.bindRow(view, R.id.forward_number_row, getString(R.string.settings_forward_to),
                number.isEmpty() ? getString(R.string.settings_no_number) : number,
                v -> openNumberSettings(service));
        View ringsRow = view.findViewById(R.id.forward_rings_row);
        // Only the no-answer service has a ring count, so for always and busy the row is hidden.
        if (service == CallSettings.FORWARD_NO_ANSWER) {
            ringsRow.setVisibility(View.VISIBLE);
            ScreenViews.bindRow(view, R.id.forward_rings_row, getString(R.string.settings_forward_rings),
                    String.valueOf(settings.getNoAnswerRings()),
                    v -> homeShowRings(service));
        } else {
            ringsRow.setVisibility(View.GONE);
        }
    }

    private void onSwitched(int service, boolean enabled) {
        CallSettings settings = CallSettings.getInstance();
        String number = settings.getForwardingNumber(service);
        if (enabled && number.isEmpty()) {
            // Forwarding needs a number first: the switch stays off and the number screen opens.
            forwardSwitch.setOnCheckedChangeListener(null);
            forwardSwitch.setChecked(false);
            forwardSwitch.setOnCheckedChangeListener((button, checked) -> onSwitched(service, checked));
            openNumberSettings(service);
            return;
        }
        AppLog.debug(TAG, "forwarding " + service + " " + enabled);
        // The stored number is sent with the new state whether the service is turned on or off.
        settings.setForwarding(service, enabled, number);
    }

    private void openNumberSettings(int service) {
        // Under any host other than HomeScreenActivity the tap does nothing.
        if (getActivity() instanceof HomeScreenActivity) {
            ((HomeScreenActivity) getActivity()).showCallForwardSettings(service, getParentFragmentManager());
        }
    }

    private void homeShowRings(int service) {
        if (getActivity() instanceof HomeScreenActivity) {
            ((HomeScreenActivity) getActivity()).showCallForwardRing(service, getParentFragmentManager());
        }
    }
}
