/*
 * Shows the photo from the launching intent, a row of border icons from NotepadManager, and cancel
 * and OK buttons. Each tap on an icon frames the untouched source photo in a background task and
 * swaps the framed result into the preview. OK saves whatever the preview currently shows, which
 * is the plain photo if no border was chosen, and returns its path. The photo is loaded once in
 * onCreate, so if it cannot be read the screen closes before any view is wired.
 */
package com.brinedor.notepad.border;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridevel.photo.selector.util.BitmapUtils;
import com.brinedor.girls.R;
import com.brinedor.girls.common.FullscreenActivity;
import com.brinedor.notepad.NotepadManager;
import com.brinedor.notepad.NotepadModelTea;
import com.calmedex.ResourceOnlineLibrary.border.TAsyncBorderProcess;
import com.calmedex.utility.io.NotepadFileUtility;

import java.io.IOException;
import java.io.InputStream;

/**
 * Frames a photo with one of the notepad borders. Returns (request 1034) "pic_uri", the path of
 * the framed photo saved as a PNG.
 */
public class EditBorderActivity extends FullscreenActivity {

    private static final int REQUEST_CODE_BORDER = 1034;
    /**
     * Passed to BitmapUtils.CropItemImage as its size argument when the photo is loaded.
     */
    private static final int MAX_PIC_SIZE = 800;

    /**
     * The photo as loaded. Every border is applied to it, so choosing a second border replaces the
     * first instead of framing an already framed photo.
     */
    private Bitmap srcBitmap;
    /**
     * What the preview shows and what OK saves; it starts as srcBitmap itself.
     */
    private Bitmap resultBitmap;
    private ImageView preview;

    /**
     * The uri travels as the intent's data and is read back in onCreate.
     */
    public static void goActivity(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, EditBorderActivity.class);
        intent.setData(uri);
        activity.startActivityForResult(intent, REQUEST_CODE_BORDER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notepad_edit_border);

        Uri uri = getIntent().getData();
        // A missing uri and an unreadable photo both end as null and take the same exit below.
        srcBitmap = uri == null ? null : BitmapUtils.CropItemImage(this, uri, MAX_PIC_SIZE);
        if (srcBitmap == null) {
            Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Until a border is picked, result and source are the same object, which the recycle check
        // in applyBorder relies on.
        resultBitmap = srcBitmap;
        preview = (ImageView) findViewById(R.id.notepad_border_preview);
        preview.setImageBitmap(resultBitmap);

        final LinearLayout list = (LinearLayout) findViewById(R.id.notepad_border_list);
        int size = dp(64);
        // Adds one 64 dp square icon per catalogue border, in catalogue order.
        for (final NotepadModelTea.NotepadBorder border : NotepadManager.instance().borders) {
            ImageView icon = new ImageView(this);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setPadding(dp(4), dp(4), dp(4), dp(4));
            icon.setImageBitmap(loadAssetIcon(border.icon));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Highlights only the tapped icon with the translucent accent and clears the
                    // rest, so exactly one icon shows as chosen.
                    for (int i = 0; i < list.getChildCount(); i++) {
                        list.getChildAt(i).setBackgroundColor(list.getChildAt(i) == v ? 0x40FF70AA : Color.TRANSPARENT);
                    }
                    applyBorder(border);
                }
            });
            list.addView(icon, new LinearLayout.LayoutParams(size, size));
        }

        findViewById(R.id.notepad_border_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.notepad_border_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name carries the current time in milliseconds, so each save gets a new file
                // name unless two saves fall in the same millisecond.
                String path = NotepadFileUtility.saveNodepadDecorate(EditBorderActivity.this, resultBitmap,
                        "border_" + System.currentTimeMillis() + ".png");
                Intent data = new Intent();
                data.putExtra("pic_uri", path);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Frames the original photo in the background; the framed one replaces the preview.
     */
    private void applyBorder(NotepadModelTea.NotepadBorder border) {
        TAsyncBorderProcess process = new TAsyncBorderProcess();
        process.setData(this, srcBitmap, border);
        process.setOnBorderProcessListener(new TAsyncBorderProcess.OnBorderProcessListener() {
            @Override
            public void onBorderProcess(Bitmap bitmap) {
                // A result that arrives after the screen is closing, or a failed one, leaves the
                // preview as it is.
                if (isFinishing() || bitmap == null) {
                    return;
                }
                Bitmap old = resultBitmap;
                resultBitmap = bitmap;
                preview.setImageBitmap(bitmap);
                // The replaced bitmap is freed unless it is the source, which later borders still
                // need, or the new bitmap itself. For the first border, old is srcBitmap and is
                // kept; for the second, old is the first framed bitmap and is recycled.
                if (old != srcBitmap && old != bitmap) {
                    old.recycle();
                }
            }
        });
        process.execute();
    }

    /**
     * Icons are "asset:/..." paths.
     */
    private Bitmap loadAssetIcon(String icon) {
        if (icon == null) {
            return null;
        }
        // "asset:/x/y.png" becomes "x/y.png"; a path without the prefix is opened as given.
        String path = icon.startsWith("asset:/") ? icon.substring("asset:/".length()) : icon;
        InputStream in = null;
        try {
            in = getAssets().open(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // An unreadable asset gives a null bitmap, so the icon stays empty but is still
            // clickable.
            return null;
        } finally {
            if (in != null) {
                try {
                    // A failure while closing is ignored because the bitmap has already been
                    // decoded.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private int dp(float value) {
        // Converts dp to pixels for this screen and truncates; for example, 64 dp at density 2.0
        // gives 128 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
