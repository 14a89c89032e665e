/*
 * Displays the user's room, found through ContactManager and RoomManager: its name, its primary
 * number as dial-in and its invitation text, with the last two hidden when empty. refreshData
 * reads everything anew and may be called by the host at any time. The view fields double as the
 * flag for whether the view exists, set in onCreateView and cleared in onDestroyView. The call
 * button looks the room up again when tapped instead of using what is shown.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.momentum.mobility.connect.and.R;

import app.client.services.managers.ContactManager;
import client.core.services.managers.CallManager;
import client.core.services.managers.RoomManager;
import sdk.common.core.model.contact.ContactInfo;

/**
 * The user's own room: its name, its dial-in number and the invitation to it, with a button that
 * calls into it. The home screen asks it to read the room again (refreshData) when rooms change.
 */
public class CallRoomFragment extends BaseFragment {
    public static final String TAG = "CallRoomFragment";

    private TextView nameView;
    private TextView dialInView;
    private TextView invitationView;
    private View callButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_room, container, false);
        ScreenViews.showTitle(view, R.string.my_room);
        ScreenViews.applyBranding(view);
        nameView = view.findViewById(R.id.room_name);
        dialInView = view.findViewById(R.id.room_dial_in);
        invitationView = view.findViewById(R.id.room_invitation);
        callButton = view.findViewById(R.id.call_room_button);
        callButton.setOnClickListener(v -> {
            ContactInfo room = ContactManager.getInstance().getMyRoomContact();
            if (room != null) {
                // Looked up again at tap time, so a room that has gone since the last refresh
                // makes the tap do nothing.
                CallManager.getInstance().callContact(getActivity(), room, 1);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshData();
    }

    /**
     * Reads the user's room again and shows it; without a room the screen says so and offers no
     * call.
     */
    public void refreshData() {
        // Null before onCreateView and after onDestroyView, so a host call at those times returns
        // without touching views.
        if (nameView == null) {
            return;
        }
        ContactInfo room = ContactManager.getInstance().getMyRoomContact();
        if (room == null) {
            nameView.setText(R.string.room_info_not_available);
            dialInView.setVisibility(View.GONE);
            invitationView.setVisibility(View.GONE);
            callButton.setEnabled(false);
            return;
        }
        nameView.setText(room.getDisplayName());
        // The room's primary number serves as its dial-in number and also decides whether it can
        // be called.
        String dialIn = ContactManager.getInstance().getPrimaryNumber(room);
        dialInView.setText(dialIn);
        dialInView.setVisibility(TextUtils.isEmpty(dialIn) ? View.GONE : View.VISIBLE);
        String invitation = RoomManager.getInstance().getMyRoomInvitation();
        invitationView.setText(invitation);
        invitationView.setVisibility(TextUtils.isEmpty(invitation) ? View.GONE : View.VISIBLE);
        // A room without a primary number is shown but cannot be called, since only dialIn enables
        // the button; the invitation has no say.
        callButton.setEnabled(!TextUtils.isEmpty(dialIn));
    }

    @Override
    public void onDestroyView() {
        // Cleared so that refreshData calls arriving after the view is gone return early instead
        // of touching detached views.
        nameView = null;
        dialInView = null;
        invitationView = null;
        callButton = null;
        super.onDestroyView();
    }
}
