/*
 * A notification with a factory that builds it from one JSON object of the service's list, falling
 * back to defaults for missing keys.
 */
package org.belrito.iris.datamodel;

import org.json.JSONObject;

/**
 * A system notification from the service (maintenance notices, account messages). Types 1012 and
 * 1018 can be dismissed from the notification layer, which shows its close image for them.
 */
public class SystemNotificationBean extends AppNotification {
    private static final long serialVersionUID = 1L;

    /** A notice the user can dismiss. */
    public static final int TYPE_DISMISSIBLE = 1012;

    public SystemNotificationBean(String id, int type, String title, String message, long time) {
        super(id, type, title, message, time);
    }

    /**
     * Reads one entry of the service's notification list ("id", "type", "title", "text", "time",
     * "read"); an entry without a type is a dismissible notice.
     */
    public static SystemNotificationBean fromJson(JSONObject json) {
        // Missing keys give a null id, empty title and text, time 0 and read false. A null id
        // makes the result equal to no other notification.
        SystemNotificationBean bean = new SystemNotificationBean(json.optString("id", null),
                json.optInt("type", TYPE_DISMISSIBLE), json.optString("title", ""),
                json.optString("text", ""), json.optLong("time", 0L));
        bean.setRead(json.optBoolean("read", false));
        return bean;
    }
}
