/*
 * A span that loads one font file from assets/fonts in its constructor and puts that same Typeface
 * on the paint both when text is drawn and when it is measured, so the measured widths match what
 * is drawn.
 */
package com.cyralin.dnschanger.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures text in a font from the app's assets/fonts folder.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(Context context, String fontFile) {
        // createFromAsset throws when the asset is missing, so a wrong file name fails here when
        // the span is made, not later at draw time.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
