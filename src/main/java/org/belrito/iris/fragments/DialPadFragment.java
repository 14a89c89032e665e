/*
 * Provides the dial pad screen and the wiring other screens reuse. bindDialPad connects a
 * fragment_dial_pad view's keys, delete key and call buttons to its number field. dial is the one
 * path calls take, and it drops empty numbers. The fragment binds the pad in onCreateView and, on
 * first creation only, pre-fills a number from its arguments and may call it straight away.
 * DialPadDialogFragment uses the same static helpers with its own activity source.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.activity.HomeScreenActivity;

import client.core.services.managers.CallManager;
import sdk.common.core.logging.AppLog;

/**
 * The dial pad: digits typed on its keys, then a voice or video call through the SDK's call
 * manager. It is the root screen when the deployment target is the dial pad and opens from the
 * side menu, deep links and the call screen otherwise. Its arguments may carry a number
 * ("NUMBER_TO_DIAL"), whether to call it straight away ("AUTO_DIAL") and the call screen's request
 * ("type", "sip_type"), which it keeps with the screen.
 */
public class DialPadFragment extends BaseFragment {
    public static final String TAG = "DialPadFragment";

    /**
     * Set in onCreateView; onViewCreated relies on it already being set.
     */
    private EditText digits;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dial_pad, container, false);
        ScreenViews.showTitle(view, R.string.dial_pad);
        ScreenViews.applyBranding(view);
        digits = bindDialPad(view, this::getActivity);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // savedInstanceState is null only on first creation, so a restored screen keeps what the
        // user typed rather than the argument's number.
        if (savedInstanceState == null && args != null && !TextUtils.isEmpty(args.getString("NUMBER_TO_DIAL"))) {
            String number = args.getString("NUMBER_TO_DIAL");
            digits.setText(number);
            // The cursor goes after the last digit, so key taps append.
            digits.setSelection(number.length());
            if (args.getBoolean("AUTO_DIAL", false)) {
                // Dialled once; the argument is cleared so a re-created screen does not call again.
                args.putBoolean("AUTO_DIAL", false);
                dial(getActivity(), number, 1);
            }
        }
    }

    /**
     * As the root screen (in the home screen's menu frame) it puts the side-menu button and its
     * own menu back on the toolbar.
     */
    public void resetToolbar() {
        // getId is the id of the container the fragment was added into, so this holds only while
        // the pad sits in the menu frame.
        if (getActivity() instanceof HomeScreenActivity && getId() == R.id.menu_frame) {
            ((HomeScreenActivity) getActivity()).updateHomeButton(true, null, -1);
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * The activity the pad's calls are placed from, read when a call button is pressed.
     */
    interface ActivitySource {
        FragmentActivity get();
    }

    /**
     * Wires a fragment_dial_pad view: the keys type into the number field, delete removes the
     * last digit (a long press clears the field) and the call buttons call the typed number.
     *
     * @return the number field
     */
    static EditText bindDialPad(View root, ActivitySource activity) {
        final EditText digits = root.findViewById(R.id.digits);
        // The pad is the only input: the soft keyboard stays closed.
        digits.setShowSoftInputOnFocus(false);
        ViewGroup keys = root.findViewById(R.id.dial_keys);
        for (int i = 0; i < keys.getChildCount(); i++) {
            View key = keys.getChildAt(i);
            // Each key's tag is the text it types; children without a tag get no listener.
            final Object digit = key.getTag();
            if (digit != null) {
                // Inserts at the cursor, or at the end when there is no selection (-1). Example:
                // with "129" and the cursor after "12", tapping 5 gives "1259".
                key.setOnClickListener(v -> digits.getText().insert(digits.getSelectionStart() < 0 ? digits.length() : digits.getSelectionStart(), digit.toString()));
            }
        }
        // "0" held down types "+", as on phone dial pads.
        root.findViewById(R.id.key_0).setOnLongClickListener(v -> {
            // Unlike the keys, '+' always goes at the end, not at the cursor.
            digits.getText().append('+');
            // Returning true consumes the long press, so the normal click does not also type 0.
            return true;
        });
        View delete = root.findViewById(R.id.delete_digit);
        delete.setOnClickListener(v -> {
            // Removes the character before the cursor, or the last one when there is no cursor; at
            // position 0 nothing happens. Example: "1259" with the cursor after 5 becomes "129".
            int end = digits.getSelectionStart() < 0 ? digits.length() : digits.getSelectionStart();
            if (end > 0) {
                digits.getText().delete(end - 1, end);
            }
        });
        delete.setOnLongClickListener(v -> {
            digits.setText("");
            return true;
        });
        // activity.get() is read at tap time, so a detached screen yields null and dial then
        // places no call.
        root.findViewById(R.id.voice_call).setOnClickListener(v -> dial(activity.get(), digits.getText().toString(), 1));
        root.findViewById(R.id.video_call).setOnClickListener(v -> dial(activity.get(), digits.getText().toString(), 2));
        return digits;
    }

    /**
     * Calls the number (1 voice, 2 video); an empty number places no call.
     */
    static void dial(FragmentActivity activity, String number, int callType) {
        String trimmed = number == null ? "" : number.trim();
        // Example: "  " trims to "" and is only logged; " 0123 " is called as "0123".
        if (activity == null || trimmed.isEmpty()) {
            AppLog.debug(TAG, "Nothing to dial");
            return;
        }
        CallManager.getInstance().callNumber(activity, trimmed, callType);
    }
}
