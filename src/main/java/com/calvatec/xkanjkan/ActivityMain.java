/*
 * Shows the home screen: a looping banner pager and a pull-to-refresh list of doctors, and on
 * start it routes any pending push notification to its target screen. onCreate builds the list and
 * its header, wires the header clicks, then posts request 7. The reply to request 7 in myhandler
 * refreshes the banners and the splash image and then posts request 49, whose reply fills the
 * doctor list. A second handler turns the banner pages by reposting itself every
 * bulletinDisplayTime seconds. Push data, request results and the logged-in user are read from the
 * shared myglobal object, and some of its fields are cleared after reading so they are not acted
 * on twice.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.shequ.SQActivityFriendChatting;
import com.calvatec.shequ.SQActivityGongZhongHao;
import com.calvatec.shequ.SQActivityQunChatting;
import com.calvatec.shequ.SQActivityWebBrowser;
import com.calvatec.shequ.SQTabMain;
import com.loopj.android.http.RequestParams;
import com.star.adapter.AdpNoticePager;
import com.star.item.ItemBannerInfo;
import com.star.item.ItemDoctorSimpleInfo;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.Util;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.File;
import java.util.ArrayList;

import org.selrivo.imageview.round.ZoomOutPageTransformer;
import org.selrivo.widget.LoopViewPager;

@SuppressLint("ResourceAsColor") public class ActivityMain extends MyBaseActivity {
	LoopViewPager vpNotices;
	// ViewPager适配器
	AdpNoticePager adpVpNotices;
	// 幻灯小圆点
	PageIndicator mIndicator;
	/**
	 * Ids copied out of myglobal for the push branches in onCreate; each is read only right after
	 * it is set.
	 */
	String wenIdx = "",doctorIdx = "",talkIdx = "",Idx = "",kind = "",buyIdx = "",friendIdx = "",qunIdx = "",qunName = "";
	String kindNews = "",idxNews = "";
	// banner图片
	ArrayList<ItemBannerInfo> arrayBanner = new ArrayList<ItemBannerInfo>();
	// 公告显示间隔时间
	public String bulletinDisplayTime = "7";
	private ListView actualListView;
	private PullToRefreshListView lvList;
	View header;
	ItemAdapter adpDoctor = null;
	Bundle bundle = null;
	/**
	 * Backing list of the doctor list. ItemAdapter keeps this same object, so replies update it in
	 * place with clear and addAll and then notify the adapter, never by assigning a new list.
	 */
	ArrayList <ItemDoctorSimpleInfo> arrayMProduct = new ArrayList <ItemDoctorSimpleInfo>();
	/**
	 * Order matters: initPulltoRefresh inflates the header that initEventHandler attaches
	 * listeners to. In the push dispatch, each branch resets PUSH_TYPE to empty before starting
	 * its screen, so a later onCreate does not open it again, and only the first matching branch
	 * runs.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.activity_main);
		initPulltoRefresh();
		initEventHandler();
		callAPI();
		bundle = new Bundle();
		if (myglobal.PUSH_TYPE.equals("1")) {
			myglobal.PUSH_TYPE = "";
			kind = myglobal.kind;
			Idx = myglobal.Idx;
			// A non-numeric kind makes Integer.valueOf throw, the empty catch swallows it, and no
			// detail screen opens.
			try {
				Intent detail = new Intent(mContext, ActivityGeneralDetail.class);
				detail.putExtra("kind", Integer.valueOf(kind));
				detail.putExtra("Idx", Idx);
				startActivity(detail);
			} catch (Exception e) {}
		} else if (myglobal.PUSH_TYPE.equals("100")) {
			myglobal.PUSH_TYPE = "";
			wenIdx = myglobal.chat_wenIdx;
			doctorIdx = myglobal.chat_doctorIdx;
			Intent detail = new Intent(mContext, ActivityChatting.class);
			// The ids are parsed as long here without a guard, so they must be numeric strings.
			detail.putExtra("doctorIdx", Long.parseLong(doctorIdx));
			detail.putExtra("serviceIdx", Long.parseLong(wenIdx));
			startActivity(detail);
		} else if (myglobal.PUSH_TYPE.equals("101")) {
			myglobal.PUSH_TYPE = "";
			Intent detail = new Intent(mContext, ActivityQuestionChatting.class);
			startActivity(detail);
		} else if (myglobal.PUSH_TYPE.equals("200")) {
			myglobal.PUSH_TYPE = "";
			talkIdx = myglobal.push_talkIdx;
			Intent detail = new Intent(mContext, RDActivityCommentList.class);
			detail.putExtra("talkIdx", talkIdx);
			startActivity(detail);
		} else if (myglobal.PUSH_TYPE.equals("300")) {
			myglobal.PUSH_TYPE = "";
			Intent detail = new Intent(mContext, ActivityCeTiZhiResult.class);
			detail.putExtra("PUSH", "YES");
			detail.putExtra("tizhiID", myglobal.constIdx);
			startActivity(detail);
		} else if (myglobal.PUSH_TYPE.equals("414")) {
			myglobal.PUSH_TYPE = "";
			Intent intent = new Intent(this, SQActivityWebBrowser.class);// 资讯详情跳转
			intent.putExtra("doctorIdx", myglobal.doctorIdx);
			intent.putExtra("newsIdx", myglobal.newsIdx);
			intent.putExtra("openType", "NEWS");
			startActivity(intent);
		} else if (myglobal.PUSH_TYPE.equals("413")) {
			myglobal.PUSH_TYPE = "";
			Intent intent = new Intent(this, SQActivityWebBrowser.class);// 论文详情跳转
			intent.putExtra("paperIdx", myglobal.paperIdx);
			intent.putExtra("openType", "PAPER_DETAIL");
			startActivity(intent);
		} else if (myglobal.PUSH_TYPE.equals("400")) {
			myglobal.PUSH_TYPE = "";
			friendIdx = myglobal.chat_friendIdx;
			Intent detail = new Intent(mContext, SQActivityFriendChatting.class);
			detail.putExtra("friendIdx", friendIdx);
			startActivity(detail);
		} else if (myglobal.PUSH_TYPE.equals("401")) {
			myglobal.PUSH_TYPE = "";
			qunIdx = myglobal.chat_qunIdx;
			qunName = myglobal.chat_qunName;
			Intent detail = new Intent(mContext, SQActivityQunChatting.class);
			detail.putExtra("groupIdx", qunIdx);
			detail.putExtra("groupName", qunName);
			startActivity(detail);
		} else if (myglobal.PUSH_TYPE.equals("402")) {
			myglobal.PUSH_TYPE = "";
			Intent detail = new Intent(mContext, SQActivityGongZhongHao.class);
			detail.putExtra("doctorIdx", myglobal.gong_doctorIdx);
			detail.putExtra("doctorName", myglobal.gong_doctorName);
			startActivity(detail);
		} else if (myglobal.PUSH_TYPE.equals("409") || myglobal.PUSH_TYPE.equals("408") || myglobal.PUSH_TYPE.equals("410") || myglobal.PUSH_TYPE.equals("403") || myglobal.PUSH_TYPE.equals("411") || myglobal.PUSH_TYPE.equals("412")) {
			myglobal.PUSH_TYPE = "";
			Intent it = new Intent(mContext, SQTabMain.class);
			startActivity(it);
		} else if (myglobal.PUSH_TYPE.equals("414")) {
			myglobal.PUSH_TYPE = "";
			Intent intent = new Intent(this, SQActivityWebBrowser.class);// 资讯详情跳转
			intent.putExtra("doctorIdx", myglobal.doctorIdx);
			intent.putExtra("newsIdx", myglobal.newsIdx);
			intent.putExtra("openType", "NEWS");
			startActivity(intent);
		} else if (myglobal.PUSH_TYPE.equals("413")) {
			myglobal.PUSH_TYPE = "";
			Intent intent = new Intent(this, SQActivityWebBrowser.class);// 论文详情跳转
			intent.putExtra("paperIdx", myglobal.paperIdx);
			intent.putExtra("openType", "PAPER_DETAIL");
			startActivity(intent);
		}
	}
	/**
	 * Runs from onResume, so the title bar is reset each time the screen returns to the front: the
	 * back and option buttons are hidden but keep their space, and the divider is removed from the
	 * layout.
	 */
	private void initHeader() {
		findViewById(R.id.btnBack).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		findViewById(R.id.header_line).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvTitle)).setText("想看就看");
	}
	@Override protected void onResume() {
		super.onResume();
		initHeader();
	}
	@Override protected void onDestroy() {
		// Drops the pending banner page-turn messages so the self-reposting loop stops with the
		// activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@SuppressLint("NewApi") private void initPulltoRefresh() {
		lvList = (PullToRefreshListView) findViewById(R.id.lvList);
		lvList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		actualListView = lvList.getRefreshableView();
		// The header (banner pager, indicator and shortcut items) is inflated without a parent and
		// added as a list header, so it scrolls with the doctor rows.
		header = getLayoutInflater().inflate(R.layout.activity_main_header, null);
		actualListView.addHeaderView(header);
		adpVpNotices = new AdpNoticePager(this, arrayBanner);
		vpNotices = (LoopViewPager) header.findViewById(R.id.vpNotices);
		vpNotices.setPageTransformer(true, new ZoomOutPageTransformer());
		vpNotices.setAdapter(adpVpNotices);
		mIndicator = (CirclePageIndicator) header.findViewById(R.id.indicator);
		mIndicator.setViewPager(vpNotices);
		// With arrayBanner still empty this only installs an adapter; the page-turn loop starts
		// later, when banners arrive.
		updateNotice();
		adpDoctor = new ItemAdapter(mContext, arrayMProduct);
		actualListView.setAdapter(adpDoctor);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
				// The first two list positions are treated as non-data rows, so position 2 maps to
				// arrayMProduct index 0 and position 5 to index 3.
				if (position < 2) return;
				Intent intent = new Intent(ActivityMain.this, ActivityServiceIntro.class);
				intent.putExtra("doctorIdx", String.valueOf(arrayMProduct.get(position - 2).getDoctorIdx()));
				intent.putExtra("doctorStae", arrayMProduct.get(position - 2).getDoctorState());
				// The shared bundle is reused across clicks; putSerializable overwrites the
				// previous doctorInfo entry.
				bundle.putSerializable("doctorInfo", arrayMProduct.get(position - 2));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2 <ListView>() {
			@Override public void onPullUpToRefresh(PullToRefreshBase <ListView> refreshView) {}
			// Re-runs the whole chain (request 7, then 49). The spinner is closed after a fixed
			// 500 ms, whether or not the reply has come.
			@Override public void onPullDownToRefresh(PullToRefreshBase <ListView> refreshView) {
				callAPI();
				postRefreshComplete(lvList);
			}
		});
	}
	private void initEventHandler() {
		header.findViewById(R.id.item2).setOnClickListener(this);
		header.findViewById(R.id.item3).setOnClickListener(this);
		header.findViewById(R.id.lytSkin).setOnClickListener(this);
		header.findViewById(R.id.indexTestPiFu).setOnClickListener(this);
	}
	/**
	 * Request code 7 is the key myhandler switches on when the reply comes; a successful reply
	 * triggers resultList.
	 */
	private void callAPI() {
		MyHttpConnection con = new MyHttpConnection();
		con.post(mContext, 7, null, myhandler);
	}
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lytSkin:
				// A null user or an empty user id counts as not logged in and sends the user to
				// the login screen.
				if (myglobal.user == null || myglobal.user.getUserIdx().equals("")) {	//没有登录跳转到登录页面
					Intent intent = new Intent(this, ActivityDenglu.class);
					startActivity(intent);
				} else {
					if(myglobal.user.getUserPhone().length()!=11){		//判断用户是否已经绑定手机，通过手机长度来判断
						Intent intent = new Intent(this, ActivityBindingPhone.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(this, ActivityCeShiIntro.class);
						intent.putExtra("data", 1);
						startActivity(intent);
					}
				}
				break;
			case R.id.item2:			//写信
				Intent intent = new Intent(this, ActivityLetterFabuIntro.class);
				intent.putExtra("openType", "TYPE_LETTER");
				startActivity(intent);
				break;
			case R.id.item3:
				intent = new Intent(this, ActivityLetterFabuIntro.class);
				intent.putExtra("openType", "TYPE_QIANDAO");
				startActivity(intent);
				break;
			case R.id.indexTestPiFu:
				// Always opens doctor 1. The doctor's state and info are added only if doctor 1 is
				// in the current list; otherwise the screen gets just the id.
				Intent intentZaixian = new Intent(this, ActivityServiceIntro.class);
				intentZaixian.putExtra("doctorIdx", "1");
				for (int i = 0; i < arrayMProduct.size(); i++) {
					if (arrayMProduct.get(i).getDoctorIdx() == 1) {
						intentZaixian.putExtra("doctorStae", arrayMProduct.get(i).getDoctorState());
						bundle.putSerializable("doctorInfo", arrayMProduct.get(i));
						intentZaixian.putExtras(bundle);
						break;
					}
				}
				startActivity(intentZaixian);
				break;
		}
		// Runs after the switch for every click. Banner images are recognised by their tag, so a
		// tag of "notice_img3" gives banner index 3 after the 10-character prefix is cut off.
		// Indexes out of range are ignored.
		if (v.getTag() != null) {
			String tag = v.getTag().toString().trim();
			if (tag.startsWith("notice_img")) {
				int pos = Integer.parseInt(tag.substring(10));
				if (pos >= 0 && pos < arrayBanner.size()) {
					ItemBannerInfo info = arrayBanner.get(pos);
					// Kinds 6, 7 and 8 open the general detail screen with the kind as an int and
					// the banner as "data", which that screen reads at once.
					// Kind 9 opens the public-welfare detail. Other kinds do nothing.
					if (info.getBannerKind().equals("6") || info.getBannerKind().equals("7") || info.getBannerKind().equals("8")) {
						Intent intent = new Intent(this, ActivityGeneralDetail.class);
						intent.putExtra("kind", Integer.valueOf(info.getBannerKind()));
						intent.putExtra("Idx", info.getBannerIdx());
						intent.putExtra("data", info);
						startActivity(intent);
					} else if (info.getBannerKind().equals("9")) {
						Intent intent = new Intent(this, ActivityGongyiDetail.class);
						intent.putExtra("Idx", info.getBannerIdx());
						startActivity(intent);
					}
				}
			}
		}
	}
	/**
	 * Requests page 0 with chatKind 1 under request code 49. It is called only after a successful
	 * code-7 reply, so banners load before the list.
	 */
	private void resultList() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("page", "0");
		params.put("chatKind", "1");
		con.post(mContext, 49, params, myhandler);
	}
	/**
	 * Uses a fresh Handler per call, so each refresh schedules its own completion 500 ms later.
	 */
	public void postRefreshComplete(final PullToRefreshListView lvList) {
		Handler refreshHandler = new Handler();
		refreshHandler.postDelayed(new Runnable() {
			@Override public void run() {
				lvList.onRefreshComplete();
			};
		}, 500);
	}
	/**
	 * Builds a new adapter over arrayBanner each time instead of reusing the old one. Removing
	 * pending 10 and 11 before sending 10 keeps a single page-turn loop running even when banners
	 * reload.
	 */
	private void updateNotice() {
		adpVpNotices = new AdpNoticePager(this, arrayBanner);
		vpNotices.setAdapter(adpVpNotices);
		adpVpNotices.notifyDataSetChanged();
		if (arrayBanner != null && arrayBanner.size() > 0) {
			handler.removeMessages(10);
			handler.removeMessages(11);
			handler.sendEmptyMessage(10);
		}
	}
	/**
	 * Receives replies from MyHttpConnection. The Bundle carries the request code as "type" and
	 * the result as "state"; only 1000 is acted on, and 1001 returns at once. The wait dialog is
	 * closed 200 ms later in every case, including the early returns.
	 */
	@SuppressLint("HandlerLeak") public Handler myhandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			new Handler().postDelayed(new Runnable() {
				@Override public void run() {
					if (waitDlg != null) {
						waitDlg.dismiss();
					}
				}
			}, 200);
			switch (type) {
				case 7:
					if (state == 1001) return;
					if (state == 1000) {
						// status_API is read once and reset to empty so a later reply does not see
						// a stale value; only "1" counts as success here.
						String retVal = myglobal.status_API;
						myglobal.status_API = "";
						if (retVal.equals("1")) {
							// 下载开机广告图片
							String splashURL = myglobal.splashUrl;
							if (!splashURL.equals("") && splashURL.startsWith("http://")) {
								String fileName = System.currentTimeMillis() + ".png";
								String path = MyGlobal.cache_path + "splash/" + fileName;
								Util.clearApplicationCache(new File(MyGlobal.cache_path + "splash"));
								fileDownload(splashURL, path, null);
								myglobal.saveHistory("splashURL", path);
							}
							arrayBanner.clear();
							// Banners are moved out of myglobal: they are copied into arrayBanner,
							// then the global list is cleared.
							arrayBanner.addAll(myglobal.arrayBanner);
							myglobal.arrayBanner.clear();
							updateNotice();
							resultList();
						}
					}
					break;
				case 49:
					if (state == 1001) return;
					if (state == 1000) {
						arrayMProduct.clear();
						// The global doctor list is copied but not cleared, so arrayMProduct keeps
						// its own entries.
						arrayMProduct.addAll(myglobal.arrayOnlineDoctor);
						adpDoctor.notifyDataSetChanged();
					}
					break;
			}
		}
	};
	/**
	 * Page-turn loop: message 10 waits one interval before the first turn, and each 11 moves the
	 * pager to the next page with animation and schedules the next 11. With "7", the banner
	 * changes every 7 s.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 10) {
				sendEmptyMessageDelayed(11, Integer.parseInt(bulletinDisplayTime) * 1000);
			} else if (msg.what == 11) {
				vpNotices.setCurrentItem(vpNotices.getCurrentItem() + 1, true);
				sendEmptyMessageDelayed(11, Integer.parseInt(bulletinDisplayTime) * 1000);
			};
		};
	};
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back-key press is reported as unhandled and is not passed to the superclass; other
		// keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Holds a row's views after the first inflate so that recycled rows skip findViewById.
	 */
	public class DoctorHolder {
		ImageView ivPhoto = null;
		TextView tvDoctorName = null, tvDoctorKind = null, tvDoctorType = null, tvDoctorIntro = null, tvDoctorHois = null;
		LinearLayout leftColor = null;

		public DoctorHolder() {}
	}
	/**
	 * Adapter over the list passed in, which is arrayMProduct. The Context argument is not stored,
	 * and mContext is used instead.
	 */
	public class ItemAdapter extends BaseAdapter {
		private ArrayList <ItemDoctorSimpleInfo> items;
		public ItemAdapter(Context context, ArrayList <ItemDoctorSimpleInfo> objects) {
			items = objects;
		}
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			DoctorHolder viewHolder;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.main_doctor_item, null);
				viewHolder = new DoctorHolder();
				viewHolder.leftColor = (LinearLayout) v.findViewById(R.id.item_color);
				viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
				viewHolder.tvDoctorName = (TextView) v.findViewById(R.id.tvDoctorName);
				viewHolder.tvDoctorKind = (TextView) v.findViewById(R.id.tvDoctorKind);
				viewHolder.tvDoctorType = (TextView) v.findViewById(R.id.tvDoctorType);
				viewHolder.tvDoctorIntro = (TextView) v.findViewById(R.id.tvDoctorIntro);
				viewHolder.tvDoctorHois = (TextView) v.findViewById(R.id.tvDoctorHois);
				v.setTag(viewHolder);
			} else {
				viewHolder = (DoctorHolder) v.getTag();
			}
			ItemDoctorSimpleInfo item = items.get(position);
			// A null item leaves the recycled row showing its previous contents.
			if (item != null) {
				// Swaps every "@80h" in the photo URL for "@300h". mContext is cast to
				// ActivityMain to reach optionsPortrait, so the adapter must run with this
				// activity as mContext.
				String url = item.getDoctorPhoto().replaceAll("@80h", "@300h");
				imageLoader.displayImage(url, viewHolder.ivPhoto, ((ActivityMain) mContext).optionsPortrait);
				viewHolder.tvDoctorIntro.setText(item.getDoctorSpec());
				viewHolder.tvDoctorKind.setText(item.getDoctorKind());
				viewHolder.tvDoctorName.setText(item.getDoctorName());
				viewHolder.tvDoctorType.setText("(" + item.getDoctorType() + ")");
				viewHolder.tvDoctorHois.setText(item.getDoctorCompany());
				// Position 0 gets c1, even positions get c2 and odd multiples of 3 get c3.
				// Positions such as 1, 5 and 7 get c1, as the layout gives a new row.
				if (position == 0) viewHolder.leftColor.setBackgroundColor(getResources().getColor(R.color.main_c1));
				else {
					if (position % 2 == 0) viewHolder.leftColor.setBackgroundColor(getResources().getColor(R.color.main_c2));
					else if (position % 3 == 0) viewHolder.leftColor.setBackgroundColor(getResources().getColor(R.color.main_c3));
					else viewHolder.leftColor.setBackgroundColor(getResources().getColor(R.color.main_c1));
				}
			}
			return v;
		}
		@Override public ItemDoctorSimpleInfo getItem(int position) {
			return items.get(position);
		}
		/**
		 * The row position doubles as the id; the click handler does not use it.
		 */
		@Override public long getItemId(int position) {
			return position;
		}
		@Override public int getCount() {
			return items.size();
		}
	}
}
