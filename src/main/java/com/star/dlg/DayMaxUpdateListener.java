/*
 * Limits the dialog's np3 picker to the day count Util.getMaxDayInMonth gives for np1's value and
 * the changed picker's new value.
 */
package com.star.dlg;

import com.selrivo.util.Util;

import net.simonvt.numberpicker.NumberPicker;

//TODO: 如果DayMaxUpdateListener和MonthChangeListener内容完全一致的话，是否需要写两个类？
class DayMaxUpdateListener implements NumberPicker.OnValueChangeListener {
    private final TransQuestionDialog dialog;

    DayMaxUpdateListener(TransQuestionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // np1 is read at call time and paired with newVal, so the cap follows whichever picker
        // fired.
        int maxday = Util.getMaxDayInMonth(dialog.np1.getValue(), newVal);
        dialog.np3.setMaxValue(maxday);
    }
}
