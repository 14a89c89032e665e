/*
 * Runs the call screen. onCreateView picks the title from the "type" argument and wires one
 * button. showCallState switches that button between Call and End call by asking ChatCenter for
 * the active call. The screen is an end-call listener from onCreate to onDestroy, so a call ending
 * refreshes it even while its view is gone. In that case showCallState does nothing, and onStart
 * redraws the view once it exists again.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.controller.EndCallListener;
import com.momentum.mobility.connect.and.R;

import client.core.services.managers.CallManager;
import platform.core.services.chat.ChatCenter;

import org.belrito.iris.util.BrandingUtils;

import sdk.common.core.logging.AppLog;

/**
 * The call screen the home screen opens for a new call ("type" 1), a transfer (2) or a conference
 * (3): the number to call and Call, and once a call runs, the call and End call. It stays while a
 * call runs (the home screen pops it only when none does); back leaves it, the call going on in
 * the call bar.
 */
public class DetailsFragment extends BaseFragment implements EndCallListener {
    public static final String TAG = "DetailsFragment";

    /**
     * The three views are valid from onCreateView to onDestroyView and are nulled there, so a late
     * end-call callback finds callButton null and stops.
     */
    private EditText numberField;
    private TextView statusView;
    private Button callButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so the screen hears of every call that ends while
        // it exists.
        ChatCenter.getInstance().addEndCallListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatCenter.getInstance().removeEndCallListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_details, container, false);
        ScreenViews.showTitle(root, titleOf(getType()));
        numberField = root.findViewById(R.id.call_number);
        statusView = root.findViewById(R.id.call_status);
        statusView.setTextColor(BrandingUtils.getColor(inflater.getContext(), R.color.SecondaryContentText));
        callButton = root.findViewById(R.id.call_button);
        BrandingUtils.applyPrimaryButtonColor(inflater.getContext(), callButton);
        callButton.setOnClickListener(v -> onCallButton());
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        showCallState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        numberField = null;
        statusView = null;
        callButton = null;
    }

    /**
     * Back leaves the screen; a running call goes on.
     */
    public void handleBackPressed() {
        if (isAdded()) {
            // Pops back to and including the entry named TAG, so screens pushed above it leave
            // too; if no back-stack entry has that name, nothing is popped.
            getParentFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onCallEnded() {
        // The call may end on another thread.
        runOnUiThread(this::showCallState);
    }

    private int getType() {
        // A missing arguments bundle and a missing key both give 1, a new call.
        return getArguments() != null ? getArguments().getInt("type", 1) : 1;
    }

    private static int titleOf(int type) {
        // Any type other than 2 or 3, including 1 and unknown values, gets the new-call title.
        switch (type) {
            case 2:
                return R.string.transfer_call_title;
            case 3:
                return R.string.conference_call_title;
            default:
                return R.string.new_call_title;
        }
    }

    /**
     * With a call running: the call and End call; without: the number field and Call.
     */
    private void showCallState() {
        // The three views are set and cleared together, so one null check covers them; callButton
        // is null before onCreateView and after onDestroyView.
        if (callButton == null) {
            return;
        }
        Call call = ChatCenter.getInstance().getActiveCall();
        if (call != null) {
            // Example: an active call to "0123" shows in_call_with formatted with "0123" and hides
            // the number field.
            statusView.setText(getString(R.string.in_call_with, call.getNumber()));
            statusView.setVisibility(View.VISIBLE);
            numberField.setVisibility(View.GONE);
            callButton.setText(R.string.end_call);
        } else {
            statusView.setVisibility(View.GONE);
            numberField.setVisibility(View.VISIBLE);
            callButton.setText(R.string.call);
        }
    }

    private void onCallButton() {
        // The tap's meaning comes from the live call state at tap time, not from the button's
        // label.
        if (ChatCenter.getInstance().hasActiveCall()) {
            ChatCenter.getInstance().endActiveCall();
        } else {
            String number = numberField.getText().toString().trim();
            if (TextUtils.isEmpty(number) || getActivity() == null) {
                return;
            }
            AppLog.info(TAG, "Calling for request type " + getType());
            CallManager.getInstance().callNumber(getActivity(), number, 1);
        }
        // Redrawn at once so the label follows the action just taken, as far as getActiveCall
        // already reflects it.
        showCallState();
    }
}
