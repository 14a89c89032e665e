/*
 * Builds the notification list screen on the DialogHostActivity base. It sets up the branded
 * toolbar, copies the notifications out of NotificationCounter, sorts them by time from newest to
 * oldest, and shows them in a two-line list, with an empty view when there are none. It then marks
 * them all read and sets RESULT_OK, so the starting screen learns the list was opened.
 */
package org.belrito.iris.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.datamodel.AppNotification;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.BrandingUtils;

import java.util.ArrayList;
import java.util.List;

import platform.core.services.managers.NotificationCounter;

/**
 * Lists the system notifications the user has not seen yet, newest first, with their time.
 * Opening the list counts as seeing them: they are marked read, and the home screen (which
 * started this screen for a result) redraws its count.
 */
public class SystemNotificationsActivity extends DialogHostActivity {
    private final List<AppNotification> notifications = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Used in place of super.onCreate; the base runs the platform's creation before the layout
        // is set.
        initLayout(R.layout.support_activity_system_notifications, savedInstanceState);
        setStatusBarColor(R.color.PrimaryBackground);
        Toolbar toolbar = findViewById(R.id.support_notifications_toolbar);
        toolbar.setTitle(R.string.support_system_notifications);
        toolbar.setBackgroundColor(BrandingUtils.getColor(this, R.color.PrimaryBackground));
        toolbar.setTitleTextColor(BrandingUtils.getColor(this, R.color.PrimaryText));
        toolbar.setNavigationIcon(AppUtils.getTintedDrawable(R.drawable.action_top_nav_arrow, R.color.PrimaryText));
        toolbar.setNavigationOnClickListener(v -> finish());

        // Copied into this activity's own list, so later changes to the counter's list do not
        // reach the adapter.
        notifications.addAll(NotificationCounter.getInstance().getNotifications());
        // Comparing second to first gives newest first: times 100 and 200 come out as 200, then
        // 100.
        notifications.sort((first, second) -> Long.compare(second.getTime(), first.getTime()));
        ListView list = findViewById(R.id.support_notifications_list);
        TextView empty = findViewById(R.id.support_notifications_empty);
        list.setEmptyView(empty);
        list.setAdapter(new ArrayAdapter<AppNotification>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, notifications) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                // The base fills text1 with the item's toString. The lines below replace it with
                // the title and put the message, then its date and time, in text2.
                View row = super.getView(position, convertView, parent);
                AppNotification notification = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(notification.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(notification.getMessage() + "\n"
                        + DateUtils.formatDateTime(getContext(), notification.getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                return row;
            }
        });
        // Runs after the copy, so the rows shown do not depend on what marking read does to the
        // counter's list.
        NotificationCounter.getInstance().markAllRead();
        // The result is set now, so the caller gets RESULT_OK whether the screen closes by the
        // arrow or the Back key.
        setResult(RESULT_OK);
    }

    /**
     * The notifications shown, newest first.
     */
    public List<AppNotification> getNotifications() {
        return notifications;
    }
}
