/*
 * Screen where the user types a note text and picks its font and colour, starting either empty or
 * from a text it is given. The font buttons and colour swatches only update the fontName and
 * textColor fields, and applyStyle repaints the input field from them, so the field always
 * previews the current choice. On OK, submit rejects blank input and otherwise packs the text,
 * font and colour into a new NotepadText. That object goes back to the caller together with the
 * launch mode. Cancel returns RESULT_CANCELED with no data.
 */
package com.brinedor.notepad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.girls.R;
import com.brinedor.girls.common.FullscreenActivity;
import com.brinedor.notepad.utils.TypefaceCache;
import com.calmedex.model.res.EResType;

/**
 * Text input for the notepad editor: the text, its font and its colour. The result (request
 * 1033) carries INTENT_KEY_INPUT_MODE (adding, or editing the text given) and INTENT_KEY_MODEL, a
 * NotepadText with the choices.
 */
public class EditInputFontActivity extends FullscreenActivity {

    /**
     * The mode is echoed back in the result so the caller can tell an add launch from an edit
     * launch.
     */
    private static final int INPUT_MODE_ADD = 0;
    public static final int INPUT_MODE_EDIT = 1;

    /**
     * The calling activity receives the result under this code.
     */
    private static final int REQUEST_CODE_INPUT_TEXT = 1033;
    private static final String INTENT_KEY_INPUT_MODE = "INTENT_KEY_INPUT_MODE";
    private static final String INTENT_KEY_MODEL = "INTENT_KEY_MODEL";

    /**
     * Asset fonts offered; null is the default typeface.
     */
    private static final String[] FONT_PATHS = new String[]{null, "fonts/SentyMARUKOapp.ttf"};
    /**
     * FONT_NAMES is indexed in step with FONT_PATHS and the loop runs to FONT_PATHS.length, so the
     * two arrays must keep the same length and order.
     */
    private static final String[] FONT_NAMES = new String[]{"默认", "圆体"};
    /**
     * Opaque ARGB values; each one becomes a swatch, in this order.
     */
    private static final int[] COLORS = new int[]{
            0xFF000000, 0xFF8052A4, 0xFFFF70AA, 0xFFE84E4E, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF03A9F4, 0xFF3F51B5, 0xFF795548, 0xFF9E9E9E, 0xFFFFFFFF};

    private int inputMode;
    /**
     * Holds an entry of FONT_PATHS (an asset path), not a display name; null means the default
     * typeface.
     */
    private String fontName;
    /**
     * Black for a new text; replaced by the given text's colour in edit mode.
     */
    private int textColor = Color.BLACK;
    private EditText inputText;

    /**
     * No model extra is sent, so onCreate starts with an empty field, the default font and black.
     */
    public static void goInputText(Activity activity) {
        Intent intent = new Intent(activity, EditInputFontActivity.class);
        intent.putExtra(INTENT_KEY_INPUT_MODE, INPUT_MODE_ADD);
        activity.startActivityForResult(intent, REQUEST_CODE_INPUT_TEXT);
    }

    /**
     * Opens the editor on an existing text.
     */
    public static void goInputText(Activity activity, NotepadModelTea.NotepadText text) {
        Intent intent = new Intent(activity, EditInputFontActivity.class);
        intent.putExtra(INTENT_KEY_INPUT_MODE, INPUT_MODE_EDIT);
        // Only what NotepadText writes to its parcel travels here: rid, icon, text, font, colour
        // and resource type, not the layout.
        intent.putExtra(INTENT_KEY_MODEL, text);
        activity.startActivityForResult(intent, REQUEST_CODE_INPUT_TEXT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notepad_edit_input_font);

        // A launch without the extra counts as adding.
        inputMode = getIntent().getIntExtra(INTENT_KEY_INPUT_MODE, INPUT_MODE_ADD);
        inputText = (EditText) findViewById(R.id.notepad_input_text);

        NotepadModelTea.NotepadText text = getIntent().getParcelableExtra(INTENT_KEY_MODEL);
        if (text != null) {
            fontName = text.fontName;
            textColor = text.textColor;
            inputText.setText(text.text);
            if (text.text != null) {
                // Puts the cursor after the last character; skipped when text is null, because
                // setText(null) leaves the field empty and there is no length to use.
                inputText.setSelection(text.text.length());
            }
        }
        // Runs before the pickers are built so the field already shows the font and colour that
        // were loaded.
        applyStyle();

        LinearLayout fonts = (LinearLayout) findViewById(R.id.notepad_input_fonts);
        for (int i = 0; i < FONT_PATHS.length; i++) {
            final String path = FONT_PATHS[i];
            TextView font = new TextView(this);
            font.setText(FONT_NAMES[i]);
            font.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Each option is drawn in its own typeface, so the label previews the font it selects.
            font.setTypeface(path == null ? Typeface.DEFAULT : TypefaceCache.getInstance(this).get(path));
            font.setGravity(Gravity.CENTER);
            font.setPadding(dp(12), dp(6), dp(12), dp(6));
            font.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // path is a final local for each iteration, so each button stores its own
                    // font.
                    fontName = path;
                    applyStyle();
                }
            });
            fonts.addView(font);
        }

        LinearLayout colors = (LinearLayout) findViewById(R.id.notepad_input_colors);
        for (final int color : COLORS) {
            View swatch = new View(this);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            // The light grey ring keeps the white swatch visible on a light background.
            circle.setStroke(dp(1), Color.LTGRAY);
            swatch.setBackground(circle);
            // Each swatch is a 32 dp circle with 4 dp on both sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(32), dp(32));
            params.setMargins(dp(4), 0, dp(4), 0);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textColor = color;
                    applyStyle();
                }
            });
            colors.addView(swatch, params);
        }

        findViewById(R.id.notepad_input_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.notepad_input_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The input field previews the chosen font and colour.
     */
    private void applyStyle() {
        // A null fontName maps to Typeface.DEFAULT; any other value is loaded as an asset font
        // through TypefaceCache.
        inputText.setTypeface(fontName == null ? Typeface.DEFAULT : TypefaceCache.getInstance(this).get(fontName));
        inputText.setTextColor(textColor);
    }

    private void submit() {
        String text = inputText.getText().toString();
        // Trimming is only used for this check, so "   " is refused while " hi " is returned with
        // its spaces kept.
        if (TextUtils.isEmpty(text.trim())) {
            Toast.makeText(this, "请输入文字", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new object: only text, font, colour and resource type are set, and every other field
        // keeps its NotepadText default.
        NotepadModelTea.NotepadText result = new NotepadModelTea.NotepadText();
        result.text = text;
        result.fontName = fontName;
        result.textColor = textColor;
        result.setResType(EResType.ASSET);

        Intent data = new Intent();
        // The launch mode is sent back unchanged, so an edit launch returns INPUT_MODE_EDIT.
        data.putExtra(INTENT_KEY_INPUT_MODE, inputMode);
        data.putExtra(INTENT_KEY_MODEL, result);
        setResult(RESULT_OK, data);
        finish();
    }

    private int dp(float value) {
        // The cast truncates the result: 12 dp at density 2.0 gives 24 px, and 1 dp at density 1.5
        // gives 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
