/*
 * Lets the user pick from 1 to MAX_RINGS rings for no-answer forwarding on a wheel that does not
 * wrap, writing each change straight to CallSettings.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import com.belrito.android.common.calls.CallSettings;
import com.momentum.mobility.connect.and.R;

/**
 * How many times a call rings before it is forwarded when not answered ("call_fwd_id" 203). Each
 * change is saved at once.
 */
public class CallForwardRingFragment extends BaseFragment {
    public static final String TAG = "CallForwardRingFragment";
    /** The most rings the call server accepts before forwarding. */
    private static final int MAX_RINGS = 20;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_forward_ring, container, false);
        ScreenViews.showTitle(view, R.string.settings_call_forwarding);
        ScreenViews.applyBranding(view);
        NumberPicker picker = view.findViewById(R.id.rings_picker);
        picker.setMinValue(1);
        picker.setMaxValue(MAX_RINGS);
        picker.setWrapSelectorWheel(false);
        // A stored value outside the range is clamped for display only, e.g. 0 shows 1 and 25
        // shows 20; nothing is written until the user moves the wheel.
        picker.setValue(Math.max(1, Math.min(MAX_RINGS, CallSettings.getInstance().getNoAnswerRings())));
        // Every value the wheel passes through is written, not only the one it stops on.
        picker.setOnValueChangedListener((p, oldValue, newValue) -> CallSettings.getInstance().setNoAnswerRings(newValue));
        return view;
    }
}
