/*
 * Hosts two child screens in a frameless dialog, driven entirely by the bundles the home screen
 * passes to updateContent. The list is placed by the home screen's openMessages using this
 * dialog's child manager, while conversations are put into content_frame directly. The first
 * bundle comes from the dialog's arguments, and later ones arrive by direct calls. The child back
 * stack keeps only one conversation, since each new one pops the previous one before replacing it.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.activity.HomeScreenActivity;

import sdk.common.core.logging.AppLog;

/**
 * The tablet's messages dialog: the conversation list on the left (its own menu frame) and the
 * open conversation on the right (its own content frame), shown over a landing screen that is not
 * messaging. The home screen adds it under the tag "SplitViewFragment" and hands it bundles with
 * "fragmentId" 2008 (the list, with an optional conversation under "details") or 2009 (a
 * conversation).
 */
public class SplitViewFragment extends BaseDialogFragment {
    public static final String TAG = "SplitViewFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the style takes effect.
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_split_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationIcon(R.drawable.action_top_nav_close_icon);
        setToolbarActionVisibility(View.GONE);
        // A restored dialog keeps its child screens, so the arguments are applied only on first
        // creation.
        if (savedInstanceState == null) {
            updateContent(getArguments());
        }
    }

    /**
     * Shows what the bundle names: 2008 the conversation list (and the conversation under
     * "details", if any), 2009 a conversation.
     */
    public void updateContent(Bundle bundle) {
        if (bundle == null || !(getActivity() instanceof HomeScreenActivity)) {
            return;
        }
        // A missing or unknown id, such as the default -1, shows nothing.
        int fragmentId = bundle.getInt("fragmentId", -1);
        AppLog.debug(TAG, "show fragment id " + fragmentId);
        if (fragmentId == 2008) {
            // The fragmentId makes openMessages place the list in this dialog's menu frame.
            ((HomeScreenActivity) getActivity()).openMessages(bundle, getChildFragmentManager());
            Bundle details = bundle.getBundle("details");
            if (details != null) {
                showConversation(details);
            }
        } else if (fragmentId == 2009) {
            showConversation(bundle);
        }
    }

    /**
     * The conversation goes straight into this dialog: launchConversation would hand it back here
     * while the list is shown.
     */
    private void showConversation(Bundle bundle) {
        FragmentManager fm = getChildFragmentManager();
        try {
            // Pops the earlier conversation's entry and everything above it, so Back from the new
            // conversation returns to the list rather than to an older conversation; if the pop is
            // refused, the replace still runs.
            fm.popBackStack(ChatFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException ignored) {
        }
        ChatFragment chat = new ChatFragment();
        chat.setArguments(bundle);
        // Committed allowing state loss, so a conversation that arrives after the state was saved
        // is still shown.
        fm.beginTransaction()
                .replace(R.id.content_frame, chat, ChatFragment.TAG)
                .addToBackStack(ChatFragment.TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Whether the dialog holds a screen with this tag that is added and not hidden.
     */
    public boolean isFragmentShown(String tag) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    public boolean isFragmentHidden(String tag) {
        // Also true when no screen has the tag or that screen is not added.
        return !isFragmentShown(tag);
    }

    /**
     * Back closed the dialog: the screens under it show what changed while it was open.
     */
    public void onDismissByBack() {
        if (getActivity() instanceof HomeScreenActivity) {
            ((HomeScreenActivity) getActivity()).updateFragmentsOnDismiss(true);
        }
    }
}
