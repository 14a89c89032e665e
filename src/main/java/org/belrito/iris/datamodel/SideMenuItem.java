/*
 * Describes a side-menu row through three fixed values (action id, title and icon resource ids)
 * and mutable display state: hint, group, status text, enabled, visible, checked and an optional
 * link. Callers change that state in place through the setters. Equality and hashing use only the
 * action id, so an item built from just an id works as a lookup key for a row already in a list.
 */
package org.belrito.iris.datamodel;

import com.belrito.android.umslibrary.model.LinkBean;

/**
 * One row of the side menu, built from a menu array resource: its action id, title string and
 * icon, with an optional hint string and group. Two items are equal when their action ids are:
 * the home screen finds, replaces and removes rows through probe items built from the id alone
 * (indexOf, contains, remove), so the title, icon and state never take part in equality.
 */
public class SideMenuItem {
    /**
     * The item's key. It is final, so an item's equality and hash never change while it sits in a
     * list or set.
     */
    private final int actionId;
    private final int stringResId;
    private final int drawableResId;
    private int actionHint;
    private int groupId;
    private int statusResId;
    /**
     * Rows start enabled and visible, and checked starts false.
     */
    private boolean enabled = true;
    private boolean visible = true;
    private boolean checked;
    private LinkBean.Link link;

    public SideMenuItem(int actionId, int stringResId, int drawableResId) {
        this.actionId = actionId;
        this.stringResId = stringResId;
        this.drawableResId = drawableResId;
    }

    public int getActionId() {
        return actionId;
    }

    public int getStringResId() {
        return stringResId;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    /**
     * A second, smaller line under the title (0: none).
     */
    public int getActionHint() {
        return actionHint;
    }

    public void setActionHint(int actionHint) {
        this.actionHint = actionHint;
    }

    /**
     * The action id of the header row this item is listed under (0: no header).
     */
    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * A status string shown beside the title, such as Do Not Disturb on the call row (0: none).
     */
    public int getStatusResId() {
        return statusResId;
    }

    public void setStatusResId(int statusResId) {
        this.statusResId = statusResId;
    }

    /**
     * A disabled row is drawn dimmed and ignores taps.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The state of the row's switch (the outgoing call option row has one).
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The web link a support-link row opens; null for the other rows.
     */
    public LinkBean.Link getLink() {
        return link;
    }

    public void setLink(LinkBean.Link link) {
        this.link = link;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Example: new SideMenuItem(5, 0, 0) equals a listed row with action id 5 whatever its
        // title, icon or state, so list.indexOf finds that row.
        return other instanceof SideMenuItem && ((SideMenuItem) other).actionId == actionId;
    }

    @Override
    public int hashCode() {
        // Matches equals: the action id itself is the hash.
        return actionId;
    }

    @Override
    public String toString() {
        // Shows only the action id, since that is all equality uses.
        return "SideMenuItem[" + actionId + "]";
    }
}
