package com.belrito.android.xsilibrary.core;

import org.json.JSONObject;

/**
 * Stand-in for the call server's (Xsi) user profile: the signed-in user's names, ids and password
 * expiry, read from the stand-in server's "account" section.
 */
public class UserProfileData {
    private final String userId;
    private final String impId;
    private final String firstName;
    private final String lastName;
    private final String emailAddress;
    private final String passwordExpiresDays;

    public UserProfileData(String userId, String impId, String firstName, String lastName, String emailAddress,
                           String passwordExpiresDays) {
        this.userId = userId;
        this.impId = impId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.passwordExpiresDays = passwordExpiresDays;
    }

    /**
     * Built from the account: its "profile" object gives the names, and "passwordExpiryDays" the
     * days left before the password expires (absent: the password does not expire).
     */
    public static UserProfileData fromAccount(JSONObject account) {
        JSONObject profile = account.optJSONObject("profile");
        if (profile == null) {
            profile = new JSONObject();
        }
        String userId = account.optString("userId", null);
        String expiry = account.has("passwordExpiryDays") ? account.optString("passwordExpiryDays") : null;
        return new UserProfileData(userId, profile.optString("jid", userId), profile.optString("firstName", null),
                profile.optString("lastName", null), profile.optString("email", null), expiry);
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The messaging (IMP) id, the user's chat address.
     */
    public String getImpId() {
        return impId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Days left before the password expires, as the server sends it (text); null when it does
     * not expire.
     */
    public String getPasswordExpiresDays() {
        return passwordExpiresDays;
    }
}
