package com.calritix.widget;

/**
 * Told when the user drags a thumb of a {@link RangeSeekBar}; the values are of the bar's type.
 */
public interface RangeSeekBarListener {

    void onRangeChanged(Object minValue, Object maxValue);
}
