package com.belrito.android.xsilibrary.core;

/**
 * Stand-in for the call server's (Xsi) pull-call information: the number the app dials to pull
 * the user's call from another of their devices.
 */
public class PullCallInfo {
    private final String number;

    public PullCallInfo(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
