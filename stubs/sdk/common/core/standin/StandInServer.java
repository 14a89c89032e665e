package sdk.common.core.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the servers behind the SDK (messaging, the call server's Xsi interface,
 * configuration and branding), which are not part of this project. Their state lives in memory as
 * one JSON document, read at app start from the file the system property "iris.data" names
 * (stubs/data/server.json when unset). The SDK stand-ins read and change that document, so what
 * the app sends shows in later reads.
 */
public final class StandInServer {
    public static final String DATA_PROPERTY = "iris.data";
    public static final String DEFAULT_DATA = "stubs/data/server.json";

    private static JSONObject state;

    private StandInServer() {
    }

    /**
     * Reads the data file anew, dropping what earlier calls changed.
     */
    public static synchronized void load() {
        String path = System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
        try {
            state = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the stand-in server data " + path, e);
        }
    }

    public static synchronized JSONObject state() {
        if (state == null) {
            load();
        }
        return state;
    }

    /**
     * A top-level object of the state, created empty when the file has none.
     */
    public static synchronized JSONObject section(String name) {
        JSONObject section = state().optJSONObject(name);
        if (section == null) {
            section = new JSONObject();
            put(state(), name, section);
        }
        return section;
    }

    /**
     * A top-level list of the state, created empty when the file has none.
     */
    public static synchronized JSONArray list(String name) {
        JSONArray list = state().optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            put(state(), name, list);
        }
        return list;
    }

    /**
     * The first object in the list whose field has the value, or null.
     */
    public static JSONObject find(JSONArray list, String field, String value) {
        for (int i = 0; value != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && value.equalsIgnoreCase(item.optString(field, null))) {
                return item;
            }
        }
        return null;
    }

    /**
     * JSONObject.put without the checked exception, which only non-finite numbers raise.
     */
    public static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
