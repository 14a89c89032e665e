/*
 * Lists a conference call's parties in a plain ListView. The list is built once, in onCreateView,
 * from the "participantlist" argument. The layout's empty_text view shows when no ContactInfo
 * could be read from it.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.momentum.mobility.connect.and.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sdk.common.core.model.contact.ContactInfo;

/**
 * The parties of a conference call, from the call's remote contacts the home screen passes under
 * "participantlist": each by name, with its number when it has one.
 */
public class ConferenceParticipantsFragment extends BaseFragment {
    public static final String TAG = "ConferenceParticipantsFragment";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conference_participants, container, false);
        ScreenViews.showTitle(view, R.string.conference_participants);
        ScreenViews.applyBranding(view);
        ListView list = view.findViewById(R.id.list);
        // The empty view takes over when the argument is missing, is not a List, or holds no
        // ContactInfo.
        list.setEmptyView(view.findViewById(R.id.empty_text));
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, participantNames()));
        return view;
    }

    private List<String> participantNames() {
        List<String> names = new ArrayList<>();
        Serializable participants = getArguments() != null ? getArguments().getSerializable("participantlist") : null;
        if (participants instanceof List) {
            for (Object item : (List<?>) participants) {
                // Items of any other type are skipped without a row.
                if (item instanceof ContactInfo) {
                    ContactInfo contact = (ContactInfo) item;
                    String name = contact.getDisplayName();
                    String number = contact.getPhoneNumber();
                    // Examples: name "Ann" with number "100" gives "Ann (100)". An empty name with
                    // "100" gives "100". A name equal to its number appears only once.
                    if (TextUtils.isEmpty(name)) {
                        name = number;
                    } else if (!TextUtils.isEmpty(number) && !number.equals(name)) {
                        name = name + " (" + number + ")";
                    }
                    // With both name and number empty, the row is blank rather than null.
                    names.add(name != null ? name : "");
                }
            }
        }
        return names;
    }

    /**
     * Back leaves the list: the screen takes itself off its back stack.
     */
    public void handleBackPressed() {
        FragmentManager fm = getParentFragmentManager();
        try {
            // Pops every entry down to and including the one added under TAG; with no such entry,
            // nothing is popped.
            fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException ignored) {
            // State already saved: the screen stays until the activity comes back.
        }
    }
}
