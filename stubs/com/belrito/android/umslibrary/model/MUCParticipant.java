package com.belrito.android.umslibrary.model;

import java.io.Serializable;

/**
 * Stand-in for the messaging library's participant of a multi-user chat room. Users of the
 * service take part under their JID; guests who came in through a room's guest link take part
 * under the name they typed, which is not a JID.
 */
public class MUCParticipant implements Serializable {
    private static final long serialVersionUID = 1L;

    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * A guest's nickname is a plain name; a user's is a JID (it has a domain after an '@').
     */
    public boolean isGuest() {
        if (nickname == null || nickname.trim().isEmpty()) {
            return false;
        }
        int at = nickname.indexOf('@');
        return at <= 0 || at == nickname.length() - 1;
    }
}
