package com.brinedor.girls.Utils.keyboard;

/**
 * Implemented by screens that react when the soft keyboard opens or closes.
 */
public interface KeyboardVisibilityEventListener {

    /**
     * Gets called when the keyboard visibility changes.
     *
     * @param isOpen {@code true} when the keyboard is opened, {@code false} otherwise
     */
    public void onVisibilityChanged(boolean isOpen);
}
