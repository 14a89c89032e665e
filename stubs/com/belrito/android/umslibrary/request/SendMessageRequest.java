package com.belrito.android.umslibrary.request;

import org.belrito.iris.datamodel.db.MessageBean;

/**
 * Stand-in for the messaging library's send request: the message the app composed, handed to the
 * session to deliver.
 */
public class SendMessageRequest {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }
}
