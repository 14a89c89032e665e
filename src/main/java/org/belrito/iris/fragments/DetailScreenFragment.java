/*
 * Inflates the details-screen layout and sets the details title on it. No argument is read by this
 * class itself.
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
 * A details screen opened into the content area with the arguments it is given. It shows its
 * title.
 */
public class DetailScreenFragment extends BaseFragment {
    public static final String TAG = "DetailScreenFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_detail_screen, container, false);
        ScreenViews.showTitle(root, R.string.details_title);
        return root;
    }
}
