/*
 * A text view that marks keywords by wrapping each of their occurrences in a red font tag and
 * rendering the result through Html.fromHtml.
 */
package com.brinedor.girls.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

public class HightlightTextView extends TextView {

    public HightlightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HightlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HightlightTextView(Context context) {
        super(context);
    }

    public void setText(String text, List<String> lstKeywords) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }

        // Keywords are applied in list order. For example, "cat hat" with the keyword "at" shows
        // both "at" runs in red.
        for (String keyword : lstKeywords) {
            text = text.replace(keyword, "<font color=red>" + keyword + "</font>");
        }

        setText(Html.fromHtml(text));
    }
}
