package client.core.services.managers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;

import sdk.common.core.logging.AppLog;

/**
 * Stand-in for the SDK's location helper: checks that the app may use the device location
 * before a location request, and keeps the connected Google API client that location updates go
 * through.
 */
public class LocationHelper {
    private static final String TAG = "LocationHelper";
    /** The request code of the location permission request. */
    public static final int REQUEST_LOCATION_PERMISSION = 10030;

    private static LocationHelper instance;
    private GoogleApiClient apiClient;

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * Runs onReady when the app may use the device location; otherwise asks the user for the
     * permission (request code REQUEST_LOCATION_PERMISSION) and returns false, so the request is
     * made again once it is granted.
     */
    public static boolean checkLocationSettings(Activity activity, Runnable onReady) {
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            AppLog.debug(TAG, "Location permission missing, asking the user");
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return false;
        }
        onReady.run();
        return true;
    }

    /**
     * Keeps the client once it has connected, for the location requests that follow.
     */
    public synchronized void onApiClientConnected(GoogleApiClient client) {
        this.apiClient = client;
    }
}
