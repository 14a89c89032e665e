package client.core.services.listeners;

/**
 * Stand-in for the SDK's location callback: told the outcome of the device location checks the
 * app runs for a location request (HomeScreenActivity.requestLocation).
 */
public interface LocationCallback {

    /**
     * The location settings check finished; satisfied says whether location is on as requested.
     */
    void onLocationSettingsChecked(boolean satisfied);

    /**
     * The user answered the request to turn device location on; accepted is true.
     */
    void onLocationServiceResult(boolean accepted);

    /**
     * The user refused to turn device location on.
     */
    void onLocationServiceRejected();
}
