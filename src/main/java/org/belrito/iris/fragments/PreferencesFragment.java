/*
 * Binds two switches to three stored booleans and opens the appearance screen from a row. onResume
 * detaches the listeners, shows the stored or default values, then attaches the listeners again.
 * Any later toggle saves both switches at once, marks the settings as saved and asks the home
 * screen to apply them.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.PreferenceUtils;

/**
 * The app preferences (side menu): how contact names show and sort (first name first, sort by
 * first name), and the appearance. A change is saved at once and the home screen applies it.
 */
public class PreferencesFragment extends BaseFragment {
    public static final String TAG = "PreferencesFragment";

    private CompoundButton firstNameFirst;
    private CompoundButton sortByFirstName;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preferences, container, false);
        ScreenViews.showTitle(view, R.string.settings_preferences);
        ScreenViews.applyBranding(view);
        firstNameFirst = view.findViewById(R.id.first_name_first);
        sortByFirstName = view.findViewById(R.id.sort_by_first_name);
        ScreenViews.bindRow(view, R.id.appearance_row, getString(R.string.settings_appearance), null, v -> {
            if (getActivity() instanceof HomeScreenActivity) {
                ((HomeScreenActivity) getActivity()).showAppearance(getParentFragmentManager());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listeners are off while values are set; otherwise the setChecked calls below would
        // save and make the home screen apply the settings.
        firstNameFirst.setOnCheckedChangeListener(null);
        sortByFirstName.setOnCheckedChangeListener(null);
        // The stored values count only once saved; before that the defaults (first name) show.
        boolean saved = PreferenceUtils.getBoolean("contactDisplaySortSettings", false);
        // Never saved: both switches show checked, whatever the keys hold. Once saved, each
        // follows its key, with true when the key is missing.
        firstNameFirst.setChecked(!saved || PreferenceUtils.getBoolean("displayFirstNameFirst", true));
        sortByFirstName.setChecked(!saved || PreferenceUtils.getBoolean("sortByFirstName", true));
        firstNameFirst.setOnCheckedChangeListener((button, checked) -> save());
        sortByFirstName.setOnCheckedChangeListener((button, checked) -> save());
    }

    private void save() {
        // Both values are written on every change, with the flag last, so one toggle also stores
        // the other switch's current state.
        PreferenceUtils.putBoolean("displayFirstNameFirst", firstNameFirst.isChecked());
        PreferenceUtils.putBoolean("sortByFirstName", sortByFirstName.isChecked());
        PreferenceUtils.putBoolean("contactDisplaySortSettings", true);
        if (getActivity() instanceof HomeScreenActivity) {
            ((HomeScreenActivity) getActivity()).applyContactSortSettings();
        }
    }
}
