package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.AppRunner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.common.core.standin.StandInServer;

/**
 * Job 13: the landing web page and the side menu's web links, with the user id and the login
 * token filled in; "csw" links open in the landing web view, "ext" links in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLinkJobTest {

    @Test
    public void landingPageAndWebLinksOpenWithUserIdAndToken() throws Exception {
        JSONObject data = AppRunner.defaultData();
        JSONObject config = data.getJSONObject("config").put("deploymentTarget", "WEB_VIEW");
        config.getJSONObject("landingPage").getJSONArray("links").getJSONObject(0)
                .put("url", "https://portal.example.com/home?user=%(BWUserID)&token=%(BWToken)");
        config.getJSONObject("links").getJSONArray("links").getJSONObject(0).put("title", "Support site");
        AppRunner.useData(data);
        AppRunner.storeSignInOfData();
        HomeScreenActivity home = AppRunner.launch();

        WebView landing = AppRunner.landingScreen(home).requireView().findViewById(R.id.web_view);
        assertEquals("https://portal.example.com/home?user=alice%40example.com&token=" + token(),
                shadowOf(landing).getLastLoadedUrl());

        AppRunner.pickSideMenuEntry(home, "Self-care portal");
        assertEquals("https://portal.example.com/?user=alice%40example.com&token=" + token(),
                shadowOf(landing).getLastLoadedUrl());

        AppRunner.pickSideMenuEntry(home, "Support site");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://support.example.com/help?lang=en", browser.getDataString());
    }

    private static String token() {
        return StandInServer.section("account").optString("loginToken");
    }
}
