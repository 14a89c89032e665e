/*
 * Builds the room rows from the room manager's list and hands a tapped room to the home screen to
 * join it. Each row's subtitle tells whether that room is active for the user. The base class
 * loads and filters these rows, so this class only supplies them and reacts to taps.
 */
package org.belrito.iris.fragments;

import com.momentum.mobility.connect.and.R;

import java.util.ArrayList;
import java.util.List;

import client.core.services.managers.RoomManager;

import org.belrito.iris.activity.HomeScreenActivity;

import sdk.common.core.model.contact.ContactInfo;

/**
 * The rooms the user can chat in, each marked when the user is in it; a tap opens the room's
 * chat, joining it.
 */
public class RoomListFragment extends SearchableListFragment {
    public static final String FRAGMENT_TAG = "RoomListFragment";

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        for (ContactInfo room : RoomManager.getInstance().getRooms()) {
            // isRoomActive is asked per room when the rows load, so the joined mark shows the
            // manager's state at that moment and changes only on the next reload.
            boolean joined = RoomManager.getInstance().isRoomActive(room.getContactId());
            rows.add(new Row(room.getDisplayName(), getString(joined ? R.string.room_joined : R.string.room_not_joined), room));
        }
        return rows;
    }

    @Override
    protected void onRowClick(Object item) {
        // The item is always a room card, since loadRows makes every row from one; outside the
        // home screen a tap does nothing.
        ContactInfo room = (ContactInfo) item;
        if (getActivity() instanceof HomeScreenActivity) {
            // The room card's user is the room's owner.
            ((HomeScreenActivity) getActivity()).joinRoom2(room.getContactId(), room.getUserId());
        }
    }

    @Override
    protected int getTitleId() {
        return R.string.rooms_title;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.no_rooms;
    }
}
