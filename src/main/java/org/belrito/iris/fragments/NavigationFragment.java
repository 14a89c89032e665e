/*
 * Shows the location state in one status line. The view starts on the checking text. onViewCreated
 * hands this fragment to the home screen's requestLocation as the LocationCallback, and each of
 * the three callbacks turns its answer into on or off through showStatus. A request that throws is
 * logged and shows off at once. The callbacks and the view lifecycle share statusView, so it is
 * nulled in onDestroyView and every write checks it first.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.momentum.mobility.connect.and.R;

import client.core.services.listeners.LocationCallback;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.BrandingUtils;

import sdk.common.core.logging.AppLog;

/**
 * The location screen (side menu and deep link "location"): it asks the home screen for the
 * device location and shows whether the location services are on, as the checks report.
 */
public class NavigationFragment extends BaseFragment implements LocationCallback {
    public static final String FRAGMENT_TAG = "NavigationFragment";

    /**
     * Set in onCreateView and cleared in onDestroyView; a callback that arrives while no view
     * exists finds it null, and showStatus drops the answer.
     */
    private TextView statusView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_navigation, container, false);
        ScreenViews.showTitle(root, R.string.location_title);
        statusView = root.findViewById(R.id.location_status);
        statusView.setTextColor(BrandingUtils.getColor(inflater.getContext(), R.color.SecondaryContentText));
        // This text stays until a callback answers; hosted outside the home screen, no request is
        // made and the text never changes.
        statusView.setText(R.string.location_checking);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the home screen can take the request, so under any other activity nothing is asked.
        if (getActivity() instanceof HomeScreenActivity) {
            try {
                ((HomeScreenActivity) getActivity()).requestLocation(this);
            } catch (RuntimeException e) {
                // A device without location services fails the request.
                AppLog.error(FRAGMENT_TAG, "Location request failed", e);
                showStatus(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        statusView = null;
    }

    @Override
    public void onLocationSettingsChecked(boolean satisfied) {
        showStatus(satisfied);
    }

    @Override
    public void onLocationServiceResult(boolean accepted) {
        showStatus(accepted);
    }

    @Override
    public void onLocationServiceRejected() {
        showStatus(false);
    }

    /**
     * The one place where every answer becomes text: true shows location_on, and false shows
     * location_off. A rejection or a failed request also counts as false.
     */
    private void showStatus(boolean on) {
        if (statusView != null) {
            statusView.setText(on ? R.string.location_on : R.string.location_off);
        }
    }
}
