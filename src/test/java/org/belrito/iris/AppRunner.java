/*
 * Drives the app under Robolectric for tests. useData points StandInServer at a JSON file of the
 * test's own, storeSignIn fills the preferences a login would, and launch starts the manifest's
 * launcher activity and runs the main looper until the sign-in has answered. The other methods
 * read the result off the live views: the landing fragment, the side menu's rows, the texts under
 * a view, or a PNG of the window. running carries the last started controller to the next launch,
 * so a new start can stop the screen the previous one left open.
 */
package org.belrito.iris;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.momentum.mobility.connect.and.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.PreferenceUtils;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sdk.common.core.standin.StandInServer;

/**
 * Starts the app the way Android does (IrisApp, then the manifest's launcher activity) against a
 * stand-in data file, and reads what the screen shows. Used by the README's start and the tests.
 */
public final class AppRunner {

    /**
     * Null until the first launch; every launch replaces it.
     */
    private static ActivityController<? extends HomeScreenActivity> running;

    private AppRunner() {
    }

    /**
     * The stand-in data file as JSON, for a test to change and hand to useData.
     */
    public static JSONObject defaultData() throws Exception {
        // The file is read afresh on each call, so a test can change the returned object freely
        // without touching the file or other tests' copies.
        return new JSONObject(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_DATA)), StandardCharsets.UTF_8));
    }

    /**
     * Writes the data to a file of the test's own and makes it the server state.
     */
    public static void useData(JSONObject data) throws IOException {
        // A temp file per call keeps tests from overwriting each other's data; deleteOnExit
        // removes it when the JVM ends.
        File file = File.createTempFile("server", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set before load so that the server state comes from this file.
        System.setProperty(StandInServer.DATA_PROPERTY, file.getPath());
        StandInServer.load();
    }

    /**
     * Stores the sign-in a login would have kept in the preferences.
     */
    public static void storeSignIn(String username, String password) {
        PreferenceUtils.putString(PreferenceUtils.KEY_LOGIN_USERNAME, username);
        PreferenceUtils.putString(PreferenceUtils.KEY_LOGIN_PASSWORD, password);
    }

    /**
     * Stores the data file's own account as the sign-in.
     */
    public static void storeSignInOfData() {
        JSONObject account = StandInServer.section("account");
        // optString gives an empty string for a missing field, so a data file lacking a user name
        // or password stores empty strings instead of throwing.
        storeSignIn(account.optString("username"), account.optString("password"));
    }

    /**
     * Starts the launcher activity of the manifest with the launcher intent and lets the sign-in
     * run to its end.
     */
    public static HomeScreenActivity launch() throws Exception {
        return launchController().get();
    }

    /**
     * launch(), keeping the controller (to recreate or stop the activity).
     */
    public static ActivityController<? extends HomeScreenActivity> launchController() throws Exception {
        // The screen an earlier start left open would go on hearing the app's changes: it is
        // stopped first, as it would be in the background.
        if (running != null && running.get().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            // Only a resumed screen is stopped; one already paused or stopped is left as it is.
            running.pause().stop();
        }
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent names the activity the manifest marks as launcher, so the test
        // starts whichever HomeScreenActivity subclass the build declares; asSubclass throws
        // ClassCastException if it is not one.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends HomeScreenActivity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(HomeScreenActivity.class);
        // setup runs create, start, post-create, resume and visible, as Android does at a start.
        ActivityController<? extends HomeScreenActivity> controller = Robolectric.buildActivity(launcher, intent).setup();
        running = controller;
        idle();
        return controller;
    }

    /**
     * Runs the main looper until the background work (sign-in, fetches) has answered.
     */
    public static void idle() throws InterruptedException {
        // Eight rounds of a 50 ms real sleep, which gives background threads time to post their
        // answers, and a one-second advance of the main looper, which runs what they posted: about
        // 400 ms of real time and 8 s of looper time in all.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * The screen in the home screen's main (landing) frame.
     */
    public static Fragment landingScreen(HomeScreenActivity activity) {
        // The landing screen lives in R.id.menu_frame, separate from the screens opened later into
        // R.id.content_frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
    }

    /**
     * The texts of the side menu's rows, in order, each row's texts joined by a space.
     */
    public static List<String> sideMenuEntries(HomeScreenActivity activity) {
        RecyclerView menu = activity.findViewById(R.id.RecyclerView);
        RecyclerView.Adapter adapter = menu.getAdapter();
        List<String> entries = new ArrayList<>();
        for (int position = 0; adapter != null && position < adapter.getItemCount(); position++) {
            // Each row is created and bound afresh instead of being read from laid-out children,
            // so rows scrolled out of view count too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(menu, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            String text = texts(holder.itemView).trim();
            // Rows with no visible text are left out, so the list can be shorter than
            // getItemCount().
            if (!text.isEmpty()) {
                entries.add(text);
            }
        }
        return entries;
    }

    /**
     * Taps the first side menu row whose texts start with the text (as the user would) and lets
     * the app answer.
     */
    public static void pickSideMenuEntry(HomeScreenActivity activity, String text) throws InterruptedException {
        RecyclerView menu = activity.findViewById(R.id.RecyclerView);
        RecyclerView.Adapter adapter = menu.getAdapter();
        // The search starts at position 1, so row 0 is never picked.
        for (int position = 1; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(menu, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            if (texts(holder.itemView).startsWith(text)) {
                // Calls the activity's own drawer handler with the position, the same path a tap
                // on the row takes.
                activity.onDrawerItemSelected(position);
                idle();
                return;
            }
        }
        throw new AssertionError("No side menu entry " + text);
    }

    /**
     * The visible texts under the view, joined by spaces.
     */
    public static String texts(View view) {
        // A view that is not VISIBLE hides its whole subtree, as it would on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Every text is followed by a space, so a non-empty result ends in one; callers trim
            // it or match on it, for example "Reach Me ".
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first in child order, so the texts come out in the order of the view tree.
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Draws the activity's window into a PNG file.
     */
    public static void screenshot(HomeScreenActivity activity, File file) throws IOException {
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; ARGB_8888 keeps transparency.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
