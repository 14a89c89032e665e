/*
 * Shows a title, message and one or two buttons. The button texts and an optional request intent
 * are kept in the arguments, while the listener lives only in a field. The positive button either
 * answers at once, or starts the intent from the activity and waits until onRequestResult is
 * called. Every path ends in answer, which calls the listener once if one is set and dismisses the
 * dialog.
 */
package org.belrito.iris.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import sdk.common.core.logging.AppLog;

/**
 * A yes/no question. The positive button either answers at once or, when the dialog was given a
 * request intent, first sends the user to that activity with request code 1020; the home screen
 * routes that result back through onRequestResult, and only then is the answer delivered.
 */
public class ConfirmDialogFragment extends DialogFragment {
    public static final String TAG = "ConfirmDialogFragment";
    private static final int REQUEST_CODE = 1020;

    /**
     * Not saved with the fragment, so after re-creation answers still close the dialog but reach
     * no one.
     */
    private DialogInterface.OnClickListener clickListener;

    public static ConfirmDialogFragment newInstance(String title, String message, String positive, String negative) {
        return newInstance(title, message, positive, negative, null);
    }

    /**
     * @param requestIntent started for a result when the positive button is pressed, or null to
     *                      answer at once
     */
    public static ConfirmDialogFragment newInstance(String title, String message, String positive, String negative,
                                                    Intent requestIntent) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        // A null intent is stored as null, and onPositive reads that as answer at once.
        args.putParcelable("request_intent", requestIntent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives BUTTON_POSITIVE or BUTTON_NEGATIVE. The listener is not kept across a re-creation
     * of the activity.
     */
    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // A null or empty title leaves the dialog with no title.
        if (!TextUtils.isEmpty(args.getString("title"))) {
            builder.setTitle(args.getString("title"));
        }
        builder.setMessage(args.getString("message"));
        // The default applies when the key is missing or holds null, so a null positive text
        // becomes OK. The null listener leaves the click to the one attached on show.
        builder.setPositiveButton(args.getString("positive", getString(android.R.string.ok)), null);
        if (!TextUtils.isEmpty(args.getString("negative"))) {
            // A null or empty negative text leaves the dialog with only the positive button.
            builder.setNegativeButton(args.getString("negative"), (dialog, which) -> answer(DialogInterface.BUTTON_NEGATIVE));
        }
        AlertDialog dialog = builder.create();
        // The positive button is wired after show, so a request can keep the dialog open while the
        // other activity runs.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> onPositive()));
        return dialog;
    }

    private void onPositive() {
        Intent requestIntent = getArguments() != null ? getArguments().getParcelable("request_intent") : null;
        if (requestIntent == null) {
            answer(DialogInterface.BUTTON_POSITIVE);
            return;
        }
        try {
            // Started from the activity, so the result reaches HomeScreenActivity.onActivityResult.
            requireActivity().startActivityForResult(requestIntent, REQUEST_CODE);
        } catch (Exception e) {
            // A failed start counts as no, so the listener still hears once and the dialog closes.
            AppLog.error(TAG, "Cannot start the confirm request", e);
            answer(DialogInterface.BUTTON_NEGATIVE);
        }
    }

    /**
     * The activity started by the positive button has returned: the question counts as answered
     * yes.
     */
    public void onRequestResult() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private void answer(int which) {
        // The dialog is passed as the DialogInterface, so the listener can tell which dialog
        // answered.
        if (clickListener != null) {
            clickListener.onClick(getDialog(), which);
        }
        // Allowing state loss lets an answer that arrives after the state was saved still close
        // the dialog.
        dismissAllowingStateLoss();
    }
}
