/*
 * Lists the Anywhere state and locations from CallSettings and sends taps to HomeScreenActivity,
 * which opens the options or location screen. The view is built once in onCreateView. showValues
 * refills the state row and the list on every onResume and keeps the locations field in the same
 * order as the adapter's rows, so a tapped position maps to its location.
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

import com.belrito.android.common.calls.CallSettings;
import com.momentum.mobility.connect.and.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.BrandingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Anywhere: the other phones the user's calls ring on. It shows whether the service is on (a tap
 * opens its options) and the locations (a tap edits one); Add opens an empty location.
 */
public class AnywhereFragment extends BaseFragment {
    public static final String TAG = "AnywhereFragment";

    /**
     * Same order and length as the adapter's rows after showValues; the click listener indexes
     * into it by row position.
     */
    private final List<CallSettings.AnywhereLocation> locations = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anywhere, container, false);
        ScreenViews.showTitle(view, R.string.broadworks_anywhere);
        ScreenViews.applyBranding(view);
        ListView list = view.findViewById(R.id.list);
        list.setEmptyView(view.findViewById(R.id.empty_text));
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> {
            // Guards against a tap on a row index the field no longer has.
            if (position < locations.size()) {
                showLocation(locations.get(position).getNumber());
            }
        });
        view.findViewById(R.id.add_location).setOnClickListener(v -> showLocation(null));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every return from the options and location screens.
        showValues();
    }

    private void showValues() {
        View view = getView();
        // With no view yet, or none any more, there is nothing to bind.
        if (view == null) {
            return;
        }
        CallSettings settings = CallSettings.getInstance();
        ScreenViews.bindRow(view, R.id.anywhere_state_row, BrandingUtils.getLocalizedString(requireContext(), R.string.broadworks_anywhere),
                getString(settings.isAnywhereEnabled() ? R.string.settings_on : R.string.settings_off),
                v -> {
                    // Only HomeScreenActivity can open the options; under another host the tap
                    // does nothing.
                    if (getActivity() instanceof HomeScreenActivity) {
                        ((HomeScreenActivity) getActivity()).showAnyWhereOptions(getParentFragmentManager());
                    }
                });
        // Cleared before refilling, so repeated onResume calls don't duplicate rows.
        locations.clear();
        locations.addAll(settings.getAnywhereLocations());
        adapter.clear();
        for (CallSettings.AnywhereLocation location : locations) {
            // Description "Home" and number "5550177" give "Home (5550177)"; without a description
            // the number alone is shown.
            String text = TextUtils.isEmpty(location.getDescription())
                    ? location.getNumber() : location.getDescription() + " (" + location.getNumber() + ")";
            if (!location.isActive()) {
                // An inactive location's row text is wrapped in the settings_location_inactive
                // format string.
                text = getString(R.string.settings_location_inactive, text);
            }
            adapter.add(text);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * @param number the location to edit, or null for a new one
     */
    private void showLocation(String number) {
        // Opens nothing when the host isn't HomeScreenActivity.
        if (getActivity() instanceof HomeScreenActivity) {
            ((HomeScreenActivity) getActivity()).showAddLocation(number, getParentFragmentManager());
        }
    }
}
