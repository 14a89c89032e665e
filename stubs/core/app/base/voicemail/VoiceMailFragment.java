package core.app.base.voicemail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.momentum.mobility.connect.and.R;

import client.core.lib.ui.RefreshableFragment;
import client.core.services.managers.CallManager;
import platform.core.services.chat.ChatCenter;

/**
 * Stand-in for the SDK's voicemail screen: how many new voice messages wait in the user's
 * voicemail box, and a button that calls the box to hear them. The host asks it to read the count
 * again (refreshVoiceMails, or refresh after a dialog over it closes); coming back online does too.
 */
public class VoiceMailFragment extends RefreshableFragment {
    public static final String TAG = "VoiceMailFragment";

    private TextView countView;
    private View callButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voicemail, container, false);
        ((TextView) view.findViewById(R.id.screen_title)).setText(R.string.voicemail_title);
        countView = view.findViewById(R.id.voicemail_count);
        callButton = view.findViewById(R.id.call_voicemail);
        callButton.setOnClickListener(v -> {
            String number = ChatCenter.getInstance().getVoicemailNumber();
            if (number != null && !number.isEmpty()) {
                // The box is called over the phone's own line, as the side menu's voicemail entry does.
                CallManager.getInstance().dialNumber(getActivity(), number, 1);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshVoiceMails();
    }

    @Override
    public void onDestroyView() {
        countView = null;
        callButton = null;
        super.onDestroyView();
    }

    /**
     * Reads the number of new voice messages again and shows it.
     */
    public void refreshVoiceMails() {
        if (countView == null) {
            return;
        }
        int count = ChatCenter.getInstance().getVoicemailCount();
        countView.setText(getResources().getQuantityString(R.plurals.voicemail_new_messages, count, count));
        callButton.setEnabled(ChatCenter.hasVoicemail());
    }

    @Override
    public void refresh() {
        refreshVoiceMails();
    }

    @Override
    public void onNetworkStateChanged(boolean online) {
        super.onNetworkStateChanged(online);
        if (online) {
            refreshVoiceMails();
        }
    }
}
