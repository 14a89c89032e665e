/*
 * Inflates the main layout and hands the root to ScreenViews, which puts the app-name string in it
 * as the title. The fragment holds no state, loads no data and reacts to no input.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.momentum.mobility.connect.and.R;

/**
 * The main screen of the content area. It shows its title.
 */
public class MainFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        ScreenViews.showTitle(root, R.string.app_name);
        return root;
    }
}
