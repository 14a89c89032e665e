package com.belrito.android.common.calls;

import java.io.Serializable;
import java.util.Vector;

import sdk.common.core.model.contact.ContactInfo;

/**
 * Stand-in for the call library's call: one call placed or received by the call engine (or read
 * back from the call log), with the number dialled, the parties on the other end, the call type
 * the app asked for (1 voice, 2 video; 4097 is a voice call asked for with a long press) and,
 * for a call into a room, the room's name.
 */
public class Call implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The call-type bit of a video call. */
    public static final int TYPE_VIDEO = 2;

    private final String callId;
    private final String number;
    private final int callType;
    private final long startTime;
    private final String roomName;
    private final Vector<ContactInfo> remoteContactInfos = new Vector<>();
    private long endTime;
    private boolean voip;
    private String direction = "placed";

    public Call(String callId, String number, int callType, long startTime, String roomName) {
        this.callId = callId;
        this.number = number;
        this.callType = callType;
        this.startTime = startTime;
        this.roomName = roomName;
    }

    public String getCallId() {
        return callId;
    }

    public String getNumber() {
        return number;
    }

    public boolean isVideo() {
        return (callType & TYPE_VIDEO) != 0;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The room called into, or null for a call to a person or number.
     */
    public String getRoomName() {
        return roomName;
    }

    /**
     * The parties on the other end; a conference call has several.
     */
    public Vector<ContactInfo> getRemoteContactInfosList() {
        return remoteContactInfos;
    }

    public void addRemoteContact(ContactInfo contact) {
        if (contact != null && !remoteContactInfos.contains(contact)) {
            remoteContactInfos.add(contact);
        }
    }

    /**
     * Whether the call goes over VoIP (else over the phone's own line).
     */
    public boolean isVoip() {
        return voip;
    }

    public void setVoip(boolean voip) {
        this.voip = voip;
    }

    /**
     * "placed", "received" or "missed".
     */
    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * The length of an ended call in whole seconds; 0 while it runs.
     */
    public long getDurationSeconds() {
        return endTime > 0 ? Math.max(0, (endTime - startTime) / 1000) : 0;
    }
}
