/*
 * Shows toasts through one shared slot: each call wraps its work in a runnable, runs it at once on
 * the main thread or posts it there from any other thread, and that runnable cancels the previous
 * toast before storing and showing the new one.
 */
package com.brinedor.girls.Utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brinedor.girls.GirlsApplication;

/**
 * Toasts on the application context from any thread. A new toast replaces the one on screen.
 */
public class ToastUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside the runnable, which always runs on the main thread.
     */
    private static Toast toast;

    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT, 0);
    }

    /**
     * Shows msg for about duration milliseconds.
     */
    public static void showToast(String msg, long duration) {
        // For example, 1500 ms shows a short toast that is cancelled at 1.5 s, while 3000 ms shows
        // a long one cancelled at 3 s.
        show(msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, duration);
    }

    private static void show(final String msg, final int length, final long cancelAfter) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                final Toast current = Toast.makeText(GirlsApplication.getInstance(), msg, length);
                toast = current;
                current.show();
                if (cancelAfter > 0) {
                    // The delayed cancel targets current rather than the field, so it cannot cut
                    // short a newer toast that replaced it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            current.cancel();
                        }
                    }, cancelAfter);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
