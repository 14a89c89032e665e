/*
 * Builds one RemoteViews from the stored widget state and gives it to every widget instance the
 * system asks to update, so all of them show the same text and the same tap action.
 */
package org.belrito.iris.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.PreferenceUtils;

/**
 * The call features widget: shows whether the user is signed in for calls (the app stores the
 * state under "widget_state": 1 signed in, 2 signed out) and opens the home screen when tapped.
 */
public class CallFeatureWidgetProvider extends AppWidgetProvider {
    public static final int STATE_SIGNED_IN = 1;
    public static final int STATE_SIGNED_OUT = 2;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Any stored value other than STATE_SIGNED_IN, and a missing key, shows the signed-out
        // text.
        boolean signedIn = PreferenceUtils.getInt("widget_state", STATE_SIGNED_OUT) == STATE_SIGNED_IN;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.support_widget_call_features);
        views.setTextViewText(R.id.support_widget_text,
                context.getString(signedIn ? R.string.support_widget_signed_in : R.string.support_widget_signed_out));
        // The activity is started from outside the app's own screens, so it needs a task of its
        // own.
        Intent open = new Intent(context, HomeScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates;
        // FLAG_IMMUTABLE stops the receiving side from changing the intent, and newer Android
        // versions require a mutability flag.
        views.setOnClickPendingIntent(R.id.support_widget_text, PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
