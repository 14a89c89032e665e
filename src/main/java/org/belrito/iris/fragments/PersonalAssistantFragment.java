/*
 * Keeps a three-choice radio group in step with the personal assistant presence in CallSettings.
 * onResume checks the button for the stored value, and each later change maps the checked button
 * back to a value and saves it. buttonOf and presenceOf are inverse mappings, and both fall back
 * to the none choice.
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

import sdk.common.core.logging.AppLog;

/**
 * The personal assistant screen (side menu): what the assistant tells callers, nothing, that the
 * user is busy, or out of office. A choice is saved at once.
 */
public class PersonalAssistantFragment extends BaseFragment {
    public static final String TAG = "PersonalAssistantFragment";

    private RadioGroup presence;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_assistant, container, false);
        ScreenViews.showTitle(view, R.string.settings_personal_assistant);
        ScreenViews.applyBranding(view);
        presence = view.findViewById(R.id.assistant_presence);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is detached while the stored value is checked, so showing the screen does
        // not save that value back; it is attached again afterwards.
        presence.setOnCheckedChangeListener(null);
        presence.check(buttonOf(CallSettings.getInstance().getPersonalAssistantPresence()));
        presence.setOnCheckedChangeListener((group, checkedId) -> save(presenceOf(checkedId)));
    }

    /**
     * A null or unknown stored value shows as the none button.
     */
    private static int buttonOf(String value) {
        if (CallSettings.ASSISTANT_BUSY.equals(value)) {
            return R.id.assistant_busy;
        } else if (CallSettings.ASSISTANT_OUT_OF_OFFICE.equals(value)) {
            return R.id.assistant_out_of_office;
        }
        return R.id.assistant_none;
    }

    private static String presenceOf(int buttonId) {
        if (buttonId == R.id.assistant_busy) {
            return CallSettings.ASSISTANT_BUSY;
        } else if (buttonId == R.id.assistant_out_of_office) {
            return CallSettings.ASSISTANT_OUT_OF_OFFICE;
        }
        // Any other id, the none button included, saves ASSISTANT_NONE.
        return CallSettings.ASSISTANT_NONE;
    }

    private void save(String value) {
        AppLog.debug(TAG, "Personal assistant presence " + value);
        CallSettings.getInstance().setPersonalAssistantPresence(value);
    }
}
