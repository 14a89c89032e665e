/*
 * Lets the user pick the outgoing call option from a radio group. onResume shows the VoIP choice
 * only when ChatCenter allows VoIP, checks the button for the saved option and only then installs
 * the change listener. Each change maps the button back to an option. save stores it, has
 * ChatCenter reload its call settings and, when the home screen hosts the screen, asks it to
 * update its VoIP switch. optionName gives an option's display name.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.belrito.android.common.calls.CallSettings;
import com.momentum.mobility.connect.and.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.AppUtils;

import platform.core.services.chat.ChatCenter;
import sdk.common.core.logging.AppLog;

/**
 * The dialing service: how outgoing calls go out (the phone's own line, a call back to the user's
 * phone, or VoIP when the account allows it). A choice is saved at once, the call engine takes
 * the new settings and the side menu's VoIP switch follows.
 */
public class DialingServiceFragment extends BaseFragment {
    public static final String TAG = "DialingServiceFragment";

    private RadioGroup options;

    /**
     * The name of an outgoing call option.
     */
    static int optionName(int option) {
        // Any option other than callback or VoIP, including unknown values, is named cellular.
        switch (option) {
            case CallSettings.OPTION_CALLBACK:
                return R.string.settings_option_callback;
            case CallSettings.OPTION_VOIP:
                return R.string.settings_option_voip;
            default:
                return R.string.settings_option_cellular;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialing_service, container, false);
        ScreenViews.showTitle(view, R.string.settings_dialing_service);
        ScreenViews.applyBranding(view);
        options = view.findViewById(R.id.dialing_options);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view == null) {
            return;
        }
        // VoIP is offered only to accounts that may use it.
        view.findViewById(R.id.option_voip).setVisibility(ChatCenter.getInstance().isVoipEnabled() ? View.VISIBLE : View.GONE);
        // check() fires the change listener, so the listener is removed while the saved option is
        // checked; otherwise reading the setting would save it straight back.
        options.setOnCheckedChangeListener(null);
        options.check(buttonOf(CallSettings.getInstance().getOutgoingCallOption()));
        options.setOnCheckedChangeListener((group, checkedId) -> save(optionOf(checkedId)));
    }

    private static int buttonOf(int option) {
        switch (option) {
            case CallSettings.OPTION_CALLBACK:
                return R.id.option_callback;
            case CallSettings.OPTION_VOIP:
                return R.id.option_voip;
            // Unknown options select the cellular button, the same default that optionName and
            // optionOf use.
            default:
                return R.id.option_cellular;
        }
    }

    /**
     * Inverse of buttonOf. Any other id, including -1 when the group is cleared, maps to cellular.
     */
    private static int optionOf(int buttonId) {
        if (buttonId == R.id.option_callback) {
            return CallSettings.OPTION_CALLBACK;
        } else if (buttonId == R.id.option_voip) {
            return CallSettings.OPTION_VOIP;
        }
        return CallSettings.OPTION_CELLULAR;
    }

    private void save(int option) {
        AppLog.debug(TAG, "Outgoing call option " + option);
        // The settings refresh and the home-screen update run only after the option is stored; the
        // update runs only under the home screen.
        AppUtils.saveOutgoingCallOption(option);
        ChatCenter.getInstance().refreshCallSettings();
        if (getActivity() instanceof HomeScreenActivity) {
            ((HomeScreenActivity) getActivity()).updateOutgoingCallOption();
        }
    }
}
