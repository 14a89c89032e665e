/*
 * Declares no behaviour of its own: subclasses supply the rows, tap handling, title and empty text
 * they override from SearchableListFragment.
 */
package org.belrito.iris.fragments;

/**
 * Base of the list screens shown as the detail of another screen (the members of a group or of a
 * group chat). They go on the back stack under this TAG, and subclasses keep it, so the home
 * screen finds the one shown and closes it once it lists nothing (getItemCount() == 0).
 */
public abstract class ListDetailFragment extends SearchableListFragment {
    public static final String TAG = "ListDetailFragment";
}
