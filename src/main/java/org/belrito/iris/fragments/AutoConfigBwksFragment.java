/*
 * Lets the user enter their own number in a full-screen dialog, prefilled from CallSettings on
 * first creation only. Save trims and checks the text, stores it, then clears the configuration
 * store, calls SessionHelper.onNumberAdded and saves the store in that order, and finally
 * dismisses the dialog. An empty entry stops at an error on the field and changes nothing.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrito.android.common.calls.CallSettings;
import com.momentum.mobility.connect.and.R;

import app.core.service.managers.ConfigStore;
import platform.core.services.managers.SessionHelper;
import sdk.common.core.logging.AppLog;

/**
 * Sets the user's own phone number on the call server (after sign-in, "onLogin", or later): the
 * number is offered as the account has it and can be changed. Saving it adds it the way the home
 * screen does for a number already known: the configuration, which depends on it, is dropped,
 * fetched again and kept.
 */
public class AutoConfigBwksFragment extends BaseDialogFragment {
    /** The tag the home screen adds it under. */
    public static final String TAG = "AutoConfigBwkSFragment";

    private EditText numberEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_config_bwks, container, false);
        ScreenViews.applyBranding(view);
        numberEdit = view.findViewById(R.id.own_number);
        // Only on first creation: after recreation the EditText restores what the user typed, and
        // refilling it here would overwrite that.
        if (savedInstanceState == null) {
            numberEdit.setText(CallSettings.getInstance().getOwnPhoneNumber());
        }
        view.findViewById(R.id.save_number).setOnClickListener(v -> save());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationIcon(R.drawable.action_top_nav_close_icon);
        setToolbarTitle(getString(R.string.settings_own_number));
        setToolbarActionVisibility(View.GONE);
    }

    private void save() {
        // Surrounding whitespace is dropped, so a field holding only spaces counts as empty and
        // shows the error instead of saving.
        String number = numberEdit.getText().toString().trim();
        if (number.isEmpty()) {
            numberEdit.setError(getString(R.string.settings_number_needed));
            return;
        }
        // A missing arguments bundle and a missing flag both give false; the flag only changes the
        // log line.
        boolean onLogin = getArguments() != null && getArguments().getBoolean("onLogin", false);
        AppLog.debug(TAG, "Own number set" + (onLogin ? " after sign-in" : ""));
        CallSettings.getInstance().setOwnPhoneNumber(number);
        // The store is cleared before onNumberAdded and saved after it, so the number reaches the
        // session helper with no old configuration held.
        ConfigStore.getInstance().clear();
        SessionHelper.onNumberAdded(requireActivity());
        ConfigStore.getInstance().save();
        // Allowing state loss lets the dialog close even when the activity has already saved its
        // state.
        dismissAllowingStateLoss();
    }
}
