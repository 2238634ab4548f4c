/*
 * Shrinks the text size in one-pixel steps until the text fits the available width, staying
 * between a minimum and a maximum size in pixels. Refitting runs on measure, on a width change and
 * on a text change, and each run starts again from the maximum.
 */
package com.evvara.skyprayers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TextFitTextView extends TextView {
    public float maxTextSize;
    public float minTextSize;

    public TextFitTextView(Context context) {
        super(context);
        // The starting size in pixels becomes the maximum unless it is below 35, in which case 30
        // is used: 32 becomes 30 and 40 stays 40. The minimum is 20.
        this.maxTextSize = getTextSize();
        if (this.maxTextSize < 35) {
            this.maxTextSize = 30;
        }
        this.minTextSize = 20.0f;
    }

    public TextFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same size limits as the one-argument constructor.
        this.maxTextSize = getTextSize();
        if (this.maxTextSize < 35) {
            this.maxTextSize = 30;
        }
        this.minTextSize = 20.0f;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        String text = getText().toString();
        fitTextToWidth(availableWidth, text);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            String text = getText().toString();
            fitTextToWidth(w, text);
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        String textStr = text.toString();
        // Before layout the width is 0, so fitting returns early.
        int availableWidth = getWidth();
        fitTextToWidth(availableWidth, textStr);
    }

    public final void fitTextToWidth(int availableWidth, String text) {
        if (availableWidth <= 0) {
            return;
        }
        int textWidth = availableWidth - getPaddingLeft() - getPaddingRight();
        float size = this.maxTextSize;
        // The size is set at every step because measureText uses the paint's current size. For
        // example, with 180 px free, text wider than that at 30 px is retried at 29, 28 and so on,
        // stopping at the first size that fits or at 20.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        while (size > this.minTextSize) {
            float measuredWidth = getPaint().measureText(text);
            if (measuredWidth <= textWidth) {
                break;
            }
            size -= 1.0f;
            if (size <= this.minTextSize) {
                size = this.minTextSize;
                break;
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * New limits apply from the next fit; nothing is refit here.
     */
    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public float getMinTextSize() {
        return this.minTextSize;
    }

    public float getMaxTextSize() {
        return this.maxTextSize;
    }
}
