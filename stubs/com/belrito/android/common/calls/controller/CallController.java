package com.belrito.android.common.calls.controller;

import core.sdk.base.common.config.UCConfiguration;

/**
 * Stand-in for the call library's controller; the app asks it for the unified-communications
 * configuration the call engine runs with, which is read from the server each time.
 */
public class CallController {
    private static CallController instance;

    public static synchronized CallController getInstance() {
        if (instance == null) {
            instance = new CallController();
        }
        return instance;
    }

    public UCConfiguration getUCConfiguration() {
        return UCConfiguration.fromServer();
    }
}
