/*
 * Robolectric tests of the notepad page editor. Helpers start the editor and wait for its painting
 * layer, switch tool tabs, send touch drags through the decor view, write sample photos, pick
 * stickers from the library grid, pass text through the input screen, and find recorded starts by
 * class. One test builds a full page and reads it back from storage. One checks that a new sticker
 * moves on its first drag. One checks that placed items are the page's own copies and that unsaved
 * edits are dropped. NotepadManager is a singleton, and destory() followed by instance() forces a
 * reread of stored pages.
 */
package com.brinedor.notepad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinedor.fotoproedit.activity.mosaic.MosaicGLSurfaceView;
import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.R;
import com.brinedor.notepad.border.EditBorderActivity;
import com.brinedor.sketch.view.TTieZhiComposeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditNotepadActivityTest extends AppTestBase {

    static void idle() {
        // Runs every queued main-looper task; called after each action so handlers posted by
        // clicks and results run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editor once its pages are laid out and the painting layer is in place. */
    static EditNotepadActivity startEditor(Intent intent) throws Exception {
        // The editor is only ready once its container's first child is the MosaicGLSurfaceView
        // painting layer; an extra idle then lets work queued by that insertion run.
        ActivityController<EditNotepadActivity> controller = Robolectric.buildActivity(EditNotepadActivity.class, intent).setup();
        final EditNotepadActivity editor = controller.get();
        final ViewGroup container = (ViewGroup) editor.findViewById(R.id.ly_container);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return container.getChildAt(0) instanceof MosaicGLSurfaceView;
            }
        });
        idle();
        return editor;
    }

    /** Tabs: 0 background, 1 stickers, 2 text, 3 pen, 4 tape, 5 picture. */
    static void tab(Activity editor, int index) {
        ((LinearLayout) editor.findViewById(R.id.ky_tabs)).getChildAt(index).performClick();
        // Index order of the tab strip: 0 background, 1 stickers, 2 text, 3 pen, 4 tape, 5
        // picture.
        idle();
    }

    /** A finger drag in window coordinates, through the whole view tree. */
    static void drag(Activity activity, float x0, float y0, float x1, float y1) {
        // Dispatching at the decor view lets whichever view claims the touch receive it, as a real
        // finger would.
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Four moves at quarter steps 10 ms apart; from (0,0) to (100,40) they pass (25,10),
        // (50,20), (75,30), (100,40), and the UP lands at the end point at t+50.
        for (int i = 1; i <= 4; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    static int[] windowCenter(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // A centre in window coordinates, as drag expects; a view at (20,100) sized 400x600 gives
        // (220,400).
        return new int[]{location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }

    static Uri writePhoto(String name) throws Exception {
        // A 120x90 solid blue photo; its 120 px width is the base the border checks build on.
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    static View sticker(Activity editor, int index) {
        // The library grid is the sticker panel's third child; index picks one of its cells.
        GridView grid = (GridView) ((ViewGroup) editor.findViewById(R.id.view_opt_stricker)).getChildAt(2);
        return grid.getChildAt(index);
    }

    static void writeText(EditNotepadActivity editor, Intent input, String text) {
        EditInputFontActivity inputActivity = Robolectric.buildActivity(EditInputFontActivity.class, input).setup().get();
        ((EditText) inputActivity.findViewById(R.id.notepad_input_text)).setText(text);
        inputActivity.findViewById(R.id.notepad_input_ok).performClick();
        // The input screen is built from the editor's own request intent, so the editor receives
        // the text as the result of that request.
        shadowOf(editor).receiveResult(input, shadowOf(inputActivity).getResultCode(), shadowOf(inputActivity).getResultIntent());
        idle();
    }

    /** The next activity started, of this class (all activities share one record of starts). */
    static Intent next(Class<?> type) {
        // Consumes starts from the application-wide record, skipping other classes; returns null
        // once none remain.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** The next activity this one started for a result, of this class. */
    static Intent nextForResult(Activity activity, Class<?> type) {
        // Skips starts of other classes, including intents without a component such as the
        // gallery's action intent.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (!type.getName().equals(started.intent.getComponent() == null ? null : started.intent.getComponent().getClassName()));
        return started.intent;
    }

    static void save(final EditNotepadActivity editor) throws Exception {
        // Saving runs asynchronously and the editor finishes only afterwards, so callers wait on
        // isFinishing.
        editor.findViewById(R.id.btn_save).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
    }

    /** In the README start's graphics mode: the bordered photo is read back from its file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newPageFromTheNotepadTabIsSavedAndReadBack() throws Exception {
        // Main tab 4 holds the notepad page with the button that starts a new page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.main_tabs)).getChildAt(4).performClick();
        idle();
        ((ViewPager) main.findViewById(R.id.main_pager)).findViewById(R.id.btn_go_to_edit).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(EditNotepadActivity.class.getName(), open.getComponent().getClassName());
        EditNotepadActivity editor = startEditor(open);
        TTieZhiComposeView compose = (TTieZhiComposeView) editor.findViewById(R.id.view_paper_container);

        // Background: the third paper.
        tab(editor, 0);
        // The paper cells sit in the first child of the background panel's second child; cell 2 is
        // checked later against backgrounds.get(2).
        ViewGroup papers = (ViewGroup) ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.view_opt_background)).getChildAt(1)).getChildAt(0);
        papers.getChildAt(2).performClick();
        idle();

        // Sticker: the first of the first category; the library closes.
        tab(editor, 1);
        sticker(editor, 0).performClick();
        idle();
        // Picking a sticker hides the sticker panel.
        assertEquals(View.GONE, editor.findViewById(R.id.view_opt_stricker).getVisibility());

        // Text: written in the input screen, handed back as result 1033.
        tab(editor, 2);
        writeText(editor, nextForResult(editor, EditInputFontActivity.class), "hello");

        // Pen: one stroke across the page.
        tab(editor, 3);
        int[] c = windowCenter(editor.findViewById(R.id.scroll_view));
        // The stroke runs 200 px across, starting 150 px above the scroll view's centre.
        drag(editor, c[0] - 100, c[1] - 150, c[0] + 100, c[1] - 120);
        // The editor is still used afterwards, so this back press leaves pen mode rather than the
        // editor.
        editor.onBackPressed();
        idle();

        // Photo with a border: the gallery, then the border editor, result 1034.
        tab(editor, 5);
        // Item 0 of the picture chooser opens the gallery, started as an ACTION_GET_CONTENT
        // request.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        idle();
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(writePhoto("photo.png")));
        Intent borderIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        EditBorderActivity border = Robolectric.buildActivity(EditBorderActivity.class, borderIntent).setup().get();
        ((ViewGroup) border.findViewById(R.id.notepad_border_list)).getChildAt(1).performClick();
        final ImageView preview = (ImageView) border.findViewById(R.id.notepad_border_preview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for a preview wider than the 120 px photo shows the chosen border has
                // been applied.
                return ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() > 120;
            }
        });
        border.findViewById(R.id.notepad_border_ok).performClick();
        shadowOf(editor).receiveResult(borderIntent, shadowOf(border).getResultCode(), shadowOf(border).getResultIntent());
        idle();
        // Three child views for the sticker, the text and the bordered photo; the pen stroke is
        // not among them.
        assertEquals(3, compose.getChildCount());

        save(editor);

        // The new page is at index 0 of myNotepads.
        NotepadModelTea.NotepadModel saved = NotepadManager.instance().myNotepads.get(0);
        String json = saved.encodeWithJSON().toString();
        NotepadManager.destory();
        NotepadModelTea.NotepadModel read = NotepadManager.instance().getNotepadModelByNid(saved.nid);
        // Identical JSON before and after the reread means every stored field round-trips.
        assertEquals(json, read.encodeWithJSON().toString());
        assertEquals(NotepadManager.instance().backgrounds.get(2).rid, read.background.rid);
        assertEquals(1, read.background.pagerCount);
        assertTrue(read.decorates.get(0) instanceof NotepadModelTea.NotepadSticker);
        assertEquals("hello", ((NotepadModelTea.NotepadText) read.decorates.get(1)).text);
        NotepadModelTea.NotepadPic photo = (NotepadModelTea.NotepadPic) read.decorates.get(2);
        // The saved bordered photo is expected to be 59 px wider on each side: 120 + 118 = 238.
        assertEquals(120 + 2 * 59, BitmapFactory.decodeFile(photo.picUrl).getWidth());
        assertEquals(1, read.penArray.size());
        // With one stroke the current pen index is 1, one past the last stroke.
        assertEquals(1, read.penArrayCurIndex);
        BitmapFactory.Options thumb = new BitmapFactory.Options();
        thumb.inJustDecodeBounds = true;
        // Reads only the thumbnail's bounds; the size recorded in the model must match the file.
        BitmapFactory.decodeFile(Uri.parse(read.thumbPic).getPath(), thumb);
        assertEquals((int) read.thumbSize.getWidth(), thumb.outWidth);
        assertEquals((int) read.thumbSize.getHeight(), thumb.outHeight);
    }

    /** On a phone's screen the first drag of a new sticker moves it; its delete corner is only a corner. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void aNewStickerMovesOnItsFirstDrag() throws Exception {
        // The xxhdpi qualifier runs with that screen density, so the sticker's corner handles have
        // a phone's size in pixels.
        EditNotepadActivity editor = startEditor(new Intent(RuntimeEnvironment.getApplication(), EditNotepadActivity.class));
        TTieZhiComposeView compose = (TTieZhiComposeView) editor.findViewById(R.id.view_paper_container);
        tab(editor, 1);
        sticker(editor, 0).performClick();
        idle();
        // The sticker's centre is read by reflection before the drag; after an 80 px drag left it
        // must be 80 less (within 1 px), and the sticker must still exist, so the drag did not hit
        // the delete corner.
        float x = ReflectionHelpers.getField(compose.getChildAt(0), "centerX");
        int[] c = windowCenter(editor.findViewById(R.id.scroll_view));
        drag(editor, c[0], c[1], c[0] - 80, c[1]);
        assertEquals(1, compose.getChildCount());
        assertEquals(x - 80, (float) ReflectionHelpers.getField(compose.getChildAt(0), "centerX"), 1);
    }

    /**
     * What is placed on a page is the page's own: the library's sticker can be placed twice, each
     * where it was moved, and changes left without saving don't reach the stored page.
     */
    @Test
    public void placedItemsBelongToTheirPage() throws Exception {
        EditNotepadActivity editor = startEditor(new Intent(RuntimeEnvironment.getApplication(), EditNotepadActivity.class));
        TTieZhiComposeView compose = (TTieZhiComposeView) editor.findViewById(R.id.view_paper_container);
        int[] page = new int[2];
        // The page's window offset; stored centre positions are relative to the page, so touches
        // on them add this offset.
        compose.getLocationInWindow(page);
        int[] c = windowCenter(editor.findViewById(R.id.scroll_view));

        tab(editor, 1);
        sticker(editor, 1).performClick();
        idle();
        // Drags the first placed sticker 80 px left and 100 px up; the same library sticker is
        // then placed again at its default spot.
        drag(editor, c[0], c[1], c[0] - 80, c[1] - 100);
        tab(editor, 1);
        sticker(editor, 1).performClick();
        idle();
        tab(editor, 2);
        writeText(editor, nextForResult(editor, EditInputFontActivity.class), "first");
        save(editor);

        NotepadModelTea.NotepadModel saved = NotepadManager.instance().myNotepads.get(0);
        NotepadModelTea.NotepadSticker one = (NotepadModelTea.NotepadSticker) saved.decorates.get(0);
        NotepadModelTea.NotepadSticker two = (NotepadModelTea.NotepadSticker) saved.decorates.get(1);
        assertEquals(one.stickerPicUrl, two.stickerPicUrl);
        // The copy placed second stayed at the default spot, so the moved first copy is 80 px left
        // and 100 px up of it.
        assertEquals(two.layout.centerPosition.x - 80, one.layout.centerPosition.x, 1);
        assertEquals(two.layout.centerPosition.y - 100, one.layout.centerPosition.y, 1);
        // The library's own sticker still has no centre position, so placing and moving changed
        // only the page's copies.
        assertEquals(null, NotepadManager.instance().getStickersByTagName(
                NotepadManager.instance().stickerTags.get(0).tagName).get(1).layout.centerPosition);

        // Reopened from the viewer: the text is changed (double tap), then the editor is left without saving.
        String stored = saved.encodeWithJSON().toString();
        // Started from the editor's context, the viewer's intent lands in the shared record that
        // next() reads.
        ShowNotepadViewActivity.goActivity(editor, saved.nid);
        ShowNotepadViewActivity viewer = Robolectric.buildActivity(ShowNotepadViewActivity.class,
                next(ShowNotepadViewActivity.class)).setup().get();
        // Tapping this view in the viewer starts the editor on the same page.
        viewer.findViewById(R.id.relative1).performClick();
        EditNotepadActivity again = startEditor(next(EditNotepadActivity.class));
        // Index 2 is the text, after the two stickers.
        PointF text = saved.decorates.get(2).layout.centerPosition;
        View root = again.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at the text's centre, each with its UP 30 ms after its DOWN, form
        // a double tap that opens the text input.
        for (int i = 0; i < 2; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_DOWN, page[0] + text.x, page[1] + text.y, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i + 30, MotionEvent.ACTION_UP, page[0] + text.x, page[1] + text.y, 0));
        }
        idle();
        writeText(again, nextForResult(again, EditInputFontActivity.class), "second");
        again.onBackPressed();
        idle();
        // The back press shows a dialog; tv_tuichu leaves the editor without saving.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_tuichu).performClick();
        idle();
        assertTrue(again.isFinishing());
        // The stored page must still match the JSON taken before reopening, so the "second" text
        // never reached storage.
        assertEquals(stored, NotepadManager.instance().getNotepadModelByNid(saved.nid).encodeWithJSON().toString());
    }
}
