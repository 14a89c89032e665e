/*
 * Binds a conversation's items to rows of one layout that holds both an incoming and an outgoing
 * balloon. bind shows one balloon and hides the other, chosen by AppUtils.isOwnMessage. Items that
 * are not MessageBean are not bound. The adapter keeps one selected position shared by all
 * holders: a long press moves it and redraws the old and new rows. The list passed in is changed
 * in place by addItems and clearItems, and neither sends a change notification.
 */
package org.belrito.iris.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.BrandingUtils;

import java.util.List;
import java.util.Locale;

import app.client.services.chat.ChatItem;
import app.client.services.managers.ContactManager;

/**
 * The message list of a conversation. Our own messages show as outgoing balloons, with an error
 * mark on those that could not be delivered; others show as incoming balloons under their
 * sender's name. A time line separates messages more than an hour apart. Words of a search query
 * are highlighted. A long press selects a message; the screen clears the selection. Clicks on
 * the sender's name and on the error mark go to the screen's listener with the message as the
 * view's tag.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageViewHolder> {
    /** Messages further apart than this get a time line between them. */
    static final long TIME_GAP_MILLIS = DateUtils.HOUR_IN_MILLIS;

    private final Context context;
    private final List<ChatItem> items;
    private final String query;
    private final View.OnClickListener listener;
    /**
     * NO_POSITION means no row is selected. clearItems resets it because a position in the old
     * list means nothing in a new one.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public ChatAdapter(Context context, List<ChatItem> items, String query, View.OnClickListener listener) {
        this.context = context;
        this.items = items;
        this.query = query;
        this.listener = listener;
    }

    public void addItems(List<ChatItem> newItems) {
        items.addAll(newItems);
    }

    public void clearItems() {
        items.clear();
        selectedPosition = RecyclerView.NO_POSITION;
    }

    /**
     * Drops the selection, redrawing the selected row.
     */
    public void clearSelection() {
        int previous = selectedPosition;
        selectedPosition = RecyclerView.NO_POSITION;
        // The size check skips a position that no longer exists after the list shrank.
        if (previous != RecyclerView.NO_POSITION && previous < items.size()) {
            notifyItemChanged(previous);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Whether a time line goes above the message at the position.
     */
    boolean hasTimeGap(int position) {
        // Only messages get a time line, and a non-message item also keeps a line from appearing
        // below it.
        if (!(items.get(position) instanceof MessageBean)) {
            return false;
        }
        long time = ((MessageBean) items.get(position)).getCreatedTs();
        if (position == 0) {
            // The first message gets a line whenever its timestamp is positive.
            return time > 0;
        }
        ChatItem previous = items.get(position - 1);
        // The gap must be strictly more than an hour. A message at 11:30 after one at 10:00 is 90
        // minutes later and gets a line; 11:00 after 10:00 gets none.
        return previous instanceof MessageBean && time - ((MessageBean) previous).getCreatedTs() > TIME_GAP_MILLIS;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.support_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        ChatItem item = items.get(position);
        if (item instanceof MessageBean) {
            holder.bind((MessageBean) item, position);
        }
    }

    /**
     * The body with the query's words in bold on a marked background.
     */
    CharSequence highlight(String body) {
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(body)) {
            return body;
        }
        SpannableString text = new SpannableString(body);
        // Matching ignores case: both the body and the query are lowercased with the default
        // locale, and spans are placed at the lowercased body's offsets.
        String lowerBody = body.toLowerCase(Locale.getDefault());
        // The query is trimmed and split on runs of whitespace; a blank query yields one empty
        // word, which is skipped below.
        for (String word : query.trim().toLowerCase(Locale.getDefault()).split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            // Each search resumes after the previous match, so matches never overlap: "aa" in
            // "aaaa" marks offsets 0 and 2.
            for (int start = lowerBody.indexOf(word); start >= 0; start = lowerBody.indexOf(word, start + word.length())) {
                // Each match gets new span objects, because setting one span instance again moves
                // it instead of adding a second range.
                text.setSpan(new BackgroundColorSpan(BrandingUtils.getColor(context, R.color.CellSelectedBackground)),
                        start, start + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new StyleSpan(Typeface.BOLD), start, start + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /**
     * The sender's name for an incoming message: the name of whoever the room participant or the
     * sender's address names, else that participant or address as it is.
     */
    private static String senderName(MessageBean message) {
        // The participant is preferred, and the from address is used only when the participant is
        // null or empty.
        String sender = !TextUtils.isEmpty(message.getParticipant()) ? message.getParticipant() : message.getFrom();
        Contact contact = sender == null ? null : ContactManager.getInstance().findContact(sender);
        String name = contact == null ? null : AppUtils.getDisplayName(contact);
        // Falls back to the raw participant or address when no contact or no display name is
        // found; returns null when both are missing.
        return !TextUtils.isEmpty(name) ? name : sender;
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        private final TextView timeGap;
        private final View incomingRoot;
        private final TextView sender;
        private final TextView incomingBody;
        private final View outgoingRoot;
        private final TextView outgoingBody;
        private final ImageView errorMark;

        MessageViewHolder(View view) {
            super(view);
            timeGap = view.findViewById(R.id.timeGap);
            incomingRoot = view.findViewById(R.id.incoming_root);
            sender = view.findViewById(R.id.chatProfile);
            incomingBody = view.findViewById(R.id.support_chat_incoming_body);
            outgoingRoot = view.findViewById(R.id.baloonRootItem);
            outgoingBody = view.findViewById(R.id.support_chat_outgoing_body);
            errorMark = view.findViewById(R.id.msgSendErrorImg);
        }

        void bind(MessageBean message, int position) {
            boolean own = AppUtils.isOwnMessage(message);
            // Selection is decided by the bound position, so the highlight belongs to the row, not
            // to the message object.
            boolean selected = position == selectedPosition;
            if (hasTimeGap(position)) {
                timeGap.setVisibility(View.VISIBLE);
                timeGap.setText(DateUtils.formatDateTime(context, message.getCreatedTs(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            } else {
                timeGap.setVisibility(View.GONE);
            }
            timeGap.setOnClickListener(listener);
            incomingRoot.setVisibility(own ? View.GONE : View.VISIBLE);
            outgoingRoot.setVisibility(own ? View.VISIBLE : View.GONE);
            View balloon = own ? outgoingRoot : incomingRoot;
            // The selected colour replaces the balloon's usual background; other rows use the own
            // or the incoming colour.
            balloon.setBackgroundColor(BrandingUtils.getColor(context, selected ? R.color.CellSelectedBackground
                    : (own ? R.color.SecondaryBackground : R.color.IncomingChatBalloonBackground)));
            balloon.setOnClickListener(listener);
            balloon.setOnLongClickListener(v -> {
                int previous = selectedPosition;
                // Reads the holder's current adapter position rather than the bound one, because
                // rows may have moved since bind.
                selectedPosition = getAdapterPosition();
                if (previous != RecyclerView.NO_POSITION) {
                    // The previously selected row is redrawn to drop its highlight, and the new
                    // one is redrawn to gain it.
                    notifyItemChanged(previous);
                }
                notifyItemChanged(selectedPosition);
                return true;
            });
            if (own) {
                outgoingBody.setText(highlight(message.getBody()));
                outgoingBody.setTextColor(BrandingUtils.getColor(context, R.color.ChatPrimaryText));
                // Shown only for failed messages; the message set as the tag tells the listener
                // which message was tapped.
                errorMark.setVisibility(message.isFailed() ? View.VISIBLE : View.GONE);
                errorMark.setTag(message);
                errorMark.setOnClickListener(listener);
            } else {
                incomingBody.setText(highlight(message.getBody()));
                incomingBody.setTextColor(BrandingUtils.getColor(context, R.color.ChatPrimaryText));
                // The name is looked up at every bind, and the message tag lets a click on the
                // name reach the sender.
                sender.setText(senderName(message));
                sender.setTag(message);
                sender.setOnClickListener(listener);
            }
        }
    }
}
