/*
 * Checks that a dynamic branding response overrides the app's colours and strings by resource
 * name. brand() parses the JSON into a DynamicBrandingResponse, stores it with setBranding and
 * applies it to the Robolectric application context. The tests then read values back through
 * getColor and getLocalizedString and compare them with the bundled resources. restore() undoes
 * the static state after every test: the default locale, the stored branding and whatever
 * applyBranding set.
 */
package org.belrito.iris.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import com.belrito.android.umslibrary.response.DynamicBrandingResponse;
import com.momentum.mobility.connect.and.R;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrandingUtilsTest {
    /**
     * The same context is used to apply the branding and to read the bundled values that unbranded
     * lookups should match.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, so that restore() can undo the German default set
     * by the text test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
        // The stored response is cleared first, then reset() runs, so the next test starts from
        // the bundled colours and strings.
        BrandingUtils.setBranding(null);
        BrandingUtils.reset();
    }

    private void brand(String json) throws Exception {
        // setBranding has to come before applyBranding. Calling brand twice replaces the first
        // branding, which the text test relies on.
        BrandingUtils.setBranding(DynamicBrandingResponse.fromJson(new JSONObject(json)));
        BrandingUtils.applyBranding(context);
    }

    @Test
    public void mapsBrandedColorsByResourceName() throws Exception {
        // Six-digit hex values are expected back as opaque (alpha 0xFF added), while eight-digit
        // ones keep their own alpha (0x80). The unknown name NoSuchColor must not make
        // applyBranding throw.
        brand("{branding:{colors:["
                + "{name:'PrimaryButton',hex:'#336699'},"
                + "{name:'SecondaryText',hex:'#80336699'},"
                + "{name:'PrimaryBackground',hex:'#102030'},"
                + "{name:'SecondaryGradient',hex:'#405060'},"
                + "{name:'NoSuchColor',hex:'#FFFFFF'}]}}");

        assertEquals(0xFF336699, BrandingUtils.getColor(context, R.color.PrimaryButton));
        assertEquals(0x80336699, BrandingUtils.getColor(context, R.color.SecondaryText));
        // Follow-on colours take the branded one unless branded themselves.
        assertEquals(0xFF336699, BrandingUtils.getColor(context, R.color.AccentText));
        assertEquals(0xFF336699, BrandingUtils.getColor(context, R.color.WidgetOn));
        assertEquals(0xFF102030, BrandingUtils.getColor(context, R.color.ChatPrimaryText));
        // Branded directly, so it reports its own value, #405060.
        assertEquals(0xFF405060, BrandingUtils.getColor(context, R.color.SecondaryGradient));
        // Unbranded colours keep the bundled value.
        assertEquals(context.getColor(R.color.ContentBackground), BrandingUtils.getColor(context, R.color.ContentBackground));
    }

    @Test
    public void brandedTextFallsBackToEnglishThenToTheBundledString() throws Exception {
        Locale.setDefault(Locale.GERMAN);
        // The German entry is empty, so the lookup under the German default falls back to the
        // English "Reach". The entry is found by its display name, not by the resource key.
        brand("{branding:{text:[{name:'BroadWorks Anywhere',language:'en',string:'Reach'},"
                + "{name:'BroadWorks Anywhere',language:'de',string:''}]}}");
        assertEquals("Reach", BrandingUtils.getLocalizedString(context, R.string.broadworks_anywhere));

        // No entry matches this string in any language, so the bundled resource string is
        // returned.
        brand("{branding:{text:[{name:'Other',language:'en',string:'x'}]}}");
        assertEquals(context.getString(R.string.broadworks_anywhere),
                BrandingUtils.getLocalizedString(context, R.string.broadworks_anywhere));
    }
}
