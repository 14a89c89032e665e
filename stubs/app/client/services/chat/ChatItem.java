package app.client.services.chat;

/**
 * Stand-in for the chat library's chat-list item: what a conversation's list shows, one entry per
 * message (the app's MessageBean is one). ConversationViewModel hands the list of a window to the
 * conversation screen.
 */
public interface ChatItem {
}
