/*
 * Lets swipe code get a position's swipe layout id and request refreshes.
 */
package com.brinedor.girls.view.swipelayout.interfaces;

public interface SwipeAdapterInterface {
    
    int getSwipeLayoutResourceId(int position);
    
    void notifyDatasetChanged();
    
}
