package com.belrito.android.umslibrary.model;

import org.json.JSONObject;

/**
 * Stand-in for the configuration server's per-user configuration: deployment model, web links,
 * capabilities, feature flags and the calling and expiry settings, read from the stand-in
 * server's "config" section (ConfigStore fetches it).
 */
public class ConfigDetailsBean {
    private final JSONObject json;
    private final DeploymentModel deploymentModel;
    private final LinkBean linkBean;

    public ConfigDetailsBean(JSONObject json) {
        this.json = json;
        this.deploymentModel = DeploymentModel.fromJson(json);
        JSONObject links = json.optJSONObject("links");
        this.linkBean = links == null ? null : LinkBean.fromJson(links);
    }

    /**
     * The JSON form, as ConfigStore keeps it between starts.
     */
    public JSONObject toJson() {
        return json;
    }

    public DeploymentModel getDeploymentModel() {
        return deploymentModel;
    }

    /**
     * The web links of the side menu, or null when the config has none.
     */
    public LinkBean getLinkBean() {
        return linkBean;
    }

    /**
     * Whether the server grants the user the named capability ("messaging", "voip", "presence",
     * "rooms", "voicemail", ...); a capability the config leaves out is not granted.
     */
    public boolean isCapabilityEnabled(String name) {
        JSONObject capabilities = json.optJSONObject("capabilities");
        return capabilities != null && capabilities.optBoolean(name, false);
    }

    /**
     * A feature flag of the config, or the default when the config leaves it out.
     */
    public boolean isFeatureEnabled(String name, boolean defaultValue) {
        JSONObject flags = json.optJSONObject("featureFlags");
        return flags == null ? defaultValue : flags.optBoolean(name, defaultValue);
    }

    /**
     * With this option a number from a dial link is put into the dial pad instead of being dialled.
     */
    public boolean getPreviewUrlSchemeNumberToDialInDialPad() {
        return json.optBoolean("previewNumberInDialPad", false);
    }

    public String getSipUsername() {
        return json.optString("sipUsername", null);
    }

    public int getTokenExpiryWarnBeforeDays(int defaultDays) {
        return json.optInt("tokenExpiryWarnBeforeDays", defaultDays);
    }

    public int getPasswordExpiryWarnBeforeDays(int defaultDays) {
        return json.optInt("passwordExpiryWarnBeforeDays", defaultDays);
    }

    public boolean isCallPullEnabled() {
        return json.optBoolean("callPullEnabled", false);
    }

    public boolean isCallVoipEnabled() {
        return json.optBoolean("callVoipEnabled", false);
    }

    public boolean isOnlyVoIPCallingModeSupported() {
        return json.optBoolean("onlyVoipCallingMode", false);
    }

    public boolean isDialpadDisplayEnabled() {
        return json.optBoolean("dialpadDisplayEnabled", true);
    }

    public boolean isGuestClientEnabled() {
        return json.optBoolean("guestClientEnabled", false);
    }

    /**
     * Whether the user is asked for their own phone number when none is stored.
     */
    public boolean isPhoneNumberEnabled() {
        return json.optBoolean("phoneNumberEnabled", false);
    }
}
