/*
 * Shows a confirmation screen after payment that reads the doctor and service ids from its
 * launching intent. The action button stores the doctor id in myglobal, passes both ids to
 * ActivityInputError and closes this screen. The back button only closes it.
 */
package com.calvatec.xkanjkan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public class ActivityPaySuccess extends MyBaseActivity {

    public static final long serialVersionUID = 0L;
    private long doctorIdx;
    private long serviceIdx;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paysucces);
        // The launching intent must carry extras. A missing key gives 0.
        doctorIdx = getIntent().getExtras().getLong("doctorIdx", 0);
        serviceIdx = getIntent().getExtras().getLong("serviceIdx", 0);
        initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnClick:
                // The doctor id is kept as a string here, in addition to the long extra sent
                // below.
                myglobal.doctorIdx = String.valueOf(doctorIdx);
                Intent intent = new Intent(this, ActivityInputError.class);
                intent.putExtra("doctorIdx", doctorIdx);
                intent.putExtra("serviceIdx", serviceIdx);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from the next
                // screen skips it.
                finish();
                break;
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }


    private void initView() {
        // Both buttons route to onClick, which tells them apart by view id.
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnClick).setOnClickListener(this);
        setTextKs(R.id.tvTitle, "支付成功");
    }
}
