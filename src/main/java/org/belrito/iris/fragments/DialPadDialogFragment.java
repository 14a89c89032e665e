package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.momentum.mobility.connect.and.R;

/**
 * The dial pad over the call screen (its dial pad tab): the same keys and call buttons as the dial
 * pad screen, in a full-screen dialog the home screen shows under the tag "DialPadDialogFragment".
 */
public class DialPadDialogFragment extends BaseDialogFragment {
    public static final String TAG = "DialPadDialogFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dial_pad, container, false);
        // The dialog's toolbar carries the title.
        view.findViewById(R.id.screen_title).setVisibility(View.GONE);
        ScreenViews.applyBranding(view);
        DialPadFragment.bindDialPad(view, this::getActivity);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationIcon(R.drawable.action_top_nav_close_icon);
        setToolbarTitle(getString(R.string.dial_pad));
        setToolbarActionVisibility(View.GONE);
    }
}
