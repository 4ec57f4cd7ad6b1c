package com.alladex.app.cyrinex.models.base;

import app.chat.callbacks.PagedRecyclerAdapter;

/**
 * An item of a sorted, paged list: the list orders items with compareTo, tells them apart by
 * outerId and asks areContentsTheSame whether a row must be bound again.
 */
public interface SortedModel extends Comparable<SortedModel> {

    int getOuterId();

    void setOuterId(int value);

    double getSortValue();

    void setSortValue(double sortValue);

    boolean areContentsTheSame(Object other);

    /** The adapter that shows the item, so the item can ask it to redraw. */
    void attachToAdapter(PagedRecyclerAdapter adapter);
}
