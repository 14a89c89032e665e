/*
 * Fills its place in the content area with an empty layout painted in the branded content
 * background. It keeps no state, registers nothing and has no behaviour beyond drawing that
 * background.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.util.BrandingUtils;

/**
 * Holds the place of a screen in the content area: an empty area with nothing to refresh (the
 * home screen skips it when it refreshes the content).
 */
public class PlaceholderFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_placeholder, container, false);
        root.setBackgroundColor(BrandingUtils.getColor(inflater.getContext(), R.color.ContentBackground));
        return root;
    }
}
