/*
 * Inflates the meeting layout and hands the root to ScreenViews to show the meeting title string.
 * Nothing is loaded or kept, so recreating the view is all it takes to show the screen again.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.momentum.mobility.connect.and.R;

/**
 * The meeting screen. The app keeps no meeting data to show, so the screen shows its title only.
 */
public class MeetingFragment extends BaseFragment {
    public static final String TAG = "MeetingFragment";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting, container, false);
        ScreenViews.showTitle(view, R.string.meeting_title);
        return view;
    }
}
