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

import client.core.services.managers.AccountManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import sdk.common.core.logging.AppLog;

/**
 * One configured web link shown in its own full-screen page (opened from the side menu's links),
 * titled with the link's title. The link's URL gets the user id and, when it asks for one, a
 * login token filled in the same way as the landing page's.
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
    private Listener listener;
    private WebView webView;
    private ProgressBar progressBar;
    private Disposable tokenRequest;

    public void setLink(LinkBean.Link link) {
        this.link = link;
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
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("link", link);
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
        if (link == null || TextUtils.isEmpty(link.getUrl())) {
            AppLog.debug(TAG, "No link to open");
            return;
        }
        final String filled = WebViewFragment.fillUserId(link.getUrl(), link.isEncode());
        if (!WebViewFragment.TOKEN.matcher(filled).find()) {
            load(WebViewFragment.fillToken(filled, null));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        tokenRequest = AccountManager.getInstance().fetchLoginToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> load(WebViewFragment.fillToken(filled, token)), error -> {
                    AppLog.error(TAG, "Cannot fetch the login token", error);
                    progressBar.setVisibility(View.GONE);
                });
    }

    private void load(String url) {
        if (webView != null) {
            AppLog.debug(TAG, "load " + WebViewFragment.maskToken(url));
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        if (tokenRequest != null) {
            tokenRequest.dispose();
            tokenRequest = null;
        }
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
