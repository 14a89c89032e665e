/*
 * Answers whether the configuration turns on contact groups and favourites, through one lazily
 * made shared instance. The instance keeps no state: every call reads the current configuration
 * from AppUtils, so a configuration stored later counts at once.
 */
package org.belrito.iris.util;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;

/**
 * The features of the address book the configuration switches on or off. Contact groups and
 * favourites come with the directory capability unless the configuration turns them off.
 */
public class FeatureManager {
    private static FeatureManager instance;

    /**
     * Synchronized on the class so that two threads asking at the same moment get the same
     * instance.
     */
    public static synchronized FeatureManager getInstance() {
        if (instance == null) {
            instance = new FeatureManager();
        }
        return instance;
    }

    /**
     * Contact groups and favourites are shown: the directory capability is granted and the
     * "contactGroups" flag is not off. Without a configuration they are not shown.
     */
    public boolean isContactGroupsEnabled() {
        ConfigDetailsBean config = AppUtils.getConfigDetails();
        return config != null && config.isCapabilityEnabled("directory")
                && config.isFeatureEnabled("contactGroups", true);
    }
}
