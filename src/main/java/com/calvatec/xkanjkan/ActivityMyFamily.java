/*
 * Shows the signed-in user's family members fetched from the server and lets the user add, edit or
 * leave a family. onResume calls refreshData, which posts request 162; handler copies the members
 * out of myglobal.arrayFamilyMember into arrayMProduct and initView rebuilds one row per member.
 * Tapping a row copies that member into myglobal.tmpFamily and opens ActivityAddFamilyMember in
 * EDIT mode, while the option button opens it in ADD mode. tvCut posts request 163, and on success
 * the user's parentIdx becomes "0" and initMyHeader swaps the controls.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.item.ItemFamilyMember;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

public class ActivityMyFamily extends MyBaseActivity implements View.OnClickListener {

	int sel_family_member = -1;
	ArrayList<ItemFamilyMember>  arrayMProduct = new ArrayList<ItemFamilyMember>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_family);
		
		initMyHeader();
		
		initEventhandler();
		
		
	}
	
	private void initMyHeader() {		
		((TextView)findViewById(R.id.tvTitle)).setText("家庭成员");
		// A parentIdx of "0" or "" gets the add option and no bottom bar; any other value gets the
		// reverse, so calling this again after parentIdx changes redraws the header for the new
		// role.
		if(myglobal.user.getParentIdx().equals("0") || myglobal.user.getParentIdx().equals("")) {
			findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
			findViewById(R.id.ivOption).setVisibility(View.GONE);
			findViewById(R.id.tvOption).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvOption)).setText("添加");
			
			findViewById(R.id.lytBottom).setVisibility(View.GONE);
		}else {
			findViewById(R.id.lytBottom).setVisibility(View.VISIBLE);
			findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		}
	}
	
	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOption).setOnClickListener(this);
		findViewById(R.id.tvCut).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The return stops refreshData from reading getUserIdx on a null user after finish has
		// been requested.
		if(myglobal.user == null || myglobal.user.getUserIdx().equals("")) {
			finish();
			return;
		}		
		refreshData();
		
	}
	
	void refreshData() {		

		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		final String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		// The reply arrives in handler under type 162.
		con.post(mContext, 162, params, handler);
		
	}
	
	private void initView() {
		
		((LinearLayout)findViewById(R.id.lytFamily)).removeAllViews();
		// removeAllViews runs first, so an empty list still clears the rows from the previous
		// load.
		if(arrayMProduct.size() == 0) return;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < arrayMProduct.size(); i++) {
			
			// Inflated with no parent and then added, so each member gets its own row view.
			final View item_family = inflater.inflate(R.layout.item_family_member, null);
			((LinearLayout)findViewById(R.id.lytFamily)).addView(item_family);
			((TextView)item_family.findViewById(R.id.tvNo)).setText("成员"+String.valueOf(i+1));
			((TextView)item_family.findViewById(R.id.tvName)).setText(arrayMProduct.get(i).getUserName());
			((TextView)item_family.findViewById(R.id.tvRelation)).setText(arrayMProduct.get(i).getRelation());
			// Sex 0 gets one label; every other value gets the other.
			if(arrayMProduct.get(i).getUserSex() == 0) {
				((TextView)item_family.findViewById(R.id.tvSex)).setText("男");
			}else {
				((TextView)item_family.findViewById(R.id.tvSex)).setText("女");
			}
			((TextView)item_family.findViewById(R.id.tvBirthday)).setText(arrayMProduct.get(i).getUserBirthday());
			((TextView)item_family.findViewById(R.id.tvPhone)).setText(arrayMProduct.get(i).getUserPhone());
			// A user index of 0 loads no photo. For index 12345, GroupID is 12345 / 1000 = 12,
			// giving the prefix followed by "group12/user12345/photo.png", with
			// myglobal.timeUserString appended.
			if(arrayMProduct.get(i).getUserIdx() != 0) {
				int ID = (int) arrayMProduct.get(i).getUserIdx();
				int GroupID = ID / 1000;
				String url = ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID) + "/user" + ID + "/photo.png";
				url = url+	myglobal.timeUserString;					
				imageLoader.displayImage(url,
						(ImageView) item_family.findViewById(R.id.ivPhoto), ((ActivityMyFamily)mContext).optionsPortrait);
			}
			// The listener needs a final copy of the loop counter to know which member was tapped.
			final int index = i;
			item_family.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {					
					// The previous member is recycled before being replaced, so myglobal.tmpFamily
					// must be non-null here.
					myglobal.tmpFamily.recycle();
					myglobal.tmpFamily = ItemFamilyMember.copyData(arrayMProduct.get(index));
					Intent intent = new Intent(ActivityMyFamily.this, ActivityAddFamilyMember.class);
					intent.putExtra("type", "EDIT");
					startActivity(intent);
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		case R.id.btnOption:
			Intent intent = new Intent(this, ActivityAddFamilyMember.class);
			intent.putExtra("type", "ADD");
			startActivity(intent);
			break;

		case R.id.tvCut:
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("parentIdx", myglobal.user.getParentIdx());
			params.put("childIdx", myglobal.user.getUserIdx());
			final String getuiCID = myglobal.readHistory("getuiCID");
			params.put("installId", getuiCID);
			// Sends the current user as child and their parentIdx as parent; the reply arrives in
			// handler under type 163.
			con.post(mContext, 163, params, handler);
			break;
		default:
			break;
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");
			// The progress dialog is dismissed and the reference cleared on every reply, whatever
			// its type or state.
			if(prog != null) prog.dismiss();
			prog = null;
			
			setThread_flag(false);
			switch(type) {
			case 162: // family member list
				if (state == 1001) { // network error
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show(); 
					
				} else if (state == 1000) {
					
					// Cleared before the status checks, so a "-1" status redraws an empty list.
					arrayMProduct.clear();
					
					if (myglobal.status_API.equals("1")) {	
						arrayMProduct.addAll(myglobal.arrayFamilyMember);
						// The shared list is emptied after copying, so arrayMProduct holds the
						// only copy of these members.
						myglobal.arrayFamilyMember.clear();
						initView();						
					} else if (myglobal.status_API.equals("-7")) {
						autoLogOut();
						finish();						
					} else if (myglobal.status_API.equals("-1")) {
						initView();
						
					}	
					// The status is reset after it has been read, so it cannot be mistaken for the
					// status of a later reply.
					myglobal.initStatusFlags();
				}
				break;
			case 163: // leave the parent's family
				if (state == 1001) {
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show(); 
				} else if (state == 1000) {
					// The status is saved before initStatusFlags resets it, because the
					// comparisons below run after that reset.
					String retVal = myglobal.status_API;
					myglobal.initStatusFlags();
					if (retVal.equals("1")) {
						// Setting parentIdx to "0" makes initMyHeader take its first branch,
						// showing the add option and hiding the bottom bar.
						myglobal.user.setParentIdx("0");
						initMyHeader();
					} else if (retVal.equals("-7")) {
						autoLogOut();
						finish();						
					}
				}
				break;
			default:
				break;
			}
		}
	};	
}
