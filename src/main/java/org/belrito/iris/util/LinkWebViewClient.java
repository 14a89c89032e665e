/*
 * Keeps file: pages loading inside the WebView and hands every other address (web, mail or any
 * other scheme) to an ACTION_VIEW intent for whatever app handles it.
 */
package org.belrito.iris.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the bundled pages in their WebView and opens the links on them in the user's browser or
 * mail app.
 */
public class LinkWebViewClient extends WebViewClient {
    private final Context context;

    public LinkWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // Returning false lets the WebView load the page itself; returning true below tells it the
        // load was handled elsewhere.
        if ("file".equals(uri.getScheme())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the context may be no activity, and Android requires a new task to start
        // an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
