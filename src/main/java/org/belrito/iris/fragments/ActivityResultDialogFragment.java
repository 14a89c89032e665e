/*
 * Shows a frameless dialog with a close icon, a hidden toolbar action and an optional title taken
 * from its arguments. Each result that reaches onActivityResult goes on, unchanged, to every child
 * fragment currently added, after the base class has seen it.
 */
package org.belrito.iris.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.momentum.mobility.connect.and.R;

import sdk.common.core.logging.AppLog;

/**
 * A full-screen dialog that takes part in activity results: activities started for a result from
 * inside it answer to the host activity, which hands every result on to the dialog showing under
 * TAG, and the dialog passes it to the screens it holds. It shows the title it is given.
 */
public class ActivityResultDialogFragment extends BaseDialogFragment {
    public static final String TAG = "ActivityResultDialogFragment";

    /**
     * The title travels in the arguments bundle, so it is there again when the system recreates
     * the fragment.
     */
    public static ActivityResultDialogFragment newInstance(String title) {
        ActivityResultDialogFragment fragment = new ActivityResultDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, because DialogFragment applies only a style
        // set by then.
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationIcon(R.drawable.action_top_nav_close_icon);
        setToolbarActionVisibility(View.GONE);
        // With no arguments or no title, the toolbar title is left as it was.
        if (getArguments() != null && getArguments().getString("title") != null) {
            setToolbarTitle(getArguments().getString("title"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug(TAG, "result " + requestCode + " passed to the dialog's screens");
        // Only direct children of this dialog are called; null entries and fragments no longer
        // added are skipped.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child != null && child.isAdded()) {
                child.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
