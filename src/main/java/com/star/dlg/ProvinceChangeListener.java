/*
 * Cascades a change of the first picker through both lower pickers: it reloads arrayCity2 from the
 * chosen entry, resets np2 to its first entry, then reloads arrayCity3 from that entry and resizes
 * np3.
 */
package com.star.dlg;

import com.selrivo.MyGlobal;

import net.simonvt.numberpicker.NumberPicker;

public class ProvinceChangeListener implements NumberPicker.OnValueChangeListener {
    private final TransQuestionDialog dialog;

    public ProvinceChangeListener(TransQuestionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {//arrayCity1表示全部的省
        MyGlobal.getInstance().arrayCity2= MyGlobal.getCitys((int) MyGlobal.getInstance().arrayCity1.get(newVal-1).getAreaIdx());
        dialog.np2.setMaxValue(MyGlobal.getInstance().arrayCity2.size());
        // np2 is reset to 1 so its shown value matches index 0, which the next line loads
        // arrayCity3 from.
        dialog.np2.setValue(1);
        MyGlobal.getInstance().arrayCity3=MyGlobal.getCitys((int) MyGlobal.getInstance().arrayCity2.get(0).getAreaIdx());
        dialog.np3.setMaxValue(MyGlobal.getInstance().arrayCity3.size());
    }
}
