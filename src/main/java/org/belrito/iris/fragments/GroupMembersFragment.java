/*
 * Lists group-chat members that a caller hands over through setMembers. They are stored in the
 * fragment arguments and read back on every load, count and row build. Because getItemCount reads
 * the arguments rather than the view, the home screen can ask for the count whether or not the
 * view exists.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;

import com.momentum.mobility.connect.and.R;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.datamodel.db.Contact;

/**
 * The members of a group chat (alias, broadcast or alert group) as the home screen hands them
 * over; a tap opens the member's profile. It keeps ListDetailFragment's TAG, so it closes once
 * it has no member left.
 */
public class GroupMembersFragment extends ListDetailFragment {
    private static final String ARG_MEMBERS = "members";

    /**
     * The members to list; kept in the arguments so they survive the screen being recreated.
     */
    public void setMembers(ArrayList<Contact> members) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Copying means later changes to the caller's list don't alter what is stored, and null
        // stores an empty list.
        args.putSerializable(ARG_MEMBERS, members != null ? new ArrayList<>(members) : new ArrayList<Contact>());
        setArguments(args);
    }

    @SuppressWarnings("unchecked")
    protected ArrayList<Contact> getMembers() {
        Bundle args = getArguments();
        Object members = args != null ? args.getSerializable(ARG_MEMBERS) : null;
        // Anything other than an ArrayList under the key, including missing arguments, yields a
        // fresh empty list, so this never returns null. The unchecked cast relies on setMembers
        // having stored Contacts.
        return members instanceof ArrayList ? (ArrayList<Contact>) members : new ArrayList<Contact>();
    }

    /**
     * How many members the screen lists, whether or not its view exists.
     */
    @Override
    public int getItemCount() {
        return getMembers().size();
    }

    @Override
    protected List<Row> loadRows() {
        return contactRows(getMembers());
    }

    @Override
    protected void onRowClick(Object item) {
        openContact(idOf((Contact) item));
    }

    @Override
    protected int getTitleId() {
        return R.string.group_members_title;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.no_members;
    }
}
