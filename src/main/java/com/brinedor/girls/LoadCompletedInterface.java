/*
 * Declares one callback, onLoadCompleted, for signalling that a load has finished.
 */
package com.brinedor.girls;

public interface LoadCompletedInterface {
    void onLoadCompleted();
}
