/*
 * Opens About from the side menu and walks its controls in a single test. The Info tab is selected
 * first and its page contains an image. The Privacy tab loads the licence into the legal web view,
 * and the mail button sends it through a chooser. The Legal tab reuses that web view for the
 * notices and hides the mail button. The privacy link opens a browser intent, and the tutorial is
 * added as a child fragment of About.
 */
package org.belrito.iris.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.AppRunner;
import org.belrito.iris.activity.HomeScreenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 18: About from the side menu: the Info, License and Legal tabs, the tutorial, the licence
 * by e-mail and the privacy policy link.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @Test
    public void aboutShowsItsTabsTutorialLicenceMailAndPrivacyLink() throws Exception {
        AppRunner.useData(AppRunner.defaultData());
        AppRunner.storeSignInOfData();
        HomeScreenActivity home = AppRunner.launch();
        AppRunner.pickSideMenuEntry(home, "About");
        AboutFragment about = (AboutFragment) home.getSupportFragmentManager().findFragmentByTag(AboutFragment.TAG);
        // All views are looked up under the fragment's own root, because the tabs, web views and
        // buttons belong to it.
        View root = about.requireView();
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(root.findViewById(R.id.info).isSelected());
        assertTrue(lastPage(root.findViewById(R.id.aboutWebView)).contains("<img"));

        root.findViewById(R.id.privacy).performClick();
        // The Privacy tab loads the licence agreement into legalWebView, the same view the Legal
        // tab uses below.
        assertTrue(lastPage(root.findViewById(R.id.legalWebView)).contains("License agreement"));
        root.findViewById(R.id.sendEmail).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in the chooser's EXTRA_INTENT, and the licence text goes in
        // the body.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("License agreement"));

        root.findViewById(R.id.legal).performClick();
        assertTrue(lastPage(root.findViewById(R.id.legalWebView)).contains("Legal notices"));
        // The mail button is hidden on the Legal tab, so only the licence can be sent.
        assertEquals(View.GONE, root.findViewById(R.id.sendEmail).getVisibility());

        root.findViewById(R.id.privacyPolicyTxtview).performClick();
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://www.example.com/privacy", privacy.getDataString());

        root.findViewById(R.id.tutorial).performClick();
        // The tutorial is added to About's child fragment manager in a transaction that commits on
        // the looper, so idle must come before the lookup.
        AppRunner.idle();
        TutorialFragment tutorial = (TutorialFragment) about.getChildFragmentManager().findFragmentByTag(TutorialFragment.TAG);
        assertTrue(AppRunner.texts(tutorial.requireView()).contains(home.getString(R.string.tutorial_presence)));
    }

    private static String lastPage(WebView webView) {
        // Returns the HTML last given to loadDataWithBaseURL, which is how these pages are shown
        // rather than through loadUrl.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }
}
