/*
 * Activity whose whole screen, once created, is an empty RelativeLayout built in code rather than
 * inflated from XML.
 */
package com.calvatec.xkanjkan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;

public class ActivityGallery extends UIBaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Android throws if an activity's onCreate skips the superclass call.
        super.onCreate(savedInstanceState);
        this.setContentView(new RelativeLayout(this));
    }
}
