package client.core.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import sdk.common.core.standin.StandInServer;

/**
 * Stand-in for the messaging SDK's starred-messages screen, which the SDK brings with its own
 * views. It lists the messages the user starred (the stand-in server's messages marked
 * "starred"), newest first, each with the conversation it is in, and says so when there are none.
 * Its views are built here, as the SDK's screen carries no resources of the app.
 */
public class StarredMessagesFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * inflater.getContext().getResources().getDisplayMetrics().density);

        TextView title = new TextView(inflater.getContext());
        title.setText("Starred messages");
        title.setTextSize(20);
        title.setPadding(padding, padding, padding, padding);
        root.addView(title);

        List<String> rows = starredMessages();
        if (rows.isEmpty()) {
            TextView empty = new TextView(inflater.getContext());
            empty.setText("No starred messages");
            empty.setPadding(padding, padding, padding, padding);
            root.addView(empty);
        } else {
            ListView list = new ListView(inflater.getContext());
            list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return root;
    }

    /**
     * "conversation: text" for each starred message, newest first.
     */
    private static List<String> starredMessages() {
        List<JSONObject[]> found = new ArrayList<>();
        synchronized (StandInServer.class) {
            JSONArray conversations = StandInServer.list("conversations");
            for (int i = 0; i < conversations.length(); i++) {
                JSONObject conversation = conversations.optJSONObject(i);
                JSONArray messages = conversation != null ? conversation.optJSONArray("messages") : null;
                for (int j = 0; messages != null && j < messages.length(); j++) {
                    JSONObject message = messages.optJSONObject(j);
                    if (message != null && message.optBoolean("starred", false)) {
                        found.add(new JSONObject[]{conversation, message});
                    }
                }
            }
        }
        found.sort((a, b) -> Long.compare(b[1].optLong("timestamp", 0L), a[1].optLong("timestamp", 0L)));
        List<String> rows = new ArrayList<>();
        for (JSONObject[] pair : found) {
            rows.add(pair[0].optString("name", pair[0].optString("windowId")) + ": " + pair[1].optString("body", ""));
        }
        return rows;
    }
}
