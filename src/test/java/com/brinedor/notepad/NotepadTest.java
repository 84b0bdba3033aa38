/*
 * Robolectric tests drive the notepad tab of MainActivity from end to end, against pages that
 * NotepadManager and NotepadFileUtility save to disk. Before each test the manager is discarded. A
 * test saves a page with savePage, builds the main activity, opens the tab with notepadTab, then
 * clicks rows and buttons and checks started intents, toasts, gallery files and the manager's
 * list. The viewer test takes one page through save, post, share, edit and delete, then reopens a
 * deleted nid and a built-in template. clickText finds dialog buttons by their label.
 */
package com.brinedor.notepad;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.TCommUtil;
import com.brinedor.girls.add.AddThreadActivity;
import com.calmedex.utility.io.NotepadFileUtility;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotepadTest extends AppTestBase {

    @Before
    public void freshManager() {
        // The manager is reached through instance(). Dropping it here keeps pages and lists from
        // one test out of the next, because the next instance() builds a new one.
        NotepadManager.destory();
    }

    /** A page saved as the editor saves it: thumbnail file, sizes, dates, head, then added and written. */
    static NotepadModelTea.NotepadModel savePage(long createDate) {
        NotepadModelTea.NotepadModel m = new NotepadModelTea.NotepadModel();
        // The nid comes first because the thumbnail file is named after it.
        String nid = m.generateNewNid();
        Bitmap bmp = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.YELLOW);
        m.thumbPic = "file://" + NotepadFileUtility.saveNodepadThumbs(RuntimeEnvironment.getApplication(), bmp, nid + ".jpg");
        m.thumbSize = new NotepadModelTea.SizeF(bmp.getWidth(), bmp.getHeight());
        m.nid = nid;
        m.createDate = createDate;
        m.updateDate = createDate;
        m.orgSize = new NotepadModelTea.SizeF(360, 480);
        m.smallHead = NotepadManager.instance().getNewSmallHead();
        // The background object comes from the manager's shared list, so setting pagerCount
        // changes that list entry itself.
        m.background = NotepadManager.instance().backgrounds.get(0);
        m.background.pagerCount = 1;
        NotepadManager.instance().addNewNotepad(m);
        // Adding only updates the manager in memory. Saving writes the page out, so the third test
        // can read the data back from the file.
        NotepadManager.instance().saveMyNotepads();
        return m;
    }

    static NotepadHomeFragment notepadTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(4).performClick();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotepadHomeFragment) {
                return (NotepadHomeFragment) f;
            }
        }
        // Callers call getView() on the result, so a missing fragment fails the test with an
        // exception.
        return null;
    }

    @Test
    public void notepadTabListsPagesAndTemplatesAndOpensViewerAndEditor() throws Exception {
        Calendar march = Calendar.getInstance();
        march.add(Calendar.MONTH, -2);
        // Day 7 exists in every month, so the date never rolls over. The row's day label is then
        // "7" whatever the current date is.
        march.set(Calendar.DAY_OF_MONTH, 7);
        // createDate is kept in seconds, not milliseconds.
        NotepadModelTea.NotepadModel page = savePage(march.getTimeInMillis() / 1000);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotepadHomeFragment home = notepadTab(main);
        final RecyclerView rv = (RecyclerView) home.getView().findViewById(R.id.recyclerview);
        // Position 0 has no view holder until the list has laid out its first row.
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        // The saved page sits at position 0, followed by two more entries; the second entry in
        // myNotepads is a built-in template.
        assertEquals(3, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("7", ((TextView) row.findViewById(R.id.tv_day)).getText().toString());
        assertTrue(((SimpleDraweeView) row.findViewById(R.id.img)).getController() != null);
        assertTrue(NotepadManager.instance().myNotepads.get(1).isInnerTemplate);

        row.performClick();
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowNotepadViewActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(page.nid, show.getStringExtra("NOTEPAD_MODEL_NID"));

        home.getView().findViewById(R.id.btn_go_to_edit).performClick();
        assertEquals(EditNotepadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewerSavesPostsSharesEditsAndDeletesAPage() throws Exception {
        NotepadModelTea.NotepadModel page = savePage(System.currentTimeMillis() / 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView rv = (RecyclerView) notepadTab(main).getView().findViewById(R.id.recyclerview);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShowNotepadViewActivity show = Robolectric.buildActivity(ShowNotepadViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        File gallery = new File(TCommUtil.getSaveImageDir());
        // The file count is taken before saving, because the gallery directory may already hold
        // files.
        int before = gallery.list().length;
        // relative2 saves the picture to the gallery, adding one file and showing a success toast.
        show.findViewById(R.id.relative2).performClick();
        assertEquals(before + 1, gallery.list().length);
        assertEquals("手帐保存成功", ShadowToast.getTextOfLatestToast());

        // relative3 opens the thread composer, passing the page's thumbnail URI.
        show.findViewById(R.id.relative3).performClick();
        Intent post = shadowOf(show).getNextStartedActivity();
        assertEquals(AddThreadActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(page.thumbPic, post.getStringExtra(AddThreadActivity.INTENT_KEY_NOTEPAD_URL));

        // relative4 shares the thumbnail through an ACTION_SEND intent, with the URI as
        // EXTRA_STREAM.
        show.findViewById(R.id.relative4).performClick();
        Intent share = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse(page.thumbPic), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // relative1 opens the editor with the page's nid.
        show.findViewById(R.id.relative1).performClick();
        Intent edit = shadowOf(show).getNextStartedActivity();
        assertEquals(EditNotepadActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(page.nid, edit.getStringExtra("NOTEPAD_MODEL_NID"));

        show.findViewById(R.id.btn_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The delete button is found by its label inside the sheet's decor view.
        clickText(sheet.getWindow().getDecorView(), "删除");
        assertTrue(show.isFinishing());
        // This runs the main-thread work still queued, so the list shows the deletion before its
        // count is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertFalse(new File(Uri.parse(page.thumbPic).getPath()).exists());

        // The deleted page's nid no longer opens: the viewer closes instead of failing.
        ShowNotepadViewActivity.goActivity(main, page.nid);
        // A nid that matches no page makes the viewer finish right away.
        assertTrue(Robolectric.buildActivity(ShowNotepadViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get().isFinishing());

        // A built-in template is saved from its asset picture.
        ShowNotepadViewActivity.goActivity(main, "inner_notepad_1");
        ShowNotepadViewActivity template = Robolectric.buildActivity(ShowNotepadViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        template.findViewById(R.id.relative2).performClick();
        // The template's picture is the second file saved in this test, so the count is the
        // starting count plus 2.
        assertEquals(before + 2, gallery.list().length);

        // A fresh manager shows whether the deletion was written out: 2 entries remain and the
        // deleted nid is not found.
        NotepadManager.destory();
        assertNull(NotepadManager.instance().getNotepadModelByNid(page.nid));
        assertEquals(2, NotepadManager.instance().myNotepads.size());
    }

    @Test
    public void aNotepadFileThatCannotBeParsedIsKeptAtStart() {
        savePage(System.currentTimeMillis() / 1000);
        String saved = NotepadFileUtility.readUserNotepadData(RuntimeEnvironment.getApplication());
        // Half of the saved text is cut off so the manager cannot parse it when it loads.
        String cut = saved.substring(0, saved.length() / 2);
        NotepadFileUtility.saveUserNodepadData(RuntimeEnvironment.getApplication(), cut);
        NotepadManager.destory();
        NotepadManager.instance();
        // Loading the cut data must leave the file exactly as written, without overwriting it.
        assertEquals(cut, NotepadFileUtility.readUserNotepadData(RuntimeEnvironment.getApplication()));
    }

    /**
     * Searches depth first and clicks the first Button whose text matches. performClick returns
     * false for a button with no click listener, so the search then goes on to later views.
     */
    static boolean clickText(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
