/*
 * Builds a home screen: a pull-to-refresh list whose header holds a looping, auto-advancing banner
 * pager with a page indicator and shortcut buttons, above a list of hot-page entries. Data comes
 * from MyHttpConnection requests of type 3 (banners) and 27 (hot pages) that report to myhandler.
 * myhandler copies results from the shared myglobal lists into this fragment's lists and refreshes
 * the views. A successful banner reply also starts the hot-page request, so one refresh loads both
 * in order. Auto-scroll runs on a Timer thread that posts messages to a main-thread Handler, gated
 * by a flag the pager's touch listener toggles.
 */
package com.calvatec.xkanjkan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.xkanjkan.ActivityGeneralDetail;
import com.calvatec.xkanjkan.ActivityHotList;
import com.calvatec.xkanjkan.ActivityServiceIntro;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.adapter.HotListViewAdapter;
import com.star.item.ItemBannerInfo;
import com.selrivo.MyHttpConnection;
import com.selrivo.view.CirclePageIndicator;
import com.selrivo.view.MyPopView;
import com.selrivo.view.PageIndicator;
import org.selrivo.widget.LoopViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentMain extends MyBaseFragment implements View.OnClickListener {

	String TAG = "";
	private PullToRefreshListView lvList;
	private LoopViewPager vpNotices;
	private PageIndicator mIndicator;

	/**
	 * Both lists are handed to adapters by reference, so the handler refills them in place with
	 * clear and addAll rather than replacing them.
	 */
	private ArrayList<ItemBannerInfo> arrayBanner = new ArrayList<ItemBannerInfo>();
	private ArrayList<ItemBannerInfo> arrayHotPage = new ArrayList<ItemBannerInfo>();
	private AdpNoticePager adpVpNotices;

	private String bulletinDisplayTime = "7";
	private ListView actualListView;// listView
	private View header = null;
	Bundle bundle = null;
	private HotListViewAdapter adpDoctor = null;
	ItemBannerInfo itemBannerInfo;
	/**
	 * Delay in milliseconds: the first banner advance comes after 1500 ms, then one every timeCurr
	 * * 4 = 6000 ms.
	 */
	private int timeCurr = 1500;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View rootView = inflater.inflate(R.layout.activity_main, container, false);
		// Must run before initEventHandler, which looks up the buttons inside the header inflated
		// here.
		initPulltoRefresh(rootView);
		initEventHandler();

		callAPI();

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Reloads hot pages on every resume, in addition to the request chained after a banner
		// reply.
		hotPageList();
	}

	@Override
	public void onDestroyView()
	{
		// Stops the timer thread and drops queued advance messages so nothing calls setCurrentItem
		// on the pager after its view is torn down.
		timer.cancel();
		handlers.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	private void initPulltoRefresh(View view)
	{

		lvList = (PullToRefreshListView) view.findViewById(R.id.lvList);
		lvList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		actualListView = lvList.getRefreshableView();

		header = getActivity().getLayoutInflater().inflate(R.layout.activity_main_header, null);
		// The header becomes the list's first row, which shifts every item position the click
		// listener receives.
		actualListView.addHeaderView(header);

		// Short-lived adapter: updateNotice, called a few lines below, installs a new one over the
		// same list with different image options.
		adpVpNotices = new AdpNoticePager(getActivity(), arrayBanner, optionsPortraitBanner);
		vpNotices = (LoopViewPager) header.findViewById(R.id.vpNotices);
		vpNotices.setAdapter(adpVpNotices);

		// A drag clears flag and lifting the finger or a cancel sets it again, so the timer stops
		// auto-advancing while the user swipes. Returning false leaves the touch to the pager.
		vpNotices.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN :
						break;
					case MotionEvent.ACTION_MOVE :
						flag = false;
						break;
					case MotionEvent.ACTION_CANCEL :
						flag = true;
						break;
					case MotionEvent.ACTION_UP :
						flag = true;
						break;
					default :
						break;
				}
				return false;
			}
		});

		mIndicator = (CirclePageIndicator) header.findViewById(R.id.indicator);
		mIndicator.setViewPager(vpNotices);
		updateNotice();

		adpDoctor = new HotListViewAdapter(getActivity(), arrayHotPage,optionsPortraitHot);
		actualListView.setAdapter(adpDoctor);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count header rows first; with one header, position 1 maps to
				// arrayHotPage index 0, and taps on the header itself are ignored.
				if (position < actualListView.getHeaderViewsCount()) return;
				Intent inten = new Intent(getActivity(), ActivityGeneralDetail.class);
				inten.putExtra("data", arrayHotPage.get(position-actualListView.getHeaderViewsCount()));
				startActivity(inten);
			}
		});
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				callAPI();
				// The spinner is dismissed 500 ms later on a timer, not when the request's reply
				// arrives.
				postRefreshComplete(lvList);

			}
		});
	}

	private void callAPI()
	{
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		// Type 3 selects the banner request; myhandler receives the reply and reads the same type
		// from its data.
		con.get(mContext, 3, params, myhandler);
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 停止滚动后
				HotListViewAdapter.isMove = true;
			} else {
				HotListViewAdapter.isMove = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	private void hotPageList()
	{
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		con.get(mContext, 27, params, myhandler);
	}

	private void postRefreshComplete(final PullToRefreshListView refreshView) {
		// A Handler made on the calling thread, the main thread here, so onRefreshComplete runs on
		// the UI thread.
		Handler handler2 = new Handler();
		handler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView.onRefreshComplete();
			}
		}, 500);

	}

	private void initEventHandler()
	{
		// These three ids are dispatched by this fragment's onClick; moreLayout gets its own
		// listener that opens the full hot list.
		header.findViewById(R.id.doctor4).setOnClickListener(this);
		header.findViewById(R.id.doctor3).setOnClickListener(this);
		header.findViewById(R.id.doctor1).setOnClickListener(this);
		header.findViewById(R.id.moreLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivityHotList.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId())
		{
			case R.id.doctor4 :
				intent = new Intent(getActivity(), ActivityServiceIntro.class);
				// Each shortcut sends a fixed number, turned into a String by concatenation, under
				// the doctorIdx extra.
				intent.putExtra("doctorIdx", 73 + "");
				startActivity(intent);
				break;
			case R.id.doctor1 :
				intent = new Intent(getActivity(), ActivityServiceIntro.class);
				intent.putExtra("doctorIdx", 68 + "");
				startActivity(intent);
				break;
			case R.id.doctor3 :
				intent = new Intent(getActivity(), ActivityServiceIntro.class);
				intent.putExtra("doctorIdx", 69 + "");
				startActivity(intent);
				break;
		}
	}

	// ////////////////////////////FLAG//如果用户自己在滚动的时候 暂停网络下的图片滚动
	private boolean flag;
	/**
	 * Created on the main thread, so it may touch the pager; flag is checked again here because a
	 * drag may have started after the timer fired.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (flag)
			{
				vpNotices.setCurrentItem(vpNotices.getCurrentItem() + 1, true);
			}
		}
	};
	/**
	 * A daemon timer does not keep the process alive; updateNotice replaces it, since a cancelled
	 * Timer cannot be scheduled again.
	 */
	Timer timer=new Timer(true);
	@SuppressLint("NewApi")
	private void updateNotice()
	{
		// Rebuilds the adapter over the same arrayBanner list so the pager and indicator show
		// refreshed banners.
		adpVpNotices = new AdpNoticePager(getActivity(), arrayBanner, optionsPortrait);
		vpNotices.setAdapter(adpVpNotices);

		vpNotices.setBoundaryCaching(true);

		adpVpNotices.notifyDataSetChanged();
		// Resets flag so auto-scroll resumes even if a drag left it false.
		flag = true;
		// Cancelling first keeps a single task posting advances; otherwise each refresh would add
		// another schedule and the pager would step more often.
		timer.cancel();
		timer = new Timer(true);
		// With no banners no task is scheduled, so an empty pager is never advanced.
		if (arrayBanner != null && arrayBanner.size() > 0)// 网络图片不为空
		{
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (flag) 
					{
						// The TimerTask runs on the timer's background thread, so it only posts a
						// message and the page change happens in handlers on the main thread.
						Message message = handlers.obtainMessage();
						message.what = 1;
						handlers.sendMessage(message);
					}
				}
			}, timeCurr, timeCurr * 4);
		}
	}

	public class AdpNoticePager extends PagerAdapter
	{
		private ImageLoader imageLoader;
		private Context mContext;
		private ArrayList<ItemBannerInfo> items = new ArrayList<ItemBannerInfo>();
		private DisplayImageOptions optionNotice;

		public AdpNoticePager(Context context, ArrayList<ItemBannerInfo> items, DisplayImageOptions optionNotices) {

			this.mContext = context;
			this.optionNotice = optionNotices;
			// items is the fragment's arrayBanner itself, not a copy, so getCount follows the
			// handler's clear and addAll.
			this.items = items;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			ImageView iv = new ImageView(mContext);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(layoutParams);
			iv.setTag("notice_img" + position);

			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					try
					{
						Intent inten = new Intent(getActivity(), ActivityGeneralDetail.class);
						// Reads arrayBanner at click time; if the list shrank after this page was
						// built, the index fails and a toast asks the user to pull to refresh.
						inten.putExtra("data", arrayBanner.get(position));
						startActivity(inten);
						
						
					} catch (IndexOutOfBoundsException e)
					{
						Toast.makeText(getActivity(), "数据出错 请尝试下拉刷新页面", Toast.LENGTH_LONG).show();
						Log.e("IndexOutOf", "Error");
					}
				}
			});
			// A page can still be created without an image when the list is shorter than position.
			if (items != null && items.size() > position)
			{
				ItemBannerInfo info = items.get(position);
				String url = info.getImage();
				ImageLoader.getInstance().displayImage(url, iv, optionNotice);
			}

			// The returned view is also the page key, which is why isViewFromObject compares with
			// equals and destroyItem removes the object directly.
			container.addView(iv, 0);
			return iv;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {

			container.removeView((View) view);
		}

	}

	MyPopView morePopWindow;

	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Replies carry type, state and content in the message's data bundle; type matches the
			// number passed to con.get.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String err_string = msg.getData().getString("content");

			switch (type)
			{
				case 3 :
					// Only state 1000 takes the copy path; any other state leaves arrayBanner and
					// the pager unchanged and skips the hot-page request.
					if (state == 1000)
					{
						arrayBanner.clear();

						if (myglobal.arrayBanner.size() != 0)
						{
							arrayBanner.addAll(myglobal.arrayBanner);
							// Empties the shared global list once its entries are copied into this
							// fragment's list.
							myglobal.arrayBanner.clear();
						}
						updateNotice();

						hotPageList();
					}
					break;
				case 27 :
					if (state == 1000)
					{
						arrayHotPage.clear();

						if (myglobal.arrayHotPage.size() != 0)
						{
							arrayHotPage.addAll(myglobal.arrayHotPage);
							myglobal.arrayHotPage.clear();
						}
						adpDoctor.notifyDataSetChanged();

					}
					// Runs for every type 27 reply, whatever its state.
					isBingDing(myhandler);
					break;
			}
		}
	};
}
