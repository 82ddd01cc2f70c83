/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), which no registry
 * serves in the form this app calls: only the members the app calls, written from its callers.
 */
package com.chad.library.adapter.base.entity;

import java.util.List;

/** A row that holds child rows, which the adapter shows below it while it is expanded. */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /** Depth of the row in the tree: 0 for the top rows. */
    int getLevel();
}
