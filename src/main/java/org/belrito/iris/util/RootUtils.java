/*
 * Checks the build tags first, then probes each path in SU_PATHS for an existing file; the first
 * hit returns true, so any single sign is enough to call the device rooted.
 */
package org.belrito.iris.util;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted: a build signed with test keys, or an "su" binary in one
 * of the places root tools install it. Builds that refuse rooted devices check it at start.
 */
public final class RootUtils {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"
    };

    private RootUtils() {
    }

    public static boolean isRooted() {
        String tags = Build.TAGS;
        // Null tags skip straight to the file checks.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
