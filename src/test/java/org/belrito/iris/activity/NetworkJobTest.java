/*
 * Changes the shadowed ConnectivityManager and then sends the matching broadcast itself, because
 * shadow setters alone send none. It checks the offline bar, the open screen's online flag and
 * SessionManager's connection. The connectivity manager is the application's system service,
 * shared by the tests, so the after-method restores a connected network with Data Saver off. A
 * call log entry is added to StandInServer while offline, to prove the screen refreshes when the
 * network returns.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.AppRunner;
import org.belrito.iris.fragments.BaseFragment;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import client.core.services.messaging.SessionManager;
import sdk.common.core.standin.StandInServer;

/**
 * Job 12, network changes: the home screen follows the connectivity broadcasts (offline bar, the
 * open screen told, the session reconnected) and the Data Saver broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobTest {
    /**
     * Obtained from the application context, so the shadow settings reach the same service the
     * activity reads.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

    @After
    public void online() throws Exception {
        // Restores a connected network and Data Saver off so that the next test starts from normal
        // network state.
        setNetwork(true);
        shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED);
    }

    @Test
    public void offlineShowsTheBarAndOnlineReconnectsAndRefreshesTheOpenScreen() throws Exception {
        HomeScreenActivity home = start();
        AppRunner.pickSideMenuEntry(home, "Recent calls");
        BaseFragment calls = (BaseFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // The network goes, and the messaging connection with it; meanwhile Erin's call is missed.
        SessionManager.getInstance().disconnect();
        // The session was disconnected just before, so the reconnect asserted at the end can only
        // come from the online broadcast.
        setNetwork(false);
        // Shadow setters send no broadcast of their own; this is the broadcast the activity's
        // receiver reacts to.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.network_error_bar).getVisibility());
        assertFalse(calls.isOnline());
        // The entry is added while offline, so it can only reach the screen through the refresh
        // that coming back online triggers.
        synchronized (StandInServer.class) {
            StandInServer.list("callLogs").put(new JSONObject().put("id", "missed-offline").put("type", "missed")
                    .put("name", "Erin Evans").put("number", "+15550104").put("time", System.currentTimeMillis()));
        }

        setNetwork(true);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idle();
        assertEquals(View.GONE, home.findViewById(R.id.network_error_bar).getVisibility());
        assertTrue(calls.isOnline());
        // The missed call added while offline is now on screen, which shows the open screen
        // reloaded its data.
        assertTrue(AppRunner.texts(calls.requireView()).contains("Erin Evans"));
        assertTrue(SessionManager.getInstance().isConnected());
    }

    @Test
    public void dataSaverClosesTheMessagingConnectionUntilLifted() throws Exception {
        HomeScreenActivity home = start();
        assertTrue(SessionManager.getInstance().isConnected());

        // Changes what the connectivity manager reports as the Data Saver status; the broadcast
        // then makes the activity read it again.
        shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        home.sendBroadcast(new Intent(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED));
        AppRunner.idle();
        assertFalse(SessionManager.getInstance().isConnected());

        shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED);
        home.sendBroadcast(new Intent(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED));
        AppRunner.idle();
        // Lifting Data Saver reopens the messaging connection without any other step.
        assertTrue(SessionManager.getInstance().isConnected());
    }

    private static HomeScreenActivity start() throws Exception {
        AppRunner.useData(AppRunner.defaultData());
        AppRunner.storeSignInOfData();
        return AppRunner.launch();
    }

    /**
     * Builds a Wi-Fi NetworkInfo whose detailed state, state and connected flag all agree, so any
     * of them the activity checks gives the same answer.
     */
    private void setNetwork(boolean connected) {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
