/*
 * Shows one contact group's members by storing the GroupModel in the fragment arguments and
 * overriding the parent's member and title lookups to read from it. setGroup has to run before the
 * list loads. With no group stored, both lookups fall back to the parent's behaviour.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;

import java.util.ArrayList;

import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.GroupModel;

/**
 * The members of one contact group, opened from the groups screen: the member list of
 * GroupMembersFragment, fed from the group, under the group's name.
 */
public class GroupMemberFragment extends GroupMembersFragment {
    private static final String ARG_GROUP = "group";

    public void setGroup(GroupModel group) {
        // Existing arguments are reused, so values already stored, such as members, stay beside
        // the group.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putSerializable(ARG_GROUP, group);
        setArguments(args);
    }

    public GroupModel getGroup() {
        Bundle args = getArguments();
        return args != null ? (GroupModel) args.getSerializable(ARG_GROUP) : null;
    }

    @Override
    protected ArrayList<Contact> getMembers() {
        GroupModel group = getGroup();
        return group != null ? group.getMembers() : super.getMembers();
    }

    @Override
    protected String getScreenTitle() {
        GroupModel group = getGroup();
        return group != null ? group.getName() : super.getScreenTitle();
    }
}
