/*
 * Shows a doctor's page, with photo, name, background and the tvGuanZhu toggle, built from the
 * doctorIdx and doctorName intent extras, and routes taps to related screens. The isGuanzu flag is
 * read once from the local table tb_guanzu_doctor. Tapping the toggle posts request 108 or 109,
 * and myhandler flips isGuanzu and rewrites the table row only when the reply is "1". Several
 * entries refuse to open while isGuanzu is false. A receiver registered in onCreate and
 * unregistered in onDestroy logs out and closes the page on the other-login broadcast, which this
 * page itself sends when a reply returns "-7".
 */
package com.calvatec.shequ;

import android.annotation.SuppressLint;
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

import com.calvatec.xkanjkan.ActionSlideUpActivity;
import com.calvatec.xkanjkan.ActivityServiceIntro;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.RDActivityMain;
import com.loopj.android.http.RequestParams;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.Util;

import org.selrivo.widget.MyPopUpWidget;

public class SQActivityDoctorMain extends MyBaseActivity {
	/**
	 * Must hold a decimal integer: setBackground and initView parse it with Integer.valueOf.
	 */
	String doctorIdx;
	String doctorName;
	
	MyPopUpWidget mPopupWindow;
	View popupView;
	/**
	 * Tells whether a tb_guanzu_doctor row exists for the active account and this doctor; it is
	 * set in onCreate and flipped only after a "1" reply to request 108 or 109.
	 */
	boolean isGuanzu = false;

	MyBroadcastReceiver closeReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sq_doctor_main);

		if(getIntent()!= null){
			doctorIdx = getIntent().getStringExtra("doctorIdx") == null ? "" : getIntent().getStringExtra("doctorIdx");
			doctorName = getIntent().getStringExtra("doctorName") == null ? "" : getIntent().getStringExtra("doctorName");
		}else{
			this.finish();			
		}
		
		// Read before initView, which picks the tvGuanZhu label from it.
		isGuanzu = isDoctorGuanzu();
		
		// init popupwindow
		popupView = getLayoutInflater()
				.inflate(R.layout.lyt_popup1, null);
		mPopupWindow = new MyPopUpWidget(this, popupView);

		initHeader();
		initEventHandler();
		initView();
		
		//设置接收广播
	      IntentFilter myIntentFilter = new IntentFilter();
	      myIntentFilter.addAction("com.yisheng.otheruser_logined");
	      
	      closeReceiver =  new MyBroadcastReceiver();
	      //注册广播
	      registerReceiver(closeReceiver, myIntentFilter);
	      
	      setBackground();
	}
	
	private void setBackground(){
		// Integer division picks the group: doctorIdx "2345" gives group 2 and the path
		// group2/doctor2345/background.png@200h, followed by myglobal.timeDoctorString.
		int doctorID = Integer.valueOf(doctorIdx);
		int doctorGroupID = doctorID / 1000;
		String aliyunPath = ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(doctorGroupID) + "/doctor" + doctorID + "/background.png" + "@200h";
		aliyunPath += myglobal.timeDoctorString;
		imageLoader.displayImage(aliyunPath, ((ImageView) findViewById(R.id.ivBG_Tupian)), optionsBanner);
	}
	
	private void initHeader() {
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		findViewById(R.id.ivOption).setBackgroundResource(R.drawable.icon_share);		
	}

	private void initEventHandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOption).setOnClickListener(this);
		findViewById(R.id.lytIntro).setOnClickListener(this);
		findViewById(R.id.lytNews).setOnClickListener(this);
		findViewById(R.id.lytForum).setOnClickListener(this);
		findViewById(R.id.lytLetter).setOnClickListener(this);
		findViewById(R.id.lytBuy).setOnClickListener(this);
		findViewById(R.id.lytChat).setOnClickListener(this);
		findViewById(R.id.lytQR).setOnClickListener(this);
		findViewById(R.id.tvGuanZhu).setOnClickListener(this);
	}

	private void initView() {
		ImageView ivPhoto = (ImageView) findViewById(R.id.ivMyTouxiang);
		TextView tvName = (TextView) findViewById(R.id.tvMyName);

		
		// Uses the same group scheme as setBackground, here for photo.png at 80h.
		int ID = Integer.valueOf(doctorIdx);
		int GroupID = ID / 1000;
		String url = ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID) + "/doctor" + doctorIdx + "/photo.png@80h";
		url += myglobal.timeDoctorString;
		imageLoader.displayImage(url, ivPhoto, optionsPortrait);
		tvName.setText(doctorName);
		
		if(isGuanzu){
			((TextView) findViewById(R.id.tvGuanZhu)).setText("关注取消");	
		}else{
			((TextView) findViewById(R.id.tvGuanZhu)).setText("关注");
		}	
	}
	
	private boolean isDoctorGuanzu(){
		// A matching row for the active account and doctor counts as set; single quotes in
		// doctorIdx are doubled to fit inside the SQL literal. A null cursor and zero rows both
		// give false, and the catch absorbs the exception thrown when close is called on a null
		// cursor.
		String sqlstr = "select * from tb_guanzu_doctor where fd_myIdx='" +  myglobal.user.getActiveCount() + "' and fd_doctorIdx='" + doctorIdx.replace("'", "''") + "'";
		Cursor cursor = myglobal.dbAdp.execQuery(sqlstr);
		if(cursor == null || cursor.getCount() == 0){
			try{
				cursor.close();
			}catch(Exception e){			
			}
			return false;
		}
		cursor.close();
		return true;
	}
	
	protected void showPopupWindow(View anchor) {
		// display the sub-item
		mPopupWindow.showAsDropDown(anchor, (anchor.getWidth() - Util.convertDipToPixels(this, 100.0F)) / 2, 0, true);
		popupView.findViewById(R.id.ivFenXiang).setVisibility(View.GONE);
		popupView.findViewById(R.id.ivFavorite).setVisibility(View.GONE);
		((TextView) popupView.findViewById(R.id.tvFenXiang)).setText("分享到朋友圈");
		((TextView) popupView.findViewById(R.id.tvFavorite)).setText("分享到第三方");
		popupView.findViewById(R.id.lytFenxiang).setOnClickListener(this);
		
		// The lytFenxiang row is shown only while MyGlobal.OFF is true.
		if (MyGlobal.OFF){
			popupView.findViewById(R.id.lytFenxiang).setVisibility(View.VISIBLE);
		}else{
			popupView.findViewById(R.id.lytFenxiang).setVisibility(View.GONE);
		}
		
		popupView.findViewById(R.id.lytShoucang).setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOption:
			// call pop-window
			showPopupWindow(v);

			break;
		case R.id.lytBuy:// 购买服务
			Intent in = new Intent(this, ActivityServiceIntro.class);
			in.putExtra("doctorIdx", doctorIdx);
			startActivity(in);
			break;
		case R.id.lytQR:// 二维码
			Intent in_qr = new Intent(this, SQActivityQRCode.class);
			in_qr.putExtra("doctorIdx", doctorIdx);
			in_qr.putExtra("doctorName", doctorName);
			startActivity(in_qr);
			break;
		case R.id.tvGuanZhu:// 关注/取消关注
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();

			params.put("userIdx", myglobal.user.getUserIdx());
			params.put("doctorIdx", doctorIdx);
			
			String getuiCID = myglobal.readHistory("getuiCID");
			params.put("installId",  getuiCID);
			// 108 is posted when isGuanzu is already true and 109 otherwise. The handler treats
			// both codes the same and decides the new state from isGuanzu, so the flag must not
			// change between the post and the reply.
			if(isGuanzu){
				con.post(this.mContext, 108, params,
						myhandler);	
			}else{
				con.post(this.mContext, 109, params,
						myhandler);	
			}		
			break;
		case R.id.lytIntro:// 医生介绍
			Intent in1 = new Intent(this, SQActivityWebBrowser.class);
			in1.putExtra("openType", "DOCTOR_INTRO");
			in1.putExtra("doctorIdx", doctorIdx);
			startActivity(in1);
			break;
		case R.id.lytLetter:// 医生信
			// These entries require isGuanzu; return leaves onClick without opening anything.
			if(!isGuanzu){
				Toast.makeText(this, "请关注这位医生", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent in8 = new Intent(this, SQActivityPaperList.class);
			in8.putExtra("openType", "");
			in8.putExtra("doctorIdx", doctorIdx);
			startActivity(in8);
			break;
		case R.id.lytNews:// 医生资讯
			if(!isGuanzu){
				Toast.makeText(this, "请关注这位医生", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent in9 = new Intent(this, SQActivityPaperList.class);
			in9.putExtra("openType", "NEWS");
			in9.putExtra("doctorIdx", doctorIdx);
			startActivity(in9);
			break;
		case R.id.lytForum:// 健康论坛
			if(!isGuanzu){
				Toast.makeText(this, "请关注这位医生", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent in_forum = new Intent(this, RDActivityMain.class);
			in_forum.putExtra("doctorIdx", doctorIdx);
			in_forum.putExtra("userFlag", "0");
			startActivity(in_forum);
			break;
		case R.id.lytFenxiang:// 朋友圈
			shareToPengyouquan();
			mPopupWindow.dismiss();
			break;
		case R.id.lytShoucang:// 分享到第三方
			shareToThird();
			mPopupWindow.dismiss();
			break;
		case R.id.lytChat:// 公众号
			if(!isGuanzu){
				Toast.makeText(this, "请关注这位医生", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent in_wx = new Intent(this, SQActivityGongZhongHao.class);
			in_wx.putExtra("doctorIdx", doctorIdx);
			in_wx.putExtra("doctorName", doctorName);
			startActivity(in_wx);
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// type matches the request code passed to post. The result value itself comes from the
			// shared myglobal.status_API, which is read and then reset to "" so that the next
			// reply does not see a stale value.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");

			setThread_flag(false);
			
			switch (type) {
			case 108:
			case 109:
				// Only state 1000 passes this test; other states leave the page unchanged.
				if (state != 1001
						&& state != 1002
						&& state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";

					// "1" toggles the flag and updates the label and local row to match. "-7"
					// broadcasts the other-login action, which this page's own receiver also
					// catches, and then finishes. Any other value does nothing.
					if (retVal.equals("1")) {
						if(isGuanzu){
							isGuanzu = false;
							processGuanzhuCancel();
						}else{
							isGuanzu = true;
							processGuanzhuOK();
						}
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_SHORT).show();
				        Intent intent = new Intent("com.yisheng.otheruser_logined");
				        mContext.sendBroadcast(intent);
				        finish();
					}
				}
				break;
			case 110:
				if (state != 1001
						&& state != 1002
						&& state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";

					if (retVal.equals("1")) {
						Toast.makeText(mContext, "分享到朋友圈成功", Toast.LENGTH_SHORT).show();
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
				        Intent intent = new Intent("com.yisheng.otheruser_logined");
				        mContext.sendBroadcast(intent);
				        finish();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Posts request 110 with the same userIdx, doctorIdx and installId parameters as the toggle;
	 * myhandler shows the toast for the reply.
	 */
	private void shareToPengyouquan(){
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();

		params.put("userIdx", myglobal.user.getUserIdx());
		params.put("doctorIdx", doctorIdx);
		
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId",  getuiCID);
		
		con.post(this, 110, params,
				myhandler);
	}
	
	/**
	 * Builds the extras for ActionSlideUpActivity, using the same photo URL scheme as initView. A
	 * non-numeric doctorIdx makes Integer.valueOf throw, and the catch then skips the share
	 * without telling the user.
	 */
	private void shareToThird(){
		try{
			int myID = Integer.valueOf(doctorIdx);
			int myGroupID = myID/1000;
			String photo_url = ALIYUN_MYPHOTO_PREFIX + "group"+ String.valueOf(myGroupID) + "/doctor" + myID + "/photo.png@80h";
			
			String doctorIntroPageUrl = "http://www.app.example:8008/app/clientAPI/getDoctorIntro?doctorIdx=" + doctorIdx + "&type=4";
			
			Intent in_share = new Intent(this, ActionSlideUpActivity.class);
			in_share.putExtra("title", getResources().getString(R.string.app_name) + "的分享");
			in_share.putExtra("content", doctorName);
			in_share.putExtra("url", doctorIntroPageUrl);
			in_share.putExtra("img_url", photo_url);		
			startActivity(in_share);
		}catch(Exception e){
			
		}
	}
	
	private void processGuanzhuCancel(){
		((TextView) findViewById(R.id.tvGuanZhu)).setText("关注");	
		
		// Deletes every row for this account and doctor, so duplicate rows for the pair go as
		// well.
		String sqlStr = "DELETE FROM tb_guanzu_doctor WHERE fd_myIdx='" + myglobal.user.getActiveCount() + "' AND fd_doctorIdx='" + doctorIdx.replace("'", "''") + "'";
		myglobal.dbAdp.execRawQuery(sqlStr);
	}
	
	private void processGuanzhuOK(){
		((TextView) findViewById(R.id.tvGuanZhu)).setText("关注取消");	
		
		StringBuffer buffer = new StringBuffer("INSERT INTO tb_guanzu_doctor (");
		buffer.append("fd_myIdx,");
		buffer.append("fd_doctorIdx)");
		buffer.append(" VALUES ('");	
		buffer.append(myglobal.user.getActiveCount()).append("','");
		buffer.append(doctorIdx.replace("'", "''")).append("')");
		// Inserts one row; isDoctorGuanzu treats any count above zero as set, so a duplicate row
		// does not change its answer.
		myglobal.dbAdp.execRawQuery(buffer.toString());
	}
	
    /**
     * Fires both for this page's own "-7" broadcast and for the same action sent from elsewhere;
     * it calls autoLogOut and autoDoctorLogOut, then finishes.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("com.yisheng.otheruser_logined")) {
            	autoLogOut();
            	autoDoctorLogOut();
            	finish();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        //解除注册
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
