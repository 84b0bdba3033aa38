package com.brinedor.girls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: boots GirlsApplication and MainActivity under Robolectric against the backend stand-in and
 * writes a PNG of each tab's screen to target/screens/. The device is one the backend's seed has registered, so the
 * start goes straight to the tabs (a new device first gets the onboarding tour). Not part of the test run (run it
 * with -Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        loginAs("seed-user-2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.main_tabs);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            final long until = System.currentTimeMillis() + 2000;
            waitFor(new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return System.currentTimeMillis() > until;
                }
            });
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(new File(dir, "tab" + i + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }
}
