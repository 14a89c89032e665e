package com.belrito.android.umslibrary.model;

import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the configuration server's deployment model: which screen the app lands on (its
 * target type) and, for a web landing page, the link it opens. Read from the stand-in server's
 * config ("deploymentTarget", "landingPage").
 */
public class DeploymentModel {

    /**
     * The landing screen. The app stores a target's ordinal in its preferences, so the order of
     * these constants must stay as it is.
     */
    public enum TargetType {
        WEB_VIEW, MESSAGING, RECENT_CALLS, DIAL_PAD
    }

    private TargetType targetType = TargetType.MESSAGING;
    private LinkBean landingPage;

    public static DeploymentModel fromJson(JSONObject config) {
        DeploymentModel model = new DeploymentModel();
        model.targetType = parseTarget(config.optString("deploymentTarget", null));
        JSONObject landingPage = config.optJSONObject("landingPage");
        if (landingPage != null) {
            model.landingPage = LinkBean.fromJson(landingPage);
        }
        return model;
    }

    /**
     * An unknown or missing target name lands on messaging, the client's default screen.
     */
    static TargetType parseTarget(String name) {
        if (name != null) {
            for (TargetType type : TargetType.values()) {
                if (type.name().equalsIgnoreCase(name.trim())) {
                    return type;
                }
            }
        }
        return TargetType.MESSAGING;
    }

    public TargetType getTargetType() {
        return targetType;
    }

    /**
     * The first enabled link of an enabled landing page, or null when there is none.
     */
    public LinkBean.Link getLandingPageLink() {
        if (landingPage == null || !landingPage.isEnabled()) {
            return null;
        }
        List<LinkBean.Link> links = landingPage.getLinks();
        for (LinkBean.Link link : links) {
            if (link.isEnabled()) {
                return link;
            }
        }
        return null;
    }
}
