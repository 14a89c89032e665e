/*
 * Wraps one conversation. It reads the MessageBean from its arguments and inflates a branded
 * toolbar. The first time its view exists, it places a ChatFragment2 child in chat_container,
 * passing a copy of its own arguments. The selected tab is the only state it saves itself.
 * Choosing shared content adds a HubFragment child and hides the conversation; going back removes
 * the hub and shows the conversation again. Callers reach the child through the public methods.
 * Each of these looks the child up by tag, so it does nothing before the child exists or after
 * this fragment is detached.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.Message;
import com.momentum.mobility.connect.and.R;

import app.client.services.managers.ConnectionManager;
import app.client.services.managers.PresenceManager2;
import client.core.services.managers.RoomManager;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.util.BrandingUtils;

import sdk.common.core.logging.AppLog;

/**
 * One open conversation. It owns the toolbar (title, subtitle and menu) and hosts the
 * conversation itself, ChatFragment2, which borrows that toolbar. Its arguments are the ones the
 * home screen opens a conversation with: "message" (the MessageBean of the conversation),
 * "queryString", "actionString" ("join" to join the room), "fragmentId", "launch_mode",
 * "remove_view"; they reach ChatFragment2 as its "chatwindowBundle". Tab 0 shows the
 * conversation, tab 1 the content shared in it.
 */
public class ChatFragment extends BaseFragment {
    public static final String TAG = "ChatFragment";

    private static final int TAB_CONVERSATION = 0;
    private static final int TAB_SHARED_CONTENT = 1;
    private static final String STATE_SELECTED_TAB = "selectedTab";

    /**
     * Set in onCreateView and cleared in onDestroyView, so it never outlives its view; getToolbar
     * returns null outside that span.
     */
    private Toolbar toolbar;
    /**
     * Replaced by onContactUpdated. The other methods read whatever copy is current, and most of
     * them return early while it is null.
     */
    private MessageBean message;
    /**
     * Saved in onSaveInstanceState and read back in onCreate, so a re-created fragment shows the
     * back arrow again through updateNavigation.
     */
    private int selectedTab = TAB_CONVERSATION;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            message = (MessageBean) args.getSerializable("message");
        }
        if (savedInstanceState != null) {
            // TAB_CONVERSATION is the default when the saved bundle lacks the key.
            selectedTab = savedInstanceState.getInt(STATE_SELECTED_TAB, TAB_CONVERSATION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chat, container, false);
        toolbar = root.findViewById(R.id.chat_tool_bar);
        toolbar.setBackgroundColor(BrandingUtils.getColor(inflater.getContext(), R.color.PrimaryBackground));
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setTextColor(BrandingUtils.getColor(inflater.getContext(), R.color.PrimaryText));
        ((TextView) toolbar.findViewById(R.id.toolbar_subtitle)).setTextColor(BrandingUtils.getColor(inflater.getContext(), R.color.PrimaryText));
        // ChatFragment2 prepares this menu itself, except on phones with the messaging target,
        // where it uses the activity's menu; the toolbar then carries none.
        if (!usesActivityMenu()) {
            toolbar.inflateMenu(R.menu.main_menu);
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager children = getChildFragmentManager();
        // The tag check stops a re-created fragment from adding a second conversation over the one
        // the child manager restored. updatePresence therefore runs only for a new child, while
        // updateNavigation runs every time.
        if (children.findFragmentByTag(ChatFragment2.TAG) == null) {
            // Without a message no child is added, so every later lookup of ChatFragment2 finds
            // nothing and those methods skip their work.
            if (message == null) {
                AppLog.debug(TAG, "no message to open the conversation with");
                return;
            }
            ChatFragment2 conversation = new ChatFragment2();
            Bundle args = new Bundle();
            args.putSerializable("messageBean", message);
            // This fragment shows no pages, so the conversation keeps its own title and subtitle.
            args.putBoolean("pagingEnabled", false);
            // A copy, so changes the child makes to its bundle do not reach this fragment's
            // arguments.
            args.putBundle("chatwindowBundle", getArguments() != null ? new Bundle(getArguments()) : new Bundle());
            conversation.setArguments(args);
            // commitNow rather than commit, so the child can already be found by tag when
            // updatePresence runs right after.
            children.beginTransaction()
                    .replace(R.id.chat_container, conversation, ChatFragment2.TAG)
                    .commitNow();
            updatePresence();
        }
        updateNavigation();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_TAB, selectedTab);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        toolbar = null;
    }

    /**
     * The toolbar ChatFragment2 shows the conversation's title, subtitle and menu in.
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * 0 while the conversation shows, 1 while its shared content does.
     */
    public int getSelectedTab() {
        return selectedTab;
    }

    /**
     * The message the conversation was opened with (or the newer copy ChatFragment2 reported), in
     * the messaging library's form; null when none was given.
     */
    public Message getSelectedMessage() {
        if (message == null) {
            return null;
        }
        // A new Message is built field by field on every call, so changes to it never reach the
        // stored MessageBean.
        Message selected = new Message();
        selected.setMsgId(message.getMsgId());
        selected.setWindowId(message.getWindowId());
        selected.setFrom(message.getFrom());
        selected.setTo(message.getTo());
        selected.setBody(message.getBody());
        selected.setType(message.getType());
        selected.setCreatedTs(message.getCreatedTs());
        selected.setParticipant(message.getParticipant());
        selected.setStatus(message.getStatus());
        selected.setRead(message.isRead());
        return selected;
    }

    /**
     * The room of the conversation is asked for its participants again; the conversation then
     * joins it when it shows the join option, as a join request for an open room asks.
     */
    public void refreshRoom() {
        if (message == null) {
            return;
        }
        // The room id the connection knows is preferred. When it has none, the window id itself is
        // passed as the room id.
        String roomId = ConnectionManager.getInstance().getRoomId(null, message.getWindowId());
        RoomManager.getInstance().refreshRoom(roomId != null ? roomId : message.getWindowId(), () -> {
            // The callback can arrive after the fragment left the screen. isAdded guards the child
            // manager, and the view check skips a child whose view is gone.
            Fragment conversation = isAdded() ? getChildFragmentManager().findFragmentByTag(ChatFragment2.TAG) : null;
            if (conversation instanceof ChatFragment2 && conversation.getView() != null) {
                ((ChatFragment2) conversation).joinRoomIfRequested();
            }
        });
    }

    /**
     * A one-to-one conversation is handed its party's presence as PresenceManager2 holds it: when
     * it opens and whenever a presence changes.
     */
    public void updatePresence() {
        Fragment conversation = isAdded() ? getChildFragmentManager().findFragmentByTag(ChatFragment2.TAG) : null;
        // Only a conversation whose type is "chat", compared ignoring case, gets presence; any
        // other type, or a missing child, is skipped.
        if (message != null && "chat".equalsIgnoreCase(message.getType()) && conversation instanceof ChatFragment2) {
            ((ChatFragment2) conversation).updatePresence(PresenceManager2.getInstance().getPresence(message.getContactId()));
        }
    }

    /**
     * The contact of the conversation changed: the newer copy of the message is kept, and the
     * shared content, which names the senders, is shown anew.
     */
    public void onContactUpdated(MessageBean updated) {
        // The update is taken when nothing was held, when it carries no window id, or when its
        // window id matches ignoring case. Example: with "W1" held, "w1" replaces it and "W2" is
        // ignored. The hub reloads in every case.
        if (updated != null && (message == null || updated.getWindowId() == null
                || updated.getWindowId().equalsIgnoreCase(message.getWindowId()))) {
            message = updated;
        }
        Fragment sharedContent = isAdded() ? getChildFragmentManager().findFragmentByTag(HubFragment.TAG) : null;
        if (sharedContent instanceof HubFragment) {
            ((HubFragment) sharedContent).reload();
        }
    }

    /**
     * Shows a tab: 1 the content shared in the conversation, any other the conversation.
     */
    public void showSharedContent(int tab) {
        if (!isAdded() || message == null) {
            return;
        }
        // Any value other than 1 means the conversation; for example, 5 gives TAB_CONVERSATION.
        selectedTab = tab == TAB_SHARED_CONTENT ? TAB_SHARED_CONTENT : TAB_CONVERSATION;
        FragmentManager children = getChildFragmentManager();
        Fragment conversation = children.findFragmentByTag(ChatFragment2.TAG);
        Fragment sharedContent = children.findFragmentByTag(HubFragment.TAG);
        FragmentTransaction transaction = children.beginTransaction();
        // The conversation is hidden, not removed, so it keeps its state. The hub is added only
        // when absent and is removed on leaving, so each visit builds it again for the current
        // window id.
        if (selectedTab == TAB_SHARED_CONTENT) {
            if (sharedContent == null) {
                HubFragment hub = new HubFragment();
                Bundle args = new Bundle();
                args.putString("windowId", message.getWindowId());
                hub.setArguments(args);
                transaction.add(R.id.chat_container, hub, HubFragment.TAG);
            }
            if (conversation != null) {
                transaction.hide(conversation);
            }
        } else {
            if (sharedContent != null) {
                transaction.remove(sharedContent);
            }
            if (conversation != null) {
                transaction.show(conversation);
            }
        }
        // A tap after the state was saved still commits; selectedTab has already changed either
        // way.
        transaction.commitAllowingStateLoss();
        updateNavigation();
    }

    /**
     * While the shared content shows, the toolbar's back arrow returns to the conversation.
     */
    private void updateNavigation() {
        // Before the view exists there is no toolbar to change; onViewCreated runs this again once
        // there is one.
        if (toolbar == null) {
            return;
        }
        if (selectedTab == TAB_SHARED_CONTENT) {
            toolbar.setNavigationIcon(R.drawable.action_top_nav_arrow);
            toolbar.setNavigationOnClickListener(v -> showSharedContent(TAB_CONVERSATION));
        } else {
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(null);
        }
    }

    /**
     * As ChatFragment2 decides: on phones with the messaging target the conversation's menu is
     * the activity's.
     */
    private boolean usesActivityMenu() {
        // All three conditions must hold. On a tablet, with another target type or under another
        // host, the toolbar gets main_menu.
        return getActivity() instanceof HomeScreenActivity
                && ((HomeScreenActivity) getActivity()).getTargetType() == DeploymentModel.TargetType.MESSAGING
                && !getResources().getBoolean(R.bool.isTablet);
    }
}
