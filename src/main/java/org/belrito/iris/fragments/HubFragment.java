/*
 * Scans message bodies for web URLs and lists each match with its writer's name. It covers either
 * one conversation, chosen by the windowId argument, or every conversation. onCreateContentView
 * binds the adapter to the shared links list. onViewCreated then sets up the toolbar and calls
 * reload, which refills that same list in place and notifies the adapter. reload checks that the
 * adapter and empty view exist, so called before the view is built it only fills the list.
 */
package org.belrito.iris.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.momentum.mobility.connect.and.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import app.client.services.managers.ChatManager;
import app.client.services.managers.ContactManager;

import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.BrandingUtils;

import sdk.common.core.model.contact.ContactInfo;

/**
 * The hub of shared content: the links shared in the conversations, newest first, each with who
 * shared it; a tap opens the link. With the argument "windowId" it shows one conversation's
 * shared content inside that conversation (ChatFragment's second tab) and has no toolbar of its
 * own; without it, the content shared in every conversation, as a dialog or a screen.
 */
public class HubFragment extends BaseDialogFragment {
    public static final String TAG = "HubFragment";

    /** One shared link and who shared it. */
    private static class SharedLink {
        final String url;
        final String sharedBy;

        SharedLink(String url, String sharedBy) {
            this.url = url;
            this.sharedBy = sharedBy;
        }
    }

    /**
     * The adapter holds this same list, so it must be changed in place with clear and add, not
     * replaced by a new list.
     */
    private final List<SharedLink> links = new ArrayList<>();
    private ArrayAdapter<SharedLink> adapter;
    private TextView emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style only takes effect when the fragment is shown as a dialog: no frame, with the
        // app's dialog theme.
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_hub, container, false);
        Context context = inflater.getContext();
        content.setBackgroundColor(BrandingUtils.getColor(context, R.color.ContentBackground));
        emptyView = content.findViewById(R.id.empty_text);
        emptyView.setText(BrandingUtils.getLocalizedString(context, R.string.no_shared_content));
        emptyView.setTextColor(BrandingUtils.getColor(context, R.color.SecondaryContentText));
        ListView listView = content.findViewById(R.id.list_view);
        adapter = new LinkAdapter(context, links);
        listView.setAdapter(adapter);
        // The position indexes links directly, which matches the rows because the adapter shows
        // the same list.
        listView.setOnItemClickListener((parent, view, position, id) -> AppUtils.openUrl(links.get(position).url));
        return content;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getWindowId() != null) {
            // Inside a conversation, whose toolbar is above.
            toolbar.setVisibility(View.GONE);
        } else {
            setToolbarTitle(BrandingUtils.getLocalizedString(requireContext(), R.string.shared_content_title));
            setToolbarActionVisibility(View.GONE);
            // A close icon when it is shown as a dialog, and a back arrow when it is a screen.
            setNavigationIcon(getShowsDialog() ? R.drawable.action_top_nav_close_icon : R.drawable.action_top_nav_arrow);
            // As a screen on the back stack, back pops it; dismiss would leave its entry behind.
            toolbar.setNavigationOnClickListener(v -> close());
        }
        // Loaded only after the view and toolbar exist, so the adapter and empty view are in place
        // to be updated.
        reload();
    }

    /**
     * Finds the shared links again.
     */
    public void reload() {
        // Each reload starts from scratch and keeps nothing from the previous scan.
        links.clear();
        String windowId = getWindowId();
        // With a windowId only that conversation's messages are scanned; without one, every
        // message the chat manager returns.
        List<MessageBean> messages = windowId != null
                ? ChatManager.getInstance().getMessages(windowId)
                : ChatManager.getInstance().getMessages();
        for (MessageBean message : messages) {
            if (TextUtils.isEmpty(message.getBody())) {
                continue;
            }
            // Patterns.WEB_URL also matches bare domains without a scheme, so a body of "see
            // example.com" yields the link "example.com".
            Matcher matcher = Patterns.WEB_URL.matcher(message.getBody());
            // Every match becomes its own row, so a message with two links gives two rows with the
            // same sharer. After the reverse below, those rows appear in the opposite order to the
            // body's.
            while (matcher.find()) {
                links.add(new SharedLink(matcher.group(), senderName(message)));
            }
        }
        // The messages come oldest first.
        Collections.reverse(links);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (emptyView != null) {
            // The empty text shows only when no scanned message held a link.
            emptyView.setVisibility(links.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private String getWindowId() {
        // Without arguments, or without the key, the fragment shows the content of every
        // conversation.
        return getArguments() != null ? getArguments().getString("windowId") : null;
    }

    private void close() {
        // A dialog is dismissed. A screen is popped instead, and only while it is added, since
        // getParentFragmentManager throws for a fragment that is not attached.
        if (getShowsDialog()) {
            dismiss();
        } else if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Who wrote the message: "me" for the user, else the writer's contact name or address.
     */
    private String senderName(MessageBean message) {
        if (message.isSender()) {
            return getString(R.string.shared_by_me);
        }
        // The participant names the writer when it is set; otherwise the from address does.
        String writer = !TextUtils.isEmpty(message.getParticipant()) ? message.getParticipant() : message.getFrom();
        ContactInfo contact = ContactManager.getInstance().findContactInfo(writer);
        // When no contact is found, or the contact's display name is empty, the raw address is
        // shown.
        return contact != null && !TextUtils.isEmpty(contact.getDisplayName()) ? contact.getDisplayName() : writer;
    }

    /**
     * Rows with the link, and below it who shared it.
     */
    private static class LinkAdapter extends ArrayAdapter<SharedLink> {
        LinkAdapter(Context context, List<SharedLink> links) {
            // simple_list_item_2 supplies the two text lines. Passing text1 lets the base adapter
            // bind toString there first, which getView then overwrites.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, links);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The base adapter handles view recycling. Texts and colours are set on every call, so
            // a recycled row never shows another link's values.
            View view = super.getView(position, convertView, parent);
            SharedLink link = getItem(position);
            TextView title = view.findViewById(android.R.id.text1);
            TextView subtitle = view.findViewById(android.R.id.text2);
            title.setText(link.url);
            title.setTextColor(BrandingUtils.getColor(getContext(), R.color.AccentText));
            subtitle.setText(link.sharedBy);
            subtitle.setTextColor(BrandingUtils.getColor(getContext(), R.color.SecondaryContentText));
            return view;
        }
    }
}
