/*
 * Value-change listener whose callback does nothing, so a picker given it updates no other picker
 * or shared list when scrolled.
 */
package com.star.dlg;

import net.simonvt.numberpicker.NumberPicker;

public class NoOpChangeListener implements NumberPicker.OnValueChangeListener {
    private final TransQuestionDialog dialog;

    public NoOpChangeListener(TransQuestionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Value changes are ignored.
    }
}
