package com.belrito.android.common.calls;

import org.json.JSONObject;

import sdk.common.core.standin.StandInServer;

/**
 * Stand-in for the call library's call settings: how outgoing calls go out and the user's own
 * phone number used for calls that ring the user's phone first. Kept by the stand-in server under
 * "callSettings" ("outgoingCallOption": "native", "callback" or "voip", or the option number;
 * "ownPhoneNumber"), with the settings screens' Do Not Disturb, call forwarding, Anywhere and
 * personal assistant.
 */
public class CallSettings {
    /** Outgoing calls go over the phone's own line. */
    public static final int OPTION_CELLULAR = 1;
    /** The server calls the user's own phone first, then connects the call. */
    public static final int OPTION_CALLBACK = 2;
    /** Outgoing calls go over VoIP. */
    public static final int OPTION_VOIP = 3;

    private static final String[] NAMES = {null, "native", "callback", "voip"};

    private static CallSettings instance;

    public static synchronized CallSettings getInstance() {
        if (instance == null) {
            instance = new CallSettings();
        }
        return instance;
    }

    /**
     * The outgoing call option (OPTION_CELLULAR, OPTION_CALLBACK or OPTION_VOIP); cellular when
     * none is set.
     */
    public int getOutgoingCallOption() {
        synchronized (StandInServer.class) {
            Object value = StandInServer.section("callSettings").opt("outgoingCallOption");
            if (value instanceof Number) {
                int option = ((Number) value).intValue();
                return option >= OPTION_CELLULAR && option <= OPTION_VOIP ? option : OPTION_CELLULAR;
            }
            for (int option = OPTION_CELLULAR; option <= OPTION_VOIP; option++) {
                if (NAMES[option].equalsIgnoreCase(String.valueOf(value))
                        || (option == OPTION_CELLULAR && "cellular".equalsIgnoreCase(String.valueOf(value)))) {
                    return option;
                }
            }
            return OPTION_CELLULAR;
        }
    }

    /**
     * Saves the outgoing call option on the server; an unknown option is refused.
     */
    public void setOutgoingCallOption(int option) {
        if (option < OPTION_CELLULAR || option > OPTION_VOIP) {
            throw new IllegalArgumentException("Unknown outgoing call option " + option);
        }
        synchronized (StandInServer.class) {
            StandInServer.put(StandInServer.section("callSettings"), "outgoingCallOption", NAMES[option]);
        }
    }

    /**
     * The user's own number for call-back calls: the one set, else the account's number.
     */
    public String getOwnPhoneNumber() {
        synchronized (StandInServer.class) {
            JSONObject settings = StandInServer.section("callSettings");
            String number = settings.optString("ownPhoneNumber", "");
            return !number.isEmpty() ? number : StandInServer.section("account").optString("ownNumber", null);
        }
    }

    public void setOwnPhoneNumber(String number) {
        synchronized (StandInServer.class) {
            StandInServer.put(StandInServer.section("callSettings"), "ownPhoneNumber", number != null ? number : "");
        }
    }

    // ---------------------------------------------------------------------------------------
    // Do Not Disturb, call forwarding and Anywhere (the call settings screens)
    // ---------------------------------------------------------------------------------------

    /** Call forwarding services, by the ids the app's screens pass as "call_fwd_id". */
    public static final int FORWARD_ALWAYS = 201;
    public static final int FORWARD_BUSY = 202;
    public static final int FORWARD_NO_ANSWER = 203;

    private static final String[] FORWARD_KEYS = {"always", "busy", "noAnswer"};

    public boolean isDoNotDisturb() {
        synchronized (StandInServer.class) {
            return StandInServer.section("callSettings").optBoolean("doNotDisturb", false);
        }
    }

    public void setDoNotDisturb(boolean enabled) {
        synchronized (StandInServer.class) {
            StandInServer.put(StandInServer.section("callSettings"), "doNotDisturb", enabled);
        }
    }

    private static JSONObject forwarding(int service) {
        if (service < FORWARD_ALWAYS || service > FORWARD_NO_ANSWER) {
            throw new IllegalArgumentException("Unknown call forwarding service " + service);
        }
        JSONObject settings = StandInServer.section("callSettings");
        JSONObject all = settings.optJSONObject("callForwarding");
        if (all == null) {
            all = new JSONObject();
            StandInServer.put(settings, "callForwarding", all);
        }
        String key = FORWARD_KEYS[service - FORWARD_ALWAYS];
        JSONObject one = all.optJSONObject(key);
        if (one == null) {
            one = new JSONObject();
            StandInServer.put(all, key, one);
        }
        return one;
    }

    public boolean isForwardingEnabled(int service) {
        synchronized (StandInServer.class) {
            return forwarding(service).optBoolean("enabled", false);
        }
    }

    /**
     * The number calls are forwarded to by the service ("" when none is set).
     */
    public String getForwardingNumber(int service) {
        synchronized (StandInServer.class) {
            return forwarding(service).optString("number", "");
        }
    }

    /**
     * Saves a forwarding service; as the server does, it refuses to turn one on without a number.
     */
    public void setForwarding(int service, boolean enabled, String number) {
        String target = number != null ? number.trim() : "";
        if (enabled && target.isEmpty()) {
            throw new IllegalArgumentException("Call forwarding needs a number");
        }
        synchronized (StandInServer.class) {
            JSONObject one = forwarding(service);
            StandInServer.put(one, "enabled", enabled);
            StandInServer.put(one, "number", target);
        }
    }

    /**
     * How many times a call rings before forwarding when not answered (3 when not set).
     */
    public int getNoAnswerRings() {
        synchronized (StandInServer.class) {
            return forwarding(FORWARD_NO_ANSWER).optInt("rings", 3);
        }
    }

    public void setNoAnswerRings(int rings) {
        if (rings < 1) {
            throw new IllegalArgumentException("Rings must be at least 1");
        }
        synchronized (StandInServer.class) {
            StandInServer.put(forwarding(FORWARD_NO_ANSWER), "rings", rings);
        }
    }

    /**
     * The object of one service under "callSettings", created empty when there is none.
     */
    private static JSONObject service(String key) {
        JSONObject settings = StandInServer.section("callSettings");
        JSONObject service = settings.optJSONObject(key);
        if (service == null) {
            service = new JSONObject();
            StandInServer.put(settings, key, service);
        }
        return service;
    }

    private static JSONObject anywhere() {
        return service("anywhere");
    }

    private static org.json.JSONArray anywhereLocations() {
        JSONObject anywhere = anywhere();
        org.json.JSONArray locations = anywhere.optJSONArray("locations");
        if (locations == null) {
            locations = new org.json.JSONArray();
            StandInServer.put(anywhere, "locations", locations);
        }
        return locations;
    }

    public boolean isAnywhereEnabled() {
        synchronized (StandInServer.class) {
            return anywhere().optBoolean("enabled", false);
        }
    }

    public void setAnywhereEnabled(boolean enabled) {
        synchronized (StandInServer.class) {
            StandInServer.put(anywhere(), "enabled", enabled);
        }
    }

    /**
     * The phones the user's calls also ring on ({number, description, active}).
     */
    public java.util.List<AnywhereLocation> getAnywhereLocations() {
        java.util.List<AnywhereLocation> result = new java.util.ArrayList<>();
        synchronized (StandInServer.class) {
            org.json.JSONArray locations = anywhereLocations();
            for (int i = 0; i < locations.length(); i++) {
                JSONObject item = locations.optJSONObject(i);
                if (item != null) {
                    result.add(new AnywhereLocation(item.optString("number", ""), item.optString("description", ""),
                            item.optBoolean("active", true)));
                }
            }
        }
        return result;
    }

    /**
     * The location with the number, or null.
     */
    public AnywhereLocation findAnywhereLocation(String number) {
        for (AnywhereLocation location : getAnywhereLocations()) {
            if (location.getNumber().equals(number)) {
                return location;
            }
        }
        return null;
    }

    /**
     * Adds a location, or replaces the one with previousNumber. A number can be listed once only.
     */
    public void saveAnywhereLocation(String previousNumber, AnywhereLocation location) {
        if (location == null || location.getNumber().isEmpty()) {
            throw new IllegalArgumentException("An Anywhere location needs a number");
        }
        synchronized (StandInServer.class) {
            org.json.JSONArray locations = anywhereLocations();
            int replace = -1;
            for (int i = 0; i < locations.length(); i++) {
                JSONObject item = locations.optJSONObject(i);
                String number = item != null ? item.optString("number", "") : "";
                if (number.equals(previousNumber)) {
                    replace = i;
                } else if (number.equals(location.getNumber())) {
                    throw new IllegalArgumentException("The number is already an Anywhere location");
                }
            }
            JSONObject item = new JSONObject();
            StandInServer.put(item, "number", location.getNumber());
            StandInServer.put(item, "description", location.getDescription());
            StandInServer.put(item, "active", location.isActive());
            if (replace >= 0) {
                try {
                    locations.put(replace, item);
                } catch (org.json.JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            } else {
                locations.put(item);
            }
        }
    }

    /** What the personal assistant tells callers: nothing, that the user is busy, or out of office. */
    public static final String ASSISTANT_NONE = "none";
    public static final String ASSISTANT_BUSY = "busy";
    public static final String ASSISTANT_OUT_OF_OFFICE = "outOfOffice";

    /**
     * The personal assistant's presence (ASSISTANT_NONE when not set).
     */
    public String getPersonalAssistantPresence() {
        synchronized (StandInServer.class) {
            return service("personalAssistant").optString("presence", ASSISTANT_NONE);
        }
    }

    /**
     * Saves the personal assistant's presence; as the server does, it refuses an unknown one.
     */
    public void setPersonalAssistantPresence(String presence) {
        if (!ASSISTANT_NONE.equals(presence) && !ASSISTANT_BUSY.equals(presence) && !ASSISTANT_OUT_OF_OFFICE.equals(presence)) {
            throw new IllegalArgumentException("Unknown personal assistant presence " + presence);
        }
        synchronized (StandInServer.class) {
            StandInServer.put(service("personalAssistant"), "presence", presence);
        }
    }

    /**
     * One phone of the Anywhere service.
     */
    public static class AnywhereLocation {
        private final String number;
        private final String description;
        private final boolean active;

        public AnywhereLocation(String number, String description, boolean active) {
            this.number = number != null ? number.trim() : "";
            this.description = description != null ? description.trim() : "";
            this.active = active;
        }

        public String getNumber() {
            return number;
        }

        public String getDescription() {
            return description;
        }

        public boolean isActive() {
            return active;
        }
    }
}
