/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), which no registry
 * serves in the form this app calls: only the members the app calls, written from its callers.
 */
package com.chad.library.adapter.base.entity;

/** A row of a list whose rows have several layouts: the type picks the layout. */
public interface MultiItemEntity {
    int getItemType();
}
