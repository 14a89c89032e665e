package com.belrito.android.common.connection;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONObject;

import sdk.common.core.logging.AppLog;
import sdk.common.core.standin.StandInServer;

/**
 * Stand-in for the call engine's emergency-calling manager: emergency calls over VoIP need the
 * user's registered address. When the account's emergency calling is pending (the stand-in
 * server's "config.emergencyCalling": addressRequired and no address registered), the user is
 * told once per app run.
 */
public class Call911Manager {
    private static final String TAG = "Call911Manager";
    private static boolean reminded;

    private Call911Manager() {
    }

    /**
     * Whether the emergency address is still missing; the first time it is found missing in this
     * run the user is shown the server's message.
     */
    public static boolean checkEmergencyCalling(Activity activity) {
        JSONObject emergency = StandInServer.section("config").optJSONObject("emergencyCalling");
        boolean pending = emergency != null && emergency.optBoolean("addressRequired", false)
                && !emergency.optBoolean("addressRegistered", false);
        if (!pending) {
            return false;
        }
        synchronized (Call911Manager.class) {
            if (reminded) {
                return true;
            }
            reminded = true;
        }
        AppLog.info(TAG, "Emergency address missing");
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage(emergency.optString("message", "Register your emergency address to call emergency services over VoIP."))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        return true;
    }
}
