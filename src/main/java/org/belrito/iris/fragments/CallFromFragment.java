/*
 * Edits the own phone number on a plain screen: prefilled from CallSettings on first creation,
 * saved by the button after trimming and a non-empty check, and then popped from the parent's back
 * stack.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.belrito.android.common.calls.CallSettings;
import com.momentum.mobility.connect.and.R;

/**
 * Call from: the user's own phone number, which calls placed by call back ring first. Save keeps
 * the number and closes the screen.
 */
public class CallFromFragment extends BaseFragment {
    public static final String TAG = "CallFromFragment";

    private EditText numberEdit;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_from, container, false);
        ScreenViews.showTitle(view, R.string.settings_call_from);
        ScreenViews.applyBranding(view);
        numberEdit = view.findViewById(R.id.own_number);
        // Skipped after recreation so that the restored text the user typed is kept.
        if (savedInstanceState == null) {
            numberEdit.setText(CallSettings.getInstance().getOwnPhoneNumber());
        }
        view.findViewById(R.id.save_number).setOnClickListener(v -> save());
        return view;
    }

    private void save() {
        String number = numberEdit.getText().toString().trim();
        if (number.isEmpty()) {
            numberEdit.setError(getString(R.string.settings_number_needed));
            return;
        }
        CallSettings.getInstance().setOwnPhoneNumber(number);
        FragmentManager fm = getParentFragmentManager();
        // A pop after state is saved would throw, so in that case the number is stored but the
        // screen stays open.
        if (!fm.isStateSaved()) {
            fm.popBackStack();
        }
    }
}
