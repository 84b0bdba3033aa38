package com.brinedor.fotoproedit.view.ui.scroll;

/**
 * Told which tab of TProEditMainScrollView was tapped: optName is the tab's index tag and obj the
 * scroll view.
 */
public interface ItemSelectedCallback {
    void itemSelected(int optName, Object obj);
}
