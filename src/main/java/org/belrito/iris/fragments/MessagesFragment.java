/*
 * Builds the conversation list from the chat manager's newest message per conversation. Every
 * conversation is kept in allConversations, and the ones matching the search query in
 * shownConversations, which the adapter displays. Every change (reload, filter, removal, unread
 * update, sign-out clear) ends in showMatching, which refilters and redraws. While the fragment is
 * started, a content observer on the chat manager reloads the list on any message change, and
 * onStop unregisters it. The home screen activity drives the rest: it opens conversations, clears
 * the selection, shows or hides the list and button, and plays the enter animation.
 */
package org.belrito.iris.fragments;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.momentum.mobility.connect.and.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.client.services.managers.ChatManager;
import app.client.services.managers.ContactManager;
import client.core.app.messaging.ChatService;
import client.core.services.managers.RoomManager;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.BrandingUtils;

import sdk.common.core.api.spaces.SpaceInfo;
import sdk.common.core.logging.AppLog;
import sdk.common.core.model.contact.ContactInfo;

/**
 * The conversation list (the messaging landing screen, or a screen of its own): one row per
 * conversation with its name, newest message and unread count, newest first. A tap opens the
 * conversation and marks it read; the button opens a new chat (a long press: a text message or
 * a new space). The row of the open conversation stays selected until the conversation closes.
 */
public class MessagesFragment extends BaseFragment {
    public static final String TAG = "MessagesFragment";

    /** One conversation: its newest message, its name and how many messages are unread. */
    private static class Conversation {
        final MessageBean lastMessage;
        final String name;
        /**
         * Not final, because updateUnreadCount rewrites it in place when a read marker arrives,
         * without rebuilding the conversation.
         */
        int unreadCount;

        Conversation(MessageBean lastMessage, String name, int unreadCount) {
            this.lastMessage = lastMessage;
            this.name = name;
            this.unreadCount = unreadCount;
        }

        /**
         * A conversation is identified by its newest message's window id. Callers compare it
         * ignoring case.
         */
        String getWindowId() {
            return lastMessage.getWindowId();
        }

        boolean matches(String query) {
            if (TextUtils.isEmpty(query)) {
                return true;
            }
            // The emptiness test runs before the trim, so a query of only spaces trims to "",
            // which every name contains, and everything matches. Otherwise both sides are
            // lowercased in the root locale: " team" matches the name "Team Alpha".
            String needle = query.trim().toLowerCase(Locale.ROOT);
            return name.toLowerCase(Locale.ROOT).contains(needle)
                    || (lastMessage.getBody() != null && lastMessage.getBody().toLowerCase(Locale.ROOT).contains(needle));
        }
    }

    /**
     * Every loaded conversation. Filtering never removes from this list; only reloads, deletions
     * and clearAdapter change it.
     */
    private final List<Conversation> allConversations = new ArrayList<>();
    /**
     * The adapter's backing list. It is changed only in place by showMatching, so the adapter
     * keeps pointing at it.
     */
    private final List<Conversation> shownConversations = new ArrayList<>();
    private ArrayAdapter<Conversation> adapter;
    private View contentView;
    private ListView listView;
    private TextView emptyView;
    private View fab;
    /**
     * Kept across reloads, so a refresh still applies the current search.
     */
    private String query = "";
    /**
     * Window id of the open conversation. The adapter paints the matching row from it, and it
     * survives reloads until it is cleared.
     */
    private String selectedWindowId;
    /**
     * Set only between onStart and onStop.
     */
    private ContentObserver messageObserver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_messages, container, false);
        Context context = inflater.getContext();
        root.setBackgroundColor(BrandingUtils.getColor(context, R.color.ContentBackground));
        TextView titleView = root.findViewById(R.id.screen_title);
        // Placed in the menu_frame container, the fragment is the landing screen.
        if (container != null && container.getId() == R.id.menu_frame) {
            // As the landing screen, the landing toolbar above names the list.
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(BrandingUtils.getLocalizedString(context, R.string.messages_title));
            titleView.setTextColor(BrandingUtils.getColor(context, R.color.PrimaryContentText));
        }
        contentView = root.findViewById(R.id.list_content_view);
        emptyView = root.findViewById(R.id.empty_text);
        emptyView.setText(BrandingUtils.getLocalizedString(context, R.string.no_conversations));
        emptyView.setTextColor(BrandingUtils.getColor(context, R.color.SecondaryContentText));
        listView = root.findViewById(R.id.list_view);
        adapter = new ConversationAdapter(context, shownConversations);
        listView.setAdapter(adapter);
        // The position indexes shownConversations, the same list the adapter shows, so taps hit
        // the right conversation while the list is filtered.
        listView.setOnItemClickListener((parent, view, position, id) -> openConversation(shownConversations.get(position)));
        fab = root.findViewById(R.id.fab_image_button);
        fab.setOnClickListener(v -> startNewChat());
        // The long-press handler returns true, which consumes the press so the click listener does
        // not also fire.
        fab.setOnLongClickListener(this::showNewChatKinds);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first show onStart reloads again right after this; on later returns only onStart's
        // load runs.
        refreshList(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Changes made while the fragment was stopped were not observed, so the list is reloaded
        // on every start before observing begins.
        refreshList(false);
        // Saved, received, read and deleted messages all change the list; changes come on the
        // main thread, where the list may be touched.
        messageObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                refreshList(false);
            }
        };
        // Registered under TAG, the same key onStop uses to unregister.
        ChatManager.getInstance().registerObserver(TAG, messageObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        ChatManager.getInstance().unregisterObserver(TAG);
        messageObserver = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only view references are dropped. The conversation lists, query and selection stay, and
        // every method that touches views checks them for null first.
        contentView = null;
        listView = null;
        emptyView = null;
        fab = null;
    }

    /**
     * Loads the conversations again.
     *
     * @param clearSelection true when the open conversation is closing, so its row is no longer
     *                       selected
     */
    public void refreshList(boolean clearSelection) {
        if (clearSelection) {
            selectedWindowId = null;
        }
        allConversations.clear();
        // The order is the chat manager's; nothing here sorts the conversations.
        for (MessageBean lastMessage : ChatManager.getInstance().getLastMessages()) {
            // Each conversation asks the chat manager for its own unread count, so one lookup is
            // made per conversation.
            allConversations.add(new Conversation(lastMessage, conversationName(lastMessage),
                    ChatManager.getInstance().getUnreadCount(lastMessage.getWindowId())));
        }
        showMatching();
    }

    /**
     * Shows the conversations whose name or newest message contains the query (all for an empty
     * query).
     */
    public void filter(String query) {
        // A null query is stored as empty, which shows every conversation.
        this.query = query != null ? query : "";
        showMatching();
    }

    /**
     * Takes the row of a deleted conversation out of the list.
     */
    public void removeConversation(String windowId) {
        if (windowId == null) {
            return;
        }
        // The loop walks backwards so removing index i doesn't shift entries still to be visited.
        // Every row with that window id goes, compared ignoring case.
        for (int i = allConversations.size() - 1; i >= 0; i--) {
            if (windowId.equalsIgnoreCase(allConversations.get(i).getWindowId())) {
                allConversations.remove(i);
            }
        }
        // The deleted conversation's row no longer exists, so it cannot stay selected.
        if (windowId.equalsIgnoreCase(selectedWindowId)) {
            selectedWindowId = null;
        }
        showMatching();
    }

    /**
     * The conversation's messages got a read marker: its row shows the unread count anew.
     */
    public void updateUnreadCount(String windowId, int marker) {
        // The marker goes only to the log. The count is read fresh from the chat manager rather
        // than derived from the marker.
        AppLog.debug(TAG, "read marker " + marker + " for " + windowId);
        for (Conversation conversation : allConversations) {
            // A conversation with no window id never matches.
            if (conversation.getWindowId() != null && conversation.getWindowId().equalsIgnoreCase(windowId)) {
                conversation.unreadCount = ChatManager.getInstance().getUnreadCount(windowId);
            }
        }
        showMatching();
    }

    /**
     * No row stays selected.
     *
     * @param redraw true to redraw the list now
     */
    public void clearSelection(boolean redraw) {
        selectedWindowId = null;
        if (listView != null) {
            // clearChoices resets the list view's own checked state, which is separate from the
            // colour the adapter paints from selectedWindowId.
            listView.clearChoices();
        }
        // Without a redraw the selected colour stays on screen until the next notify.
        if (redraw && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties the list (on sign-out), until it is loaded again.
     */
    public void clearAdapter() {
        // Only the in-memory lists are emptied; the next refreshList loads from the chat manager
        // again.
        allConversations.clear();
        selectedWindowId = null;
        showMatching();
    }

    /**
     * The list fades in as the messages screen comes up.
     */
    public void playEnterAnimation() {
        if (contentView != null) {
            // The list starts fully transparent and fades to opaque over 300 ms. Without a view
            // nothing happens.
            contentView.setAlpha(0f);
            contentView.animate().alpha(1f).setDuration(300L).start();
        }
    }

    /**
     * The landing screen is back on top: the home button opens the side menu again and the menu
     * is rebuilt for the list.
     */
    public void resetToolbar() {
        // Outside the home screen activity this does nothing.
        if (getActivity() instanceof HomeScreenActivity) {
            ((HomeScreenActivity) getActivity()).setHomeButton(false, null, -1);
            getActivity().invalidateOptionsMenu();
        }
    }

    public void setFabVisible(boolean visible) {
        if (fab != null) {
            // GONE rather than INVISIBLE, so the hidden button takes no space.
            fab.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setListVisibility(boolean visible) {
        if (contentView != null) {
            contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * How many conversations the list holds, whether or not the search hides some.
     */
    public int getItemCount() {
        return allConversations.size();
    }

    /**
     * The only place shownConversations is filled: it refilters all conversations with the current
     * query and redraws. The empty text shows both when there are no conversations and when the
     * search hides them all.
     */
    private void showMatching() {
        shownConversations.clear();
        for (Conversation conversation : allConversations) {
            if (conversation.matches(query)) {
                shownConversations.add(conversation);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (emptyView != null) {
            emptyView.setVisibility(shownConversations.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the conversation; opening it shows its messages, so they count as read.
     */
    private void openConversation(Conversation conversation) {
        if (!(getActivity() instanceof HomeScreenActivity)) {
            return;
        }
        // Set before opening, so the row is painted as selected on the next redraw.
        selectedWindowId = conversation.getWindowId();
        // Only conversations with unread messages are marked, so an already-read one costs no
        // call.
        if (conversation.unreadCount > 0) {
            ChatManager.getInstance().markAsRead(conversation.getWindowId(), ChatManager.MARKER_DISPLAYED);
            // The row's count is updated right away rather than waiting for the observer; this
            // also redraws through showMatching.
            updateUnreadCount(conversation.getWindowId(), ChatManager.MARKER_DISPLAYED);
        }
        ((HomeScreenActivity) getActivity()).openMessageDetail(conversation.lastMessage, 0);
    }

    /**
     * The button starts a new message (chat type 2).
     */
    private void startNewChat() {
        // Outside the home screen activity the button does nothing.
        if (getActivity() instanceof HomeScreenActivity) {
            ((HomeScreenActivity) getActivity()).startChatWindow(true, null, 2);
        }
    }

    /**
     * A long press on the button offers the other kinds of new chat the account allows: a text
     * message (SMS, chat type 16) and a new space (32); each item's id is its chat type.
     */
    private boolean showNewChatKinds(View anchor) {
        PopupMenu kinds = new PopupMenu(anchor.getContext(), anchor);
        if (AppUtils.isSmsEnabled()) {
            kinds.getMenu().add(Menu.NONE, 16, Menu.NONE, R.string.new_sms_message);
        }
        if (AppUtils.isSpacesEnabled()) {
            kinds.getMenu().add(Menu.NONE, 32, Menu.NONE, R.string.new_space);
        }
        kinds.setOnMenuItemClickListener(item -> {
            if (getActivity() instanceof HomeScreenActivity) {
                ((HomeScreenActivity) getActivity()).showNewChat(true, item.getItemId(), null);
            }
            return true;
        });
        // When neither kind is allowed the menu stays empty and is not shown, but the press is
        // still consumed.
        if (kinds.getMenu().size() > 0) {
            kinds.show();
        }
        return true;
    }

    /**
     * The name of a conversation: the room's for a room, the group's kind for group messages,
     * else the other party's contact name or address.
     */
    private String conversationName(MessageBean message) {
        // A missing type counts as a one-to-one chat and falls through to the contact lookup.
        String type = message.getType() != null ? message.getType() : "chat";
        if ("groupchat".equalsIgnoreCase(type)) {
            // A room without a display name falls through to the contact and space lookups below.
            ContactInfo room = RoomManager.getInstance().getRoomContact(message.getWindowId());
            if (room != null && !TextUtils.isEmpty(room.getDisplayName())) {
                return room.getDisplayName();
            }
        } else if ("groupalias".equalsIgnoreCase(type)) {
            return getString(R.string.group_messaging);
        } else if ("groupbroadcast".equalsIgnoreCase(type) || "groupalert".equalsIgnoreCase(type)) {
            return getString(R.string.broadcast);
        }
        ContactInfo contact = ContactManager.getInstance().findContactInfo(message.getContactId());
        if (contact != null && !TextUtils.isEmpty(contact.getDisplayName())) {
            return contact.getDisplayName();
        }
        // A conversation the contacts don't name, such as a space, goes by its title.
        SpaceInfo space = ChatService.getInstance().findSpace(message.getWindowId());
        if (space != null && !TextUtils.isEmpty(space.getTitle())) {
            return space.getTitle();
        }
        // Last resort: the raw contact id, or the window id when the contact id is empty.
        return !TextUtils.isEmpty(message.getContactId()) ? message.getContactId() : message.getWindowId();
    }

    /**
     * Rows with the conversation's name and unread count, and below it the newest message. The
     * selected conversation's row has the selected-cell colour.
     */
    private class ConversationAdapter extends ArrayAdapter<Conversation> {
        /**
         * An inner class rather than a static one, so it can read selectedWindowId and the
         * fragment's strings.
         */
        ConversationAdapter(Context context, List<Conversation> conversations) {
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, conversations);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            Conversation conversation = getItem(position);
            TextView title = view.findViewById(android.R.id.text1);
            TextView subtitle = view.findViewById(android.R.id.text2);
            // With unread messages the title uses the conversation_unread format with the name and
            // count; with none, it shows the name alone.
            title.setText(conversation.unreadCount > 0
                    ? getString(R.string.conversation_unread, conversation.name, conversation.unreadCount)
                    : conversation.name);
            title.setTextColor(BrandingUtils.getColor(getContext(), R.color.PrimaryContentText));
            // The body is shown as it is; a message with no body leaves the line empty.
            subtitle.setText(conversation.lastMessage.getBody());
            subtitle.setTextColor(BrandingUtils.getColor(getContext(), R.color.SecondaryContentText));
            // Compared ignoring case. A null selectedWindowId selects nothing, because
            // equalsIgnoreCase(null) is false.
            boolean selected = conversation.getWindowId() != null && conversation.getWindowId().equalsIgnoreCase(selectedWindowId);
            // 0 is transparent. It has to be set because a recycled view may still carry the
            // selected colour from another row.
            view.setBackgroundColor(selected ? BrandingUtils.getCellSelectedColor(getContext()) : 0);
            return view;
        }
    }
}
