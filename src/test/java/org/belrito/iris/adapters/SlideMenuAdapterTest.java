/*
 * Checks that SlideMenuAdapter finds rows by action ID alone, ignoring title and icon, and that it
 * works on the very list passed to it, so a removal from that list shows through.
 */
package org.belrito.iris.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.datamodel.SideMenuItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideMenuAdapterTest {

    @Test
    public void rowsAreFoundByActionIdAlone() {
        List<SideMenuItem> items = new ArrayList<>();
        items.add(new SideMenuItem(0, 0, 0));
        SideMenuItem calls = new SideMenuItem(1010, android.R.string.ok, android.R.drawable.ic_menu_call);
        items.add(calls);
        // No copy of the list is made here, since removing from items below changes what the
        // adapter reports.
        SlideMenuAdapter adapter = new SlideMenuAdapter(RuntimeEnvironment.getApplication(), items, null);

        assertSame(calls, adapter.findItem(1010));
        // The position is the list index: row 0 is the placeholder item with ID 0 and row 1 holds
        // 1010.
        assertEquals(1, adapter.getPositionForId(1010));
        assertNull(adapter.findItem(1013));
        // The home screen replaces and removes rows through probes built from the id.
        items.remove(new SideMenuItem(1010, 0, 0));
        assertEquals(-1, adapter.getPositionForId(1010));
    }
}
