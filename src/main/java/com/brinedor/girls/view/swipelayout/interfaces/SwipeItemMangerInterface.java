/*
 * Lets an adapter open and close swipe rows by position, close shown layouts directly, and query
 * which positions and layouts are open; setMode switches the mode, such as Single.
 */
package com.brinedor.girls.view.swipelayout.interfaces;

import com.brinedor.girls.view.swipelayout.SwipeLayout;
import com.brinedor.girls.view.swipelayout.util.Attributes;

import java.util.List;

/**
 * Open/close state of the swipe rows of a list, by position.
 */
public interface SwipeItemMangerInterface {

    void openItem(int position);

    void closeItem(int position);

    void closeAllExcept(SwipeLayout layout);

    void closeAllItems();

    List<Integer> getOpenItems();

    List<SwipeLayout> getOpenLayouts();

    void removeShownLayouts(SwipeLayout layout);

    boolean isOpen(int position);

    Attributes.Mode getMode();

    void setMode(Attributes.Mode mode);
}
