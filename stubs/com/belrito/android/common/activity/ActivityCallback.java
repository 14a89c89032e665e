package com.belrito.android.common.activity;

import android.view.View;

import com.belrito.android.common.calls.Call;

/**
 * Stand-in for the SDK's activity callback: what the SDK's screens and call engine ask of the
 * activity that hosts them (show the call log, the Xsi call screen, the dial pad, a room's
 * participants, re-read the contact sort settings, go back to the default screen).
 */
public interface ActivityCallback {

    void onShowCallLog();

    void onShowXsiCall();

    /**
     * Binds the host's controls under root (null: the host's own content view).
     */
    void getUiControls(View root);

    void showDialpadTab();

    void showRoomParticipants(Call call);

    void applyContactSortSettings();

    void onRestoreDefault();
}
