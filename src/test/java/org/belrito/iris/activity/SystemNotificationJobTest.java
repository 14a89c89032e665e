/*
 * A system notification is pushed through the NotificationCounter singleton onto a home screen
 * whose data already holds one unread and one read extra notice. The sliding layer must open and
 * show the new notice's text and the count. Tapping "more" starts SystemNotificationsActivity for
 * a result. Robolectric does not run a started activity, so the test builds that activity from the
 * captured intent and checks its list order. After the looper runs, the counter must be zero, the
 * server's list must be marked read and the layer must be closed.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.AppRunner;
import org.belrito.iris.customviews.SlidingLayer;
import org.belrito.iris.datamodel.AppNotification;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platform.core.services.managers.NotificationCounter;
import sdk.common.core.standin.StandInServer;

/**
 * Job 11: a system notification arriving opens the sliding layer with the unread count; "more"
 * opens the list of them, which marks them read.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemNotificationJobTest {

    @Test
    public void arrivingNotificationShowsTheCountAndTheListMarksThemRead() throws Exception {
        JSONObject data = AppRunner.defaultData();
        JSONArray notifications = data.getJSONArray("systemNotifications");
        // The timestamps differ only in order: n4 is the latest, then n2, then n3. The read flag
        // is set on the notice before it is stored.
        notifications.put(notification("n2", "Upgrade", 1765650000000L).put("read", false));
        notifications.put(notification("n3", "Old notice", 1765500000000L).put("read", true));
        AppRunner.useData(data);
        AppRunner.storeSignInOfData();
        HomeScreenActivity home = AppRunner.launch();

        // Calling the counter directly stands in for the platform delivering a notice. The screen
        // updates that this triggers are queued, so idle must come before the view checks.
        NotificationCounter.getInstance().onNotificationReceived(notification("n4", "Outage", 1765700000000L));
        AppRunner.idle();
        SlidingLayer layer = home.findViewById(R.id.slidingLayer);
        assertTrue(layer.isOpened());
        assertEquals("Outage text", ((TextView) home.findViewById(R.id.notification)).getText().toString());
        // The shown text is the "text" field that notification() builds as the title plus " text",
        // so "Outage" gives "Outage text".
        assertEquals("3 notifications", ((TextView) home.findViewById(R.id.notificationCount)).getText().toString());

        home.findViewById(R.id.more).performClick();
        // The list is started for a result, so the capture uses getNextStartedActivityForResult; a
        // plain getNextStartedActivity would not return this start.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SystemNotificationsActivity.class.getName(), started.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(SystemNotificationsActivity.class, started).setup().get();
        ListAdapter rows = ((ListView) list.findViewById(R.id.support_notifications_list)).getAdapter();
        // Only three rows are shown. The notice that just arrived is row 0 and the default data's
        // "Maintenance" is row 2.
        assertEquals(3, rows.getCount());
        assertEquals("Outage", ((AppNotification) rows.getItem(0)).getTitle());
        assertEquals("Maintenance", ((AppNotification) rows.getItem(2)).getTitle());

        AppRunner.idle();
        assertEquals(0, NotificationCounter.getInstance().getCount());
        // Reading the stored list shows that opening the screen writes the read state back to the
        // server data, not only to the in-memory counter.
        assertTrue(StandInServer.list("systemNotifications").getJSONObject(1).getBoolean("read"));
        assertFalse(layer.isOpened());
    }

    /**
     * Builds a notice JSON whose text is derived from its title. The caller may chain more fields
     * such as "read".
     */
    private static JSONObject notification(String id, String title, long time) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("text", title + " text").put("time", time);
    }
}
