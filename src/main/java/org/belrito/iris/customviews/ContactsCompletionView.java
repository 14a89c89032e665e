/*
 * Shows chat recipients as contact tokens and decides whether the field or its screen enforces the
 * recipient limit. setMaxTokenLimit and setMessageType both call applyLimit. applyLimit passes the
 * limit to the library's token limit only for kinds other than new message and broadcast, and
 * passes -1 otherwise. The field keeps its own token listener for its whole life and forwards each
 * add or remove to the screen's listener after recolouring, so the text colour always follows the
 * current token list. Typed text that matches no contact becomes a fresh ContactInfo through
 * defaultObject.
 */
package org.belrito.iris.customviews;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.momentum.mobility.connect.and.R;

import sdk.common.core.model.contact.ContactInfo;

/**
 * The recipients field of a new chat: each recipient is a token showing the contact's name. The
 * number of recipients a chat may have (the group limit) is enforced by the field itself, except
 * for new messages (2) and broadcasts (4), whose screen lets the user go over it and shows the
 * count in the limit colour instead, refusing to send until recipients are removed.
 */
public class ContactsCompletionView extends TokenCompleteTextView<ContactInfo> {
    /** Chat types whose screen, not the field, enforces the limit. */
    private static final int TYPE_NEW_MESSAGE = 2;
    private static final int TYPE_BROADCAST = 4;

    /**
     * -1, or any value below 1, means no limit, because both isLimitEnforced and isOverLimit
     * require a positive value.
     */
    private int maxTokenLimit = -1;
    private int messageType;
    /**
     * Colours used by updateTextColor. Tokens built later take defaultTextColor, while token views
     * that already exist keep the colour they were created with.
     */
    private int defaultTextColor = Color.BLACK;
    private int limitColor = Color.RED;
    /** The screen's listener; the field's own hears each token added or removed first. */
    private TokenListener<ContactInfo> tokenListener;

    {
        // The colour follows the tokens once they are listed (the text and selection change
        // before that).
        super.setTokenListener(new TokenListener<ContactInfo>() {
            @Override
            public void onTokenAdded(ContactInfo token) {
                // Recolouring before forwarding means the screen's listener already sees the
                // colour that matches the new token count.
                updateTextColor();
                // The screen's listener is optional; with none set, only the colour changes.
                if (tokenListener != null) {
                    tokenListener.onTokenAdded(token);
                }
            }

            @Override
            public void onTokenRemoved(ContactInfo token) {
                // Removing a token can bring the count back within the limit: with limit 4 and 5
                // tokens, removing one leaves 4, so isOverLimit turns false and the default colour
                // returns.
                updateTextColor();
                if (tokenListener != null) {
                    tokenListener.onTokenRemoved(token);
                }
            }
        });
    }

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The most recipients the chat may have (-1: no limit).
     */
    public void setMaxTokenLimit(int limit) {
        maxTokenLimit = limit;
        // Both this setter and setMessageType re-apply the limit, so they can be called in either
        // order and the last call decides the library's limit.
        applyLimit();
    }

    /**
     * The kind of chat the recipients are for (2 new message, 4 broadcast, 8 broadcast to all,
     * 16 SMS, 32 new space, 64 add participants).
     */
    public void setMessageType(int type) {
        messageType = type;
        applyLimit();
    }

    /**
     * Whether the field itself stops adding tokens at the limit: for every kind but new messages
     * and broadcasts.
     */
    public boolean isLimitEnforced() {
        // Example: limit 10 with kind 32 gives true, and the field stops at 10 tokens. Limit 10
        // with kind 2 gives false, so the screen must check isOverLimit before sending. Limit -1
        // gives false for every kind.
        return maxTokenLimit > 0 && messageType != TYPE_NEW_MESSAGE && messageType != TYPE_BROADCAST;
    }

    /**
     * Whether there are more recipients than the limit allows (only possible where the field
     * does not enforce it).
     */
    public boolean isOverLimit() {
        // Counts the tokens the library currently holds; with limit 4 and 5 recipients this is
        // true.
        return maxTokenLimit > 0 && getObjects().size() > maxTokenLimit;
    }

    private void applyLimit() {
        // -1 turns the library's limit off, leaving the count open for the screen to police.
        setTokenLimit(isLimitEnforced() ? maxTokenLimit : -1);
    }

    public void setDefaultTextColor(int color) {
        defaultTextColor = color;
        // Recolours at once, so the new colour applies to the current text without waiting for a
        // token change.
        updateTextColor();
    }

    /**
     * The text colour while there are more recipients than the limit.
     */
    public void setLimitColor(int color) {
        limitColor = color;
        updateTextColor();
    }

    private void updateTextColor() {
        setTextColor(isOverLimit() ? limitColor : defaultTextColor);
    }

    @Override
    public void setTokenListener(TokenListener<ContactInfo> listener) {
        // Overridden so the screen's listener is kept beside the field's own instead of replacing
        // it; the internal listener stays registered with the library.
        tokenListener = listener;
    }

    /**
     * A token shows the contact's name, else its address.
     */
    @Override
    protected View getViewForObject(ContactInfo contact) {
        TextView token = new TextView(getContext());
        token.setText(getTokenText(contact));
        token.setBackgroundResource(R.drawable.support_token_background);
        token.setTextColor(defaultTextColor);
        // 4dp converted to pixels for this screen's density. At density 2 that is 8px, giving 16px
        // at the sides and 8px at top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        token.setPadding(2 * padding, padding, 2 * padding, padding);
        return token;
    }

    /**
     * Falls back through display name, messaging id, e-mail and phone number, taking the first
     * non-empty one. With none of them it returns an empty string rather than null.
     */
    static String getTokenText(ContactInfo contact) {
        if (!TextUtils.isEmpty(contact.getDisplayName())) {
            return contact.getDisplayName();
        }
        if (!TextUtils.isEmpty(contact.getJid())) {
            return contact.getJid();
        }
        if (!TextUtils.isEmpty(contact.getEmail())) {
            return contact.getEmail();
        }
        return contact.getPhoneNumber() != null ? contact.getPhoneNumber() : "";
    }

    /**
     * Typed text that matches no contact becomes a recipient of its own: an address with '@' as
     * a messaging address, anything else as a number.
     */
    @Override
    protected ContactInfo defaultObject(String completionText) {
        // Null input is treated as no text, and surrounding spaces are trimmed before the '@' test
        // and before the text is stored.
        String text = completionText == null ? "" : completionText.trim();
        ContactInfo contact = new ContactInfo();
        // Example: "name@host" sets both the JID and the e-mail to that text, while "5551234" sets
        // only the phone number. Either way the text also becomes the display name, so
        // getTokenText shows exactly what was typed.
        if (text.contains("@")) {
            contact.setJid(text);
            contact.setEmail(text);
        } else {
            contact.setPhoneNumber(text);
        }
        contact.setDisplayName(text);
        return contact;
    }
}
