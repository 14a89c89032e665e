/*
 * Checks the call settings screens and the dial pad of HomeScreenActivity under Robolectric. Each
 * test starts from AppRunner data and opens a screen through a home method or the side menu. Views
 * are looked up in whichever fragment currently fills the content frame. save() presses the
 * content toolbar's toolbar_cancel button, after which the tests read results from the
 * CallSettings and ChatCenter singletons or from a field's error text.
 */
package org.belrito.iris.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.common.calls.CallSettings;
import com.momentum.mobility.connect.and.R;

import org.belrito.iris.AppRunner;
import org.belrito.iris.activity.HomeScreenActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.core.services.chat.ChatCenter;

/**
 * The rules of the call settings screens (forwarding needs a number, Anywhere lists a number
 * once) and of the dial pad (a number handed to it is called once) with the call log after it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndDialPadScreensTest {
    /**
     * Set by start() and used by view() and save(), so start() must run first.
     */
    private HomeScreenActivity home;

    private void start(JSONObject data) throws Exception {
        AppRunner.useData(data);
        AppRunner.storeSignInOfData();
        home = AppRunner.launch();
    }

    /**
     * The lookup happens at call time, so after navigation it finds views of the new screen.
     */
    private <T extends android.view.View> T view(int id) {
        Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return screen.requireView().findViewById(id);
    }

    private void save() throws Exception {
        home.findViewById(R.id.content_tool_bar).findViewById(R.id.toolbar_cancel).performClick();
        AppRunner.idle();
    }

    @Test
    public void forwardingTurnsOnOnlyWithANumber() throws Exception {
        start(AppRunner.defaultData());
        // Opens the forwarding screen directly with code 1013 instead of going through a menu.
        home.launchFragment(0, 1013, null, null);
        AppRunner.idle();
        CompoundButton always = view(R.id.forward_switch);
        always.performClick();
        AppRunner.idle();
        // No number yet: the switch stays off and the number screen opens.
        assertFalse(always.isChecked());
        EditText number = view(R.id.forward_number);
        save();
        // getError() may be null; String.valueOf turns it into "null", so a missing error fails
        // the comparison instead of throwing.
        assertEquals(home.getString(R.string.settings_number_needed), String.valueOf(number.getError()));
        // A refused save leaves FORWARD_ALWAYS off.
        assertFalse(CallSettings.getInstance().isForwardingEnabled(CallSettings.FORWARD_ALWAYS));

        number.setText("+15550142");
        save();
        assertTrue(CallSettings.getInstance().isForwardingEnabled(CallSettings.FORWARD_ALWAYS));
        // The switch is found again through view(), since that reads whatever screen fills the
        // content frame after the save.
        assertTrue(((CompoundButton) view(R.id.forward_switch)).isChecked());
    }

    @Test
    public void aDialingServiceChoiceIsSavedAndTheScreenStays() throws Exception {
        start(AppRunner.defaultData());
        AppRunner.pickSideMenuEntry(home, "Call settings");
        view(R.id.dialing_service_row).performClick();
        AppRunner.idle();
        // Picking an option saves it at once, with no save press, and the screen stays open.
        view(R.id.option_callback).performClick();
        AppRunner.idle();
        assertEquals(CallSettings.OPTION_CALLBACK, CallSettings.getInstance().getOutgoingCallOption());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DialingServiceFragment);
    }

    @Test
    public void anywhereListsANumberOnce() throws Exception {
        JSONObject data = AppRunner.defaultData();
        // org.json's JSONArray parser accepts the unquoted keys and single-quoted strings used
        // here.
        data.getJSONObject("callSettings").getJSONObject("anywhere")
                .put("locations", new JSONArray("[{number:'+15550177',description:'Desk'}]"));
        start(data);
        home.showAddLocation(null, null);
        AppRunner.idle();
        EditText number = view(R.id.location_number);
        // Typed with spaces and a dash, yet refused as already listed against "+15550177", so the
        // duplicate check ignores that formatting.
        number.setText("+1 555-0177");
        save();
        assertEquals(home.getString(R.string.settings_location_exists), String.valueOf(number.getError()));

        // The listed location itself may be saved again.
        home.showAddLocation("+15550177", null);
        // Opened for the listed number itself, the save is allowed. The count stays 1 and only the
        // description changes.
        AppRunner.idle();
        ((EditText) view(R.id.location_description)).setText("Home");
        save();
        assertEquals(1, CallSettings.getInstance().getAnywhereLocations().size());
        assertEquals("Home", CallSettings.getInstance().getAnywhereLocations().get(0).getDescription());
    }

    @Test
    public void dialPadCallsAHandedNumberOnceAndTheLogShowsTheEndedCall() throws Exception {
        JSONObject data = AppRunner.defaultData();
        // With deploymentTarget set to RECENT_CALLS, the landing screen is the call log, whose
        // item count is taken before the call.
        data.getJSONObject("config").put("deploymentTarget", "RECENT_CALLS");
        start(data);
        RecyclerView log = AppRunner.landingScreen(home).requireView().findViewById(R.id.recycler_view);
        int logged = log.getAdapter().getItemCount();
        Bundle args = new Bundle();
        args.putString("NUMBER_TO_DIAL", "+15550102");
        // AUTO_DIAL makes the pad call NUMBER_TO_DIAL as soon as it opens.
        args.putBoolean("AUTO_DIAL", true);
        home.showDialpad(args, null);
        AppRunner.idle();
        assertEquals("+15550102", ChatCenter.getInstance().getActiveCall().getNumber());
        ChatCenter.getInstance().endActiveCall();
        AppRunner.idle();
        // Ending the call adds exactly one entry to the log.
        assertEquals(logged + 1, log.getAdapter().getItemCount());

        // Back on the pad from another screen, the number is shown again but not called.
        home.showCallForwardSettings(CallSettings.FORWARD_ALWAYS, null);
        AppRunner.idle();
        // Returning to the pad shows the number again, but AUTO_DIAL is not acted on a second
        // time, so no call starts.
        home.onBackPressed();
        AppRunner.idle();
        assertEquals("+15550102", ((TextView) view(R.id.digits)).getText().toString());
        assertFalse(ChatCenter.getInstance().hasActiveCall());
    }
}
