/*
 * Shows a paged, searchable list of server items for one category, chosen by the "kind" extra, and
 * opens a detail screen when a row is tapped. refreshData posts request code 8 with the page
 * number, the trimmed search text and the kind. The reply reaches handler, which reads the shared
 * myglobal.status_API and myglobal.arrayBanner, replaces or extends arrayMProduct, and tells the
 * adapter. Only one request runs at a time, tracked by the inherited thread flag; a request asked
 * for meanwhile sets refresh_pending and is sent once the running one answers.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.star.item.ItemBannerInfo;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.SwipeBackLayout;

import java.util.ArrayList;

public class ActivityListBrowser extends MyBaseActivity implements View.OnClickListener, View.OnKeyListener {

	protected SwipeBackLayout layout;
 
	/**
	 * Pull-to-refresh wrapper; lvActual is the ListView inside it that receives row clicks.
	 */
	PullToRefreshListView lvBase;
	ListView lvActual;
	
	ItemAdapter adapter = null;
	/**
	 * The same list object is handed to ItemAdapter, so the handler's changes show after
	 * notifyDataSetChanged.
	 */
	ArrayList<ItemBannerInfo> arrayMProduct = new ArrayList<ItemBannerInfo>(); 
	
	/**
	 * Zero-based page sent with each request. It goes up before a pull-up fetch and back down when
	 * that fetch fails: page_no 2 fails, drops to 1, and the next pull asks for 2 again.
	 */
	int page_no = 0;
	
	/**
	 * Set by refreshData while a request is running; the handler consumes it.
	 */
	boolean refresh_pending = false;
	
	/**
	 * Category from the intent, 1 to 9; it indexes strArray as kind - 1.
	 */
	int kind = 0;
	
	/**
	 * Each value is one more than the position of its title in strArray.
	 */
	public final static int TYPE_YAKPUM = 1;
	public final static int TYPE_GOJON = 2;
	public final static int TYPE_LIFE = 3;
	public final static int TYPE_UMSIK = 4;
	public final static int TYPE_QUESTION = 5;
	public final static int TYPE_HUODONG = 6;
	public final static int TYPE_NEWS = 7;
	public final static int TYPE_ZIXUN = 8;
	public final static int TYPE_GONGYI = 9;
	
	String strArray[] = { "药品/食物库", "经典药方", "生活小偏方", "养生食谱", "养生问答", "活动", "新闻","养生资讯", "公益"};
	
	/**
	 * Its trimmed text is sent as the "title" parameter with every request.
	 */
	EditText etSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_pulltorefresh);

		layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(
				R.layout.base, null);
		layout.attachToActivity(this);
		
		if (getIntent() == null) {
			finish();
		}
		// A missing extra reads as 0; returning before setup keeps strArray[kind - 1] from using
		// index -1.
		kind = getIntent().getIntExtra("kind", 0) ;
		if (kind == 0) {
			finish();
			return;
		}
		
		// Clearing the flag lets the first refreshData send instead of only marking a pending
		// request.
		setThread_flag(false);
		// Order matters: refreshData reads etSearch, and the reply handler uses lvBase and
		// adapter, so all three must exist first.
		initMyHeader();
		initEventhandler();
		initPulltoRefreshView();
		
		refreshData();
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");

			// The wait dialog is dismissed 200 ms later; it is inherited and may be null.
			new Handler().postDelayed(new Runnable() {

				public void run() {

					if (waitDlg != null) {

						waitDlg.dismiss();
					}

				}
			}, 200);

			// The flag is cleared before the pending check so the refreshData call below actually
			// sends.
			setThread_flag(false);

			// A fresh query was asked for while this request ran, so this reply is dropped and the
			// query is sent now.
			if (refresh_pending) {
				refresh_pending = false;
				// Rows from the dropped reply are cleared from the shared globals so they cannot
				// mix into the next reply.
				if (state == 1000) {
					if ("1".equals(myglobal.status_API)) {
						myglobal.arrayBanner.clear();
					}
					myglobal.status_API = "";
				}
				refreshData();
				return;
			}

			// Only code 8, the request code refreshData uses, is handled.
			switch (type) {

			case 8:

				lvBase.onRefreshComplete();

				if (state == 1001) {
					// no connection: the page is asked for again on the next pull
					if (page_no > 0) page_no--;
				} else if (state == 1000) {

					// The status is reset after reading so a later reply is not judged by a stale
					// value.
					String retVal = myglobal.status_API;
					myglobal.status_API = "";

					// Status "1" means rows came back. Page 0 replaces the list and later pages
					// append: 10 rows on page 0, then 10 more on page 1, gives 20 rows.
					if (retVal.equals("1")) {

						if (page_no == 0) {
							arrayMProduct.clear();
						} 
						arrayMProduct.addAll(myglobal.arrayBanner);
						myglobal.arrayBanner.clear();
					} else if (page_no > 0) {
						page_no--;
					}

					if (adapter != null) {

						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};
	
	private void initMyHeader() {

		TextView tvTitle = ((TextView) findViewById(R.id.tvTitle));
		// For example, kind 3 shows strArray[2].
		tvTitle.setText(strArray[kind - 1]);
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		
		// The option button stays hidden except for kinds 2, 3 and 4, which show an icon, and kind
		// 5, which shows a text label and the hot-question view.
		if (kind == TYPE_GOJON || kind == TYPE_LIFE || kind == TYPE_UMSIK) {
			findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
			findViewById(R.id.btnOption).setOnClickListener(this);
			findViewById(R.id.tvOption).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.ivOption)).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.ivOption)).setBackgroundResource(R.drawable.edit_icon);
		} 		
		
		if (kind == TYPE_QUESTION) {
			findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
			findViewById(R.id.btnOption).setOnClickListener(this);
			findViewById(R.id.tvOption).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.ivOption)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tvOption)).setText("咨询");
			findViewById(R.id.tvHotQuestion).setVisibility(View.VISIBLE);
		} 
	}
	
	private void initEventhandler() {
    	
    	findViewById(R.id.btnBack).setOnClickListener(this);
    	findViewById(R.id.ivClear).setOnClickListener(this);
    	findViewById(R.id.btnSearch).setOnClickListener(this);
    	
    	etSearch = (EditText) findViewById(R.id.etSearch);
    	etSearch.setOnKeyListener(this);
    	// The clear icon is shown only while the box holds text.
    	etSearch.addTextChangedListener(new TextWatcher() {
    		public void afterTextChanged(Editable s) { }
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			if (etSearch.getText().length() == 0) findViewById(R.id.ivClear).setVisibility(View.GONE);
    			else findViewById(R.id.ivClear).setVisibility(View.VISIBLE);
    		}
    	});
    }

	private void initPulltoRefreshView() {

		lvBase = (PullToRefreshListView) findViewById(R.id.lvMy_Base);
		// Only pulling up is enabled, so onPullDownToRefresh is never reached.
		lvBase.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

		lvActual = lvBase.getRefreshableView();

		lvBase.setScrollingWhileRefreshingEnabled(true);		

		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// the list's first row is the pull-to-refresh header
				int idx = position - 1;
				if (idx >= 0) {
					// Kind 9 has its own detail screen and passes only the item's Idx; the other
					// kinds also pass kind.
					if (kind == TYPE_GONGYI) {
						Intent intent = new Intent(ActivityListBrowser.this, ActivityGongyiDetail.class);
						intent.putExtra("Idx", arrayMProduct.get(idx).getBannerIdx());
						startActivity(intent);		
					} else {
						Intent intent = new Intent(ActivityListBrowser.this, ActivityGeneralDetail.class);
						intent.putExtra("kind", kind);
						intent.putExtra("Idx", arrayMProduct.get(idx).getBannerIdx());
						startActivity(intent);
					}
				}
			}
		});

		lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// While a request runs, the pull is only closed and page_no is left alone, so no
				// page is skipped.
				if (getThread_flag() == true) {

					postRefreshComplete(lvBase);

				} else {
					// The page is raised before the request, and the handler lowers it again if
					// the fetch fails.
					page_no++;
					refreshData();

					postRefreshComplete(lvBase);
				}
			}
		});

		adapter = new ItemAdapter(mContext, arrayMProduct);
		lvBase.setAdapter(adapter);
	}
	
	/**
	 * The page and search text are read at send time, so callers set page_no before calling.
	 */
	void refreshData() {
    	
    	if (getThread_flag() == true) {
    		refresh_pending = true;
    		return;
    	}
		
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();	
		params.put("page", Integer.toString(page_no));
		params.put("title", etSearch.getText().toString().trim());		
		params.put("kind", Integer.toString(kind));		
		// Request code 8 ties this post to case 8 in handler, which gets the reply.
		con.post(mContext, 8, params, handler);

		setThread_flag(true);

		if (waitDlg != null) {

			waitDlg.show();
		}
    }
	
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnBack:

			finish();
			break;

		case R.id.btnOption:

			// Needs a logged-in user with a non-empty idx, then a phone string of exactly 11
			// characters. Only after both does it open the posting screen for kinds 2 to 4 or the
			// question chat for kind 5.
			if (myglobal.user == null || myglobal.user.getUserIdx().equals("")) {
				Intent intent = new Intent(this, ActivityDenglu.class);
				startActivity(intent);
			} else {
				if (myglobal.user.getUserPhone().length()!= 11) {
					Intent intent = new Intent(this, ActivityBindingPhone.class);
					startActivity(intent);
				} else {
					if (kind == TYPE_GOJON || kind == TYPE_LIFE || kind == TYPE_UMSIK) {
						
						Intent intent = new Intent(this, ActivityDataFabu.class);
						intent.putExtra("kind", kind);
						startActivity(intent);
						
					} else if (kind == TYPE_QUESTION) {
						
						Intent intent = new Intent(this, ActivityQuestionChatting.class);
						startActivity(intent);
					}
				}
			}
			break;
				
		case R.id.ivClear:
			// Clearing the text also fires the TextWatcher, which hides this icon; the list then
			// reloads unfiltered from page 0.
			etSearch.setText("");
			page_no = 0;
    		refreshData();
			break;
		case R.id.btnSearch:
			// An empty box is ignored here; the clear icon does the unfiltered reload.
			if (!etSearch.getText().toString().equals("")) {
	    		page_no = 0;
	    		refreshData();
			}
			break;
		}
	}
	
	/**
	 * Closes the refresh indicator 500 ms later through a Handler on the calling thread's looper.
	 */
	public void postRefreshComplete(final PullToRefreshListView lvList) {

        Handler delayHandler = new Handler();
        delayHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        lvList.onRefreshComplete();
                    }
                },
                500
        );
    }

	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Acting only on key-up makes one Enter press send one request. Returning false lets the
		// EditText still handle the key.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch ( keyCode ) {
			case KeyEvent.KEYCODE_ENTER :
				hideKeyboard(etSearch);
				page_no = 0;
				refreshData();
				break;
			}
		}
		return false;
	}
		
	public void hideKeyboard(EditText edView) {
		if (edView != null) { // Hide keyboard
			InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);        	
	        mgr.hideSoftInputFromWindow(edView.getWindowToken(), 0);
		}
	}
	
	/**
	 * Picks one of three row layouts by kind. Because kind never changes in this activity, a
	 * recycled view always comes from the same layout as the row being drawn.
	 */
	public class ItemAdapter extends BaseAdapter {

		private ArrayList<ItemBannerInfo> items = null;

		public ItemAdapter(Context context, ArrayList<ItemBannerInfo> objects) {
			items = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			
			// Screen width times 2/5 as the height, with -1 (MATCH_PARENT) as the width: a width
			// of 1080 gives 432. It is applied only to kind 9 images.
			int height = MyGlobal.SCR_WIDTH * 2 / 5;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, height);
			
			if (kind == TYPE_QUESTION) {

				final ItemHolder viewHolder;

				if (v == null) {

					LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.item_list_question, null);

					viewHolder = new ItemHolder();

					viewHolder.tvContent = (TextView) v.findViewById(R.id.tvContent);					
										
					v.setTag(viewHolder);
				} else {

					viewHolder = (ItemHolder) v.getTag();
				}

				ItemBannerInfo item = items.get(position);

				if (item != null) {
										
					viewHolder.tvContent.setText(item.getBannerTitle());
				}
				
			} else if (kind == TYPE_GONGYI) {

				final ItemHolder viewHolder;

				if (v == null) {

					LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.item_list_gongyi, null);

					viewHolder = new ItemHolder();

					viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
										
					v.setTag(viewHolder);
				} else {

					viewHolder = (ItemHolder) v.getTag();
				}

				ItemBannerInfo item = items.get(position);

				if (item != null) {
					
					viewHolder.ivPhoto.setLayoutParams(params);
					
					String url = item.getBannerImage();
					// "@300w" is appended to the image URL; the display options come from the
					// activity through mContext.
					imageLoader.displayImage(url + "@" + "300w", viewHolder.ivPhoto, ((ActivityListBrowser) mContext).optionsBanner);		
					
				}
				
			} else {

				final ItemHolder viewHolder;

				if (v == null) {

					LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.item_list_general, null);

					viewHolder = new ItemHolder();

					viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
					viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
					viewHolder.tvContent = (TextView) v.findViewById(R.id.tvContent);

					v.setTag(viewHolder);
				} else {

					viewHolder = (ItemHolder) v.getTag();
				}

				ItemBannerInfo item = items.get(position);

				if (item != null) {
					
					String url = item.getBannerImage();
					// Here "@80h" is appended to the URL instead.
					imageLoader.displayImage(url + "@" + "80h", viewHolder.ivPhoto, ((ActivityListBrowser) mContext).optionsNone1);		
					viewHolder.tvTitle.setText(item.getBannerTitle());					
					viewHolder.tvContent.setText(item.getBannerContent());
				}
			}
			return v;
		}

		public int getCount() {
			return items.size();
		}

		public ItemBannerInfo getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * Caches the row's looked-up views in its tag; only the fields the chosen layout has are
	 * filled, and the rest stay null.
	 */
	public class ItemHolder {
		ImageView ivPhoto = null;
		TextView tvTitle = null;
		TextView tvContent = null;		
	}
}
