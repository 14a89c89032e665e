package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.momentum.mobility.connect.and.R;

/**
 * The tutorial, opened from About: a short page on each part of what the side menu offers.
 */
public class TutorialFragment extends BaseDialogFragment {
    public static final String TAG = TutorialFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationIcon(R.drawable.action_top_nav_close_icon);
        setToolbarTitle(getString(R.string.tutorial));
        setToolbarActionVisibility(View.GONE);
    }
}
