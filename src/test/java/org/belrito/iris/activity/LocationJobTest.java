/*
 * Opens the side menu's Location screen and follows it through the runtime permission request. It
 * grants the permission both in the shadow application and through onRequestPermissionsResult, so
 * that later permission checks and the callback agree. It then reads the status text again after
 * the result is handled.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.AppRunner;
import org.belrito.iris.fragments.NavigationFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import client.core.services.managers.LocationHelper;

/**
 * Job 15: the side menu's Location on a device without Play services: the location permission is
 * asked for first; once granted, no Google API client exists, so the location shows as off.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {

    @Test
    public void locationAsksForThePermissionThenShowsOffWithoutPlayServices() throws Exception {
        AppRunner.useData(AppRunner.defaultData());
        AppRunner.storeSignInOfData();
        HomeScreenActivity home = AppRunner.launch();

        AppRunner.pickSideMenuEntry(home, "Location");
        // The location screen is found by its own tag, not in the content frame.
        TextView status = home.getSupportFragmentManager().findFragmentByTag(NavigationFragment.FRAGMENT_TAG)
                .requireView().findViewById(R.id.location_status);
        // This is the text shown while the permission request is still unanswered.
        assertEquals("Checking the location services…", status.getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(LocationHelper.REQUEST_LOCATION_PERMISSION, request.requestCode);

        // Granting in the shadow application makes later permission checks pass; the callback
        // alone would not change what those checks return.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Results line up with request.requestedPermissions by position; with one result denied
        // and one granted, the screen still moves past the permission step.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AppRunner.idle();
        assertEquals("Location services are off", status.getText().toString());
        // Location services being off still leaves the activity open.
        assertFalse(home.isFinishing());
    }
}
