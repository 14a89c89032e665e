package com.cisco.uc;

/**
 * Stand-in for the conversation API's conversation handle: what the server answers when a
 * conversation was created. Its id is the chat window id the messaging side files it under.
 */
public class Conversation {
    private final String conversationId;

    public Conversation(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
