/*
 * Both tests give the default data a user of their own whose ID and email need URL encoding, and
 * place the five placeholders in links. The deployment target decides where a "csw" link opens.
 * With WEB_VIEW the landing fragment's web view loads both the landing URL and the "Self-care
 * portal" link, and an "ext" link leaves as an ACTION_VIEW intent. With MESSAGING no landing web
 * view exists, so the same link opens a WebLinkFragment found by its tag. filled() derives the
 * expected query from the same account values and the current locale.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.AppRunner;
import org.belrito.iris.fragments.WebLinkFragment;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import sdk.common.core.standin.StandInServer;

/**
 * Job 13: the landing web page and the side menu's web links, every placeholder filled from the
 * account in every path; "csw" links open in the landing web view, or in a web link screen of
 * their own where there is none, "ext" links in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLinkJobTest {

    /**
     * The five %(Name) tokens match the five parameters that filled() produces, in the same order.
     */
    private static final String PLACEHOLDERS =
            "user=%(BWUserID)&t=%(BWToken)&lang=%(Language)&last=%(LastName)&mail=%(EMailAddress)";

    @Test
    public void landingPageAndWebLinksOpenWithEveryPlaceholderFilled() throws Exception {
        JSONObject data = dataOfOwnUser("WEB_VIEW");
        // Only the first landing link's URL is replaced; the other fields keep the default data's
        // values.
        data.getJSONObject("config").getJSONObject("landingPage").getJSONArray("links").getJSONObject(0)
                .put("url", "https://portal.example.com/home?" + PLACEHOLDERS);
        // The first menu link is only renamed so the menu can find it. Its URL stays the default
        // data's, which fills only the language placeholder, as the browser assertion expects.
        data.getJSONObject("config").getJSONObject("links").getJSONArray("links").getJSONObject(0)
                .put("title", "Support site");
        AppRunner.useData(data);
        AppRunner.storeSignInOfData();
        HomeScreenActivity home = AppRunner.launch();

        WebView landing = AppRunner.landingScreen(home).requireView().findViewById(R.id.web_view);
        // The shadow records the last loadUrl argument, so this compares the exact string after
        // filling.
        assertEquals("https://portal.example.com/home?" + filled(), shadowOf(landing).getLastLoadedUrl());

        AppRunner.pickSideMenuEntry(home, "Self-care portal");
        // The "csw" link is reloaded into the same landing web view rather than into a new screen.
        assertEquals("https://portal.example.com/?" + filled(), shadowOf(landing).getLastLoadedUrl());

        AppRunner.pickSideMenuEntry(home, "Support site");
        // The browser start is read from the application shadow, because the intent does not
        // appear among the home activity's started activities.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://support.example.com/help?lang=" + Locale.getDefault().getLanguage(),
                browser.getDataString());
    }

    @Test
    public void cswLinkWithoutLandingPageOpensFilledInItsOwnScreen() throws Exception {
        AppRunner.useData(dataOfOwnUser("MESSAGING"));
        AppRunner.storeSignInOfData();
        HomeScreenActivity home = AppRunner.launch();

        AppRunner.pickSideMenuEntry(home, "Self-care portal");
        // Without a landing web view, the link's page is a fragment added under
        // WebLinkFragment.TAG to the home screen's manager.
        Fragment page = home.getSupportFragmentManager().findFragmentByTag(WebLinkFragment.TAG);
        WebView view = page.requireView().findViewById(R.id.web_view);
        assertEquals("https://portal.example.com/?" + filled(), shadowOf(view).getLastLoadedUrl());
    }

    /**
     * The sample data with a user of our own, whose "Self-care portal" link uses several
     * placeholders.
     */
    private static JSONObject dataOfOwnUser(String target) throws Exception {
        JSONObject data = AppRunner.defaultData();
        JSONObject account = data.getJSONObject("account")
                .put("userId", "zoe.quill+ops@example.org").put("username", "zoe.quill+ops@example.org");
        account.getJSONObject("profile").put("firstName", "Zoe").put("lastName", "Quill")
                .put("email", "zoe.quill@example.org");
        // The deployment target chooses the landing screen: "WEB_VIEW" gives it a web view and
        // "MESSAGING" does not.
        JSONObject config = data.getJSONObject("config").put("deploymentTarget", target);
        config.getJSONObject("links").getJSONArray("links").getJSONObject(1)
                .put("url", "https://portal.example.com/?" + PLACEHOLDERS);
        return data;
    }

    private static String filled() {
        // The token is read from the server's account section when called, so the expected value
        // follows the data. Every value is percent-encoded: '+' becomes %2B and '@' becomes %40,
        // while a plain "Quill" stays as it is.
        return "user=zoe.quill%2Bops%40example.org&t=" + StandInServer.section("account").optString("loginToken")
                + "&lang=" + Locale.getDefault().getLanguage() + "&last=Quill&mail=zoe.quill%40example.org";
    }
}
