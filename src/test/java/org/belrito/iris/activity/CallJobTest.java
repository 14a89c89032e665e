/*
 * Drives the home screen through AppRunner with seeded data, then checks ChatCenter's single
 * active call and the fragments the activity hosts, found in the content frame or by tag. Every
 * tap is followed by AppRunner.idle so that posted fragment transactions and call callbacks have
 * run before anything is asserted. ChatCenter is shared by all tests, so the after-method ends any
 * call a test leaves behind. The private helpers wrap the start and the fragment lookups.
 * openBobAndCall walks from the favorites list to the number picker.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.AppRunner;
import org.belrito.iris.fragments.ChatFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import client.core.services.managers.RoomManager;
import platform.core.services.chat.ChatCenter;
import sdk.common.core.standin.StandInServer;

/**
 * Job 4, calls: placed from the home screen as the user places them, shown on the call screen and
 * the call bar while they run, and written to the call log when they end.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobTest {

    /**
     * Runs after every test, failed ones included, because the ChatCenter instance outlives the
     * test and a call left active would change what hasActiveCall and getActiveCall report in the
     * next one.
     */
    @After
    public void endCall() {
        ChatCenter.getInstance().endActiveCall();
    }

    @Test
    public void aDialledCallShowsTheCallBarAndGoesToTheCallLogWhenItEnds() throws Exception {
        HomeScreenActivity home = start(AppRunner.defaultData());
        AppRunner.pickSideMenuEntry(home, "Dial pad");
        View pad = content(home).requireView();
        pad.findViewById(R.id.voice_call).performClick();
        // Checked before any digits are typed, so the call seen afterwards can only come from the
        // second press.
        assertFalse("nothing typed, nothing called", ChatCenter.getInstance().hasActiveCall());
        ((EditText) pad.findViewById(R.id.digits)).setText("+15550102");
        pad.findViewById(R.id.voice_call).performClick();
        AppRunner.idle();

        // The call screen's text begins with the name matched to the dialled number and then the
        // call kind; startsWith ignores whatever follows on the screen.
        assertTrue(AppRunner.texts(callScreen(home).requireView()).startsWith("Carol Clark Voice call"));
        // The call screen's dial pad sends its keys to the call and places no call of its own.
        Object call = ChatCenter.getInstance().getActiveCall();
        callScreen(home).requireView().findViewById(R.id.call_dialpad).performClick();
        AppRunner.idle();
        // The in-call pad is looked up by its tag, and the same dialog hides its own call button
        // when it is opened during a call (checked on the line after the key press).
        DialogFragment inCallPad = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("DialPadDialogFragment");
        inCallPad.requireView().findViewById(R.id.key_5).performClick();
        assertEquals(View.GONE, inCallPad.requireView().findViewById(R.id.voice_call).getVisibility());
        // assertSame proves the key press went to the existing call and did not replace it with a
        // new one.
        assertSame(call, ChatCenter.getInstance().getActiveCall());
        inCallPad.dismiss();
        AppRunner.idle();
        View callBar = home.findViewById(R.id.call_progress_bar);
        // While the call screen is up, the call bar stays hidden; it only shows once the screen is
        // gone, as asserted further down.
        assertEquals(View.GONE, callBar.getVisibility());

        // Leaving the call screen and the dial pad keeps the call, shown on the call bar; a tap on
        // the bar brings the call screen back.
        callScreen(home).getDialog().cancel();
        // The call screen was cancelled on the previous line, so this Back press leaves the dial
        // pad screen opened at the start.
        home.onBackPressed();
        AppRunner.idle();
        assertNull(callScreen(home));
        assertEquals(View.VISIBLE, callBar.getVisibility());
        // The bar shows the dialled number, not the name shown on the call screen.
        assertEquals("+15550102", AppRunner.texts(callBar).trim());
        callBar.performClick();
        AppRunner.idle();
        // The tap on the bar has reopened the call screen, so its end button can be pressed here.
        callScreen(home).requireView().findViewById(R.id.call_end).performClick();
        AppRunner.idle();

        assertFalse(ChatCenter.getInstance().hasActiveCall());
        assertNull(callScreen(home));
        assertEquals(View.GONE, callBar.getVisibility());
        // The ended call must now be listed under the name matched to its number.
        AppRunner.pickSideMenuEntry(home, "Recent calls");
        assertTrue(AppRunner.texts(content(home).requireView()).contains("Carol Clark"));
    }

    @Test
    public void voiceCallAndTelIntentsCallTheirNumbers() throws Exception {
        // Counted before launch so that the equality check after the call detects any extra log
        // entry, which a second call ending the first would write.
        int logged = AppRunner.defaultData().getJSONArray("callLogs").length();
        AppRunner.useData(AppRunner.defaultData());
        AppRunner.storeSignInOfData();
        // Launching with this custom action and its "number" extra must place the call without any
        // tap.
        Intent voiceCall = new Intent("action_voice_call").putExtra("number", "+15550103");
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, voiceCall).setup().get();
        AppRunner.idle();
        assertEquals("+15550103", ChatCenter.getInstance().getActiveCall().getNumber());
        // One call only: a second one would have ended the first and logged it.
        assertEquals(logged, StandInServer.list("callLogs").length());
        assertTrue(AppRunner.texts(callScreen(home).requireView()).startsWith("Dave Dunn"));

        // A tel: view intent sent to the already running activity replaces the call with one to
        // the new number.
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+15550104")));
        AppRunner.idle();
        assertEquals("+15550104", ChatCenter.getInstance().getActiveCall().getNumber());
        assertEquals(View.VISIBLE, home.findViewById(R.id.call_progress_bar).getVisibility());
    }

    @Test
    public void myRoomJoinRoomAndPullCall() throws Exception {
        JSONObject data = AppRunner.defaultData();
        data.getJSONArray("rooms").getJSONObject(1).put("participants", new JSONArray());
        HomeScreenActivity home = start(data);

        // In the opened side menu, a tap on Call my room offers voice or video, a long press
        // calls into the room at once.
        ((DrawerLayout) home.findViewById(R.id.DrawerLayout)).openDrawer(GravityCompat.START, false);
        // The drawer was opened without animation; idling lets its header and rows bind before
        // they are read.
        AppRunner.idle();
        // A pull call feature access code is configured, so the menu's header offers it.
        assertEquals(View.VISIBLE, home.findViewById(R.id.shortcut_pull_call_layout).getVisibility());
        home.findViewById(R.id.callRoomId).performClick();
        AppRunner.idle();
        // Item 1 of the offered choice is the video call, as the isVideo check confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppRunner.idle();
        assertTrue(ChatCenter.getInstance().getActiveCall().isVideo());
        assertEquals("+15550900", ChatCenter.getInstance().getActiveCall().getNumber());
        // The long press replaces the video call with a voice call into the same room, so the
        // check moves from the number to the room name.
        home.findViewById(R.id.callRoomId).performLongClick();
        AppRunner.idle();
        assertFalse(ChatCenter.getInstance().getActiveCall().isVideo());
        assertEquals("Alice's room", ChatCenter.getInstance().getActiveCall().getRoomName());

        // Joining opens the room's chat in the content frame and marks the room active in
        // RoomManager.
        home.findViewById(R.id.joinRoomId).performClick();
        AppRunner.idle();
        assertTrue(content(home) instanceof ChatFragment);
        assertTrue(RoomManager.getInstance().isRoomActive("room-alice"));

        AppRunner.pickSideMenuEntry(home, "Pull call");
        assertEquals("*11", ChatCenter.getInstance().getActiveCall().getNumber());
    }

    @Test
    public void callingAContactWithTwoNumbersAsksWhichOne() throws Exception {
        HomeScreenActivity home = start(AppRunner.defaultData());
        AppRunner.pickSideMenuEntry(home, "Favorites");

        // Bob has a Work and a Mobile number: the user picks Mobile, which is called.
        DialogFragment picker = openBobAndCall(home);
        // A RecyclerView under Robolectric has no child rows until it is measured and laid out;
        // the 1080 by 1920 layout creates them, so getChildAt(1) is the second number row.
        RecyclerView numbers = picker.requireView().findViewById(R.id.recycler_view);
        numbers.measure(0, 0);
        numbers.layout(0, 0, 1080, 1920);
        assertEquals("Mobile +15550181", AppRunner.texts(numbers.getChildAt(1)).trim());
        numbers.getChildAt(1).performClick();
        AppRunner.idle();
        assertEquals("+15550181", ChatCenter.getInstance().getActiveCall().getNumber());
        // Picking a number also closes the contact's dialog, not only the picker.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ContactDetailDialogFragment"));
        // Ends the first call so that the cancelled round starts with no active call, which the
        // hasActiveCall check below relies on.
        ChatCenter.getInstance().endActiveCall();

        // Cancelled, nothing is called.
        picker = openBobAndCall(home);
        picker.requireView().findViewById(R.id.cancel).performClick();
        AppRunner.idle();
        assertFalse(ChatCenter.getInstance().hasActiveCall());
        // Cancel removes the picker fragment itself.
        assertFalse(picker.isAdded());
    }

    /**
     * Clicks the first favorite, finds the contact dialog by its tag, then goes to its first child
     * fragment, which holds the call button. It returns the picker from that child's parent
     * manager, or null if no picker was shown.
     */
    private static DialogFragment openBobAndCall(HomeScreenActivity home) throws Exception {
        ListView favorites = content(home).requireView().findViewById(R.id.list_view);
        // performItemClick with a null view fires the list's click listener for position 0 without
        // a laid-out row.
        favorites.performItemClick(null, 0, 0);
        AppRunner.idle();
        Fragment profile = home.getSupportFragmentManager().findFragmentByTag("ContactDetailDialogFragment");
        profile = profile.getChildFragmentManager().getFragments().get(0);
        profile.requireView().findViewById(R.id.contact_call).performClick();
        AppRunner.idle();
        return (DialogFragment) profile.getParentFragmentManager().findFragmentByTag("SelectNumberDialogFragment");
    }

    /**
     * Seeds the data, stores the sign-in it holds so that launch starts signed in, and returns the
     * launched home screen.
     */
    private static HomeScreenActivity start(JSONObject data) throws Exception {
        AppRunner.useData(data);
        AppRunner.storeSignInOfData();
        return AppRunner.launch();
    }

    /**
     * Returns null when nothing is in the content frame, which the side menu and back-stack checks
     * use.
     */
    private static Fragment content(HomeScreenActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Returns null when no call screen is shown; the assertNull checks depend on this.
     */
    private static DialogFragment callScreen(HomeScreenActivity home) {
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("calldialogfragment");
    }
}
