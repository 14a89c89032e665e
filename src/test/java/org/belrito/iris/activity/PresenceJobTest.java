/*
 * Launches signed in and reads the side menu header, which shows the user's name followed by their
 * own presence. The test changes the presence through the header's list dialog and checks both the
 * header and the presence stored on StandInServer. It then simulates a server report through
 * PresenceManager2 and finally turns on Do Not Disturb from the call settings screen.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.umslibrary.model.PresenceBean;
import com.momentum.mobility.connect.and.R;

import org.belrito.iris.AppRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.client.services.managers.PresenceManager2;
import sdk.common.core.standin.StandInServer;

/**
 * Job 10: the own presence in the side menu's header, changed there and refreshed when the
 * server reports it; Do Not Disturb on the call settings row.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceJobTest {

    @Test
    public void ownPresenceIsChosenInTheHeaderAndRefreshed() throws Exception {
        AppRunner.useData(AppRunner.defaultData());
        AppRunner.storeSignInOfData();
        HomeScreenActivity home = AppRunner.launch();
        // The header starts with the presence the data gives.
        assertEquals("Alice Archer Available", header(home));

        headerView(home).findViewById(R.id.slider_header).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // List position 2 is Busy; the choice is both shown in the header and stored on the server
        // as "busy".
        options.performItemClick(null, 2, 2);
        AppRunner.idle();
        assertEquals("Alice Archer Busy", header(home));
        assertEquals("busy", StandInServer.section("presence").getJSONObject("own").getString("state"));

        // Another device sets it: the server reports it and the header follows.
        PresenceManager2.getInstance().onPresenceReceived("alice@example.com",
                PresenceBean.PresenceType.PRESENCE_AWAY, "In a meeting");
        AppRunner.idle();
        assertEquals("Alice Archer Away - In a meeting", header(home));

        AppRunner.pickSideMenuEntry(home, "Call settings");
        // Turning the switch on the call settings screen updates the text of the side menu's call
        // settings row.
        home.findViewById(R.id.dnd_switch).performClick();
        AppRunner.idle();
        assertTrue(AppRunner.sideMenuEntries(home).contains("Call settings Do Not Disturb is on"));
    }

    /**
     * The header is child 0 of the side menu's RecyclerView, which exists only once the menu has
     * been laid out.
     */
    private static View headerView(HomeScreenActivity home) {
        RecyclerView menu = home.findViewById(R.id.RecyclerView);
        return menu.getChildAt(0);
    }

    private static String header(HomeScreenActivity home) {
        return AppRunner.texts(headerView(home).findViewById(R.id.slider_header)).trim();
    }
}
