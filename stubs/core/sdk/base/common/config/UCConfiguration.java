package core.sdk.base.common.config;

import org.json.JSONObject;

import sdk.common.core.standin.StandInServer;

/**
 * Stand-in for the call engine's unified-communications configuration: whether the user may send
 * meeting invitations for their room, and the link guests join it by. Read from the stand-in
 * server ("config.meetingInviteEnabled", the profile's "guestJoinUrl").
 */
public class UCConfiguration {
    private final boolean meetingInviteEnabled;
    private final String guestJoinLink;

    public UCConfiguration(boolean meetingInviteEnabled, String guestJoinLink) {
        this.meetingInviteEnabled = meetingInviteEnabled;
        this.guestJoinLink = guestJoinLink;
    }

    /**
     * The configuration as the server has it now. The guest link is offered only when the config
     * enables guest clients.
     */
    public static UCConfiguration fromServer() {
        JSONObject config = StandInServer.section("config");
        JSONObject profile = StandInServer.section("account").optJSONObject("profile");
        String guestLink = profile == null || !config.optBoolean("guestClientEnabled", false)
                ? null : profile.optString("guestJoinUrl", null);
        return new UCConfiguration(config.optBoolean("meetingInviteEnabled", false), guestLink);
    }

    public boolean isMeetingInviteEnabled() {
        return meetingInviteEnabled;
    }

    /**
     * The guest join link, or null when guests cannot join.
     */
    public String getGuestJoinLink() {
        return guestJoinLink;
    }
}
