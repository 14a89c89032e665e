package org.belrito.iris.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.momentum.mobility.connect.and.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void opensOnInfoAndLoadsLicenseAndLegalPages() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AboutFragment about = new AboutFragment();
        about.show(activity.getSupportFragmentManager(), AboutFragment.TAG);
        ShadowLooper.idleMainLooper();
        View root = about.requireView();

        assertTrue(root.findViewById(androidx.media.R.id.info).isSelected());
        assertEquals(View.VISIBLE, root.findViewById(R.id.infoView).getVisibility());
        assertTrue(lastPage(root.findViewById(R.id.aboutWebView)).contains("<img"));

        root.findViewById(R.id.privacy).performClick();
        WebView legalWebView = root.findViewById(R.id.legalWebView);
        assertTrue(lastPage(legalWebView).contains("License agreement"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.sendEmail).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.infoView).getVisibility());

        root.findViewById(R.id.legal).performClick();
        assertTrue(lastPage(legalWebView).contains("Legal notices"));
        assertEquals(View.GONE, root.findViewById(R.id.sendEmail).getVisibility());
    }

    private static String lastPage(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }
}
