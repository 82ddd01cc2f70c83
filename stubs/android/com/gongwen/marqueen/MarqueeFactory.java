/*
 * Stand-in for the marquee library (com.gongwen.marqueen), which no registry serves in the form
 * this app calls: only the members the app calls, written from its callers.
 */
package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Turns each data item into the view a MarqueeView shows for it. */
public abstract class MarqueeFactory<T extends View, E> {

    private final List<T> views = new ArrayList<>();

    public MarqueeFactory(Context context) {
    }

    protected abstract T generateMarqueeItemView(E data);

    public void setData(List<E> data) {
        views.clear();
        for (E item : data) {
            views.add(generateMarqueeItemView(item));
        }
    }

    public List<T> getMarqueeViews() {
        return views;
    }
}
