package com.belrito.android.xsilibrary.core;

import org.json.JSONObject;

/**
 * Stand-in for the call server's (Xsi) feature access code: a short code such as "*11" that the
 * user dials to reach a service. The code is the number dialled, so a call-pull code is the
 * pull-call information itself.
 */
public class FeatureAccessCode extends PullCallInfo {
    /**
     * The service name of the call-pull code in the server's list.
     */
    public static final String SERVICE_CALL_PULL = "callPull";

    private final String service;
    private final String name;

    public FeatureAccessCode(String service, String name, String code) {
        super(code);
        this.service = service;
        this.name = name;
    }

    public static FeatureAccessCode fromJson(JSONObject json) {
        return new FeatureAccessCode(json.optString("service", null), json.optString("name", null),
                json.optString("code", null));
    }

    public String getService() {
        return service;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return getNumber();
    }
}
