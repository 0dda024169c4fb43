/*
 * Shows a skin self-diagnosis intro screen with only its Next button active, and on Next routes
 * the user to login if the stored user name is empty, to phone binding if the global binding flag
 * is false, or else to the skin test steps.
 */
package com.calvatec.xkanjkan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatec.xkanjkan.ActivityBindingPhone;
import com.calvatec.xkanjkan.ActivityCePifuStep;
import com.calvatec.xkanjkan.ActivityDenglu;
import com.calvatec.xkanjkan.R;

public class FragmentHot extends MyBaseFragment implements View.OnClickListener {
	public Handler handler;
    
	public FragmentHot() {
		// The no-argument Handler binds to the looper of the thread that constructs the fragment.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int type = msg.getData().getInt("type");
				int l_state = msg.getData().getInt("state");
			}

		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ceshiintro, container, false);
		v.findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
		// INVISIBLE hides Back but keeps its layout space, unlike GONE.
		v.findViewById(R.id.btnBack).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.btnNext).setOnClickListener(this);
		TextView vt = (TextView) v.findViewById(R.id.tvTitle);
		vt.setText("皮肤自诊");
		 
		return v;
	}

	@Override
	public void onClick(View pV) {
		switch (pV.getId()) {
		case R.id.btnNext:
			// An empty user name counts as not logged in, and this check runs first, so a guest
			// goes to login before the binding flag is ever read.
			if("".equals(myglobal.user.getUserName())){
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActivityDenglu.class);
				startActivity(intent);
			}else{
				if(!com.selrivo.MyGlobal.ISBINGDING){
					 //进入绑定手机页面
					Intent intent = new Intent();
					intent.setClass(getActivity(), ActivityBindingPhone.class);
					startActivity(intent);
				}else{
					//进入测皮肤页面
					Intent intent = new Intent();
					intent.setClass(getActivity(), ActivityCePifuStep.class);
					startActivity(intent);
				} 
			}
			break;

		default:
			break;
		}
	}
}
