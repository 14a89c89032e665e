/*
 * Lets the user pick one entry from a list of numbers passed in the arguments under "numbers",
 * with the title taken from "title", and reports the choice to the target fragment. The adapter
 * calls onNumberSelected with the tapped item, which reaches the target's onActivityResult with
 * RESULT_OK and the item in the "number" extra. The cancel button sends RESULT_CANCELED instead.
 * The fragment registers with ChatCenter as an end-call listener in onCreate, removes itself in
 * onDestroy, and dismisses itself when the call ends.
 */
package org.belrito.iris.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrito.android.common.calls.controller.EndCallListener;
import com.momentum.mobility.connect.and.R;

import platform.core.services.chat.ChatCenter;

import java.util.ArrayList;

import org.belrito.iris.adapters.SelectNumberAdapter;
import org.belrito.iris.customviews.WrapContentLinearLayoutManager;
import org.belrito.iris.customviews.DividerItemDecoration;
import org.belrito.iris.datamodel.SelectNumberListItem;

public class SelectNumberDialogFragment extends BaseDialogFragment
        implements View.OnClickListener, EndCallListener, SelectNumberAdapter.OnNumberSelectedListener {
    private RecyclerView recyclerView;
    private ArrayList<SelectNumberListItem> numbers;
    private ImageView cancelButton;
    private SelectNumberAdapter adapter;
    private View contentView;

    /**
     * The result goes to the target fragment set by the caller, using the caller's request code.
     * With no target fragment the result is dropped and the dialog only dismisses.
     */
    private void sendResult(Intent intent, int result) {
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), result, intent);
        }
    }

    @Override
    public View onCreateContentView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_participants, null, false);
        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.content_tool_bar);
        setupToolbar(toolbar);
        return contentView;
    }

    @Override
    public void onCallEnded () {
        // Closes the picker as soon as ChatCenter reports the call ended, without sending any
        // result to the target.
        dismiss();
    }

    @Override
    public void onClick (View view) {
        switch(view.getId()) {
            case R.id.cancel:
                sendResult(new Intent(), Activity.RESULT_CANCELED);
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
        ChatCenter.getInstance().addEndCallListener(this);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        ChatCenter.getInstance().removeEndCallListener(this);
    }

    @Override
    public void onViewCreated (View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The participants layout also holds an external control and a floating action button,
        // which this picker hides.
        contentView.findViewById(R.id.external).setVisibility(View.GONE);
        contentView.findViewById(R.id.fab_image_button).setVisibility(View.GONE);
        setContentBackgroundColor(R.color.PrimaryBackground);
        toolbarShadow.setVisibility(View.GONE);
        initViews(view);
    }

    public void initViews (View rootView) {
        cancelButton = (ImageView) rootView.findViewById(R.id.cancel);
        TextView titleTextView = rootView.findViewById(R.id.title);
        this.setNavigationIcon(R.drawable.action_top_nav_arrow);
        cancelButton.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setRefreshing(false);
        // Pull-to-refresh is turned off because the list comes fixed from the arguments and
        // nothing reloads it.
        swipeRefreshLayout.setEnabled(false);


        WrapContentLinearLayoutManager wrapLayoutManager = new WrapContentLinearLayoutManager(getSafeContext());
        recyclerView.setLayoutManager(wrapLayoutManager);

        // Without arguments, numbers stays null and the title keeps whatever text the layout gives
        // it.
        if (getArguments() != null) {
            numbers = getArguments().getParcelableArrayList("numbers");
            titleTextView.setText(getArguments().getString("title"));
        }

        adapter = new SelectNumberAdapter(getActivity(), numbers, this);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.list_divider, adapter));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onNumberSelected (SelectNumberListItem numDetail) {
        // The selected item goes into the "number" extra as the same Parcelable type it arrived as
        // in the "numbers" list.
        Intent intent = new Intent();
        intent.putExtra("number", numDetail);
        sendResult(intent, Activity.RESULT_OK);
        dismiss();
    }
}
