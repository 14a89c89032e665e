package app.client.services.dialogs.call;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belrito.android.common.activity.ActivityCallback;
import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.controller.EndCallListener;
import com.momentum.mobility.connect.and.R;

import platform.core.services.chat.ChatCenter;
import sdk.common.core.model.contact.ContactInfo;

/**
 * Stand-in for the call SDK's call screen: the active call of the stand-in call engine with the
 * party called, whether it is a voice or a video call and the room it goes into, and the buttons
 * of a call screen (dial pad, participants of a conference or room, end call). The engine
 * (ChatCenter.showXsiCall) shows it over the hosting screen under the tag "calldialogfragment";
 * it closes itself when the call ends.
 */
public class CallDialogFragment extends DialogFragment implements EndCallListener {
    public static final String TAG = "calldialogfragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_dialog, container, false);
        view.findViewById(R.id.call_end).setOnClickListener(v -> ChatCenter.getInstance().endActiveCall());
        view.findViewById(R.id.call_dialpad).setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity instanceof ActivityCallback) {
                ((ActivityCallback) activity).showDialpadTab();
            }
        });
        view.findViewById(R.id.call_participants).setOnClickListener(v -> {
            Activity activity = getActivity();
            Call call = ChatCenter.getInstance().getActiveCall();
            if (activity instanceof ActivityCallback && call != null) {
                ((ActivityCallback) activity).showRoomParticipants(call);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ChatCenter.getInstance().addEndCallListener(this);
        Call call = ChatCenter.getInstance().getActiveCall();
        if (call == null) {
            // The call ended while the screen was away.
            dismissAllowingStateLoss();
            return;
        }
        showCall(call);
    }

    /**
     * Back leaves the call screen; the call goes on (the host shows it on its call bar).
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        ChatCenter.getInstance().hideCallScreen();
    }

    @Override
    public void onStop() {
        ChatCenter.getInstance().removeEndCallListener(this);
        super.onStop();
    }

    private void showCall(Call call) {
        View view = getView();
        if (view == null) {
            return;
        }
        String party = call.getNumber();
        if (!call.getRemoteContactInfosList().isEmpty()) {
            ContactInfo contact = call.getRemoteContactInfosList().get(0);
            if (contact != null && !TextUtils.isEmpty(contact.getDisplayName())) {
                party = contact.getDisplayName();
            }
        }
        ((TextView) view.findViewById(R.id.call_party)).setText(party);
        String detail = getString(call.isVideo() ? R.string.call_screen_video : R.string.call_screen_voice);
        if (!TextUtils.isEmpty(call.getRoomName())) {
            detail = detail + " \u00b7 " + call.getRoomName();
        }
        ((TextView) view.findViewById(R.id.call_state)).setText(detail);
        // Participants are worth a look in a room or when several parties are on the call.
        boolean conference = !TextUtils.isEmpty(call.getRoomName()) || call.getRemoteContactInfosList().size() > 1;
        view.findViewById(R.id.call_participants).setVisibility(conference ? View.VISIBLE : View.GONE);
    }

    /**
     * The active call ended: the screen closes.
     */
    @Override
    public void onCallEnded() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            });
        }
    }
}
