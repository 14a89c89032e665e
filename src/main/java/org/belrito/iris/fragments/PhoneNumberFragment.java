/*
 * A dialog that collects the user's own number. When the view is created, it reads the connection
 * state, fills the radio choices from the stored and profile numbers, and enables Save only while
 * online. The host can update that state later through onNetworkStateChanged. Save trims the
 * field, refuses a blank value with the hint as the error, then writes the number to preferences
 * and CallSettings before closing. The view fields are nulled in onDestroyView and checked in the
 * code that can run without a view.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belrito.android.common.calls.CallSettings;
import com.momentum.mobility.connect.and.R;

import java.util.LinkedHashSet;
import java.util.Set;

import app.client.services.managers.ConnectionManager;
import app.client.services.managers.ContactManager;

import org.belrito.iris.util.BrandingUtils;
import org.belrito.iris.util.PreferenceUtils;

import sdk.common.core.logging.AppLog;
import sdk.common.core.model.contact.ContactInfo;

/**
 * Asks the user for their own phone number, the one the service calls back and registers for
 * them (the home screen adds it as a dialog under the tag "PhoneNumberFragment" while no number
 * is stored). The numbers known for the user are offered to pick; Save stores and registers the
 * number, which needs the network; Skip stops the question.
 */
public class PhoneNumberFragment extends DialogFragment {
    private static final String TAG = "PhoneNumberFragment";

    private EditText numberField;
    private Button saveButton;
    private TextView offlineView;
    /**
     * Starts true and is overwritten in onViewCreated from ConnectionManager;
     * onNetworkStateChanged may change it even while no view exists, and showNetworkState applies
     * it once the views are there.
     */
    private boolean online = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_phone_number, container, false);
        ScreenViews.showTitle(root, R.string.phone_number_title);
        numberField = root.findViewById(R.id.phone_number_edit);
        offlineView = root.findViewById(R.id.phone_number_offline);
        saveButton = root.findViewById(R.id.phone_number_save);
        BrandingUtils.applyPrimaryButtonColor(inflater.getContext(), saveButton);
        saveButton.setOnClickListener(v -> save());
        root.findViewById(R.id.phone_number_skip).setOnClickListener(v -> skip());
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        online = ConnectionManager.getInstance().isConnected();
        refreshNumbers(view);
        showNetworkState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        numberField = null;
        saveButton = null;
        offlineView = null;
    }

    /**
     * Offers the numbers known for the user (the stored own number, the profile's numbers) to
     * pick; picking one puts it in the field.
     */
    public void refreshNumbers(View root) {
        RadioGroup choices = root.findViewById(R.id.phone_number_choices);
        // Cleared first so that a second call does not add the same buttons again.
        choices.removeAllViews();
        // A LinkedHashSet drops repeats and keeps insertion order. For example, a stored 123 and
        // profile numbers 123 and 456 give two choices: 123, then 456.
        Set<String> numbers = new LinkedHashSet<>();
        // A null or empty result adds no choice.
        String stored = PreferenceUtils.getOwnNumber(null);
        if (!TextUtils.isEmpty(stored)) {
            numbers.add(stored);
        }
        for (ContactInfo.Number number : ContactManager.getInstance().getOwnContact().getNumbers()) {
            numbers.add(number.getNumber());
        }
        for (String number : numbers) {
            RadioButton choice = new RadioButton(root.getContext());
            choice.setText(number);
            choice.setTextColor(BrandingUtils.getColor(root.getContext(), R.color.PrimaryContentText));
            // Each button captures its own number; the null check covers a click that lands after
            // the view is gone.
            choice.setOnClickListener(v -> {
                if (numberField != null) {
                    numberField.setText(number);
                }
            });
            choices.addView(choice);
        }
        // With no known numbers, the group is hidden and the number must be typed.
        choices.setVisibility(numbers.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Saving registers the number with the service, so it waits for the network.
     */
    public void onNetworkStateChanged(boolean isOnline) {
        online = isOnline;
        showNetworkState();
    }

    private void showNetworkState() {
        // saveButton and offlineView are set and cleared together, so checking one covers both;
        // without views only the flag is kept.
        if (saveButton != null) {
            saveButton.setEnabled(online);
            offlineView.setVisibility(online ? View.GONE : View.VISIBLE);
        }
    }

    private void save() {
        // Surrounding spaces are dropped, so an entry of only spaces becomes empty and is refused.
        String number = numberField.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            numberField.setError(getString(R.string.phone_number_hint));
            return;
        }
        AppLog.info(TAG, "Own phone number saved");
        // Stored in preferences first, then handed to CallSettings; the dialog closes only after
        // both.
        PreferenceUtils.putString(PreferenceUtils.KEY_OWN_NUMBER, number);
        CallSettings.getInstance().setOwnPhoneNumber(number);
        // Closes even when the host's state has already been saved, where a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }

    private void skip() {
        // AppUtils.isPhoneNumberSkipped reads this flag; the question is not asked again.
        PreferenceUtils.putBoolean("phone_number_skipped", true);
        dismissAllowingStateLoss();
    }
}
