/*
 * Shows picker values with at least two digits, so 7 appears as "07" while 12 and 123 stay
 * unchanged.
 */
package com.star.dlg;

import net.simonvt.numberpicker.NumberPicker;

public class ZeroPadFormatter implements NumberPicker.Formatter {
    private final TransQuestionDialog dialog;

    public ZeroPadFormatter(TransQuestionDialog dialog) {
        this.dialog = dialog;
    }

    public String format(int value) {
        return String.format("%02d", value);
    }
}
