/*
 * Edits the single Anywhere enabled flag: the switch shows the current CallSettings value when the
 * screen is first created, and the saveSettings override writes the switch's state back.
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

/**
 * The Anywhere service's options: whether calls ring on the Anywhere locations at all. Saved with
 * the toolbar's Save.
 */
public class AnywhereOptionsFragment extends EditableSettingsFragment {
    public static final String TAG = "AnywhereOptionsFragment";

    private CompoundButton enabledSwitch;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anywhere_options, container, false);
        ScreenViews.showTitle(view, R.string.settings_anywhere_options);
        ScreenViews.applyBranding(view);
        enabledSwitch = view.findViewById(R.id.anywhere_enabled);
        // Skipped after recreation, so the switch keeps the state it restores itself instead of
        // the stored value.
        if (savedInstanceState == null) {
            enabledSwitch.setChecked(CallSettings.getInstance().isAnywhereEnabled());
        }
        return view;
    }

    @Override
    protected boolean saveSettings() {
        CallSettings.getInstance().setAnywhereEnabled(enabledSwitch.isChecked());
        // Nothing here can fail, so saving always reports success.
        return true;
    }
}
