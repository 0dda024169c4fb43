/*
 * Caps the day picker np3 whenever the watched picker changes, computing the limit from np1's
 * current value and the new value.
 */
package com.star.dlg;

import com.selrivo.util.Util;

import net.simonvt.numberpicker.NumberPicker;

public class DayRangeListener2 implements NumberPicker.OnValueChangeListener {
    private final TransQuestionDialog dialog;

    public DayRangeListener2(TransQuestionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // np1 is read fresh on each change, so its latest value is used.
        int maxDay=Util.getMaxDayInMonth(dialog.np1.getValue(), newVal);
        dialog.np3.setMaxValue(maxDay);
    }
}
