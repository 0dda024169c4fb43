/*
 * Reloads the third picker's list when the second picker changes, using the area of the chosen
 * entry; the lists live in the global singleton so all listeners see them.
 */
package com.star.dlg;

import com.selrivo.MyGlobal;

import net.simonvt.numberpicker.NumberPicker;

public class CityChangeListener implements NumberPicker.OnValueChangeListener {
    private final TransQuestionDialog dialog;

    public CityChangeListener(TransQuestionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Picker values start at 1, so value 3 reads arrayCity2 index 2; np3's maximum is then set
        // to the new list's size.
        MyGlobal.getInstance().arrayCity3=MyGlobal.getCitys((int) MyGlobal.getInstance().arrayCity2.get(newVal-1).getAreaIdx());
        dialog.np3.setMaxValue(MyGlobal.getInstance().arrayCity3.size());
    }
}
