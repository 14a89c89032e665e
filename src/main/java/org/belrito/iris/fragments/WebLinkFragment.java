package org.belrito.iris.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.belrito.android.umslibrary.model.LinkBean;
import com.momentum.mobility.connect.and.R;

import sdk.common.core.logging.AppLog;

/**
 * One configured web link shown in its own full-screen page (opened from the side menu's links),
 * titled with the link's title. It loads the URL the home screen filled the link's placeholders in.
 */
public class WebLinkFragment extends BaseDialogFragment {
    public static final String TAG = "WebLinkFragment";

    /**
     * Told when the page closes.
     */
    public interface Listener {
        void onLinkClosed(LinkBean.Link link);
    }

    private LinkBean.Link link;
    private String url;
    private Listener listener;
    private WebView webView;
    private ProgressBar progressBar;

    public void setLink(LinkBean.Link link) {
        this.link = link;
    }

    /**
     * @param url the link's URL with its placeholders filled
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @param listener told when the page closes, or null
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
        if (link == null && savedInstanceState != null) {
            link = (LinkBean.Link) savedInstanceState.getSerializable("link");
            url = savedInstanceState.getString("url");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("link", link);
        outState.putString("url", url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = view.findViewById(R.id.web_view);
        progressBar = view.findViewById(R.id.progress);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationIcon(R.drawable.action_top_nav_close_icon);
        setToolbarActionVisibility(View.GONE);
        if (link != null && !TextUtils.isEmpty(link.getTitle())) {
            setToolbarTitle(link.getTitle());
        }
        openLink();
    }

    private void openLink() {
        if (TextUtils.isEmpty(url)) {
            AppLog.debug(TAG, "No link to open");
            return;
        }
        AppLog.debug(TAG, "load " + WebViewFragment.maskToken(url));
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onLinkClosed(link);
        }
    }
}
