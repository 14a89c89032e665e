package sdk.common.core.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in helper: the readings of the stand-in server's document that several SDK stand-ins
 * share (the signed-in user's identity, capability flags, list edits), so each of them reads the
 * account the same way.
 */
public final class StandInData {

    private StandInData() {
    }

    /**
     * The signed-in user's profile object (empty when the data file has none).
     */
    public static JSONObject profile() {
        JSONObject profile = StandInServer.section("account").optJSONObject("profile");
        return profile != null ? profile : new JSONObject();
    }

    /**
     * The signed-in user's JID: the profile's, else the account's user id.
     */
    public static String ownJid() {
        String jid = profile().optString("jid", "");
        return !jid.isEmpty() ? jid : StandInServer.section("account").optString("userId", "");
    }

    /**
     * The domain of the user's JID ("example.com" for "alice@example.com"), or "" without one.
     */
    public static String ownDomain() {
        String jid = ownJid();
        int at = jid.indexOf('@');
        return at >= 0 ? jid.substring(at + 1) : "";
    }

    public static boolean isOwnJid(String jid) {
        return jid != null && !jid.isEmpty() && jid.equalsIgnoreCase(ownJid());
    }

    /**
     * A capability flag of the account's configuration; a missing flag is off.
     */
    public static boolean capability(String name) {
        JSONObject config = StandInServer.section("config");
        JSONObject capabilities = config.optJSONObject("capabilities");
        return capabilities != null && capabilities.optBoolean(name, false);
    }

    /**
     * The strings of a JSON array (non-strings are skipped); an absent array gives an empty list.
     */
    public static List<String> strings(JSONArray array) {
        List<String> values = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            Object value = array.opt(i);
            if (value instanceof String) {
                values.add((String) value);
            }
        }
        return values;
    }

    /**
     * Whether a JSON array of strings holds the value, compared without case.
     */
    public static boolean containsIgnoreCase(JSONArray array, String value) {
        return indexOfIgnoreCase(array, value) >= 0;
    }

    public static int indexOfIgnoreCase(JSONArray array, String value) {
        for (int i = 0; array != null && value != null && i < array.length(); i++) {
            if (value.equalsIgnoreCase(array.optString(i, null))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The array held under name in the object, created empty when missing.
     */
    public static JSONArray array(JSONObject object, String name) {
        JSONArray array = object.optJSONArray(name);
        if (array == null) {
            array = new JSONArray();
            StandInServer.put(object, name, array);
        }
        return array;
    }
}
