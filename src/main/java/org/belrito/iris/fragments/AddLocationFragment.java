/*
 * Edits one Anywhere location through CallSettings. onCreateView fills the fields from the
 * location named by the "telephonenumber" argument, and the saveSettings override writes the
 * edited values back together with that original number. When no location matches, the form opens
 * with the argument's number and the active box checked.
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

import org.belrito.iris.util.AppUtils;

import sdk.common.core.logging.AppLog;

/**
 * Adds an Anywhere location, or edits the one whose number the arguments carry under
 * "telephonenumber": its number, a description and whether calls ring on it. Saved with the
 * toolbar's Save; a number is needed and can be listed only once.
 */
public class AddLocationFragment extends EditableSettingsFragment {
    public static final String TAG = "AddLocationFragment";

    private EditText numberEdit;
    private EditText descriptionEdit;
    private CheckBox activeBox;

    private String editedNumber() {
        // Null for a new location or when there are no arguments.
        return getArguments() != null ? getArguments().getString("telephonenumber") : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_location, container, false);
        ScreenViews.showTitle(view, R.string.settings_location);
        ScreenViews.applyBranding(view);
        numberEdit = view.findViewById(R.id.location_number);
        descriptionEdit = view.findViewById(R.id.location_description);
        activeBox = view.findViewById(R.id.location_active);
        // The fields are filled only on first creation; after recreation the views restore what
        // the user typed, which a refill would overwrite.
        if (savedInstanceState == null) {
            CallSettings.AnywhereLocation location = CallSettings.getInstance().findAnywhereLocation(editedNumber());
            if (location != null) {
                numberEdit.setText(location.getNumber());
                descriptionEdit.setText(location.getDescription());
                activeBox.setChecked(location.isActive());
            } else {
                numberEdit.setText(editedNumber());
                activeBox.setChecked(true);
            }
        }
        return view;
    }

    @Override
    protected boolean saveSettings() {
        // Kept as dialled, so "+1 555-0177" and "+15550177" are one location.
        String number = AppUtils.normalizeNumber(numberEdit.getText().toString());
        // A number that normalizes to empty is refused: the field shows an error and false is
        // returned.
        if (number.isEmpty()) {
            numberEdit.setError(getString(R.string.settings_number_needed));
            return false;
        }
        try {
            // Passes the number the screen was opened with (null for a new location) together with
            // the new values.
            CallSettings.getInstance().saveAnywhereLocation(editedNumber(),
                    new CallSettings.AnywhereLocation(number, descriptionEdit.getText().toString(), activeBox.isChecked()));
            return true;
        } catch (IllegalArgumentException e) {
            AppLog.debug(TAG, e.getMessage());
            numberEdit.setError(getString(R.string.settings_location_exists));
            return false;
        }
    }
}
