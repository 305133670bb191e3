/*
 * Collects text in one SpannableStringBuilder. append records where the new piece starts, and each
 * style call covers from that start to the current end, so a style call must come after the append
 * it is meant for. create then puts the text on the TextView and turns on link handling when a
 * click span was added.
 */
package com.galrilor.camera.jiaoshe.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;

/**
 * Builds styled text for a TextView: each style applies to the text appended last.
 */
public final class SpanUtils {

    private final TextView textView;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int start;
    private boolean clickable;

    private SpanUtils(TextView textView) {
        this.textView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public SpanUtils append(CharSequence text) {
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(@ColorInt int color) {
        // Example: append("Read ") then append("terms") leaves start at 5 and length at 10, so the
        // colour covers "terms" only. A zero-length range, as before any append or after appending
        // empty text, makes setSpan throw with this exclusive flag.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanUtils setClickSpan(ClickableSpan span) {
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clickable = true;
        return this;
    }

    /** Puts the text on the TextView and returns it. */
    public SpannableStringBuilder create() {
        if (clickable) {
            // Without LinkMovementMethod the TextView does not pass taps on to ClickableSpans.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(builder);
        return builder;
    }
}
