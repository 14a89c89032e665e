/*
 * Wraps a contact profile in a dialog whose content is a bare FrameLayout. On first creation it
 * adds one child, chosen by the "nativeContact" flag, with a copy of its own arguments. The child
 * is found by PROFILE_TAG, so a restored dialog keeps the one the child manager brought back
 * instead of adding another.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.util.BrandingUtils;

/**
 * A contact's profile as a dialog over the current screen (the home screen adds it under the
 * tag "ContactDetailDialogFragment"). It holds a ContactProfileFragment with its own arguments,
 * or a ContactDetailsFragment for a contact of the phone's address book ("nativeContact"); a
 * call or chat started from it closes it.
 */
public class ContactDetailDialogFragment extends BaseDialogFragment {
    private static final String PROFILE_TAG = "ContactProfile";

    /**
     * Read back from the frame just created; the child transaction uses it as its container.
     */
    private int contentId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(inflater.getContext());
        // A fixed id, so a restored dialog puts its restored profile back in place.
        content.setId(R.id.contact_detail_container);
        contentId = content.getId();
        return content;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(BrandingUtils.getLocalizedString(requireContext(), R.string.contact_details_title));
        setToolbarActionVisibility(View.GONE);
        setNavigationIcon(R.drawable.action_top_nav_close_icon);
        if (getChildFragmentManager().findFragmentByTag(PROFILE_TAG) == null) {
            // Missing arguments, or a missing flag, give a ContactProfileFragment.
            boolean nativeContact = getArguments() != null && getArguments().getBoolean("nativeContact", false);
            Fragment profile = nativeContact ? new ContactDetailsFragment() : new ContactProfileFragment();
            // A copy, so the child's changes to its bundle do not reach the dialog's arguments.
            profile.setArguments(getArguments() != null ? new Bundle(getArguments()) : new Bundle());
            // commitNow places the child before onViewCreated returns.
            getChildFragmentManager().beginTransaction()
                    .replace(contentId, profile, PROFILE_TAG)
                    .commitNow();
        }
    }
}
