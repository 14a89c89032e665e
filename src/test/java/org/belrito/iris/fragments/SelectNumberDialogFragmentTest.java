package org.belrito.iris.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.momentum.mobility.connect.and.R;

import java.util.ArrayList;

import org.belrito.iris.datamodel.SelectNumberListItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SelectNumberDialogFragmentTest {

    /** The fragment that asked for a number: keeps what the dialog returns. */
    public static class TargetFragment extends Fragment {
        int resultCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private TargetFragment target;
    private SelectNumberDialogFragment dialog;

    @Before
    public void showDialog() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        target = new TargetFragment();
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();

        ArrayList<SelectNumberListItem> numbers = new ArrayList<>();
        numbers.add(new SelectNumberListItem("Work", "+15551230001"));
        numbers.add(new SelectNumberListItem("Mobile", "+15551230002"));
        Bundle args = new Bundle();
        args.putParcelableArrayList("numbers", numbers);
        args.putString("title", "Call Ann");
        dialog = new SelectNumberDialogFragment();
        dialog.setArguments(args);
        dialog.setTargetFragment(target, 7);
        dialog.show(activity.getSupportFragmentManager(), "select");
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsTheNumbersAndReturnsThePickedOne() {
        RecyclerView list = dialog.requireView().findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Call Ann", ((TextView) dialog.requireView().findViewById(androidx.media.R.id.title)).getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, target.resultCode);
        SelectNumberListItem picked = target.data.getParcelableExtra("number");
        assertEquals("+15551230002", picked.getNumber());
        assertNull(dialog.getDialog());
    }

    @Test
    public void cancelReturnsCanceled() {
        dialog.requireView().findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_CANCELED, target.resultCode);
        assertNull(dialog.getDialog());
    }
}
