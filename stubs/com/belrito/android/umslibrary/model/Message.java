package com.belrito.android.umslibrary.model;

import java.io.Serializable;

/**
 * Stand-in for the messaging library's message as the server delivers it: its id, the chat
 * window (conversation) it belongs to, sender, addressee, text, type ("chat", "groupchat",
 * "SMS", "groupbroadcast" ...), server time, the room participant who wrote it and its delivery
 * status.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    private String msgId;
    private String windowId;
    private String from;
    private String to;
    private String body;
    private String type;
    private long createdTs;
    private String participant;
    private String status;
    private boolean read;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getWindowId() {
        return windowId;
    }

    public void setWindowId(String windowId) {
        this.windowId = windowId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCreatedTs() {
        return createdTs;
    }

    public void setCreatedTs(long createdTs) {
        this.createdTs = createdTs;
    }

    public String getParticipant() {
        return participant;
    }

    public void setParticipant(String participant) {
        this.participant = participant;
    }

    /**
     * "sent", "delivered" or "failed".
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
