/*
 * Reuses the dial pad layout and DialPadFragment.bindDialPad inside a frameless dialog, hiding the
 * layout's own title and both call buttons. A TextWatcher on the number field forwards each newly
 * inserted run of characters to ChatCenter.sendTones, and deletions send nothing. The toolbar
 * (close icon, title, no action) is set in onViewCreated, once the content view exists.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.momentum.mobility.connect.and.R;

import platform.core.services.chat.ChatCenter;

/**
 * The dial pad over the call screen (its dial pad tab): the dial pad screen's keys, in a full-screen
 * dialog the home screen shows under the tag "DialPadDialogFragment", sending the typed digits to
 * the running call as tones.
 */
public class DialPadDialogFragment extends BaseDialogFragment {
    public static final String TAG = "DialPadDialogFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dial_pad, container, false);
        // The dialog's toolbar carries the title.
        view.findViewById(R.id.screen_title).setVisibility(View.GONE);
        ScreenViews.applyBranding(view);
        // bindDialPad still wires the voice and video buttons, so hiding them below is what keeps
        // this pad from placing calls.
        EditText digits = DialPadFragment.bindDialPad(view, this::getActivity);
        // Over a running call the pad sends what is typed to the call as tones; it places no call
        // of its own.
        view.findViewById(R.id.voice_call).setVisibility(View.GONE);
        view.findViewById(R.id.video_call).setVisibility(View.GONE);
        digits.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted at start, so deletions (count 0)
                // send nothing and a replacement sends only the new text. Example: typing 5 after
                // "12" gives start 2 and count 1, and "5" is sent. The '+' from a long press on 0
                // is sent too.
                if (count > 0) {
                    ChatCenter.getInstance().sendTones(s.subSequence(start, start + count));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationIcon(R.drawable.action_top_nav_close_icon);
        setToolbarTitle(getString(R.string.dial_pad));
        setToolbarActionVisibility(View.GONE);
    }
}
