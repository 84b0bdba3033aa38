/*
 * Robolectric test of how photos chosen for a new thread survive the picker and the photo browser.
 * It adds three device photos, picks two through the album and photo screens, reopens the picker,
 * and checks that the two come back already checked and that cancelling changes nothing. It then
 * deletes one photo in the browser and checks that the count drops to one. follow and giveBack
 * move the test between screens.
 */
package com.bridevel.photo.selector.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevel.album.R;
import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.DevicePhotos;
import com.brinedor.girls.add.AddThreadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.brinedor.girls.Screens.follow;
import static com.brinedor.girls.Screens.giveBack;
import static com.brinedor.girls.Screens.pickPhotos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrideVelSelectAlbumActivityTest extends AppTestBase {

    /**
     * Reads a TextView's current text so the checks can compare the screen's counters as strings.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void thePhotosAlreadyChosenComeCheckedCancelKeepsThemAndTheBrowserDropsOne() throws Exception {
        DevicePhotos.add("DCIM/Camera/a.png", 0xff0000);
        DevicePhotos.add("DCIM/Camera/b.png", 0x00ff00);
        DevicePhotos.add("DCIM/Camera/c.png", 0x0000ff);
        AddThreadActivity add = Robolectric.buildActivity(AddThreadActivity.class).setup().get();
        RecyclerView strip = (RecyclerView) add.findViewById(com.brinedor.girls.R.id.recyclerview);

        strip.getChildAt(0).performClick();
        pickPhotos(add, 0, 1);
        // Two of at most nine photos are now on the thread.
        assertEquals("照片 2/9", text(add, com.brinedor.girls.R.id.tv_pic_num));

        // Opened again, the two come checked; changes then cancelled leave the thread's photos as they were.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Index 2 is the cell after the two chosen photos.
        strip.getChildAt(2).performClick();
        BrideVelSelectAlbumActivity albums = follow(add, BrideVelSelectAlbumActivity.class);
        ((ListView) albums.findViewById(R.id.bridevel_lst_content_album)).performItemClick(null, 0, 0);
        BrideVelSelectPhotoActivity grid = follow(albums, BrideVelSelectPhotoActivity.class);
        // The submit button shows 2/9, so the earlier choices arrived already checked.
        assertEquals("完成(2/9)", text(grid, R.id.bridevel_btn_submit_select));
        GridView cells = (GridView) grid.findViewById(R.id.bridevel_grv_content_select);
        // Tapping the first cell unchecks it, dropping the count to 1/9.
        cells.performItemClick(null, 0, 0);
        assertEquals("完成(1/9)", text(grid, R.id.bridevel_btn_submit_select));
        grid.findViewById(R.id.bridevel_txt_cancel_select).performClick();
        giveBack(albums, grid);
        assertTrue(albums.isFinishing());
        // Closing with no result intent leaves AddThreadActivity holding the photos it had before.
        assertNull(shadowOf(albums).getResultIntent());
        assertEquals("照片 2/9", text(add, com.brinedor.girls.R.id.tv_pic_num));

        // The browser, opened on the first photo, drops it.
        strip.getChildAt(0).performClick();
        BrideVelPhotoBrowserActivity browser = follow(add, BrideVelPhotoBrowserActivity.class);
        // Counter reads position/total: the browser opens at the first of the two photos.
        assertEquals("1/2", text(browser, R.id.photo_count));
        browser.findViewById(R.id.photo_bt_del).performClick();
        // After the delete, one photo is left and it is shown as 1/1.
        assertEquals("1/1", text(browser, R.id.photo_count));
        browser.findViewById(R.id.photo_bt_enter).performClick();
        giveBack(add, browser);
        assertEquals("照片 1/9", text(add, com.brinedor.girls.R.id.tv_pic_num));
    }
}
