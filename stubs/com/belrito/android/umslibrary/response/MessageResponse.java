package com.belrito.android.umslibrary.response;

import com.belrito.android.umslibrary.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the messaging server's answer to a message fetch: the messages newer than the
 * time the client asked from, and the server time of the answer, which the client keeps as its
 * next "since".
 */
public class MessageResponse {
    private final List<Message> messages;
    private final long syncTime;

    public MessageResponse(List<Message> messages, long syncTime) {
        this.messages = new ArrayList<>(messages);
        this.syncTime = syncTime;
    }

    public List<Message> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    public long getSyncTime() {
        return syncTime;
    }
}
