/*
 * Callback for reporting progress values and the completion of progress.
 */
package com.brinedor.girls.view;

public interface ProgressLayoutListener {
    void onProgressChanged(int progress);
    void onProgressCompleted();
}
