/*
 * Immutable record of one bridge: two ids and a kind code. Contact.fromJson builds it with the
 * room id as both id and roomId.
 */
package org.belrito.iris.datamodel.db;

import java.io.Serializable;

/**
 * A conference bridge a contact owns: the bridge id the call server knows it by, the room it
 * opens and its kind. Deep links that call a contact's room use the personal room bridge.
 */
public class BridgeDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    /** A dial-in conference bridge. */
    public static final int TYPE_CONFERENCE = 1;
    /** The owner's personal room (my room). */
    public static final int TYPE_PERSONAL_ROOM = 3;

    private final String id;
    private final String roomId;
    /**
     * Boxed from the int constructor argument, so it is never null when built through this
     * constructor.
     */
    private final Integer type;

    public BridgeDetail(String id, String roomId, int type) {
        this.id = id;
        this.roomId = roomId;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getRoomId() {
        return roomId;
    }

    public Integer getType() {
        return type;
    }
}
