/*
 * Edits the number and enabled state of the service named by call_fwd_id, using
 * CallForwardFragment's serviceOf and serviceName so both screens resolve and label the service
 * the same way. The fields are filled from CallSettings on first creation and written back in
 * saveSettings, which returns false to reject the input.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.belrito.android.common.calls.CallSettings;
import com.momentum.mobility.connect.and.R;

/**
 * Edits one call forwarding service ("call_fwd_id"): the number it forwards to and whether it is
 * on. Saved with the toolbar's Save; a service cannot be turned on without a number.
 */
public class CallForwardSettingsFragment extends EditableSettingsFragment {
    public static final String TAG = "CallForwardSettingsFragment";

    private EditText numberEdit;
    private CheckBox enabledBox;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_forward_settings, container, false);
        ScreenViews.showTitle(view, R.string.settings_call_forwarding);
        ScreenViews.applyBranding(view);
        numberEdit = view.findViewById(R.id.forward_number);
        enabledBox = view.findViewById(R.id.forward_enabled);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resolved again in saveSettings from the same arguments, so the screen keeps no service
        // field.
        int service = CallForwardFragment.serviceOf(getArguments());
        enabledBox.setText(CallForwardFragment.serviceName(service));
        // After recreation the restored widget state wins over the stored settings.
        if (savedInstanceState == null) {
            CallSettings settings = CallSettings.getInstance();
            String number = settings.getForwardingNumber(service);
            numberEdit.setText(number);
            // A service without a number is opened here to be turned on, so it starts checked.
            enabledBox.setChecked(settings.isForwardingEnabled(service) || number.isEmpty());
        }
    }

    @Override
    protected boolean saveSettings() {
        String number = numberEdit.getText().toString().trim();
        boolean enabled = enabledBox.isChecked();
        // Only an enabled service needs a number: checked with a blank field fails with an error,
        // while unchecked with a blank field is saved.
        if (enabled && number.isEmpty()) {
            numberEdit.setError(getString(R.string.settings_number_needed));
            return false;
        }
        CallSettings.getInstance().setForwarding(CallForwardFragment.serviceOf(getArguments()), enabled, number);
        return true;
    }
}
