/*
 * Adds nothing to WrapContentLinearLayoutManager beyond a constructor, so it lays out vertically
 * and logs an index error during layout instead of throwing it.
 */
package org.belrito.iris.customviews;

import android.content.Context;

/**
 * Vertical list layout of the side menu. The menu is rebuilt while the drawer may be laying it
 * out (sign-in, configuration, Do Not Disturb and VoIP changes), so it keeps the base class's
 * guard that logs an inconsistent layout pass instead of crashing the drawer.
 */
public class SquaredLinearLayoutManager extends WrapContentLinearLayoutManager {

    public SquaredLinearLayoutManager(Context context) {
        super(context);
    }
}
