package client.core.services.managers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;

import app.core.service.managers.ConfigStore;

/**
 * Stand-in for the SDK's capability manager: what the signed-in user's configuration grants
 * (messaging, presence, voicemail, web links), read from the configuration ConfigStore fetched,
 * and the device's network state.
 */
public class CapabilityManager {
    private static CapabilityManager instance;

    public static synchronized CapabilityManager getInstance() {
        if (instance == null) {
            instance = new CapabilityManager();
        }
        return instance;
    }

    /**
     * A capability of the fetched configuration; none is granted before the configuration is
     * fetched or to a signed-out user.
     */
    public boolean isCapable(String name) {
        ConfigDetailsBean config = ConfigStore.getInstance().getConfigDetails();
        return config != null && AccountManager.getInstance().isLoggedIn() && config.isCapabilityEnabled(name);
    }

    public boolean isMessagingAvailable(Activity activity) {
        return isCapable("messaging");
    }

    public boolean isPresenceSupported(Activity activity) {
        return isCapable("presence");
    }

    /**
     * Whether the user's presence can be set and shown in detail (the presence options).
     */
    public boolean isEnabled(Activity activity) {
        return isCapable("presence");
    }

    /**
     * Voicemail is granted and the user has a voicemail service.
     */
    public boolean hasVoicemail(Activity activity) {
        return isCapable("voicemail") && AccountManager.getInstance().getVoicemailService() != null;
    }

    /**
     * Whether the configuration's web links may be opened.
     */
    public boolean isSupported(Activity activity) {
        return isCapable("webLinks");
    }

    /**
     * Whether the offline bar must stay hidden: true while the device has a connected network.
     */
    public boolean isRestricted(Activity activity) {
        NetworkInfo info = getNetworkInfo(activity);
        return info != null && info.isConnected();
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
