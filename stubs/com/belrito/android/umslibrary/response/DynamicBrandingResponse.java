/*
 * fromJson copies the two Xsi strings, null when absent, and builds a Branding only when a
 * "branding" object is present, so getBranding may return null. Branding fills its colour and text
 * lists in array order and keeps the image source. It sets the paste flag only when the key
 * exists, leaving it null otherwise so the boolean getter falls back to the caller's default.
 */
package com.belrito.android.umslibrary.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the configuration server's branding response: colours, texts, logo and Xsi
 * addresses, read from its JSON form.
 */
public class DynamicBrandingResponse {
    private Branding branding;
    private String xsiActionsPath;
    private String xsiEndpointUrl;

    public static DynamicBrandingResponse fromJson(JSONObject json) {
        DynamicBrandingResponse response = new DynamicBrandingResponse();
        response.xsiActionsPath = json.optString("xsiActionsPath", null);
        response.xsiEndpointUrl = json.optString("xsiEndpointUrl", null);
        JSONObject brandingJson = json.optJSONObject("branding");
        if (brandingJson != null) {
            response.branding = Branding.fromJson(brandingJson);
        }
        return response;
    }

    public Branding getBranding() {
        return branding;
    }

    public String getXsiActionsPath() {
        return xsiActionsPath;
    }

    public String getXsiEndpointUrl() {
        return xsiEndpointUrl;
    }

    public static class Branding {
        private final List<Color> colors = new ArrayList<>();
        private final List<Text> text = new ArrayList<>();
        private Image images;
        private Boolean usernameAndPasswordPasteEditActionEnabled;

        static Branding fromJson(JSONObject json) {
            Branding branding = new Branding();
            JSONArray colors = json.optJSONArray("colors");
            for (int i = 0; colors != null && i < colors.length(); i++) {
                JSONObject color = colors.optJSONObject(i);
                branding.colors.add(new Color(color.optString("name"), color.optString("hex")));
            }
            JSONArray texts = json.optJSONArray("text");
            for (int i = 0; texts != null && i < texts.length(); i++) {
                JSONObject text = texts.optJSONObject(i);
                branding.text.add(new Text(text.optString("name"), text.optString("language"), text.optString("string")));
            }
            JSONObject image = json.optJSONObject("images");
            if (image != null) {
                branding.images = new Image(image.optString("src", null));
            }
            if (json.has("usernameAndPasswordPasteEditActionEnabled")) {
                branding.usernameAndPasswordPasteEditActionEnabled = json.optBoolean("usernameAndPasswordPasteEditActionEnabled");
            }
            return branding;
        }

        public List<Color> getColors() {
            return colors;
        }

        public List<Text> getText() {
            return text;
        }

        public Image getImages() {
            return images;
        }

        /**
         * The branded flag, or the given default when the branding leaves it out.
         */
        public boolean isUsernameAndPasswordPasteEditActionEnabled(boolean defaultValue) {
            return usernameAndPasswordPasteEditActionEnabled == null ? defaultValue : usernameAndPasswordPasteEditActionEnabled;
        }
    }

    public static class Color {
        private final String name;
        private final String hex;

        public Color(String name, String hex) {
            this.name = name;
            this.hex = hex;
        }

        public String getName() {
            return name;
        }

        public String getHex() {
            return hex;
        }
    }

    public static class Text {
        private final String name;
        private final String language;
        private final String string;

        public Text(String name, String language, String string) {
            this.name = name;
            this.language = language;
            this.string = string;
        }

        public String getName() {
            return name;
        }

        public String getLanguage() {
            return language;
        }

        public String getString() {
            return string;
        }
    }

    public static class Image {
        private final String src;

        public Image(String src) {
            this.src = src;
        }

        public String getSrc() {
            return src;
        }
    }
}
