/*
 * Renders picker values zero-padded to at least two digits, so 5 shows as 05 while 123 stays 123.
 */
package com.star.dlg;

import net.simonvt.numberpicker.NumberPicker;

class TwoDigitFormatter implements NumberPicker.Formatter {
    private final TransQuestionDialog dialog;

    TwoDigitFormatter(TransQuestionDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public String format(int value) {
        return String.format("%02d", value);
    }
}
