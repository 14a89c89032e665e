/*
 * Shows a menu screen in a full-screen dialog. On first creation it passes its own arguments to
 * updateContent, which maps the fragmentId to a HomeScreenActivity method; for settings it adds a
 * SettingsFragment itself. Every screen goes into the dialog's child fragment manager. The
 * dialog's Back handler pops that manager while more than one entry is left, then dismisses the
 * dialog. updateContent can be called again on a showing dialog to push another screen; outside a
 * HomeScreenActivity it does nothing.
 */
package org.belrito.iris.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.activity.HomeScreenActivity;

import sdk.common.core.logging.AppLog;

/**
 * The tablet's full-screen dialog for menu screens. Its arguments name the screen with
 * "fragmentId" (a side-menu id, or one of the 20xx ids the home screen uses for the dial pad,
 * new call, calls, Anywhere, settings, profiles and conference participants) and, for
 * side-menu entries, the row "position". The screen goes into the dialog's own content frame
 * through the home screen's navigation methods, handed the dialog's child fragment manager, so
 * Back walks the dialog's own stack and closes the dialog at its root.
 */
public class CommonDialogFragment extends BaseDialogFragment {
    public static final String TAG = "CommonDialogFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because onCreateDialog later passes getTheme() to the Dialog it builds.
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                FragmentManager fm = getChildFragmentManager();
                // With two or more entries Back pops one; with one or none it dismisses the whole
                // dialog rather than leave it empty.
                if (fm.getBackStackEntryCount() > 1) {
                    fm.popBackStack();
                } else {
                    dismiss();
                }
            }
        };
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationIcon(R.drawable.action_top_nav_close_icon);
        setToolbarActionVisibility(View.GONE);
        // A restored dialog gets its screens back from the child manager's saved state.
        if (savedInstanceState == null) {
            updateContent(getArguments());
        }
    }

    /**
     * Shows the screen the bundle names in this dialog, above what it shows already.
     */
    public void updateContent(Bundle bundle) {
        if (bundle == null || !(getActivity() instanceof HomeScreenActivity)) {
            return;
        }
        HomeScreenActivity home = (HomeScreenActivity) getActivity();
        FragmentManager fm = getChildFragmentManager();
        // -1 marks a bundle without an id and shows nothing.
        int fragmentId = bundle.getInt("fragmentId", -1);
        AppLog.debug(TAG, "show fragment id " + fragmentId);
        // Each 20xx request keeps its fragmentId in the bundle, so the home screen places the screen
        // here instead of opening this dialog again.
        switch (fragmentId) {
            case -1:
                break;
            // The case values only select which home screen method runs; each of them receives the
            // full bundle and the child manager.
            case 2002:
                home.showDialpad(bundle, fm);
                break;
            case 2003:
                home.openNewCall(bundle, fm);
                break;
            case 2004:
                home.showCallsScreen(bundle, fm);
                break;
            case 2005:
                home.showAnywhereScreen(bundle, fm);
                break;
            case 2006:
                // Settings is the only screen placed here directly. It replaces content_frame in
                // the child manager and goes on its back stack, so Back inside the dialog can pop
                // it.
                SettingsFragment settings = new SettingsFragment();
                settings.setArguments(bundle);
                fm.beginTransaction()
                        .replace(R.id.content_frame, settings, SettingsFragment.TAG)
                        .addToBackStack(SettingsFragment.TAG)
                        .commitAllowingStateLoss();
                break;
            case 2010:
                home.launchContactProfile(bundle, fm);
                break;
            case 2011:
                home.openNativeContactDetails(bundle, fm);
                break;
            case 2012:
                home.launchConferenceParticipants(bundle, fm);
                break;
            default:
                // Side-menu ids: the row position picks the link of a support-links row.
                home.launchFragment(bundle.getInt("position", -1), fragmentId, fm, null);
                break;
        }
    }
}
