/*
 * Builds the groups list by scanning every contact's group names, collecting the contacts under
 * each name, then sorting the names case-insensitively and wrapping each one in a GroupModel. Each
 * row shows the name and a pluralised member count, and carries the GroupModel as its item. A tap
 * passes that item to the home screen, which shows the group's members. Groups exist only as names
 * on contacts, so a group that no contact names never appears.
 */
package org.belrito.iris.fragments;

import android.text.TextUtils;

import com.momentum.mobility.connect.and.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.client.services.managers.ContactManager;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.GroupModel;

/**
 * The contact groups of the address book (side menu Groups), each with its member count; a tap
 * opens the group's members.
 */
public class GroupsFragment extends SearchableListFragment {
    public static final String TAG = "GroupsFragment";

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        for (GroupModel group : loadGroups()) {
            rows.add(new Row(group.getName(), getResources().getQuantityString(R.plurals.member_count,
                    group.getMemberCount(), group.getMemberCount()), group));
        }
        return rows;
    }

    /**
     * The groups the contacts name, by name, each with the contacts that name it.
     */
    private static List<GroupModel> loadGroups() {
        Map<String, List<Contact>> members = new LinkedHashMap<>();
        List<Contact> contacts = new ArrayList<>(ContactManager.getInstance().getContacts());
        // Members are appended as the contacts are visited, so each group's member list keeps the
        // order sortContacts leaves here.
        sortContacts(contacts);
        for (Contact contact : contacts) {
            for (String name : contact.getGroups()) {
                // Blank or null names are skipped and never create a group.
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                List<Contact> list = members.get(name);
                if (list == null) {
                    list = new ArrayList<>();
                    members.put(name, list);
                }
                list.add(contact);
            }
        }
        List<String> names = new ArrayList<>(members.keySet());
        // Map keys are case-sensitive, so names that differ only in case stay separate groups:
        // "team" and "Team" give two rows, which this sort only places side by side.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        List<GroupModel> groups = new ArrayList<>();
        for (String name : names) {
            groups.add(new GroupModel(name, members.get(name)));
        }
        return groups;
    }

    @Override
    protected void onRowClick(Object item) {
        // Outside the home screen activity a tap does nothing.
        if (getActivity() instanceof HomeScreenActivity) {
            ((HomeScreenActivity) getActivity()).showGroupMember(getHostFragmentManager(), (GroupModel) item);
        }
    }

    @Override
    protected int getTitleId() {
        return R.string.groups_title;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.no_groups;
    }
}
