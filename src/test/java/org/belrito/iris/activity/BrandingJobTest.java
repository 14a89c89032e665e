/*
 * Edits a copy of the default data's branding before the start: the first colour becomes #8B0000,
 * a white MenuBackground colour is added and the first text becomes "Reach Me". The test then
 * reads both toolbars' background colours, the first side menu row's background and the Anywhere
 * row's text.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;

import androidx.recyclerview.widget.RecyclerView;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.AppRunner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 20: the branding the sign-in fetched colours the home screen's toolbars and names the
 * Anywhere entry (in call settings, opened from the side menu).
 */
@RunWith(RobolectricTestRunner.class)
public class BrandingJobTest {

    @Test
    public void brandedColourAndTextShowAfterTheStart() throws Exception {
        JSONObject data = AppRunner.defaultData();
        JSONObject branding = data.getJSONObject("branding").getJSONObject("branding");
        branding.getJSONArray("colors").getJSONObject(0).put("hex", "#8B0000");
        branding.getJSONArray("colors").put(new JSONObject().put("name", "MenuBackground").put("hex", "#FFFFFF"));
        branding.getJSONArray("text").getJSONObject(0).put("string", "Reach Me");
        AppRunner.useData(data);
        AppRunner.storeSignInOfData();
        HomeScreenActivity home = AppRunner.launch();

        // The six-digit hex carries no alpha, so the colour read back is opaque: 0xFF in front of
        // 8B0000.
        assertEquals(0xFF8B0000, ((ColorDrawable) home.findViewById(R.id.menu_tool_bar).getBackground()).getColor());
        assertEquals(0xFF8B0000, ((ColorDrawable) home.findViewById(R.id.content_tool_bar).getBackground()).getColor());
        // Opaque white is a colour like any other.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) ((RecyclerView) home.findViewById(R.id.RecyclerView)).getChildAt(0).getBackground()).getColor());

        AppRunner.pickSideMenuEntry(home, "Call settings");
        // The trailing space comes from AppRunner.texts, which follows every text with one; it
        // also keeps a label such as "Reach Mean" from matching.
        assertTrue(AppRunner.texts(home.findViewById(R.id.anywhere_row)).startsWith("Reach Me "));
    }
}
