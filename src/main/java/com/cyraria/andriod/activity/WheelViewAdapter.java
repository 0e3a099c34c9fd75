package com.cyraria.andriod.activity;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Get a View that displays an item in given position
     * @param index the item index
     * @param recycle the view to be recycled or null
     * @param parent the parent
     * @return the view for specified item
     */
    View getItem(int index, View recycle, ViewGroup parent);

    /**
     * Get a View that displays the empty item
     * @param recycle the view to be recycled or null
     * @param parent the parent
     * @return the empty item view
     */
    View getEmptyItem(View recycle, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered
     * @param observer the object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);

}
