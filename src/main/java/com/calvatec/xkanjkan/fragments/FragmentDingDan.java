/*
 * Shows one tab of the user's order list, loads it page by page from the server and runs the
 * actions each order row offers. newInstance picks which order state this tab filters on, and
 * initView loads page 0. refreshData posts a list request; myhandler then copies the matching
 * result list from the MyGlobal singleton into arrayMProduct, which the ItemAdapter renders. Row
 * buttons store the chosen row in sel_pos, set dlgType, and open a confirm or payment dialog whose
 * clicks come back through onClick. Close, confirm-receipt, comment and payment results remove the
 * row and broadcast a refresh action that makes the other tabs reload through MyBroadcastReceiver.
 */
package com.calvatec.xkanjkan.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.xkanjkan.ActivityDingDan;
import com.calvatec.xkanjkan.ActivityDingdanDetail;
import com.calvatec.xkanjkan.ActivityDrugStoreIntro;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.star.item.ItemOrderSheet;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

import org.selrivo.weixinzhifu.WXPayActivity;
import org.selrivo.zhifubao.PayClass;
import org.selrivo.zhifubao.PayResult;

public class FragmentDingDan extends MyBaseFragment implements OnClickListener {
	/**
	 * Bundle key under which newInstance stores the tab index, so onCreate can read it back after
	 * the fragment is recreated.
	 */
	public static final String ARG_POSITION = "position";

	int position;	

	/**
	 * Dialog tags kept in dlgType. They are only compared with equals, so only their distinctness
	 * matters; onClick uses them to decide what the shared OK buttons do.
	 */
	static String DLG_DAIFUKUAN_GUANBIDINGDAN = "11";
	static String DLG_DAIFUKUAN_FUKUAN = "22";
	static String DLG_DAIFAYAO_GUANBIDINGDAN = "33";
	static String DLG_DAIFAYAO_QUERENSHOUYAO = "44";
	
	/**
	 * Values for zhufuType: which payment path btnOK takes.
	 */
	static int ZHIFU_ZHIFUBAO = 0;
	static int ZHIFU_WEIXIN = 1;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	MyBroadcastReceiver refreshData_Receiver;
	
	private MyBaseDialog dlgBox = null;
	
	/**
	 * Index into arrayMProduct of the row whose button was last pressed, or -1 before any press.
	 * Dialog OK, payment, comment submit and the handler results all act on this index, so it must
	 * still point at the same row when the reply arrives.
	 */
	int sel_pos = -1;	
	/**
	 * Row chosen for the WXPayActivity payment, kept apart from sel_pos because the result comes
	 * back later by broadcast; -1 means no such payment is pending.
	 */
	int wxPay_pos = -1;
	String dlgType = "";
	
	int zhufuType = ZHIFU_ZHIFUBAO;
	
	/**
	 * orderState values sent to the server for each tab; the empty string asks for all orders. A
	 * refresh broadcast's FragmentNo extra carries one of these.
	 */
	static String TYPE_QUANBU = "";
	static String TYPE_DAI_FUKUAN = "0";
	static String TYPE_DAI_FAYAO = "1";
	static String TYPE_DAI_PINGJIA = "2";
	static String TYPE_YIQUXIAO = "3";
	String fragType = "";
	
	/**
	 * Comment panel that the 评价 row button shows. tvCommOK submits it for the row in sel_pos.
	 */
	LinearLayout lytBottom = null;
	RatingBar ratingbar_default = null;
	EditText etComment = null;
	TextView tvCommOK = null;
	
	/**
	 * Star rating and text sent with a comment; marks is rewritten as a whole number just before
	 * sending.
	 */
	String marks = "5";
	String eval = "";
	
	/**
	 * page_no is the last page requested. isNetCall is true while a list request is in flight;
	 * refreshData and the pull-up listener both skip new loads while it is set.
	 */
	int page_no = 0;
	boolean isNetCall = false;
	
	/**
	 * Builds a tab for index 0–4 in the order all, 待付款, 待发药, 待评价, 已取消. An index outside that range
	 * leaves fragType at "", which is the all-orders tab.
	 */
	public static FragmentDingDan newInstance(int position) {
		FragmentDingDan f = new FragmentDingDan();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		
		switch (position) {
		case 0:
			f.fragType = TYPE_QUANBU;
			break;
		case 1:
			f.fragType = TYPE_DAI_FUKUAN;
			break;
		case 2:
			f.fragType = TYPE_DAI_FAYAO;
			break;
		case 3:
			f.fragType = TYPE_DAI_PINGJIA;
			break;
		case 4:
			f.fragType = TYPE_YIQUXIAO;
			break;
		}
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // fragType set by newInstance is lost when the system recreates the fragment, so it is
	    // derived again from the saved argument here.
	    position = getArguments().getInt(ARG_POSITION);
	    String[] types = {TYPE_QUANBU, TYPE_DAI_FUKUAN, TYPE_DAI_FAYAO, TYPE_DAI_PINGJIA, TYPE_YIQUXIAO};
	    if (position >= 0 && position < types.length) {
	    	fragType = types[position];
	    }
	    _myglobal = MyGlobal.getInstance();
	    
	    IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.dingdan.refresh.data");
		myIntentFilter.addAction("com.yisheng.weixin.zhifu.completed");
		
		refreshData_Receiver = new MyBroadcastReceiver();
		// From API 33 a receiver must state whether it is exported; NOT_EXPORTED limits delivery
		// to broadcasts sent from within this app, which is where both actions come from.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(refreshData_Receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(refreshData_Receiver, myIntentFilter);
		}
	}
	
	@Override
	public void onDestroy() {
		// Must run before super.onDestroy so the receiver does not outlive the fragment and
		// refresh a list that is gone.
		mContext.unregisterReceiver(refreshData_Receiver);  	
    	super.onDestroy();  
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {				
		// The inflated layout is wrapped in a full-size FrameLayout, and that frame is what the
		// host receives.
		LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(mContext);
		fl.setLayoutParams(params);	
		
		View view = inflater.inflate(R.layout.fragment_dingdan, container, false);
		lytBottom = (LinearLayout) view.findViewById(R.id.lytBottom);
		ratingbar_default = (RatingBar) view.findViewById(R.id.ratingbar_default);
		etComment = (EditText) view.findViewById(R.id.etComment);
		tvCommOK = (TextView) view.findViewById(R.id.tvCommOK);
		tvCommOK.setOnClickListener(this);

		ratingbar_default.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// This keeps the raw float, for example "3.5"; tvCommOK overwrites it with the
				// truncated value before sending.
				marks = String.valueOf(rating);
			}
		});
		
		initView(view);
		fl.addView(view);
	    return fl;
	}	
	
	/**
	 * 控件的初始化
	 */
	PullToRefreshListView lvBase;
	ListView lvActual;
	public void initView(View view) {
		lvBase = (PullToRefreshListView) view.findViewById(R.id.lvBase);
		// Only pulling up at the bottom triggers a load (the next page); pull-down handling is
		// empty, and full reloads come from broadcasts instead.
		lvBase.setMode(Mode.PULL_UP_TO_REFRESH);
		
		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);
		
		//上拉刷新
		lvBase.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {		
			}
			
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// page_no is advanced only when a request can start. If a failed reply comes back,
				// myhandler steps it back, so the same page is asked for again next time.
				if (!isNetCall) {
					page_no++;
					refreshData(page_no);
				}
				
				// Called even when no request was started, so the pull indicator still closes
				// after 500 ms in that case.
				postRefreshComplete(lvBase);
			}
		});
				
		adapter = new ItemAdapter(mContext, arrayMProduct);
		lvBase.setAdapter(adapter);
		
		
		// —— 默认获取 数据
		page_no = 0;
		// The first page is 0. Page 0 replaces the list contents, and later pages are appended.
		refreshData(page_no);
	}
	
	/**
	 * 获取次页面所需数据
	 */
	MyGlobal _myglobal = null;
	
	/**
	 * Posts one list request unless another is in flight. isNetCall is cleared only when myhandler
	 * receives a list reply (types 94–98), so a reply must arrive before this fragment can load
	 * again.
	 */
	public void refreshData(int page_No) {
		if (!isNetCall) {
			isNetCall = true;
			
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("userIdx", myglobal.user.getUserIdx());
			String getuiCID = _myglobal.readHistory("getuiCID");
			params.put("installId", getuiCID);
			params.put("page", Integer.toString(page_No));
			params.put("orderState", fragType);
			
			// Each tab posts under its own request type, 94–98, and myhandler uses that type to
			// know which reply it got. Only the all-orders tab shows the host activity's wait
			// dialog, which myhandler dismisses for any list reply.
			if (fragType.equals(TYPE_QUANBU)) {
				con.post(mContext, 94, params, myhandler);
				if(((ActivityDingDan) getActivity()).waitDlg != null) {
					((ActivityDingDan) getActivity()).waitDlg.show();
				}
				
			} else if (fragType.equals(TYPE_DAI_FUKUAN)) {
				con.post(mContext, 95, params, myhandler);
				
			} else if (fragType.equals(TYPE_DAI_FAYAO)) {
				con.post(mContext, 96, params, myhandler);
				
			} else if (fragType.equals(TYPE_DAI_PINGJIA)) {
				con.post(mContext, 97, params, myhandler);
				
			} else if (fragType.equals(TYPE_YIQUXIAO)) {
				con.post(mContext, 98, params, myhandler);
				
			}
		}
	}
	
	
	/**
	 * 刷新完成
	 * 
	 * @param lvList
	 */
	public void postRefreshComplete(final PullToRefreshListView lvList) {
		// Closes the pull-to-refresh indicator half a second later on the main thread, whatever
		// the request's outcome.
		Handler handler3 = new Handler();
		handler3.postDelayed(new Runnable() {
			@Override
			public void run() {
				lvList.onRefreshComplete();
			}
		}, 500);
	}
	
	/**
	 * Confirm dialog whose OK and cancel buttons (btn_confirm_ok / btn_confirm_no) call back into
	 * onClick. dlgType and sel_pos must be set before this is called.
	 */
	private void showDialog(String title, String content) {
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgConfirm", 
				title, content,
				this, this);
		
		dlgBox.show();	
	}
	
	/**
	 * Payment dialog showing the amount. Its pay, cancel and two method rows (btnOK, btnCancel,
	 * lyt_type1/2) all route to onClick.
	 */
	private void show_DlgBox(final String money) {
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgZhiFu", money,
				this, this, this, this);	

		dlgBox.show();
	}
	
	@Override
	public void onClick(View v) {		
		// One listener serves the comment button and both dialogs, because this fragment is passed
		// to MyBaseDialog as its click handler. Buttons are told apart by view id.
		switch(v.getId()) {
		case R.id.btn_confirm_ok:			
			dlgBox.dismiss();		
			
			// Acts only after a row's close button has set dlgType and sel_pos. Its reply comes
			// back as type 99.
			if(!dlgType.equals("") && sel_pos != -1) {
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("userIdx", myglobal.user.getUserIdx());
				String getuiCID = myglobal.readHistory("getuiCID");
				params.put("installId", getuiCID);
				params.put("orderIdx", arrayMProduct.get(sel_pos).getOrderIdx());

				// A close from 待付款 sends orderState "4" and a close from 待发药 sends "6". Any other
				// dlgType posts with no orderState.
				if (dlgType.equals(DLG_DAIFUKUAN_GUANBIDINGDAN)) {
					params.put("orderState", "4");
				} else if (dlgType.equals(DLG_DAIFAYAO_GUANBIDINGDAN)) {
					params.put("orderState", "6");
				} 
				
				con.post(mContext, 99, params, myhandler);
			}
			break;		
		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			break;
			
		case R.id.btnOK:
			// Pays for the row in sel_pos only when the dialog was opened by a 付款 button. The
			// dialog is dismissed in every case.
			if (dlgType.equals(DLG_DAIFUKUAN_FUKUAN)) {
				String subject = PayClass.SUBJECT3;
				String price = arrayMProduct.get(sel_pos).getOrderPrice();
				
				if(zhufuType == ZHIFU_ZHIFUBAO) {
					// Order reference made of the purchase type, the order id and the user's
					// active count, joined by "="; the other payment path joins the same three
					// parts with "xxx" instead.
					String body = String.valueOf(PayClass.TYPE_GOUMAI_YAO) + "=" + 
							arrayMProduct.get(sel_pos).getOrderIdx()+ "=" +
							myglobal.user.getActiveCount();
					
					showAlipay(subject, body, price);	
					
				} else if(zhufuType == ZHIFU_WEIXIN) {
					// whyZhifu = 8 and wxPay_pos mark this payment so that the completion
					// broadcast handled in MyBroadcastReceiver can find the row to remove.
					_myglobal.whyZhifu = 8;
					wxPay_pos = sel_pos;
					
					String body = String.valueOf(PayClass.TYPE_GOUMAI_YAO) + "xxx" + 
							arrayMProduct.get(sel_pos).getOrderIdx()+ "xxx" +
							myglobal.user.getActiveCount();
					
					Intent it = new Intent(mContext, WXPayActivity.class);
					// The amount is sent in whole cents: a price of "12.5" gives
					// Math.round(1250.0) = 1250, sent as "1250". A price that is not numeric
					// throws here.
					it.putExtra("money",String.valueOf(Math.round(Double.valueOf(price) * 100)));
					it.putExtra("subject", subject);
					it.putExtra("out_trade_no", body);
					
					startActivity(it);
				}
			}
			
			dlgBox.dismiss();
			
			break;		
		case R.id.btnCancel:
			dlgBox.dismiss();
			break;
			
		// Switches the payment method and moves the check mark; the pay button reads zhufuType
		// when pressed.
		case R.id.lyt_type1:
			zhufuType = ZHIFU_ZHIFUBAO;
			dlgBox.findViewById(R.id.ivCheck1).setVisibility(View.VISIBLE);
			dlgBox.findViewById(R.id.ivCheck2).setVisibility(View.INVISIBLE);
			break;
		case R.id.lyt_type2:
			zhufuType = ZHIFU_WEIXIN;
			dlgBox.findViewById(R.id.ivCheck1).setVisibility(View.INVISIBLE);
			dlgBox.findViewById(R.id.ivCheck2).setVisibility(View.VISIBLE);				
			break;
			
		case R.id.tvCommOK:
			// The rating is cut down to a whole number, so 3.5 stars is sent as "3".
			marks = String.valueOf((int) ratingbar_default.getRating());
			eval = etComment.getText().toString();
			
			// An empty comment sends nothing and leaves the panel open. Otherwise the reply comes
			// back as type 100 and removes row sel_pos.
			if (!eval.equals("")) {			
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("userIdx", myglobal.user.getUserIdx());
				params.put("comment", eval);
				params.put("drugMark", marks);
				String getuiCID = myglobal.readHistory("getuiCID");
				params.put("installId", getuiCID);
				params.put("drugIdx", arrayMProduct.get(sel_pos).getDrugIdx());
				params.put("orderIdx", arrayMProduct.get(sel_pos).getOrderIdx());
				con.post(mContext, 100, params, myhandler);
			
				// The form is reset and hidden right away, before the server has answered.
				ratingbar_default.setRating(5);
				etComment.setText("");
				
				lytBottom.setVisibility(View.GONE);
				
				InputMethodManager mgr = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
				
				InputMethodManager mgr1 = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr1.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
			}
			break;
		}
	}
	
	//***********************************************************************
	//下面的代码是关于数据部分
	ItemAdapter adapter = null;
	/**
	 * Backing list shared with ItemAdapter, the same object and not a copy. Every change must be
	 * followed by notifyDataSetChanged.
	 */
	ArrayList<ItemOrderSheet> arrayMProduct = new ArrayList<ItemOrderSheet>();
		
	/**
	 * Gets the reply for each MyHttpConnection post on the main thread. msg data "type" is the
	 * request code given to post, and "state" is the transport outcome: 1000 is the only state
	 * whose results are read, and 1001/1002 are skipped outright.
	 */
	public Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {		
			int type = msg.getData().getInt("type");			
			int state = msg.getData().getInt("state");
			
			setThread_flag(false);
			switch (type) {
			case 94:
			case 95:
			case 96:
			case 97:
			case 98:				
				// Delayed dismiss of the wait dialog; the null check covers a fragment that was
				// detached before the reply arrived.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if(getActivity() != null && ((ActivityDingDan) getActivity()).waitDlg != null) {
							((ActivityDingDan) getActivity()).waitDlg.dismiss();
						}
					}
				}, 200);
				
				isNetCall = false;
				lvBase.onRefreshComplete();
				// A transport failure steps back the page that the pull-up advanced. Example:
				// page_no 2 with state other than 1000 becomes 1, so the next pull asks for page 2
				// again.
				if (state != 1000 && page_no > 0) {
					page_no--;
				}
				
				if (state != 1001 && state != 1002) {
					if (state == 1000) {
						String retVal = "";
						
						// Each tab reads its own status slot and result list on MyGlobal, then
						// empties both so the next reply starts from nothing. The all-orders tab
						// shares the status_API slot with the type 99 and 100 replies.
						if (fragType.equals(TYPE_QUANBU)) {
							retVal = myglobal.status_API;
							myglobal.status_API = "";
							
							if (retVal.equals("1")) {
								// A page 0 reply replaces the list, which is how broadcast reloads
								// drop rows that are stale.
								if(page_no == 0) {
									arrayMProduct.clear();
								}
								
								arrayMProduct.addAll(_myglobal.arrayOrderSheet);
								_myglobal.arrayOrderSheet.clear();
							}
						} else if (fragType.equals(TYPE_DAI_FUKUAN)) {
							retVal = myglobal.status_API0;
							myglobal.status_API0 = "";
							
							if (retVal.equals("1")) {
								if(page_no == 0) {
									arrayMProduct.clear();
								}
								
								arrayMProduct.addAll(_myglobal.arrayOrderSheet0);
								_myglobal.arrayOrderSheet0.clear();
							}
						} else if (fragType.equals(TYPE_DAI_FAYAO)) {
							retVal = myglobal.status_API1;
							myglobal.status_API1 = "";
							
							if (retVal.equals("1")) {
								if(page_no == 0) {
									arrayMProduct.clear();
								}
								
								arrayMProduct.addAll(_myglobal.arrayOrderSheet1);
								_myglobal.arrayOrderSheet1.clear();
							}	
						} else if (fragType.equals(TYPE_DAI_PINGJIA)) {
							retVal = myglobal.status_API2;
							myglobal.status_API2 = "";
							
							if (retVal.equals("1")) {
								if(page_no == 0) {
									arrayMProduct.clear();
								}
								
								arrayMProduct.addAll(_myglobal.arrayOrderSheet2);
								_myglobal.arrayOrderSheet2.clear();
							}
						} else if (fragType.equals(TYPE_YIQUXIAO)) {
							retVal = myglobal.status_API3;
							myglobal.status_API3 = "";
							
							if (retVal.equals("1")) {
								if(page_no == 0) {
									arrayMProduct.clear();
								}
								
								arrayMProduct.addAll(_myglobal.arrayOrderSheet3);
								_myglobal.arrayOrderSheet3.clear();
							}
						}
						
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}							
						
						// A server status other than "1" also undoes the page step. This check
						// only runs when state is 1000, so a single reply never steps back twice.
						if (!retVal.equals("1") && page_no > 0) {
							page_no--;
						}
						
						// -7 is answered with a toast and an app-wide broadcast, leaving the
						// reaction to whatever receives "com.yisheng.otheruser_logined".
						if (retVal.equals("-7")) {
							Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);
						}
					}
				}			
				break;
								
			// Reply to a close-order or confirm-receipt post; both remove row sel_pos on success.
			// The broadcast carries this tab's type so that this tab skips its own reload and the
			// others update.
			case 99:
				if (state != 1001 && state != 1002) {
					if(state == 1000) {
						String retVal = myglobal.status_API;
						myglobal.status_API = "";
						
						if (retVal.equals("1")) {
							arrayMProduct.remove(sel_pos);
							adapter.notifyDataSetChanged();
							
							Intent intent = new Intent("com.yisheng.dingdan.refresh.data");
							intent.putExtra("FragmentNo", fragType);
			        		mContext.sendBroadcast(intent);	
			        		
						} else if (retVal.equals("-7")) {
							Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);	
						}
					}
				}
				break;
				
			// Reply to a comment post; on success it handles the row and broadcast like type 99.
			case 100:
				if (state != 1001 && state != 1002) {
					if(state == 1000) {
						String retVal = myglobal.status_API;
						myglobal.status_API = "";
						
						if (retVal.equals("1")) {
							Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
							arrayMProduct.remove(sel_pos);
							adapter.notifyDataSetChanged();
							
							Intent intent = new Intent("com.yisheng.dingdan.refresh.data");
							intent.putExtra("FragmentNo", fragType);
			        		mContext.sendBroadcast(intent);	
						} else if (retVal.equals("-7")) {
							Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);	
						}
					}
				}
				break;
			}
		}
	};
	
	/**
	 * 展现数据
	 */
	public class ItemAdapter extends BaseAdapter {
		/**
		 * Holds the same list as arrayMProduct, so changes to that list show up after
		 * notifyDataSetChanged without a new adapter.
		 */
		private ArrayList<ItemOrderSheet> items;

		public ItemAdapter(Context context, ArrayList<ItemOrderSheet> objects) {
			items = objects;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ItemOrderSheet getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			PersonViewHolder viewHolder;
			
			// The child views are looked up only when a row is first inflated; recycled rows reuse
			// the holder stored in the tag.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_ordersheet, null);
				viewHolder = new PersonViewHolder();
				
				viewHolder.tvStoreName = (TextView) v.findViewById(R.id.tvStoreName);
				viewHolder.tvMoney = (TextView) v.findViewById(R.id.tvMoney);
				viewHolder.lytDrugTable = (LinearLayout) v.findViewById(R.id.lytDrugTable);
				viewHolder.lytTopArea = (LinearLayout) v.findViewById(R.id.lytTopArea);
				viewHolder.btnLeft = (Button) v.findViewById(R.id.btnLeft);
				viewHolder.btnRight = (Button) v.findViewById(R.id.btnRight);
				
				v.setTag(viewHolder);
			} else {
				viewHolder = (PersonViewHolder) v.getTag();
			}

			final ItemOrderSheet item = items.get(position);
			if (item != null) {
				viewHolder.tvStoreName.setText(item.getDrugName());
				viewHolder.tvMoney.setText(item.getOrderPrice() + "元");
				
				// A recycled row still holds the previous order's drug rows, so they are cleared
				// before rebuilding.
				viewHolder.lytDrugTable.removeAllViews();
				if (item.arrayDrug.size() > 0) {
					for(int i = 0; i < item.arrayDrug.size(); i++) {
						// 创建标题列
						if( i == 0) {
							// A header row is added once, ahead of the first drug. An order with
							// no drugs gets no header.
							View itemView = getActivity().getLayoutInflater().inflate(R.layout.item_order_table, null);
							
							((TextView)itemView.findViewById(R.id.tvNo)).setText("药名");
							((TextView)itemView.findViewById(R.id.tvName)).setText("数量");
							((TextView)itemView.findViewById(R.id.tvAmount)).setText("单位");
							((TextView)itemView.findViewById(R.id.tvUnit)).setText("单价");
							((TextView)itemView.findViewById(R.id.tvDesc)).setText("价格");
							((TextView)itemView.findViewById(R.id.tvDesc)).setTextColor(getResources().getColor(R.color.gray_text));
							
							viewHolder.lytDrugTable.addView(itemView);
						}
						
						// 创建内容区
						View itemView = getActivity().getLayoutInflater().inflate(R.layout.item_order_table, null);
						
						((TextView)itemView.findViewById(R.id.tvNo)).setText(item.arrayDrug.get(i).getName());
						((TextView)itemView.findViewById(R.id.tvName)).setText(item.arrayDrug.get(i).getAmount());
						((TextView)itemView.findViewById(R.id.tvAmount)).setText(item.arrayDrug.get(i).getUnit());
						((TextView)itemView.findViewById(R.id.tvUnit)).setText(item.arrayDrug.get(i).getPrice());
						
						// Line total = amount × unit price; for example amount "2" and price "3.5"
						// show "7.0元". If either value is not numeric the total stays 0 and shows
						// "0.0元".
						double money = 0;
						
						try {
							double cnt = Double.valueOf(item.arrayDrug.get(i).getAmount());
							double dan_ga = Double.valueOf(item.arrayDrug.get(i).getPrice());
							money = cnt * dan_ga;
						} catch (Exception e) {}
						
						((TextView)itemView.findViewById(R.id.tvDesc)).setText(money + "元");
						
						viewHolder.lytDrugTable.addView(itemView);
					}
				}
				
				//__ 逻辑方面控制
				viewHolder.lytTopArea.setTag(Integer.toString(position));
				// The row position is stored as a string tag and read back on click, because the
				// listener closes over the view while the row itself may be recycled.
				viewHolder.lytTopArea.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());
						
						lytBottom.setVisibility(View.GONE);
						
						Intent intent = new Intent(mContext, ActivityDrugStoreIntro.class);
						intent.putExtra("drugIdx", arrayMProduct.get(pos).getDrugIdx());
						intent.putExtra("BuyState", "NO");
						startActivity(intent);
					}
				});
				
				viewHolder.lytDrugTable.setTag(Integer.toString(position));
				viewHolder.lytDrugTable.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());
						lytBottom.setVisibility(View.GONE);
						
						Intent intent = new Intent(mContext, ActivityDingdanDetail.class);
						intent.putExtra("orderIdx", arrayMProduct.get(pos).getOrderIdx());
						
						startActivity(intent);
					}
				});
				
				// Every button property the state branches change is reset first, so a recycled
				// row keeps no visibility, label, background or disabled flag from its previous
				// order. A state not handled below shows no buttons.
				viewHolder.btnLeft.setVisibility(View.GONE);
				viewHolder.btnLeft.setEnabled(true);
				viewHolder.btnLeft.setBackgroundResource(R.drawable.btn_green);
				
				viewHolder.btnRight.setVisibility(View.GONE);
				viewHolder.btnRight.setEnabled(true);
				viewHolder.btnRight.setBackgroundResource(R.drawable.btn_green);
				
				// 付款 stores the row and opens the payment dialog with Alipay preselected; 关闭订单
				// opens the confirm dialog.
				if (item.getState().equals("0")) { // 待付款
					viewHolder.btnLeft.setVisibility(View.VISIBLE);
					viewHolder.btnLeft.setText("关闭订单");
					
					viewHolder.btnRight.setVisibility(View.VISIBLE);
					viewHolder.btnRight.setText("付款");
					
					viewHolder.btnLeft.setTag(Integer.toString(position));
					viewHolder.btnLeft.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dlgType = DLG_DAIFUKUAN_GUANBIDINGDAN;
							sel_pos = MyUtil.getIntFromString((String) v.getTag());
							showDialog("确认", "你要关闭订单吗?");
						}
					});
					
					viewHolder.btnRight.setTag(Integer.toString(position));
					viewHolder.btnRight.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dlgType = DLG_DAIFUKUAN_FUKUAN;
							zhufuType = ZHIFU_ZHIFUBAO;
							sel_pos = MyUtil.getIntFromString((String) v.getTag());
							
							show_DlgBox(arrayMProduct.get(sel_pos).getOrderPrice());
						}
					});
				} else if (item.getState().equals("1")) { // 待发药
					// Only the right button is shown here; the left button's listener is attached
					// but cannot be clicked while it is GONE.
					viewHolder.btnLeft.setVisibility(View.GONE);
					
					viewHolder.btnRight.setVisibility(View.VISIBLE);
					viewHolder.btnRight.setText("确认收药");
					
					viewHolder.btnLeft.setTag(Integer.toString(position));
					viewHolder.btnLeft.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dlgType = DLG_DAIFAYAO_GUANBIDINGDAN;
							sel_pos = MyUtil.getIntFromString((String) v.getTag());
							showDialog("确认", "你要关闭订单吗?");
						}
					});
					
					viewHolder.btnRight.setTag(Integer.toString(position));
					viewHolder.btnRight.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirming receipt posts orderState "2" directly, with no dialog,
							// and is handled as type 99 in myhandler.
							sel_pos = MyUtil.getIntFromString((String) v.getTag());
							
							// call to service
							MyHttpConnection con = new MyHttpConnection();
							RequestParams params = new RequestParams();
							params.put("userIdx", myglobal.user.getUserIdx());
							String getuiCID = myglobal.readHistory("getuiCID");
							params.put("installId", getuiCID);
							params.put("orderIdx", arrayMProduct.get(sel_pos).getOrderIdx());
							params.put("orderState", "2");
							con.post(mContext, 99, params, myhandler);
						}
					});
				} else if (item.getState().equals("2")) { // 待评价
					viewHolder.btnLeft.setVisibility(View.GONE);
					
					viewHolder.btnRight.setVisibility(View.VISIBLE);
					viewHolder.btnRight.setText("评价");

					viewHolder.btnRight.setTag(Integer.toString(position));
					viewHolder.btnRight.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Shows the comment panel for this row; the submit itself happens in
							// onClick under tvCommOK.
							sel_pos = MyUtil.getIntFromString((String) v.getTag());
							
							lytBottom.setVisibility(View.VISIBLE);
						}
					});
				} else if (item.getState().equals("3")) { // 已完成
					viewHolder.btnLeft.setVisibility(View.GONE);
					
					viewHolder.btnRight.setVisibility(View.VISIBLE);
					viewHolder.btnRight.setText("已完成");
					// Final states show their status text on a grey, disabled button and offer no
					// action.
					viewHolder.btnRight.setBackgroundResource(R.drawable.btn_grey_round);
					viewHolder.btnRight.setEnabled(false);
				} else if (item.getState().equals("4")) { // 已取消
					viewHolder.btnLeft.setVisibility(View.GONE);
					
					viewHolder.btnRight.setVisibility(View.VISIBLE);
					viewHolder.btnRight.setText("已取消");
					viewHolder.btnRight.setBackgroundResource(R.drawable.btn_grey_round);
					viewHolder.btnRight.setEnabled(false);
				} else if (item.getState().equals("5")) { // 已退款
					viewHolder.btnLeft.setVisibility(View.GONE);

					viewHolder.btnRight.setVisibility(View.VISIBLE);
					viewHolder.btnRight.setText("已退款");
					viewHolder.btnRight.setBackgroundResource(R.drawable.btn_grey_round);
					viewHolder.btnRight.setEnabled(false);
				} else if (item.getState().equals("6")) { // 未退款
					viewHolder.btnLeft.setVisibility(View.GONE);
					
					viewHolder.btnRight.setVisibility(View.VISIBLE);
					viewHolder.btnRight.setText("未退款");
					viewHolder.btnRight.setBackgroundResource(R.drawable.btn_grey_round);
					viewHolder.btnRight.setEnabled(false);
				}
			}
			return v;
		}
	}
	
	/**
	 * Caches the child views of one order row so getView avoids repeated findViewById calls on
	 * recycled rows.
	 */
	public class PersonViewHolder {
		TextView tvStoreName = null;
		TextView tvMoney = null;
		LinearLayout lytDrugTable = null;
		
		LinearLayout lytTopArea = null;
		Button btnLeft = null;
		Button btnRight = null;
	}
	
	
	/**
	 * Builds the order string from subject, body and price, then runs PayTask.pay on a new thread,
	 * since that call blocks until the payment screen finishes. The result goes to mHandler as
	 * what = 1.
	 */
	public void showAlipay(String subject, String body, String price) {
		try {
            final String orderInfo = PayClass.getOrderInfo(subject, body, price);
            
			final Runnable payRunnable = new Runnable() {
				public void run() {
					PayTask alipay = new PayTask(getActivity());
					String result = alipay.pay(orderInfo);

					// The worker thread cannot touch the views, so the raw result string is handed
					// to mHandler, which runs on the main thread.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();

        } catch (Exception ex) {
            // Only exceptions raised while building the order string land here; a failure inside
            // the worker thread is not caught by this block.
            ex.printStackTrace();
            Toast.makeText(mContext, "Failure calling remote service", Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Runs on the main thread. what = 1 carries the payment result string; what = 2 shows msg.obj
	 * in a toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// PayResult splits the raw string into fields; only resultStatus decides the
				// outcome here.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					// On success it acts like the type 99 reply: row sel_pos is removed and the
					// other tabs are told to reload. The pending (8000) and failure cases leave
					// the row in place.
					arrayMProduct.remove(sel_pos);
					adapter.notifyDataSetChanged();
					
					Intent intent = new Intent("com.yisheng.dingdan.refresh.data");
					intent.putExtra("FragmentNo", fragType);
	        		mContext.sendBroadcast(intent);
	        		
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就判断为支付失败
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case 2: {
				Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Handles the two actions registered in onCreate: the list-refresh broadcast and the
	 * completion broadcast from WXPayActivity.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.getAction() != null) {
				if(intent.getAction().equals("com.yisheng.dingdan.refresh.data")) {
					String s = intent.getStringExtra("FragmentNo") == null ? "" : intent.getStringExtra("FragmentNo");
					
					// A tab reloads from page 0 unless the broadcast came from its own tab,
					// because the sender has already removed the row itself. An empty FragmentNo
					// (all orders, or no extra) reloads every tab, the all-orders tab included.
					// Example: the 待付款 tab sends "0"; that tab skips, and tabs "", "1", "2" and
					// "3" reload.
					if(!s.equals(fragType) || (s.equals(TYPE_QUANBU))) {
						page_no = 0;
						refreshData(page_no);
					}
					
				} else if (intent.getAction().equals("com.yisheng.weixin.zhifu.completed")) {
					// Acts only for a payment started from this fragment: whyZhifu 8 and a
					// recorded wxPay_pos. Clearing both stops a repeated broadcast from removing a
					// second row.
					if (intent.getIntExtra("whyZhifu", 0) == 8 && wxPay_pos != -1) {
						_myglobal.whyZhifu = 0;
						
						arrayMProduct.remove(wxPay_pos);
						wxPay_pos = -1;
						adapter.notifyDataSetChanged();
						
						Intent intent1 = new Intent("com.yisheng.dingdan.refresh.data");
						intent1.putExtra("FragmentNo", fragType);
		        		mContext.sendBroadcast(intent1);
					}
				}
			}
		}
	}
	
}
