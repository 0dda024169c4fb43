/*
 * Shows the result of a constitution test: the constitution name, suitable and unsuitable fruit,
 * drug-food and recipe lists, with taps leading to item details, an intro dialog, a share screen
 * or an online doctor screen. onCreate reads the result from Intent extras. With PUSH set to "YES"
 * it fetches the result by constitution index. Otherwise it either redisplays lists cached in
 * history, when the stored tizhi_id matches, or posts the stored symptom answers. Replies arrive
 * in myhandler, which reads values left on the shared myglobal object, shows them and caches them
 * through displayResultFromServer. A broadcast with the home-page finish action closes the screen.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

public class ActivityCeTiZhiResult extends MyBaseActivity
{

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
     * unregisterReceiver throws.
     */
    MyBroadcastReceiver cloaseReceiver;
    /**
     * Each extra defaults to "" rather than null, so later equals calls and request parameters
     * never see null.
     */
    private String tizhiID = "";
    private String tizhiName = "";
    private String tizhiImages = "";
    private String PUSH = "";

    private MyBaseDialog dlgBox = null;
    private AlertDialog.Builder builder = null;

    /**
     * Hold the Idx of each displayed item in display order, so a tag such as "food_2" resolves to
     * arrayFoodIDX.get(2); both display methods replace these lists wholesale.
     */
    ArrayList<String> arrayDrugIDX = new ArrayList<String>();
    ArrayList<String> arrayNoDrugIDX = new ArrayList<String>();
    ArrayList<String> arrayFoodIDX = new ArrayList<String>();

    /**
     * Picks the list read for "drug_" tags: "OK" uses arrayDrugIDX, "NO" uses arrayNoDrugIDX, and
     * any other value starts the detail screen without an Idx extra.
     */
    String drugType = "OK";

    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
		/* 不显示标题栏 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Follows requestWindowFeature, which Android accepts only before the content view is set.
        setContentView(R.layout.activity_cetizhi_result);

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yisheng.goto.home.page.finish");
        cloaseReceiver = new MyBroadcastReceiver();
        // The receiver is registered before the intent check, so onDestroy always has a matching
        // registration to remove.
        registerReceiver(cloaseReceiver, myIntentFilter);
        // Init data
        if (this.getIntent() == null)
            finish();

        tizhiID = getIntent().getStringExtra("tizhiID") == null ? "" : getIntent().getStringExtra("tizhiID");
        tizhiName = getIntent().getStringExtra("tizhiName") == null ? "" : getIntent().getStringExtra("tizhiName");
        tizhiImages = getIntent().getStringExtra("tizhiImages") == null ? "" : getIntent().getStringExtra("tizhiImages");
        PUSH = getIntent().getStringExtra("PUSH") == null ? "" : getIntent().getStringExtra("PUSH");

        initMyHeader();
        initEventhandler();
        // The push path takes the name from the server reply; the other path shows the name from
        // the extras right away.
        if (PUSH.equals("YES")) {
            callPUSHAPI();
        } else {
            showTizhiName(tizhiName);
            callAPI();
        }
        // The single builder is reused by showIntro, so each tap on tizhiRes overwrites its title
        // and message.
        builder = new AlertDialog.Builder(this);
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(cloaseReceiver);
        super.onDestroy();
    }

    private void initMyHeader()
    {
        ((TextView)findViewById(R.id.tvTitle)).setText("体质测试结课");

        // INVISIBLE rather than GONE keeps the share button's space in the header when
        // MyGlobal.OFF is false.
        if (MyGlobal.OFF)
            findViewById(R.id.btnOption) .setVisibility(View.VISIBLE);
        else
            findViewById(R.id.btnOption) .setVisibility(View.INVISIBLE);
        findViewById(R.id.tvOption).setVisibility(View.GONE);
        findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.ivOption)).setBackgroundResource(R.drawable.transparent);
        ((ImageView)findViewById(R.id.ivOption)).setImageResource(R.drawable.icon_share);
    }

    private void initEventhandler()
    {
        // Every listed view reports to this activity's onClick, which dispatches on the view id
        // and then on the view tag.
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnOption).setOnClickListener(this);
        findViewById(R.id.btnQuestion).setOnClickListener(this);

        findViewById(R.id.lytDrug).setOnClickListener(this);
        findViewById(R.id.lytNoDrug).setOnClickListener(this);
        findViewById(R.id.lytFood).setOnClickListener(this);
        findViewById(R.id.tizhiRes).setOnClickListener(this);
    }

    private void showTizhiName(String tizhi_Name)
    {
        // An empty name gets a placeholder label and a toast instead of a blank field.
        if (tizhi_Name.equals("")) {
            ((TextView) findViewById(R.id.tvTiZhi)).setText("未确定");
            Toast.makeText(this, "亲，我们暂时无法自动根据您提交的调查结果判断出您的体质，为了您的健康，请直接咨询医生！", Toast.LENGTH_SHORT).show();
        } else {
            ((TextView) findViewById(R.id.tvTiZhi)).setText(tizhi_Name);
        }
    }

    private void callAPI()
    {
        // Cache check: if history holds tizhi_id "5" and this result has tizhiID "5", the lists
        // come from history and a request goes out only when there are images. tizhi_id is saved
        // only after a successful reply, so a failed request leaves the cache keyed to the earlier
        // result.
        String oldTizhiIdx = myglobal.readHistory("tizhi_id");
        if (oldTizhiIdx.equals(tizhiID)){
            displayResultFromLocal();
            if (!tizhiImages.equals("")) {
                MyHttpConnection con = new MyHttpConnection();
                RequestParams params = new RequestParams();
                params.put("userIdx"   , myglobal.user.getUserIdx());
                String getuiCID = myglobal.readHistory("getuiCID");
                params.put("installId", getuiCID);
                params.put("image", tizhiImages);
                params.put("flag", "1");
                // Falls back to the same placeholder text that showTizhiName displays for an empty
                // name.
                params.put("constTitle", tizhiName.equals("") ?"未确定" : tizhiName);
                // myhandler's switch has no case for request code 62, so its reply only dismisses
                // the wait dialog.
                con.post(ActivityCeTiZhiResult.this, 62, params, myhandler);
                if (waitDlg != null)
                    waitDlg.show();
            }
        }else {
            // No cache match: sends the five symptom answers kept on myglobal together with the
            // constitution index, with flag "0" where the cached path sends "1".
            MyHttpConnection con = new MyHttpConnection();
            RequestParams params = new RequestParams();
            params.put("constIdx", tizhiID);
            params.put("userIdx", myglobal.user.getUserIdx());
            String getuiCID = myglobal.readHistory("getuiCID");
            params.put("installId", getuiCID);
            params.put("fd1", myglobal.symptom1);
            params.put("fd2", myglobal.symptom2);
            params.put("fd3", myglobal.symptom3);
            params.put("fd4", myglobal.symptom4);
            params.put("fd5", myglobal.symptom5);
            params.put("image", tizhiImages);
            params.put("flag","0");
            params.put("constTitle", tizhiName.equals("") ?"未确定" : tizhiName);
            con.post(ActivityCeTiZhiResult.this, 13, params, myhandler);
            if (waitDlg != null)
                waitDlg.show();
        }
    }

    /**
     * Sends only the index, user and install id; the constitution name comes back on
     * myglobal.constTitle.
     */
    private void callPUSHAPI()
    {
        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put("constIdx", tizhiID);
        params.put("userIdx", myglobal.user.getUserIdx());
        String getuiCID = myglobal.readHistory("getuiCID");
        params.put("installId", getuiCID);
        con.post(ActivityCeTiZhiResult.this, 78, params, myhandler);
        if (waitDlg != null)
            waitDlg.show();
    }

    @SuppressLint("HandlerLeak")
    public Handler myhandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // The switch cases match the codes given to con.post (13 and 78); only state 1000
            // leads to any action.
            int t = msg.getData().getInt("type");
            int s = msg.getData().getInt("state");
            msg.getData().getString("content");

            // Every reply, whatever its type or state, closes the wait dialog 200 ms later.
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    if (waitDlg != null)
                        waitDlg.dismiss();
                }
            }, 200);
            setThread_flag(false);
            switch (t) {

                case 13: {
                    if (s == 1001) {

                    } else if (s == 1002) {

                    } else if (s == 1000) {
                        // status_API is cleared right after reading so a later reply cannot act on
                        // a stale status.
                        String retVal = myglobal.status_API;
                        myglobal.status_API = "";
                        if (retVal.equals("1")) {
                            displayResultFromServer();
                        }else if (retVal.equals("-7")) {
                            // On "-7" the user is logged out, main_tab_index is set to "1000" and
                            // the finish action is broadcast, which also reaches this screen's own
                            // receiver before finish is called.
                            autoLogOut();
                            myglobal.saveHistory("main_tab_index", "1000");
                            Intent intent = new Intent("com.yisheng.goto.home.page.finish");
                            mContext.sendBroadcast(intent);
                            finish();
                        }
                    }
                }
                break;
                case 78:{
                    if (s == 1001) {

                    } else if (s == 1002) {

                    } else if (s == 1000) {
                        String retVal = myglobal.status_API;
                        myglobal.status_API = "";
                        if (retVal.equals("1")) {
                            // The server's title replaces the extra, so the header text, share
                            // title and intro lookup all use it.
                            tizhiName = myglobal.constTitle;
                            showTizhiName(tizhiName);
                            displayResultFromServer();
                        }else if (retVal.equals("-7")) {
                            // Unlike request 13, this path logs out without the tab setting or the
                            // broadcast.
                            autoLogOut();
                            finish();
                        }
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onClick(View v)  {
        switch (v.getId())
        {
            case R.id.btnBack:
                finish();
                break;

            case R.id.btnOption:
                share();
                break;
            case R.id.btnQuestion:
            {
                Intent intent = new Intent(this, ActivityOnlineDoctor.class);
                startActivity(intent);
            }
                break;
            case R.id.tizhiRes:
                showIntro(tizhiName);
                break;
            case R.id.lytFood:
                // The recipe text is split by getImageArray into dialog items; the dialog gets
                // this activity as listener, so item taps come back here with "food_" or "drug_"
                // tags. Empty text opens no dialog.
                String strFood = ((TextView)findViewById(R.id.tvFood)).getText().toString();
                if (!strFood.equals("")) {
                    ArrayList<String> arrayFood = MyUtil.getImageArray(strFood);
                    dlgBox = new MyBaseDialog(ActivityCeTiZhiResult.this, R.style.Theme_Transparent, "dlgFoodItem", this, arrayFood);
                    dlgBox.show();
                }
                break;
        }
        // Tags are checked after the id switch for every click. For "food_3" the index is 3, the
        // dialog is dismissed and detail kind 4 opens with arrayFoodIDX.get(3); "drug_" tags use
        // kind 1.
        if (v.getTag() != null){
            String tag = v.getTag().toString();
            if (tag.startsWith("food_")){
                int index = Integer.parseInt(tag.substring("food_".length()));
                dlgBox.dismiss();
                Intent intent = new Intent(this, ActivityGeneralDetail.class);
                intent.putExtra("kind", 4);
                intent.putExtra("Idx", arrayFoodIDX.get(index));
                startActivity(intent);
            }else if (tag.startsWith("drug_")){
                int index = Integer.parseInt(tag.substring("drug_".length()));
                dlgBox.dismiss();
                Intent intent = new Intent(this, ActivityGeneralDetail.class);
                intent.putExtra("kind", 1);
                if (drugType.equals("OK"))
                    intent.putExtra("Idx", arrayDrugIDX.get(index));
                else if (drugType.equals("NO"))
                    intent.putExtra("Idx", arrayNoDrugIDX.get(index));
                startActivity(intent);
            }
        }
    }

    /**
     * Title is the constitution name and message its local intro, which is "" when the table has
     * no matching row.
     */
    public void showIntro(String name){
        builder.setTitle(name);
        builder.setMessage(getDB(name));
        builder.show();
    }

    // intro of a constitution, from the local table tb_constitute ("" when it has none)
    private String getDB(String name) {
        String intro = "";
        // The name is bound as a query argument rather than concatenated into the SQL.
        Cursor cursor = myglobal.dbAdp.execQuery("select constIntro from tb_constitute where constTitle=?", new String[] {name});
        if (cursor != null) {
            // Only the first matching row is used; a NULL intro leaves the result "".
            if (cursor.moveToFirst() && !cursor.isNull(0))
                intro = cursor.getString(0);
            cursor.close();
        }
        return intro;
    }

    private void share()
    {
        Intent intent = new Intent(this, ActionSlideUpActivity.class);
        intent.putExtra("title", this.tizhiName);
        intent.putExtra("content", myglobal.contentShare);
        // tizhiID is appended as the constIdx query value; an empty id leaves that value empty.
        intent.putExtra("url", "http://www.health-plan.example:8008/app/clientAPI/getHealthPlanDetail?type=1&constIdx=" + tizhiID);
        intent.putExtra("img_url","");
        startActivity(intent);
    }

    /**
     * Fills the views from fields left on myglobal by the last reply, rebuilds the three index
     * lists, then caches everything with tizhi_id so callAPI can reuse it for the same
     * constitution.
     */
    private void displayResultFromServer() {
        ((TextView) findViewById(R.id.tvOkFruit)).setText(myglobal.okFruit);
        ((TextView) findViewById(R.id.tvNoFruit)).setText(myglobal.noFruit);
        ((TextView) findViewById(R.id.tvDrug)).setText(myglobal.okDrugFood);
        ((TextView) findViewById(R.id.tvNoDrugFood)).setText(myglobal.noDrugFood);
        ((TextView) findViewById(R.id.tvFood)).setText(myglobal.okEatRecipe);
        arrayDrugIDX = MyUtil.getImageArray(myglobal.okDrugFoodIdxs);
        arrayNoDrugIDX = MyUtil.getImageArray(myglobal.noDrugFoodIdxs);
        arrayFoodIDX = MyUtil.getImageArray(myglobal.okEatRecipeIdxs);
        //save data
        myglobal.saveHistory("tizhi_id", tizhiID);
        // Keys f1 to f5 and f3_ids to f5_ids must match the ones read in displayResultFromLocal.
        myglobal.saveHistory("f1", myglobal.okFruit);
        myglobal.saveHistory("f2", myglobal.noFruit);
        myglobal.saveHistory("f3", myglobal.okDrugFood);
        myglobal.saveHistory("f4", myglobal.noDrugFood);
        myglobal.saveHistory("f5", myglobal.okEatRecipe);
        myglobal.saveHistory("f3_ids", myglobal.okDrugFoodIdxs);
        myglobal.saveHistory("f4_ids", myglobal.noDrugFoodIdxs);
        myglobal.saveHistory("f5_ids", myglobal.okEatRecipeIdxs);
    }
    /**
     * Mirror of displayResultFromServer, reading the same history keys without touching myglobal's
     * fields.
     */
    private void displayResultFromLocal() {
        ((TextView) findViewById(R.id.tvOkFruit)).setText(myglobal.readHistory("f1"));
        ((TextView) findViewById(R.id.tvNoFruit)).setText(myglobal.readHistory("f2"));
        ((TextView) findViewById(R.id.tvDrug)).setText(myglobal.readHistory("f3"));
        ((TextView) findViewById(R.id.tvNoDrugFood)).setText(myglobal.readHistory("f4"));
        ((TextView) findViewById(R.id.tvFood)).setText(myglobal.readHistory("f5"));
        arrayDrugIDX = MyUtil.getImageArray(myglobal.readHistory("f3_ids"));
        arrayNoDrugIDX = MyUtil.getImageArray(myglobal.readHistory("f4_ids"));
        arrayFoodIDX = MyUtil.getImageArray(myglobal.readHistory("f5_ids"));
    }

    /**
     * Finishes the activity on the home-page finish broadcast, including the one this screen sends
     * on a "-7" reply.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null) {
                    // Must match the action added to the filter in onCreate and the one broadcast
                    // in myhandler.
                    if (intent.getAction().equals("com.yisheng.goto.home.page.finish")) {
                        finish();
                    }
                }
            }
        }
    }
}
