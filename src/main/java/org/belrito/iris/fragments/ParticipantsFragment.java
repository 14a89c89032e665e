/*
 * Shows a room's participants in a dialog and keeps them current. onViewCreated wires the toolbar,
 * the add button, the header and the list, then loads a snapshot from RoomManager. While the
 * dialog is started, a ContentObserver registered with RoomManager reloads that snapshot on every
 * room change. loadParticipants alone refills the list, the adapter and the count header, and the
 * adapter reads the same list. Members are named from contacts and guests by nickname; a tap on a
 * member opens the home screen's contact screen with the nickname as the contact id.
 */
package org.belrito.iris.fragments;

import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrito.android.umslibrary.model.MUCParticipant;
import com.belrito.android.umslibrary.model.PresenceBean;
import com.momentum.mobility.connect.and.R;

import java.util.ArrayList;
import java.util.List;

import app.client.services.managers.ContactManager;
import app.client.services.managers.PresenceManager2;
import client.core.services.managers.RoomManager;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.customviews.WrapContentLinearLayoutManager;
import org.belrito.iris.util.BrandingUtils;

import sdk.common.core.model.contact.ContactInfo;

/**
 * The participants of a room, shown as a dialog: each with their name and presence; a tap on one
 * who is no guest opens their profile, and the button (for who is in the room) adds people.
 * Arguments: "roomId", "toolbartitle" (the title, else Participants) and "ShowSticky" (a header
 * with the number of participants above the list).
 * Pulling the list down asks the room for its participants again.
 */
public class ParticipantsFragment extends BaseDialogFragment {
    public static final String TAG = "ParticipantsFragment";

    /**
     * A snapshot rebuilt whole by loadParticipants; the adapter and getItemCount both read it, so
     * the count always matches the rows shown.
     */
    private final List<MUCParticipant> participants = new ArrayList<>();
    private DialogInterface.OnDismissListener onDismissListener;
    private View contentView;
    private TextView stickyHeader;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ParticipantAdapter adapter;
    /**
     * Lives only from onStart to onStop, so room changes reload the list just while the dialog is
     * started.
     */
    private ContentObserver roomObserver;

    /**
     * Told when the dialog goes away.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_participants, container, false);
        Toolbar contentToolbar = contentView.findViewById(R.id.content_tool_bar);
        setupToolbar(contentToolbar);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContentBackgroundColor(R.color.ContentBackground);
        toolbarShadow.setVisibility(View.GONE);
        setNavigationIcon(R.drawable.action_top_nav_arrow);
        // Who is in the room may add people to it: the button opens a new chat adding participants.
        View addButton = contentView.findViewById(R.id.fab_image_button);
        // Decided once when the view is made; a room that turns active later shows the button only
        // when the dialog opens again.
        addButton.setVisibility(RoomManager.getInstance().isRoomActive(getRoomId()) ? View.VISIBLE : View.GONE);
        // The host is cast to HomeScreenActivity, and false and 64 are passed to showNewChat as
        // they stand, with this room's id.
        addButton.setOnClickListener(v -> ((HomeScreenActivity) requireActivity()).showNewChat(false, 64, getRoomId()));
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());

        TextView titleView = contentView.findViewById(R.id.title);
        String title = getArguments() != null ? getArguments().getString("toolbartitle") : null;
        // A missing or empty toolbartitle falls back to the localized participants title.
        titleView.setText(!TextUtils.isEmpty(title) ? title : BrandingUtils.getLocalizedString(requireContext(), R.string.participants_title));
        titleView.setTextColor(BrandingUtils.getColor(requireContext(), R.color.PrimaryText));

        stickyHeader = contentView.findViewById(R.id.external);
        stickyHeader.setTextColor(BrandingUtils.getColor(requireContext(), R.color.SecondaryContentText));
        // Defaults to false, so without the argument the header stays hidden; loadParticipants
        // still keeps its text current.
        boolean showSticky = getArguments() != null && getArguments().getBoolean("ShowSticky", false);
        stickyHeader.setVisibility(showSticky ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(requireContext()));
        adapter = new ParticipantAdapter();
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = contentView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(() ->
                RoomManager.getInstance().refreshRoom(getRoomId(), () -> swipeRefreshLayout.setRefreshing(false)));
        // First fill; the adapter and the header already exist here, so both are updated.
        loadParticipants();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Joins, leaves and refreshes of the room show at once; they come on the main thread.
        roomObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // A change that comes while no view exists is ignored; the next onViewCreated
                // loads afresh anyway.
                if (getView() != null) {
                    loadParticipants();
                }
            }
        };
        RoomManager.getInstance().registerObserver(roomObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; the field is nulled so that each start builds a
        // new observer.
        RoomManager.getInstance().unregisterObserver(roomObserver);
        roomObserver = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    /**
     * How many participants the list shows.
     */
    public int getItemCount() {
        // Counts the loaded snapshot, so it is 0 until the view has been created.
        return participants.size();
    }

    private String getRoomId() {
        // Null without arguments; the RoomManager calls receive that null as is.
        return getArguments() != null ? getArguments().getString("roomId") : null;
    }

    private void loadParticipants() {
        // Clearing first and then adding replaces the whole list, so someone who left drops out
        // and no one is listed twice. For example, a room going from 3 people to 2 shows 2 rows,
        // and the header is set for 2.
        participants.clear();
        participants.addAll(RoomManager.getInstance().getParticipants(getRoomId()));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (stickyHeader != null) {
            // The size is passed twice: once to pick the plural form and once as the number put
            // into it.
            stickyHeader.setText(getResources().getQuantityString(R.plurals.participant_count, participants.size(), participants.size()));
        }
    }

    /**
     * The name to show for a participant: a user's contact name, else what they take part as.
     */
    private static String nameOf(MUCParticipant participant) {
        // Guests are never looked up in contacts; their nickname shows as is.
        if (!participant.isGuest()) {
            // The nickname serves as the contact key, and a contact without a display name also
            // falls back to the nickname.
            ContactInfo contact = ContactManager.getInstance().findContactInfo(participant.getNickname());
            if (contact != null && !TextUtils.isEmpty(contact.getDisplayName())) {
                return contact.getDisplayName();
            }
        }
        return participant.getNickname();
    }

    private void onParticipantClick(MUCParticipant participant) {
        // Guests have no profile.
        if (!participant.isGuest() && getActivity() instanceof HomeScreenActivity) {
            Bundle bundle = new Bundle();
            // The same nickname is used as the contact id, matching the lookup in nameOf.
            bundle.putString("contactId", participant.getNickname());
            ((HomeScreenActivity) getActivity()).openContactFromBundle(bundle);
        }
    }

    private static class ParticipantHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView presence;

        ParticipantHolder(View view) {
            super(view);
            // These are the two text ids of the platform's simple_list_item_2 row inflated by the
            // adapter.
            name = view.findViewById(android.R.id.text1);
            presence = view.findViewById(android.R.id.text2);
        }
    }

    /**
     * Rows with the participant's name, and below it their presence (guests: the guest label).
     */
    private class ParticipantAdapter extends RecyclerView.Adapter<ParticipantHolder> {
        @NonNull
        @Override
        public ParticipantHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ParticipantHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ParticipantHolder holder, int position) {
            MUCParticipant participant = participants.get(position);
            holder.name.setText(nameOf(participant));
            holder.name.setTextColor(BrandingUtils.getColor(holder.itemView.getContext(), R.color.PrimaryContentText));
            holder.presence.setTextColor(BrandingUtils.getColor(holder.itemView.getContext(), R.color.SecondaryContentText));
            if (participant.isGuest()) {
                holder.presence.setText(R.string.participant_guest);
            } else {
                // For members, PresenceManager2 writes the presence into the text view itself;
                // false is passed as it stands.
                PresenceBean presence = PresenceManager2.getInstance().getPresence(participant.getNickname());
                PresenceManager2.getInstance().showPresence(holder.presence, presence, false);
            }
            // Set on every bind, so a tap refers to the participant this row shows now.
            holder.itemView.setOnClickListener(v -> onParticipantClick(participant));
        }

        @Override
        public int getItemCount() {
            return participants.size();
        }
    }
}
