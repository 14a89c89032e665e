/*
 * Answers a toolbar query by building one combined list. Matching people from the contact manager
 * come first, then one row for each conversation that holds a matching message; each row carries
 * the contact card or message as its item. A blank query clears the list and shows the hint
 * instead. A tap branches on the item's type: a message goes to the home screen, and a person goes
 * to the base class's openContact.
 */
package org.belrito.iris.fragments;

import android.text.TextUtils;

import com.momentum.mobility.connect.and.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.client.services.managers.ChatManager;
import app.client.services.managers.ContactManager;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.db.MessageBean;

import sdk.common.core.model.contact.ContactInfo;

/**
 * The toolbar search across the app: the people (contacts and directory) and the conversations
 * whose messages match the query. A person opens their profile; a conversation opens at the
 * newest matching message.
 */
public class SearchFragment extends SearchableFragment {
    public static final String TAG = "SearchFragment";

    @Override
    public void onSearchQuery(String query) {
        // Kept before the blank check, so a reload repeats exactly what was typed, blank or not.
        setQuery(query);
        // A query of only spaces would trim to "" and match every message body, so it is treated
        // as empty.
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            setEmptyText(R.string.search_hint_text);
            showRows(null);
            return;
        }
        setEmptyText(R.string.no_search_results);
        List<Row> rows = new ArrayList<>();
        for (ContactInfo person : ContactManager.getInstance().search(query)) {
            rows.add(contactRow(person));
        }
        for (MessageBean message : findMessages(query)) {
            rows.add(new Row(conversationName(message), message.getBody(), message));
        }
        showRows(rows);
    }

    /**
     * The newest message of each conversation whose text contains the query, newest first.
     */
    private static List<MessageBean> findMessages(String query) {
        // Messages match case-insensitively on the trimmed query; the contact search above is
        // given the raw query.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        Map<String, MessageBean> newestByWindow = new LinkedHashMap<>();
        // getMessages is oldest first, so a later match replaces an earlier one of its window.
        for (MessageBean message : ChatManager.getInstance().getMessages()) {
            if (message.getBody() != null && message.getBody().toLowerCase(Locale.ROOT).contains(needle)) {
                // Removing before putting moves the window to the end of the insertion order, so
                // the map ends up ordered by each window's newest match. For matches A1 (window
                // 1), B1 (window 2) and A2 (window 1) it holds window 2 → B1, then window 1 → A2,
                // and the reverse below gives A2, B1.
                newestByWindow.remove(message.getWindowId());
                newestByWindow.put(message.getWindowId(), message);
            }
        }
        List<MessageBean> matches = new ArrayList<>(newestByWindow.values());
        Collections.reverse(matches);
        return matches;
    }

    /**
     * The name of the conversation a message belongs to: the other party's contact name, else
     * its address.
     */
    private static String conversationName(MessageBean message) {
        ContactInfo contact = ContactManager.getInstance().findContactInfo(message.getContactId());
        if (contact != null && !TextUtils.isEmpty(contact.getDisplayName())) {
            return contact.getDisplayName();
        }
        // Falls back to the window id when the message has no contact id.
        return message.getContactId() != null ? message.getContactId() : message.getWindowId();
    }

    /**
     * The keyboard comes up while the search field has focus; the best matches at the top of the
     * list stay in view.
     */
    public void onSearchFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            scrollToTop();
        }
    }

    @Override
    protected void onRowClick(Object item) {
        if (item instanceof MessageBean) {
            if (getActivity() instanceof HomeScreenActivity) {
                ((HomeScreenActivity) getActivity()).openMessage((MessageBean) item, false, 0);
            }
        } else {
            // Any item that is not a message is a contact card, since those are the only two kinds
            // of row built above.
            ContactInfo person = (ContactInfo) item;
            openContact(!TextUtils.isEmpty(person.getJid()) ? person.getJid() : person.getContactId());
        }
    }

    @Override
    protected int getTitleId() {
        return R.string.search_title;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.search_hint_text;
    }
}
