/*
 * Drives the side menu's RecyclerView from a list of SideMenuItem, where position 0 always draws
 * as the header whatever item sits there. Header state lives in Header (the name) and in
 * NotificationHolder (the latest notification and its visibility). Each change to them, or to the
 * pull-call flag, redraws row 0, and the redraw is posted to the main thread when the change comes
 * from another thread. The other rows read their counts from the chat and call managers at bind
 * time, so redrawing a row is what updates its badge. Each bind hands out the click, long-press
 * and switch listeners set at that moment.
 */
package org.belrito.iris.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.datamodel.AppNotification;
import org.belrito.iris.datamodel.SideMenuItem;
import org.belrito.iris.datamodel.SystemNotificationBean;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.BrandingUtils;

import java.util.List;

import app.client.services.managers.ChatManager;
import app.client.services.managers.PresenceManager2;
import client.core.services.messaging.SessionManager;
import platform.core.services.chat.ChatCenter;

/**
 * The side menu's rows: the header at position 0 (the user's name, the pull-call shortcut and
 * the latest notification), dividers, and one row per menu item with its icon, title, status or
 * hint, its count (unread messages, voicemail, missed calls) and, for the outgoing call option,
 * a switch. A tap on a row goes to the OnItemSelectedListener with the row's position.
 */
public class SlideMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DIVIDER = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * The side menu's row selection.
     */
    public interface OnItemSelectedListener {
        void onDrawerItemSelected(int position);
    }

    /**
     * Shows a system notification in the side menu.
     */
    public interface NotificationListener {
        void showNotification(Context context, SystemNotificationBean notification);
    }

    private final Context context;
    private final List<SideMenuItem> items;
    private final OnItemSelectedListener listener;
    /**
     * Created once with the adapter; the screen gets them through getHeader and
     * getNotificationHolder and writes its state into them.
     */
    private final Header header = new Header();
    private final NotificationHolder notificationHolder = new NotificationHolder();
    /**
     * Used by notifyHeaderChanged to move the redraw onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * Changed only through setPullCallVisible, which redraws the header only when the value
     * actually changes.
     */
    private boolean pullCallVisible;

    public SlideMenuAdapter(Context context, List<SideMenuItem> items, OnItemSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * The header's name and its refresh.
     */
    public class Header {
        private String name;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Draws the header again with the current name.
         */
        public void refresh(Context context) {
            // The name set with setName is read again when row 0 binds.
            notifyHeaderChanged();
        }
    }

    /**
     * The header's notification row: hidden, or showing the latest notification.
     */
    public class NotificationHolder implements NotificationListener {
        private int visibility = View.GONE;
        private AppNotification notification;

        public void setVisibility(int visibility) {
            this.visibility = visibility;
            // The value applies only while a notification is held; with none, the panel stays
            // hidden.
            notifyHeaderChanged();
        }

        public int getVisibility() {
            return visibility;
        }

        public void bind(Context context, AppNotification notification) {
            // Keeps the current visibility. showNotification, by contrast, shows the row for a
            // non-null notification and hides it for null.
            this.notification = notification;
            notifyHeaderChanged();
        }

        public AppNotification getNotification() {
            return notification;
        }

        @Override
        public void showNotification(Context context, SystemNotificationBean notification) {
            // A SystemNotificationBean is stored as the AppNotification that the header draws.
            this.notification = notification;
            this.visibility = notification == null ? View.GONE : View.VISIBLE;
            notifyHeaderChanged();
        }
    }

    private void notifyHeaderChanged() {
        // Off the main thread the notification is posted, so the row redraws on the UI thread; on
        // the main thread it redraws at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyItemChanged(0);
        } else {
            mainHandler.post(() -> notifyItemChanged(0));
        }
    }

    public Header getHeader() {
        return header;
    }

    public NotificationHolder getNotificationHolder() {
        return notificationHolder;
    }

    /**
     * Where system notifications are shown: the header's notification row.
     */
    public NotificationListener getListener() {
        return notificationHolder;
    }

    /**
     * Header views (name, shortcuts, notification row) report their clicks here.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Long presses on rows and shortcuts report here.
     */
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * The switch of the outgoing call option row reports here; the switch carries the row's
     * position under the R.id.preference_slideswitch tag.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setPullCallVisible(boolean visible) {
        if (pullCallVisible != visible) {
            pullCallVisible = visible;
            notifyHeaderChanged();
        }
    }

    /**
     * The row with the action id, or null.
     */
    public SideMenuItem findItem(int actionId) {
        int position = getPositionForId(actionId);
        // A negative position, meaning not found, gives null instead of an index exception.
        return position < 0 ? null : items.get(position);
    }

    /**
     * The position of the row with the action id, or -1.
     */
    public int getPositionForId(int actionId) {
        // Builds a probe item from the action id and finds the first item equal to it, so the
        // match depends on SideMenuItem's equals; zero is passed for the other two constructor
        // arguments.
        return items.indexOf(new SideMenuItem(actionId, 0, 0));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header whatever item is there, so the first list entry is never drawn as a
        // menu row.
        if (position == 0) {
            return TYPE_HEADER;
        }
        // A web link row has no title resource: its title is the link's.
        SideMenuItem item = items.get(position);
        // An item with a string resource or a link is a menu row; any other item is a divider.
        return item.getStringResId() == 0 && item.getLink() == null ? TYPE_DIVIDER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.support_menu_header, parent, false));
        }
        if (viewType == TYPE_DIVIDER) {
            // Dividers hold no data, so an anonymous ViewHolder around the inflated view is
            // enough.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.support_menu_divider, parent, false)) {
            };
        }
        return new ItemViewHolder(inflater.inflate(R.layout.support_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Divider holders match neither type and are left unbound.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind();
        } else if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(items.get(position), position);
        }
    }

    /**
     * The count shown on a row: unread messages on the messages row, new voicemail on the
     * voicemail row, missed calls on the call history row; 0 shows none.
     */
    int getCount(SideMenuItem item) {
        // The menu ids come from integer resources, so the comparison follows those values; an id
        // that matches none shows no count.
        int id = item.getActionId();
        if (id == context.getResources().getInteger(R.integer.menu_message_id)) {
            return ChatManager.getInstance().getUnreadMessageCount();
        }
        if (id == context.getResources().getInteger(R.integer.menu_voicemail)) {
            return ChatCenter.getInstance().getVoicemailCount();
        }
        if (id == context.getResources().getInteger(R.integer.menu_call_history_id)) {
            return ChatCenter.getInstance().getMissedCallCount();
        }
        return 0;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView status;
        private final View pullCall;
        private final View notificationPanel;
        private final TextView notificationText;

        HeaderViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.support_menu_header_name);
            status = view.findViewById(R.id.support_menu_header_status);
            pullCall = view.findViewById(R.id.shortcut_pull_call_layout);
            notificationPanel = view.findViewById(R.id.sliderNotificationPanel);
            notificationText = view.findViewById(R.id.support_menu_notification_text);
            // The branded background is set once, when the holder is created, not at each bind.
            view.setBackgroundColor(BrandingUtils.getColor(view.getContext(), R.color.MenuBackground));
        }

        void bind() {
            // A null name shows as empty text.
            name.setText(header.getName() != null ? header.getName() : "");
            // With presence the status line is the user's own presence (tapping the header
            // changes it); without, the user's address.
            if (AppUtils.isPresenceEnabled()) {
                PresenceManager2.getInstance().showPresence(status, PresenceManager2.getInstance().getOwnPresence(), true);
            } else {
                String jid = SessionManager.getInstance().getUserJid();
                status.setText(jid != null ? jid : "");
            }
            // Read at bind time, so redrawing row 0 from setPullCallVisible is what shows or hides
            // the shortcut.
            pullCall.setVisibility(pullCallVisible ? View.VISIBLE : View.GONE);
            AppNotification notification = notificationHolder.getNotification();
            // With no notification the panel stays hidden whatever visibility was set; with one,
            // the stored visibility applies.
            notificationPanel.setVisibility(notification == null ? View.GONE : notificationHolder.getVisibility());
            if (notification != null) {
                // Title and message are joined as "title: message"; an empty title shows the
                // message alone.
                notificationText.setText(!TextUtils.isEmpty(notification.getTitle())
                        ? notification.getTitle() + ": " + notification.getMessage() : notification.getMessage());
            }
            // The header area, the pull-call shortcut and the notification panel get the listener
            // held at bind time; a listener set later reaches them only after the header binds
            // again.
            for (View clickable : new View[]{itemView.findViewById(R.id.slider_header), pullCall, notificationPanel}) {
                clickable.setOnClickListener(clickListener);
            }
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final TextView hint;
        private final TextView count;
        private final SwitchCompat slideSwitch;

        ItemViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.support_menu_icon);
            title = view.findViewById(R.id.title);
            hint = view.findViewById(R.id.support_menu_hint);
            count = view.findViewById(R.id.unreadcount);
            slideSwitch = view.findViewById(R.id.slideswitch);
        }

        void bind(SideMenuItem item, int position) {
            // Hidden rows get height 0 as well as GONE, so a recycled row takes no space; visible
            // rows go back to wrapping their content, which undoes an earlier hide.
            itemView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = item.isVisible() ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            itemView.setLayoutParams(params);
            itemView.setEnabled(item.isEnabled());
            // Disabled rows are dimmed to 40% opacity and do not perform clicks.
            itemView.setAlpha(item.isEnabled() ? 1f : 0.4f);
            if (item.getLink() != null) {
                title.setText(item.getLink().getTitle());
            } else {
                title.setText(item.getStringResId());
            }
            title.setTextColor(BrandingUtils.getColor(itemView.getContext(), R.color.PrimaryContentText));
            if (item.getDrawableResId() != 0) {
                icon.setImageResource(item.getDrawableResId());
                AppUtils.tintDrawable(icon.getDrawable().mutate(), R.color.MenuIcon);
                icon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so titles line up with the
                // rows that have an icon.
                icon.setVisibility(View.INVISIBLE);
            }
            // A status resource takes precedence over the action hint; with neither, the hint view
            // is hidden.
            int hintResId = item.getStatusResId() != 0 ? item.getStatusResId() : item.getActionHint();
            hint.setVisibility(hintResId != 0 ? View.VISIBLE : View.GONE);
            if (hintResId != 0) {
                hint.setText(hintResId);
            }
            // Counts are read fresh at each bind; a count of 0 or less hides the badge, although
            // its text is still set.
            int unread = getCount(item);
            count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            count.setText(String.valueOf(unread));
            boolean hasSwitch = item.getActionId() == itemView.getResources().getInteger(R.integer.menu_use_voip);
            // The listener is removed before setChecked, so restoring a recycled switch's state
            // does not report a change the user never made; it is attached again only on the
            // outgoing call row.
            slideSwitch.setOnCheckedChangeListener(null);
            slideSwitch.setVisibility(hasSwitch ? View.VISIBLE : View.GONE);
            slideSwitch.setChecked(item.isChecked());
            // Holds the position at bind time; the change listener reads this tag to know which
            // row changed.
            slideSwitch.setTag(R.id.preference_slideswitch, position);
            if (hasSwitch) {
                slideSwitch.setOnCheckedChangeListener(checkedChangeListener);
            }
            itemView.setOnClickListener(v -> {
                // The position is read at click time. A tap is ignored when there is no listener,
                // or when the position is NO_POSITION because the row is being removed or the list
                // is changing.
                int adapterPosition = getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onDrawerItemSelected(adapterPosition);
                }
            });
            itemView.setOnLongClickListener(longClickListener);
        }
    }
}
