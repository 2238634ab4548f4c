/*
 * Formats number-picker values: 0 to 60 show as they are, and values above 60 show as negative
 * minutes. For example, 70 shows as -(60 - 10) = -50, and 61 shows as -59.
 */
package com.evvara.skyprayers;

// corresponding value formatter for negative values
public final class OffsetFormatter implements android.widget.NumberPicker.Formatter {
    @Override
    public final String format(int value) {
        if (value <= 60) return Integer.toString(value);
        return "" + -1 * (60 - (value - 60));
    }
}
