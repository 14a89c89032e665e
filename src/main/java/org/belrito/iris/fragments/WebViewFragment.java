package org.belrito.iris.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belrito.android.umslibrary.model.LinkBean;
import com.momentum.mobility.connect.and.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.PreferenceUtils;

import sdk.common.core.logging.AppLog;

/**
 * The web landing page: the home screen's root screen (in its menu frame) when the deployment
 * target is a web view. It opens the configured landing link with its placeholders filled in by
 * the home screen, loads the other links the home screen routes to the main view, keeps its own page
 * history for Back, and hands app links on the page (any scheme but the web's) to the home
 * screen's deep-link handling.
 */
public class WebViewFragment extends BaseFragment {
    public static final String TAG = "WebViewFragment";

    /** The page's script hears about app events as DOM events of these types. */
    private static final String EVENT_ACTION = "appaction";
    private static final String EVENT_PRESENCE = "presencechange";

    private WebView webView;
    private ProgressBar progressBar;
    private LinkBean.Link landingPageLink;
    private boolean showLoading;
    private boolean pageLoaded;
    /** A URL asked for before the view existed; loaded when it does. */
    private String pendingUrl;
    /** The request code of file choosers the page opens; -1 until the host gives one. */
    private int requestCode = -1;
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * The URL with any token value masked, for the log.
     */
    static String maskToken(String url) {
        return url == null ? null : url.replaceAll("(?i)((?:BW)?token\\s*=\\s*)[^&]*", "$1******");
    }

    /**
     * Sets the landing link. A page already shown stays; reload() opens the new link.
     */
    public void setLandingPageLink(LinkBean.Link link) {
        landingPageLink = link;
        // Kept so the next start can open the page before the config is read again.
        if (link != null && !TextUtils.isEmpty(link.getUrl()) && !"about:blank".equals(link.getUrl())) {
            PreferenceUtils.putString("landing_page_url", link.getUrl());
        }
    }

    /**
     * Whether the spinner shows while a page loads.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * false makes the next view creation or reload open the landing link again.
     */
    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    /**
     * The landing link's URL as configured (placeholders unfilled), or null without a link.
     */
    public String getUrl() {
        return landingPageLink != null ? landingPageLink.getUrl() : null;
    }

    /**
     * The URL the web view shows, or null before it has loaded anything.
     */
    public String getCurrentUrl() {
        return webView != null ? webView.getUrl() : null;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (landingPageLink == null) {
                landingPageLink = (LinkBean.Link) savedInstanceState.getSerializable("landing_page_link");
            }
            requestCode = savedInstanceState.getInt("request_code", requestCode);
            showLoading = savedInstanceState.getBoolean("show_loading", showLoading);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("landing_page_link", landingPageLink);
        outState.putInt("request_code", requestCode);
        outState.putBoolean("show_loading", showLoading);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = view.findViewById(R.id.web_view);
        progressBar = view.findViewById(R.id.progress);
        WebSettings settings = webView.getSettings();
        // Portal pages are scripted and keep their state in DOM storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChooserClient());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A re-created view (after a configuration change or a detach) has lost its page.
        pageLoaded = false;
        if (pendingUrl != null) {
            String url = pendingUrl;
            pendingUrl = null;
            loadUrl(url);
        } else {
            reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        progressBar = null;
        super.onDestroyView();
    }

    /**
     * Opens the landing link again, through the home screen, which fills its placeholders as it
     * does every link's and loads the result here. Without a link the page stays blank.
     */
    public void reload() {
        if (webView == null) {
            return;
        }
        if (TextUtils.isEmpty(getUrl())) {
            loadUrl("about:blank");
            return;
        }
        if (getActivity() instanceof HomeScreenActivity) {
            ((HomeScreenActivity) getActivity()).fetchContactDetails(landingPageLink, false, false);
        }
    }

    /**
     * Loads the URL in the landing page's web view (after the view exists, if it does not yet).
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (webView == null) {
            pendingUrl = url;
            return;
        }
        AppLog.debug(TAG, "load " + maskToken(url));
        webView.loadUrl(url);
    }

    /**
     * Loads the URL, or reloads it when it is the page shown already.
     */
    public void reloadUrl(String url) {
        if (webView != null && url != null && url.equals(webView.getUrl())) {
            webView.reload();
        } else {
            loadUrl(url);
        }
    }

    /**
     * Reloads the page shown, or opens the landing link when none has loaded yet.
     */
    public void refreshPage() {
        if (webView == null) {
            return;
        }
        if (pageLoaded && !TextUtils.isEmpty(webView.getUrl())) {
            webView.reload();
        } else {
            reload();
        }
    }

    /**
     * Tells the page's script about an app event (100: the app came back to the foreground).
     */
    public void sendAction(int action) {
        dispatchPageEvent(EVENT_ACTION, String.valueOf(action));
    }

    /**
     * Tells the page's script that presence changed, so a page showing presence reads it again.
     */
    public void refreshPresence() {
        dispatchPageEvent(EVENT_PRESENCE, "null");
    }

    private void dispatchPageEvent(String type, String detail) {
        if (webView == null || !pageLoaded) {
            return;
        }
        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('" + type + "', {detail: " + detail + "}));", null);
    }

    public void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setWebViewVisibility(int visibility) {
        if (webView != null) {
            webView.setVisibility(visibility);
        }
    }

    /**
     * The side menu closed over the page: the page takes the focus back.
     */
    public void onMenuClosed() {
        if (webView != null) {
            webView.requestFocus();
        }
    }

    /**
     * Back goes through the page's own history first.
     *
     * @return true when the page went back, false when it has no history left
     */
    public boolean handleBackNavigation() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Back online: a landing page that could not load tries again.
     */
    @Override
    public void onConnectionChanged(boolean isOnline) {
        super.onConnectionChanged(isOnline);
        if (isOnline && !pageLoaded) {
            reload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && filePathCallback != null) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }

    /**
     * Web pages stay in the view; app links go to the home screen's deep-link handling; other
     * links (tel:, mailto:, ...) go to the app that handles them.
     */
    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return routeUrl(view, request.getUrl());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (showLoading) {
                showProgress(true);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoaded = true;
            showProgress(false);
        }
    }

    private boolean routeUrl(WebView view, Uri uri) {
        String scheme = uri.getScheme() != null ? uri.getScheme().toLowerCase() : "";
        switch (scheme) {
            case "http":
            case "https":
            case "about":
            case "file":
            case "data":
            case "javascript":
                return false;
            default:
                break;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return true;
        }
        // The deep-link handler picks the screen by the URI's host, so only URIs with one go there.
        if (!TextUtils.isEmpty(uri.getHost()) && activity instanceof HomeScreenActivity
                && ((HomeScreenActivity) activity).handleDeepLink(uri, view)) {
            return true;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            AppLog.debug(TAG, "No app for " + scheme + " links");
        }
        return true;
    }

    /**
     * File inputs on the page open a chooser once the host has given the page a request code.
     */
    private class ChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            if (requestCode < 0) {
                return false;
            }
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = callback;
            try {
                startActivityForResult(params.createIntent(), requestCode);
                return true;
            } catch (ActivityNotFoundException e) {
                filePathCallback = null;
                return false;
            }
        }
    }
}
