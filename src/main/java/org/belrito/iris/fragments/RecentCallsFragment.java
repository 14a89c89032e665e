/*
 * Keeps a local copy of CallHistoryManager's call log and shows it in a RecyclerView with an empty
 * text and pull-to-refresh. The fragment listens to the manager from onViewCreated to
 * onDestroyView. Every path ends in loadCalls, which copies the log, and refreshView, which
 * redraws and stops the spinner; the paths are a pull, a reconnect, the public refresh methods and
 * a change notice. A tap marks one row as selected and calls its number. selectedPosition is the
 * only other state and is reset when the log shrinks below it.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrito.android.common.calls.Call;
import com.momentum.mobility.connect.and.R;

import org.belrito.iris.activity.HomeScreenActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.core.service.managers.CallHistoryManager;
import client.core.services.managers.CallManager;
import sdk.common.core.logging.AppLog;
import sdk.common.core.model.contact.ContactInfo;

/**
 * The call history: the calls of the SDK's call log, newest first, each with the other party,
 * the direction and the time. It is the root screen when the deployment target is recent calls
 * and opens from the side menu otherwise. Tapping a call selects it and calls the number back.
 * The list follows the call log: it reads it again whenever the SDK refreshes it, which the home
 * screen asks for after every call.
 */
public class RecentCallsFragment extends BaseFragment implements CallHistoryManager.OnCallLogsChangedListener {
    public static final String TAG = "RecentCallsFragment";

    /**
     * Filled only by loadCalls; the adapter reads it directly, so it changes on the main thread
     * and is followed by a redraw.
     */
    private final List<Call> calls = new ArrayList<>();
    /**
     * Created with the fragment, not the view, so a recreated view gets the same adapter.
     */
    private final CallAdapter adapter = new CallAdapter();
    /**
     * The index of the highlighted row in calls, or NO_POSITION; loadCalls and clearSelection keep
     * it in range.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private SwipeRefreshLayout swipeContainer;
    private TextView emptyText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_calls, container, false);
        ScreenViews.showTitle(view, R.string.recent_calls);
        ScreenViews.applyBranding(view);
        RecyclerView list = view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        emptyText = view.findViewById(R.id.empty_text);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        // A pull always forces a full read of the log.
        swipeContainer.setOnRefreshListener(() -> refresh(true));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listening starts here and stops in onDestroyView, matching the life of the view.
        CallHistoryManager.getInstance().addListener(this);
        // The first show forces a read, so the list never starts from a stale copy.
        reloadCalls();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is looking at the log, so its missed calls no longer count as new.
        CallHistoryManager.getInstance().markMissedSeen();
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the view fields are nulled and before the base teardown.
        CallHistoryManager.getInstance().removeListener(this);
        swipeContainer = null;
        emptyText = null;
        super.onDestroyView();
    }

    /**
     * The SDK read the call log again (on any thread): the list shows the new log.
     */
    @Override
    public void onCallLogsChanged() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Posted to the UI thread because calls and the adapter are used there; isAdded drops
            // a post that lands after the fragment has left.
            activity.runOnUiThread(() -> {
                if (isAdded()) {
                    loadCalls();
                    refreshView();
                }
            });
        }
    }

    /**
     * Back online: the call log is read again, since calls may have come in meanwhile.
     */
    @Override
    public void onConnectionChanged(boolean isOnline) {
        super.onConnectionChanged(isOnline);
        if (isOnline) {
            // Going offline leaves the list as it is.
            reloadCalls();
        }
    }

    /**
     * Reads the call log from the SDK again.
     */
    public void reloadCalls() {
        refresh(true);
    }

    /**
     * Reads the call log again only when the SDK's copy is stale.
     */
    public void refresh() {
        refresh(false);
    }

    /**
     * @param force read the call log even when the SDK's copy is recent
     */
    public void refresh(boolean force) {
        CallHistoryManager.getInstance().refresh(force);
        // A refresh that did not read the log tells no listener, so the list is loaded here too.
        loadCalls();
        refreshView();
    }

    private void loadCalls() {
        calls.clear();
        calls.addAll(CallHistoryManager.getInstance().getCallLogs());
        // For example, row 5 selected and a log now of 3 calls clears the selection; a smaller
        // index stays, even if it now points at another call.
        if (selectedPosition >= calls.size()) {
            selectedPosition = RecyclerView.NO_POSITION;
        }
    }

    /**
     * Redraws the list from the calls loaded last.
     */
    public void refreshView() {
        // Redraws the whole list, since no item-level changes are tracked.
        adapter.notifyDataSetChanged();
        if (emptyText != null) {
            emptyText.setVisibility(calls.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (swipeContainer != null) {
            // Stops the pull spinner whichever path led here.
            swipeContainer.setRefreshing(false);
        }
    }

    public void clearSelection() {
        // Redraws only when a row was selected.
        if (selectedPosition != RecyclerView.NO_POSITION) {
            selectedPosition = RecyclerView.NO_POSITION;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * As the root screen (in the home screen's menu frame) it puts the side-menu button and its
     * own menu back on the toolbar.
     */
    public void resetToolbar() {
        // getId() equals R.id.menu_frame only when the fragment sits in that container; anywhere
        // else the toolbar is left alone. true, null and -1 are passed to updateHomeButton as they
        // stand.
        if (getActivity() instanceof HomeScreenActivity && getId() == R.id.menu_frame) {
            ((HomeScreenActivity) getActivity()).updateHomeButton(true, null, -1);
            getActivity().invalidateOptionsMenu();
        }
    }

    private void onCallClicked(int position) {
        // Guards against NO_POSITION (-1) from getAdapterPosition and against a tap on a row while
        // the list shrank.
        if (position < 0 || position >= calls.size()) {
            return;
        }
        selectedPosition = position;
        adapter.notifyDataSetChanged();
        Call call = calls.get(position);
        AppLog.debug(TAG, "Call back " + call.getNumber());
        // Called back the way it was made: a video call as video, anything else as voice.
        CallManager.getInstance().callNumber(getActivity(), call.getNumber(), call.isVideo() ? 2 : 1);
    }

    private static String partyName(Call call) {
        // Names come first from the first remote contact's display name, then the room name, then
        // the bare number; a call with no named contact but a room name shows the room name.
        if (!call.getRemoteContactInfosList().isEmpty()) {
            ContactInfo party = call.getRemoteContactInfosList().get(0);
            if (party != null && !TextUtils.isEmpty(party.getDisplayName())) {
                return party.getDisplayName();
            }
        }
        return !TextUtils.isEmpty(call.getRoomName()) ? call.getRoomName() : call.getNumber();
    }

    private static int directionText(Call call) {
        // Compared without regard to case; any other direction, null included, shows as placed.
        if ("missed".equalsIgnoreCase(call.getDirection())) {
            return R.string.call_missed;
        } else if ("received".equalsIgnoreCase(call.getDirection())) {
            return R.string.call_received;
        }
        return R.string.call_placed;
    }

    private class CallAdapter extends RecyclerView.Adapter<CallHolder> {
        @NonNull
        @Override
        public CallHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CallHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_call, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CallHolder holder, int position) {
            Call call = calls.get(position);
            holder.name.setText(partyName(call));
            holder.number.setText(call.getNumber());
            // Date reads the start time as epoch milliseconds, and it is formatted in the device's
            // short date and time style.
            String when = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(call.getStartTime()));
            // The direction label and the time, joined by a middle dot.
            holder.detail.setText(holder.itemView.getContext().getString(directionText(call)) + " \u00b7 " + when);
            holder.itemView.setSelected(position == selectedPosition);
            // The position is read when the tap happens, not at bind time, so it names where the
            // row sits now.
            holder.itemView.setOnClickListener(v -> onCallClicked(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return calls.size();
        }
    }

    private static class CallHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView number;
        final TextView detail;

        CallHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.call_name);
            number = itemView.findViewById(R.id.call_number);
            detail = itemView.findViewById(R.id.call_detail);
        }
    }
}
