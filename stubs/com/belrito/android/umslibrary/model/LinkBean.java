package com.belrito.android.umslibrary.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the configuration server's link set: a group of web links of one type ("direct"
 * links each get their own side-menu entry, any other type is shown as one support-links list),
 * read from its JSON form in the stand-in server's config.
 */
public class LinkBean implements Serializable {
    private String type = "";
    private boolean enabled;
    private final List<Link> links = new ArrayList<>();

    public static LinkBean fromJson(JSONObject json) {
        LinkBean bean = new LinkBean();
        bean.type = json.optString("type", "");
        bean.enabled = json.optBoolean("enabled", true);
        JSONArray links = json.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject link = links.optJSONObject(i);
            if (link != null) {
                bean.links.add(Link.fromJson(link));
            }
        }
        return bean;
    }

    /**
     * The link type; never null, so callers can compare it directly.
     */
    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLinkSize() {
        return links.size();
    }

    public List<Link> getLinks() {
        return links;
    }

    /**
     * One web link. Its URL may carry placeholders such as %(BWUserID) or %(BWToken) that the app
     * fills in before opening it; encode says whether the filled-in values are URL-encoded.
     */
    public static class Link implements Serializable {
        private String ref;
        private String title;
        private String url;
        private String target;
        private boolean enabled = true;
        private boolean encode;

        public Link() {
        }

        public static Link fromJson(JSONObject json) {
            Link link = new Link();
            link.ref = json.optString("ref", null);
            link.title = json.optString("title", null);
            link.url = json.optString("url", null);
            link.target = json.optString("target", null);
            link.enabled = json.optBoolean("enabled", true);
            link.encode = json.optBoolean("encode", false);
            return link;
        }

        public String getRef() {
            return ref;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Where the link opens: "main" (the landing web view), "csw" (a web page screen), "ext" or
         * anything else (outside the app).
         */
        public String getTarget() {
            return target;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isEncode() {
            return encode;
        }
    }
}
