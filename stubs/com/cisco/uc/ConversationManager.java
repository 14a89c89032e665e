package com.cisco.uc;

/**
 * Stand-in for the conversation API's manager. The app creates conversations through the
 * messaging ChatService, which answers through this API's callback type.
 */
public final class ConversationManager {

    /** onError code: no member of the new conversation is a known user, room or number. */
    public static final int ERROR_NO_VALID_MEMBER = 1;
    /** onError code: the message of the new conversation is empty. */
    public static final int ERROR_EMPTY_MESSAGE = 2;
    /** onError code: there is no messaging connection. */
    public static final int ERROR_NOT_CONNECTED = 3;

    private ConversationManager() {
    }

    /**
     * Told once whether a conversation could be created.
     */
    public interface ConversationCreate {
        void onError(int errorCode);

        void onSuccess(Conversation conversation);
    }
}
