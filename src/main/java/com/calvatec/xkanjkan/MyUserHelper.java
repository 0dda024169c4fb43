/*
 * Posts request 104 with the given user's index and the stored "getuiCID" preference as installId,
 * then handles the reply on its own handler. A reply counts only when its type is 104 and its
 * state is 1000. On status "1", every friend waiting in MyGlobal.arrayFriendDB is written to the
 * local database and the list is emptied. On "-7", an other-user-logged-in broadcast is sent.
 */
package com.calvatec.xkanjkan;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.UserItem;

/**
 * After a login: fetches the user's friends from the server (request 104) and puts them into the
 * local friend table, as the community tab does.
 */
public class MyUserHelper {

	private UserItem user;
	private Context mContext;
	private MyGlobal myglobal;

	public MyUserHelper(UserItem user, Context context) {
		this.user = user;
		this.mContext = context;
		this.myglobal = MyGlobal.getInstance();
	}

	public void getDataFromIntranet() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", user.getUserIdx());
		params.put("installId", myglobal.readHistory("getuiCID"));
		con.post(mContext, 104, params, handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			if (type != 104 || state != 1000) return;

			String retVal = myglobal.status_API;
			// Cleared right after reading, so a later reply handler does not see this result.
			myglobal.status_API = "";
			if (retVal.equals("1")) {
				for (int i = 0; i < myglobal.arrayFriendDB.size(); i++) {
					myglobal.dbAdp.execRawQuery(myglobal.arrayFriendDB.get(i).getInsertItemSQL(user.getActiveCount()));
				}
				myglobal.arrayFriendDB.clear();
			} else if (retVal.equals("-7")) {
				Intent intent = new Intent("com.yisheng.otheruser_logined");
				mContext.sendBroadcast(intent);
			}
		}
	};
}
