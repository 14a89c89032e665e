package sdk.common.core.api.spaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the SDK's space (conversation) summary as the conversation server lists it: its
 * id (the chat window id), title, type ("chat", "groupchat", "SMS" ...), the other party or room,
 * the members, and its newest message.
 */
public class SpaceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String title;
    private final String type;
    private final String peer;
    private final List<String> members;
    private final String lastMessageId;
    private final String lastMessageBody;
    private final String lastMessageFrom;
    private final long lastActivity;

    public SpaceInfo(String id, String title, String type, String peer, List<String> members,
            String lastMessageId, String lastMessageBody, String lastMessageFrom, long lastActivity) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.peer = peer;
        this.members = new ArrayList<>(members);
        this.lastMessageId = lastMessageId;
        this.lastMessageBody = lastMessageBody;
        this.lastMessageFrom = lastMessageFrom;
        this.lastActivity = lastActivity;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public List<String> getMembers() {
        return Collections.unmodifiableList(members);
    }

    /**
     * The newest message's id, or null for a space without messages.
     */
    public String getLastMessageId() {
        return lastMessageId;
    }
}
