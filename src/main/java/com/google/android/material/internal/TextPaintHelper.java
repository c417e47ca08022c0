/*
 * Keeps one anti-aliased TextPaint set up from a TextAppearance, caches the measured width of text
 * drawn with it, and tells a host view when it must redraw. The host is held only through a weak
 * reference, so each path that reaches it first checks that it still exists. setTextAppearance
 * applies measure state, then the host's drawable state, then draw state. The font callback later
 * marks the cached width stale when a font arrives asynchronously or fails, so the next
 * getTextWidth call measures again.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class TextPaintHelper {

    /**
     * Hooks back into the host: invalidate asks for a redraw, getState supplies the drawable state
     * used for state-dependent colors, and onStateChange lets the host reapply that state after
     * the appearance changes.
     */
    public interface ViewCallback {
        void invalidate();

        int[] getState();

        boolean onStateChange(int[] state);
    }

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts as an empty reference, so get() returns null until a delegate is set; being weak, it
     * never keeps the host alive.
     */
    private WeakReference<ViewCallback> viewRef = new WeakReference<>(null);

    private float textWidth;
    /**
     * Starts true, so the first getTextWidth call measures instead of returning the initial 0.
     */
    private boolean needsMeasure = true;
    private TextAppearance textAppearance;

    private final TextAppearanceFontCallback fontCallback =
            new TextAppearanceFontCallback() {
                @Override
                public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
                    // A synchronous result arrives inside setTextAppearance, which already marks
                    // the width stale and invalidates, so only later arrivals need to act here.
                    if (fontResolvedSynchronously) {
                        return;
                    }
                    needsMeasure = true;
                    ViewCallback viewCallback = viewRef.get();
                    if (viewCallback != null) {
                        viewCallback.invalidate();
                    }
                }

                @Override
                public void onFontRetrievalFailed(int reason) {
                    needsMeasure = true;
                    ViewCallback viewCallback = viewRef.get();
                    if (viewCallback != null) {
                        viewCallback.invalidate();
                    }
                }
            };

    public TextPaintHelper(ViewCallback viewCallback) {
        setDelegate(viewCallback);
    }

    private float measureTextWidth(CharSequence text) {
        if (text == null) {
            return 0;
        }
        return textPaint.measureText(text, 0, text.length());
    }

    public void setNeedsMeasure(boolean needsMeasure) {
        this.needsMeasure = needsMeasure;
    }

    public TextAppearance getTextAppearance() {
        return this.textAppearance;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * The cache depends only on the flag, not on the text: after one call, a different string gets
     * the old width back until setNeedsMeasure(true), a font result or an appearance change marks
     * it stale.
     */
    public float getTextWidth(String text) {
        if (!needsMeasure) {
            return textWidth;
        }
        textWidth = measureTextWidth(text);
        needsMeasure = false;
        return textWidth;
    }

    public void refreshFont(Context context) {
        // Requires a text appearance to have been set; with none, this dereferences null.
        this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
    }

    public void setDelegate(ViewCallback viewCallback) {
        this.viewRef = new WeakReference<>(viewCallback);
    }

    public void setTextAppearance(TextAppearance textAppearance, Context context) {
        // Passing the same instance again does nothing and triggers no redraw.
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;
            if (textAppearance != null) {
                textAppearance.updateMeasureState(context, this.textPaint, this.fontCallback);
                ViewCallback viewCallback = this.viewRef.get();
                if (viewCallback != null) {
                    // Copied before updateDrawState so that state-dependent colors resolve against
                    // the host's current state.
                    this.textPaint.drawableState = viewCallback.getState();
                }
                textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
                this.needsMeasure = true;
            }
            // Also runs when the appearance is cleared to null, so the host still redraws and
            // reapplies its state.
            ViewCallback viewCallback = this.viewRef.get();
            if (viewCallback != null) {
                viewCallback.invalidate();
                viewCallback.onStateChange(viewCallback.getState());
            }
        }
    }
}
