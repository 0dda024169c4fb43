/*
 * Collects a symptom description and posts it with the doctor and service indexes as request type
 * 19. If the user has no stored sertId, the request also carries an ID typed into the idCar field.
 * On a success reply whose content is "insertDesc", it stores the sertId and symptom in myglobal,
 * opens ActivityChatting with the same indexes and finishes. commit keeps symptom and setId in
 * fields so that myHandler can still read them when the reply arrives. A receiver for the
 * "com.yisheng.goto.home.page.finish" broadcast also closes the screen.
 */
package com.calvatec.xkanjkan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

public class ActivityInputError  extends  MyBaseActivity implements View.OnClickListener {
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private MyBroadcastReceiver cloaseReceiver = null;
    private String symptom = null;
    private long doctorIdx = 0;
    private long serviceIdx = 0;
    String setId ="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jungshang_input);
        // Both extras default to 0 when absent, and a serviceIdx of 0 makes commit finish the
        // screen without posting anything.
        doctorIdx = getIntent().getLongExtra("doctorIdx", 0);
        serviceIdx = getIntent().getLongExtra("serviceIdx", 0);

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yisheng.goto.home.page.finish");
        cloaseReceiver = new MyBroadcastReceiver();
        // Paired with unregisterReceiver in onDestroy; calling unregisterReceiver on a receiver
        // that was never registered throws IllegalArgumentException.
        registerReceiver(cloaseReceiver, myIntentFilter);


        initHeader();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(cloaseReceiver);
        super.onDestroy();
    }

    private void initHeader() {
        setTextKs(R.id.tvTitle,"症状描述");
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btnOK).setOnClickListener(this);
        ((EditText)findViewById(R.id.etSymptom)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                ((EditText)findViewById(R.id.etSymptom)).setHint("");
            }
        });
        // With a sertId already stored, the ID input and its separator line are hidden, because
        // commit takes the stored value and never reads that field.
        if (!"".equals(myglobal.user.getSertId())){
            findViewById(R.id.contentLayout).setVisibility(View.GONE);
            findViewById(R.id.line_serid).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        switch (view.getId()){
            case R.id.btnOK:
                commit();
                break;
        }
    }

    private void commit() {
        symptom = ((EditText)findViewById(R.id.etSymptom)).getText().toString();
        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        setId = myglobal.user.getSertId();
        // The ID check runs before the symptom check, so if both are empty the user sees only the
        // ID prompt.
        if ("".equals(setId)){
            setId = ((EditText)findViewById(R.id.idCar)).getText().toString().trim();
            if ("".equals(setId)){
                Toa("请填写身份证信息。",Toast.LENGTH_LONG);
                return;
            }
        }

        // Input made only of whitespace is rejected, but a valid symptom is sent untrimmed.
        if ("".equals(symptom.trim())) {
            Toa("请描述症状。",Toast.LENGTH_LONG);
        } else if(0 == serviceIdx) {
            finish();
        } else {
            params.put("doctorIdx", String.valueOf(doctorIdx));
            params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
            params.put("desc",symptom);
            // sertId goes into the request only when it came from the input field, not when it was
            // already stored.
            if ("".equals(myglobal.user.getSertId())){
                params.put("sertId",setId);
            }
            params.put("serviceIdx", String.valueOf(serviceIdx));

            // The reply arrives on myHandler under the same type 19 that is checked there.
            con.post(mContext, 19, params, myHandler);
        }
    }
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            int type = b.getInt("type");
            int state = b.getInt("state");
            String content = b.getString("content");

            // Runs before any branch, so every reply, whether success, rejection or error, clears
            // the thread flag.
            setThread_flag(false);
            switch (type) {
                case 19:
                    // State 1000 counts as success; any other state shows the network-error toast
                    // and leaves the screen open.
                    if (state == 1000) {
                        if ("insertDesc".equals(content)) {
                            // The typed ID is saved globally only after the server accepts the
                            // description, so a failed post stores nothing.
                            if("".equals(myglobal.user.getSertId())){
                                myglobal.user.setSertId(setId);
                            }
                            myglobal.symptom = symptom;
                            Intent intent = new Intent(ActivityInputError.this, ActivityChatting.class);
                            intent.putExtra("doctorIdx", doctorIdx);
                            intent.putExtra("serviceIdx", serviceIdx);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(mContext,"症状输入错误",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toa("网络出错了需要被抢救",Toast.LENGTH_LONG);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null
                    && intent.getAction().equals("com.yisheng.goto.home.page.finish")) {
                ActivityInputError.this.finish();
            }
        }
    }
}
