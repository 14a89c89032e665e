/*
 * Shows a radio group of three appearance modes, checks the one stored under key_appearance_mode,
 * and on every change stores the new mode and applies the theme again. buttonOf and modeOf
 * translate between the stored integer and the radio button ids in both directions, so this screen
 * only ever writes 0, 1 or 2.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.PreferenceUtils;

/**
 * The appearance: follow the system, light or dark ("key_appearance_mode" 0, 1, 2). A choice is
 * saved and applied at once.
 */
public class AppearanceFragment extends BaseDialogFragment {
    public static final String TAG = "AppearanceFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the platform dialog frame so that the base class's full-screen layout, with its
        // own toolbar, is what shows.
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appearance, container, false);
        RadioGroup modes = view.findViewById(R.id.appearance_modes);
        // The stored mode is checked before the listener is attached, so showing the current
        // choice neither writes the preference nor applies the theme again.
        modes.check(buttonOf(PreferenceUtils.getInt("key_appearance_mode", 0)));
        modes.setOnCheckedChangeListener((group, checkedId) -> {
            PreferenceUtils.putInt("key_appearance_mode", modeOf(checkedId));
            // The theme mode is resolved after the preference write, never from checkedId
            // directly, and the result is applied through the fragment's context, or the app's
            // when detached.
            AppUtils.applyTheme(getSafeContext(), AppUtils.resolveThemeMode(getSafeContext()));
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationIcon(R.drawable.action_top_nav_close_icon);
        setToolbarTitle(getString(R.string.settings_appearance));
        setToolbarActionVisibility(View.GONE);
    }

    /**
     * Any value other than 1 or 2, such as an unset preference or a stored 7, falls back to the
     * system button.
     */
    private static int buttonOf(int mode) {
        switch (mode) {
            case 1:
                return R.id.appearance_light;
            case 2:
                return R.id.appearance_dark;
            default:
                return R.id.appearance_system;
        }
    }

    /**
     * The inverse of buttonOf: an id that matches neither light nor dark maps to 0, so an
     * unexpected id is stored as following the system.
     */
    private static int modeOf(int buttonId) {
        if (buttonId == R.id.appearance_light) {
            return 1;
        } else if (buttonId == R.id.appearance_dark) {
            return 2;
        }
        return 0;
    }
}
