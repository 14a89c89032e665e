package com.belrito.android.common.calls.controller;

/**
 * Stand-in for the call SDK's listener told when the active call ends.
 */
public interface EndCallListener {
    void onCallEnded();
}
