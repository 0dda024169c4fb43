/*
 * Keeps the day picker's upper bound in step with the picker it listens to, passing np1's current
 * value and the changed picker's new value to Util.
 */
package com.star.dlg;

import com.selrivo.util.Util;

import net.simonvt.numberpicker.NumberPicker;

public class DayRangeListener implements NumberPicker.OnValueChangeListener {
    private final TransQuestionDialog dialog;

    public DayRangeListener(TransQuestionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The maximum comes from np1's value plus the new value; np3 is then capped to it.
        int maxDay=Util.getMaxDayInMonth(dialog.np1.getValue(), newVal);
        dialog.np3.setMaxValue(maxDay);
    }
}
