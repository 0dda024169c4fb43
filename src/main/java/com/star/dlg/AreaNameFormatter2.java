/*
 * Formats a picker value as an area name from the global arrayCity2 list, giving an empty string
 * when the lookup throws.
 */
package com.star.dlg;

import com.selrivo.MyGlobal;

import net.simonvt.numberpicker.NumberPicker;

class AreaNameFormatter2 implements NumberPicker.Formatter {
    private final TransQuestionDialog dialog;

    AreaNameFormatter2(TransQuestionDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public String format(int value) {
        String ret = "";
        try {
            // Value 1 reads index 0.
            ret = MyGlobal.getInstance().arrayCity2.get(value - 1).getAreaName();
        } catch (Exception e) {
        }
        return ret;
    }
}
