/*
 * A tablet-layout detail pane that inflates its layout and sets the details title in onCreateView,
 * so the title is set again whenever the view is rebuilt.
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
 * The detail pane of the tablet layout, which the home screen finds in its detail area by
 * FRAGMENT_TAG and updates when the layout is rebuilt. It shows its title.
 */
public class DetailPaneFragment extends BaseFragment {
    /**
     * The home screen looks the pane up by this tag, so it must match the tag the pane is added
     * under.
     */
    public static final String FRAGMENT_TAG = "DetailPaneFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_detail_pane, container, false);
        ScreenViews.showTitle(root, R.string.details_title);
        return root;
    }
}
