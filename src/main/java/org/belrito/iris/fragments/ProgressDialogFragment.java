/*
 * Builds an AlertDialog around a custom view with a spinner and message text, taking the message
 * from the arguments that newInstance sets. Because it is not cancelable, it stays until the code
 * that showed it dismisses it.
 */
package org.belrito.iris.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.momentum.mobility.connect.and.R;

/**
 * A small modal dialog with a spinner and an optional message, shown while the app waits for a
 * request. The home screen looks it up by TAG and dismisses it before popping a child screen.
 */
public class ProgressDialogFragment extends DialogFragment {
    public static final String TAG = "ProgressDialogFragment";

    /**
     * @param message the text beside the spinner; null or empty shows the spinner alone
     */
    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so that the message survives the fragment being recreated.
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Waiting cannot be cancelled by a touch outside or by Back; whoever showed it dismisses it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog attaches the view itself.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_progress_dialog, null);
        TextView messageView = view.findViewById(R.id.message);
        String message = getArguments() != null ? getArguments().getString("message") : null;
        // Missing arguments and null or empty text all hide the message view.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        return new AlertDialog.Builder(requireContext()).setView(view).create();
    }
}
