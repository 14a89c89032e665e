/*
 * Shows the About dialog: a toolbar titled with the app name, labels for version, build and
 * package, and three tabs (Info, license, legal) switched by buttons. onViewCreated calls
 * initViews, which looks up and configures every view, fills the version text from the package
 * manager, and ends with restoreSelectedTab, which clicks a tab button so that onClick draws that
 * tab. onClick handles the tab buttons, the tutorial button, the email link and the privacy policy
 * link. The tabs share selectedTabId and one legalWebView, while the Info tab uses its own scroll
 * view and aboutWebView.
 */
package org.belrito.iris.fragments;

import sdk.common.core.logging.AppLog;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.momentum.mobility.connect.and.R;

import app.client.services.analytics.Analytics;

import java.io.InputStream;

import org.belrito.iris.activity.DialogPresenter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.util.BrandingUtils;
import org.belrito.iris.util.LinkWebViewClient;
import org.belrito.iris.util.AppUtils;

/**
 * Fragment that manages the About screen
 */
public class AboutFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = AboutFragment.class.getSimpleName();
    private final String infoUrl   = "file:///android_res/raw/info.html";
    private final String versionUrl   = "file:///android_asset/Version.html";
    private final String licenseUrl   = "file:///android_res/raw/license.html";
    private final String legalUrl   = "file:///android_res/raw/legal.html";
    private TextView versionNameView;
    private TextView buildNumberView;
    private TextView packageNameView;
    private TextView copyrightView;
    private WebView aboutWebView;
    private WebView legalWebView;
    private Button infoButton;
    private Button privacyButton;
    private Button legalButton;
    private View copyrightFooter;
    private View rootView;
    /**
     * Both strings start empty, so their labels show empty text if reading the package info fails.
     */
    private String versionName         = "";
    private String buildNumber = "";
    private Button tutorialButton;
    private ScrollView infoView;
    private TextView sendEmailView;
    private TextView privacyPolicyView;
    /**
     * View.NO_ID means no tab has been chosen yet, so restoreSelectedTab falls back to Info.
     */
    private int selectedTabId = View.NO_ID;
    // Callback used to control text selection, it inhibits text selection actions
    private ActionMode.Callback noSelectionCallback = new ActionMode.Callback() {
        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            return false;
        }
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Returning false from onCreateActionMode stops the action mode from starting, so the
            // copy and select toolbar never appears on the text views that use this callback.
            return false;
        }
        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
        }
        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }
    };

    /**
     * Clears the selected state first because onClick ignores a click on a tab that is already
     * selected. With it cleared, performClick runs the full tab setup again, reloading the content
     * and resetting visibility.
     */
    private void selectTab (Button tabButton) {
        tabButton.setSelected(false);
        tabButton.performClick();
    }

    /**
     * Re-shows the tab recorded in selectedTabId, which lives on the fragment instance, so a
     * rebuilt view of the same instance returns to the last tab. With View.NO_ID the default
     * branch clicks Info without clearing its selection, so that click only takes effect while the
     * button is unselected.
     */
    private void restoreSelectedTab () {
        switch (selectedTabId) {
            case R.id.info:
                selectTab(infoButton);
                break;
            case R.id.privacy:
                selectTab(privacyButton);
                break;
            case R.id.legal:
                selectTab(legalButton);
                break;
            default:
                infoButton.performClick();
                break;
        }
    }

    /**
     * Reads the whole raw resource into a String with the platform default charset. It returns
     * null only if openRawResource yields null. The license and legal tabs use it to get the HTML
     * they pass to loadDataWithBaseURL.
     */
    public String readRawResource (int rawResId) {
        InputStream inputStream = getContext().getResources().openRawResource(rawResId);
        String data = null;
        if (inputStream != null) {
            data = new String(AppUtils.readBytes(inputStream));
        }
        return data;
    }

    public void initViews (View rootView) {
        infoView = rootView.findViewById(R.id.infoView);
        aboutWebView = (WebView) rootView.findViewById(R.id.aboutWebView);
        // The About page is laid out on a wide viewport and scaled to fit, with scripts and zoom
        // off. Links go through LinkWebViewClient, and the transparent background lets the
        // dialog's background show through.
        aboutWebView.getSettings().setUseWideViewPort(true);
        aboutWebView.getSettings().setLoadWithOverviewMode(true);
        aboutWebView.getSettings().setJavaScriptEnabled(false);
        aboutWebView.getSettings().setBuiltInZoomControls(false);
        aboutWebView.getSettings().setSupportZoom(false);
        aboutWebView.setBackgroundColor(Color.TRANSPARENT);
        aboutWebView.setWebViewClient(new LinkWebViewClient(getContext()));
        aboutWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        infoButton = rootView.findViewById(R.id.info);
        infoButton.setText(getResources().getString(R.string.info));
        infoButton.setOnClickListener(this);
        // If branding mode is on, we get branding colors
        BrandingUtils.applySelectableButtonTextColor(getContext(), infoButton);
        BrandingUtils.applyButtonBranding(getContext(), infoButton);


        privacyButton = rootView.findViewById(R.id.privacy);
        // The privacy button is labelled with the license string, matching the license HTML it
        // loads in onClick.
        privacyButton.setText(getResources().getString(R.string.license));
        privacyButton.setOnClickListener(this);
        BrandingUtils.applySelectableButtonTextColor(getContext(), privacyButton);
        BrandingUtils.applyButtonBranding(getContext(), privacyButton);

        legalButton = rootView.findViewById(R.id.legal);
        legalButton.setText(getResources().getString(R.string.legal));
        legalButton.setOnClickListener(this);
        BrandingUtils.applySelectableButtonTextColor(getContext(), legalButton);
        BrandingUtils.applyButtonBranding(getContext(), legalButton);

        setNavigationIcon(R.drawable.action_top_nav_close_icon);
        setToolbarTitle(
                String.format(
                        getResources().getString(R.string.about_header),
                        getResources().getString(R.string.app_name)
                )
        );

        setToolbarActionVisibility(View.GONE);

        copyrightFooter = rootView.findViewById(R.id.copyright_footer);
        try {
            // This app's package info supplies pinfo.versionName, and both strings are formatted
            // from it. Any failure is logged and both labels keep their empty defaults.
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = String.format(getString(R.string.version_number), pinfo.versionName);
            buildNumber = String.format(getString(R.string.build_number), pinfo.versionName);
        } catch (Exception e) {
            AppLog.e(TAG, e.getMessage(), e);
        }
        versionNameView = (TextView) rootView.findViewById(R.id.version_name);
        buildNumberView = (TextView) rootView.findViewById(R.id.build_number);
        packageNameView = (TextView) rootView.findViewById(R.id.packageName);
        copyrightView =  (TextView) rootView.findViewById(R.id.copyright);

        // Make sure we extract from the full version just "x.y.z"
        if (IrisApp.countOccurrences(versionName, '.') == 3) {
            versionName = versionName.substring(0, versionName.lastIndexOf('.'));
        }
        versionNameView.setText(versionName);
        buildNumberView.setText(buildNumber);
        copyrightView.setText(Html.fromHtml(
                String.format(getString(R.string.copyright), getString(R.string.app_full_name))
        ));
        packageNameView.setText(getString(R.string.app_id) + " " + getContext().getPackageName());

        // Disable text selection
        versionNameView.setCustomSelectionActionModeCallback(noSelectionCallback);
        buildNumberView.setCustomSelectionActionModeCallback(noSelectionCallback);
        copyrightView.setCustomSelectionActionModeCallback(noSelectionCallback);
        packageNameView.setCustomSelectionActionModeCallback(noSelectionCallback);

        // Prevent long press menu from appearing on About WebView and also on the scrollable content
        // in that tab's scroll view
        infoView.setLongClickable(true);
        // The listener returns true to consume the long press, which keeps the default selection
        // or context menu from starting.
        infoView.setOnLongClickListener(v -> true);

        aboutWebView.setLongClickable(true);
        aboutWebView.setOnLongClickListener(v -> true);

        tutorialButton = (Button) rootView.findViewById(R.id.tutorial);
        tutorialButton.setText(getResources().getString(R.string.tutorial));
        tutorialButton.setTextColor(BrandingUtils.getColor(getContext(), R.color.PrimaryButtonReverse));
        // Hide the tutorial button when the welcome screen is disabled
        if (getResources().getBoolean(R.bool.disableWelcomeScreen)) {
            tutorialButton.setVisibility(View.GONE);
        } else {
            tutorialButton.setVisibility(View.VISIBLE);
            BrandingUtils.applyPrimaryButtonColor(getSafeContext(), tutorialButton);
            // The click listener is attached only on this branch, so a hidden tutorial button is
            // never wired to onClick.
            tutorialButton.setOnClickListener(this);
        }

        // The license and legal tabs share legalWebView. Unlike aboutWebView, it does not use a
        // wide viewport, so the raw HTML is laid out at the view's own width.
        legalWebView = (WebView) rootView.findViewById(R.id.legalWebView);
        legalWebView.getSettings().setLoadWithOverviewMode(true);
        legalWebView.getSettings().setJavaScriptEnabled(false);
        legalWebView.getSettings().setBuiltInZoomControls(false);
        legalWebView.getSettings().setSupportZoom(false);
        legalWebView.setWebViewClient(new LinkWebViewClient(getContext()));
        legalWebView.getSettings().setUseWideViewPort(false);
        legalWebView.setBackgroundColor(Color.TRANSPARENT);
        legalWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        sendEmailView = (TextView) rootView.findViewById(R.id.sendEmail);
        sendEmailView.setText(getResources().getString(R.string.send_by_email));
        sendEmailView.setTextColor(BrandingUtils.getColor(getContext(), R.color.PrimaryButton));
        sendEmailView.setOnClickListener(this);

        privacyPolicyView = (TextView) rootView.findViewById(R.id.privacyPolicyTxtview);
        privacyPolicyView.setText(getResources().getString(R.string.privacy_policy));
        String privacyPolicyUrl = getString(R.string.privacy_policy_url);
        // The link is made visible and clickable only when privacy_policy_url is non-empty.
        // Otherwise this code leaves its visibility unchanged and sets no click listener.
        if (!TextUtils.isEmpty(privacyPolicyUrl)) {
            privacyPolicyView.setVisibility(View.VISIBLE);
            privacyPolicyView.setTextColor(BrandingUtils.getColor(getContext(), R.color.PrimaryButton));
            privacyPolicyView.setOnClickListener(this);
        }
        restoreSelectedTab();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about, null, false);

        return rootView;
    }

    @Override
    public void onClick (View v) {
        // Each tab branch acts only when its button is not already selected, so repeated taps on
        // the current tab do nothing. Each branch sets the selected state of all three buttons, so
        // exactly one tab is marked.
        switch(v.getId()) {
            case R.id.info:
                if (!infoButton.isSelected()) {
                    AppLog.info(TAG, "Launching the Info Tab inside the About Screen");
                    selectedTabId = R.id.info;
                    infoView.setVisibility(View.VISIBLE);
                    Analytics.getInstance().trackEvent("About Info");
                    legalWebView.setVisibility(View.GONE);
                    // referesh About web page with new branding just before showing it
                    BrandingUtils.loadInfoPage(aboutWebView, getContext());

                    infoButton.setSelected(true);
                    privacyButton.setSelected(false);
                    legalButton.setSelected(false);
                    copyrightFooter.setVisibility(View.VISIBLE);
                    sendEmailView.setVisibility(View.GONE);
                }
                break;
            case R.id.privacy: {
                if (!privacyButton.isSelected()) {
                    AppLog.info(TAG, "Launching the Privacy Tab inside the About Screen");
                    Analytics.getInstance().trackEvent("About License");
                    selectedTabId = R.id.privacy;
                    infoView.setVisibility(View.GONE);
                    legalWebView.setVisibility(View.VISIBLE);

                    // Scroll to the top after a short delay
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            legalWebView.scrollTo(0, 0);
                        }
                    }, 100);
                    // Both the license and legal tabs load into the same legalWebView, so the
                    // delayed scrollTo(0, 0) resets the scroll offset left by the other tab. The
                    // base URL lets relative references in the HTML resolve against the raw
                    // resources.
                    legalWebView.loadDataWithBaseURL("file:///android_res/raw/", readRawResource(R.raw.license), "text/html", null, null);

                    infoButton.setSelected(false);
                    privacyButton.setSelected(true);
                    legalButton.setSelected(false);
                    copyrightFooter.setVisibility(View.GONE);
                    sendEmailView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.legal:
                if (!legalButton.isSelected()) {
                    AppLog.info(TAG, "Launching the License Tab inside the About Screen");
                    selectedTabId = R.id.legal;
                    infoView.setVisibility(View.GONE);
                    legalWebView.setVisibility(View.VISIBLE);
                    Analytics.getInstance().trackEvent("About Legal");
                    // Scroll to the top after a short delay
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            legalWebView.scrollTo(0, 0);
                        }
                    }, 100);
                    // This follows the same loading path as the license tab, but the email link
                    // stays hidden here.
                    legalWebView.loadDataWithBaseURL("file:///android_res/raw/", readRawResource(R.raw.legal), "text/html", null, null);

                    infoButton.setSelected(false);
                    privacyButton.setSelected(false);
                    legalButton.setSelected(true);
                    copyrightFooter.setVisibility(View.GONE);
                    sendEmailView.setVisibility(View.GONE);
                }
                break;

            case R.id.tutorial: {
                AppLog.info(TAG, "Launching the Tutorial Screen");
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The tutorial is shown through DialogPresenter with this fragment's child
                    // fragment manager. If the fragment has no activity, the click does nothing.
                    DialogPresenter.from(activity).show(
                            new TutorialFragment(),
                            getChildFragmentManager(),
                            TutorialFragment.TAG
                    );
                }
                break;
            }

            case R.id.sendEmail: {
                String body = AppUtils.getLicenseText();
                // The subject is built as a dash, app_name, a dash and a space, then
                // license_agreement. For example, an app name X and a title Y give -X- Y.
                String subject =
                        "-" + getResources().getString(R.string.app_name) +
                                "- " +
                                getResources().getString(R.string.license_agreement);

                // The license text is HTML, and fromHtml(...).toString() strips the markup so the
                // mail body is plain text.
                String plainText = Html.fromHtml(body).toString();
                AppUtils.composeEmail(getContext(), subject, plainText, null, null);
                break;
            }
            case R.id.privacyPolicyTxtview:
                String privacyPolicyUrl = getString(R.string.privacy_policy_url);
                // The URL is non-empty here, because this view only gets its click listener when
                // privacy_policy_url is non-empty. ACTION_VIEW hands the URI to an app that can
                // open it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
                AppUtils.launchIntent(intent);
                break;
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, which is why it is called in
        // onCreate. It drops the default frame and applies AppDialogTheme.
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view setup waits until the view exists, and initViews works on the view passed in
        // here.
        initViews(view);
    }
}
