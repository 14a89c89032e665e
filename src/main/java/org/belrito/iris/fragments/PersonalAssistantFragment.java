package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.momentum.mobility.connect.and.R;

/**
 * The personal assistant screen (side menu). The app keeps no personal assistant settings to
 * show, so the screen shows its title only.
 */
public class PersonalAssistantFragment extends BaseFragment {
    public static final String TAG = "PersonalAssistantFragment";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_assistant, container, false);
        ScreenViews.showTitle(view, R.string.settings_personal_assistant);
        return view;
    }
}
