/*
 * End-to-end test of editing one's profile from the Me tab. It opens the editor through the tab's
 * user row and changes the name, the birthday (from which a constellation is derived), the
 * identity, and the avatar through a gallery pick followed by a square crop. After submitting, it
 * checks the result in three places: the Me tab's view, the UserManager's saved user after
 * destory() forces a reread, and the server's profiles/info reply fetched through PeopleSteps.
 * Each asynchronous step is awaited with waitFor before the next step relies on it.
 */
package com.brinedor.girls.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.PeopleSteps;
import com.brinedor.girls.R;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.view.crop.SquareImageCropActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserEditorActivityTest extends AppTestBase {

    @Test
    public void editNameBirthdayIdentityAndAvatarFromTheMeTab() throws Exception {
        MainActivity main = PeopleSteps.startApp();
        // Tab index 5 is the Me tab here; its view is kept and read again after the editor closes,
        // to see the refreshed name.
        final View me = PeopleSteps.openTab(main, 5).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return me.findViewById(R.id.ly_user) != null;
            }
        });
        me.findViewById(R.id.ly_user).performClick();
        // The row click only records a start, so the editor is built from that recorded intent.
        final UserEditorActivity editor = Robolectric.buildActivity(UserEditorActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity shadow = shadowOf(editor);

        // The suffix (0 to 999) makes the name differ from run to run, so the final checks cannot
        // pass on a name saved earlier.
        final String name = "新名字" + (System.nanoTime() % 1000);
        ((EditText) editor.findViewById(R.id.edit_user_name)).setText(name);

        editor.findViewById(R.id.edit_birthday).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 0 is January; the field then shows 10 January 1996 and the
        // constellation derived from that day.
        datePicker.updateDate(1996, 0, 10);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PeopleSteps.idle();
        assertEquals("1996年01月10日", ((TextView) editor.findViewById(R.id.edit_birthday)).getText().toString());
        assertEquals("魔羯座", ((TextView) editor.findViewById(R.id.edit_constellation)).getText().toString());

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The identity dialog lists these values, so tapping before they arrive would
                // leave nothing at index 2.
                return UserManager.getInstance().getUserIdentities() != null;
            }
        });
        editor.findViewById(R.id.edit_identity).performClick();
        AlertDialog identities = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks position 2; the expected text is read from the same array index below.
        identities.getListView().performItemClick(null, 2, 2);
        PeopleSteps.idle();
        final String identity = UserManager.getInstance().getUserIdentities()[2];
        assertEquals(identity, ((TextView) editor.findViewById(R.id.edit_identity)).getText().toString());

        // the avatar: it has its size, the gallery hands over a picture, the square crop cuts it
        assertTrue(editor.findViewById(R.id.img_user_avator).getWidth() > 1);
        editor.findViewById(R.id.img_user_avator).performClick();
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = new File(editor.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A 300x200 picture, not square, so the square crop has something to cut.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Returning the file URI as the gallery result makes the editor start the crop screen for
        // a result, fetched next.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        SquareImageCropActivity crop = Robolectric.buildActivity(SquareImageCropActivity.class, cropIntent).setup().get();
        // Lets the crop screen load the picture before its done button is pressed.
        PeopleSteps.idle();
        crop.findViewById(R.id.square_crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop result goes back to the editor with RESULT_OK and no data intent.
        shadow.receiveResult(cropIntent, Activity.RESULT_OK, null);

        editor.findViewById(R.id.btn_submit).performClick();
        // Submitting involves uploads and a save, so the editor only finishes once those complete.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });

        // the Me tab shows the new name and the uploaded avatar
        final TextView shownName = (TextView) me.findViewById(R.id.tv_user_name);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(shownName.getText().toString());
            }
        });
        String head = UserManager.getInstance().getCurAuthUser().userHead;
        // The avatar must now be an uploaded address with the upload prefix, not a local file
        // path; the message shows the actual value on failure.
        assertTrue(head, head.startsWith("http://cdn.example/uploads/"));

        // the saved user (read again as on the next start) holds the change
        UserManager.destory();
        // destory() drops the singleton, so getInstance rebuilds it from storage, as on the next
        // start.
        assertEquals(name, UserManager.getInstance().getCurAuthUser().userName);
        assertEquals("1996年01月10日", UserManager.getInstance().getCurAuthUser().birthday);
        assertEquals(head, UserManager.getInstance().getCurAuthUser().userHead);

        // Reads the profile back from the server with this user's auth; uname, birthday, zodiac,
        // identity and icon must hold each edited value.
        JSONObject saved = PeopleSteps.call(PeopleSteps.myAuth(), "profiles/info")
                .getJSONObject("data").getJSONObject("userinfo");
        assertEquals(name, saved.getString("uname"));
        assertEquals("1996年01月10日", saved.getString("birthday"));
        assertEquals("魔羯座", saved.getString("zodiac"));
        assertEquals(identity, saved.getString("identity"));
        assertEquals(head, saved.getString("icon"));
    }
}
