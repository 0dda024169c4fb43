/*
 * Shows a pull-to-refresh list of doctors, with tabs that open department, grade and sort menus
 * over it, and a search field. A department, grade or sort choice, a search, a pull or a returned
 * address each call updateDate, which hides the list, stores the flag in lastFlag and sends a
 * paged request whose reply arrives at mhandler. The handler copies the doctors from myglobal into
 * itemDate, the same list the adapter reads, and complteDate redraws it. onCreate must call
 * initWidget before initHeader, since initHeader binds the adapter to the list view that
 * initWidget creates.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.star.adapter.GirdDropDownAdapter;
import com.star.adapter.ItemListAdapter;
import com.star.adapter.ListDropDownAdapter;
import com.star.item.ItemDoctorList;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivitySpeciallyAsk extends MyBaseActivity implements OnClickListener {


	/**
	 * Holds the doctors shown; the adapter keeps this same list, so replies refill it in place and
	 * never replace it.
	 */
	ArrayList<ItemDoctorList> itemDate = new ArrayList<ItemDoctorList>();

	/**
	 * 下拉显示的view
	 */
	private List<View> popupViews = new ArrayList<View>();

	/**
	 * 下拉头部数据
	 */
	private String[] headersList = {"全国", "科室", "等级", "智能选择"};

	/**
	 * 城市下拉
	 */
	private String[] cityList = new String[] {};
	private ListDropDownAdapter cityAdapter;

	/**
	 * 等级下拉
	 */
	private String[] doubleSli = { "免费级", "专家级", "特级专家" };
	ListDropDownAdapter gradeAdapter;

	/**
	 * 科室下拉
	 */
	String[] firstSli= new String[] {"皮肤科", "内科", "妇科", "儿科" };
	GirdDropDownAdapter departmentsAdapter;

	/**
	 * 智能选择下拉
	 */
	String[] thridSli= new String[] {"评分最高", "价格由低到高", "价格由高到低" };
	ListDropDownAdapter witAdapter;


	public String addres = "";
	PullToRefreshListView pull = null;
	private ListView speilsList = null;
	private ItemListAdapter adapter = null;
	public Bundle bundle = null;
	private EditText searchText = null;
	/**
	 * Page to request; menu choices, searches and addresses set it to 0, which updateDate raises
	 * to 1, and each pull adds one.
	 */
	int page = 1;
	public TextView tabTv1, tabTv2, tabTv3, tabTv4;
	/**
	 * Flag of the latest request, reused when the list is pulled to refresh.
	 */
	String lastFlag = "";

	/**
	 * 请求结果处理
	 */
	private Handler mhandler = new Handler() {
		// Runs for every reply to updateDate, whatever its content. It closes the wait dialog,
		// ends the refresh gesture, takes the doctors the reply left in myglobal and shows the
		// list again, which updateDate had hidden.
		@Override
		public void handleMessage(Message msg) {
			if (waitDlg != null) {
				waitDlg.dismiss();
			}
			postRefreshComplete(pull);
			itemDate.clear();
			itemDate.addAll(myglobal.arrayItemDoctor);
			myglobal.arrayItemDoctor.clear();
			complteDate();
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speils);
		// The extra picks the request type in updateDate and, for the three doctor flags, the
		// grade tab's text; any other value leaves the header as 等级.
		String intentFlag = getIntent().getStringExtra("flag");
		if (intentFlag.equals("getBestDoctors")) {
			headersList[2] = "特级专家";
		}
		if (intentFlag.equals("getNormalDoctors")) {
			headersList[2] = "专家级";
		}
		if(intentFlag.equals("getFreeDoctors")){
			headersList[2] = "免费级";
		}
		// initWidget must run first because it creates speilsList, which initHeader binds to the
		// adapter.
		initWidget();
		initHeader();
		updateDate(intentFlag);
	}

	/**
	 * Starts one request for the doctor list. The flag only chooses the type: 41 for
	 * getBestDoctors, 43 for getNormalDoctors, and 42 for getFreeDoctors or any other string such
	 * as a search term; the flag itself is not put into the params. Each request asks for 8
	 * doctors of the current page.
	 */
	final void updateDate(String flag) {
		speilsList.setVisibility(View.GONE);
		if (waitDlg != null) {
			waitDlg.show();
		}
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		// A page of 0 or less becomes 1, so callers set 0 to start over from the first page.
		if (page < 0 || page == 0)
			page = 1;
		params.put("page", String.valueOf(page));
		params.put("perPage", "8");
		int type = 42;
		if (flag.equals("getBestDoctors"))
			type = 41;
		if (flag.equals("getFreeDoctors"))
			type = 42;
		if (flag.equals("getNormalDoctors"))
			type = 43;
		// Kept so a pull to refresh repeats the same flag with the next page.
		lastFlag = flag;
		con.get(mContext, type, params, mhandler);
	}

	/**
	 * 头部点击
	 */
	private void initHeader() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.searchClick).setOnClickListener(this);
		searchText = (EditText) findViewById(R.id.et_search);
		searchText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ask, 0, 0, 0);
				} else {
					searchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, 0, 0);
				}
			}
		});
		// The adapter reads itemDate directly; the list shown here stays empty and is hidden again
		// by updateDate until the first reply.
		adapter = new ItemListAdapter(mContext, itemDate, optionsRound1);
		speilsList.setAdapter(adapter);
		speilsList.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化下拉栏
	 */
	@SuppressLint("InflateParams")
	private void initWidget() {
        findViewById(R.id.et_speicl_layout).setOnClickListener(this);
		// init city menu
		final ListView cityListView = new ListView(this);
		cityListView.setDividerHeight(0);
		cityAdapter = new ListDropDownAdapter(this, Arrays.asList(cityList));
		cityListView.setAdapter(cityAdapter);
		// init grade menu
		final ListView ageListView = new ListView(this);
		ageListView.setDividerHeight(0);
		gradeAdapter = new ListDropDownAdapter(this, Arrays.asList(doubleSli));
		ageListView.setAdapter(gradeAdapter);

		// init department menu
		final View constellationView = getLayoutInflater().inflate(
				R.layout.custom_layout, null);
		final GridView sexGridView = (GridView) constellationView
				.findViewById(R.id.constellation);
		sexGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		sexGridView.setPadding(30, 30, 30, 30);
		departmentsAdapter = new GirdDropDownAdapter(this, Arrays.asList(firstSli));
		sexGridView.setAdapter(departmentsAdapter);


		final ListView sexListView = new ListView(this);

		sexListView.setDividerHeight(0);
		witAdapter = new ListDropDownAdapter(this, Arrays.asList(thridSli));
		sexListView.setAdapter(witAdapter);


		// init popupViews
		popupViews.add(cityListView);
		popupViews.add(constellationView);
		popupViews.add(ageListView);
		popupViews.add(sexListView);

		ageListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				page = 0;
				// Reads the string whose resource id is gradeId plus position, so the grade
				// strings need consecutive ids; position 2, for example, uses gradeId + 2. Page 0
				// makes updateDate start at page 1.
				updateDate(getString(R.string.gradeId+position));
				tabTv3.setText(doubleSli[position]);
				tabTv1.setTextColor(Color.DKGRAY);
				tabTv2.setTextColor(Color.DKGRAY);
				tabTv3.setTextColor(Color.DKGRAY);
				tabTv4.setTextColor(Color.DKGRAY);
				ageListView.setVisibility(View.GONE);
			}
		});
		//科室查询
		sexGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				page = 0;
				// Same pattern as the grade menu, offset from departmentId by the grid position.
				updateDate(getString(R.string.departmentId+position));
				tabTv2.setText(firstSli[position]);
				tabTv1.setTextColor(Color.DKGRAY);
				tabTv2.setTextColor(Color.DKGRAY);
				tabTv3.setTextColor(Color.DKGRAY);
				tabTv4.setTextColor(Color.DKGRAY);
				sexGridView.setVisibility(View.GONE);

			}
		});
		//智能选择
		sexListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				page = 0;
				// Same pattern, offset from selectDoctor by the sort option's position.
				updateDate(getString(R.string.selectDoctor+position));
				tabTv4.setText(thridSli[position]);
				tabTv1.setTextColor(Color.DKGRAY);
				tabTv2.setTextColor(Color.DKGRAY);
				tabTv3.setTextColor(Color.DKGRAY);
				tabTv4.setTextColor(Color.DKGRAY);
				sexListView.setVisibility(View.GONE);
			}
		});

        // -1 is MATCH_PARENT for both width and height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
		pull = new PullToRefreshListView(this);

		lp.weight = 1.0f;
		speilsList = pull.getRefreshableView();
		speilsList.setDividerHeight(0);
		pull.setMode(Mode.PULL_DOWN_TO_REFRESH);
		speilsList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		speilsList.setVisibility(View.GONE);
		speilsList.setVerticalScrollBarEnabled(false);
		pull.setLayoutParams(lp);
		speilsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent info = new Intent(mContext, ActivityServiceIntro.class);
				// The position is taken one lower, so the row at position 1 opens itemDate[0]; the
				// doctor id goes to the detail screen as a string.
				info.putExtra("doctorIdx", String.valueOf(itemDate.get(position - 1).getDoctorIdx()));
				startActivity(info);
			}
		});
		pull.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull loads the next page and the handler replaces itemDate with it, so pulling
				// from page 1 shows page 2 alone rather than pages 1 and 2.
				page++;
				updateDate(lastFlag);
			}
		});
		// Tabs are matched by their layout text before any is renamed; the grade tab is the one
		// whose text is 专家级.
		for (int i = 0; i < ((LinearLayout) findViewById(R.id.speilsTabs)).getChildCount(); i++) {
			if (((LinearLayout) findViewById(R.id.speilsTabs)).getChildAt(i) instanceof TextView) {
				String tag = ((TextView) ((LinearLayout) findViewById(R.id.speilsTabs)).getChildAt(i)).getText().toString().trim();
				if (tag.equals("全国")) {
					tabTv1 = (TextView) ((LinearLayout) findViewById(R.id.speilsTabs)).getChildAt(i);
					tabTv1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tabTv1.setTextColor(Color.DKGRAY);
						}
					});
				}
				if (tag.equals("科室")) {
					tabTv2 = (TextView) ((LinearLayout) findViewById(R.id.speilsTabs)).getChildAt(i);
				}
				if (tag.equals("专家级")) {
					tabTv3 = (TextView) ((LinearLayout) findViewById(R.id.speilsTabs)).getChildAt(i);
				}
				if (tag.equals("智能选择")) {
					tabTv4 = (TextView) ((LinearLayout) findViewById(R.id.speilsTabs)).getChildAt(i);
				}
			}
		}
		// headersList[2] is 等级 unless onCreate replaced it from the intent flag.
		tabTv3.setText(headersList[2]);
		// The list fills the content area; the department, grade and sort menus lie over it and
		// open from their tabs.
		((FrameLayout) findViewById(R.id.speilsContent)).addView(pull);
		// Starts at 1: tab child i opens popupViews[i], so the tab row must hold department, grade
		// and sort at indices 1 to 3. A menu is hidden again only when one of its items is chosen.
		for (int i = 1; i < popupViews.size(); i++) {
			final View menu = popupViews.get(i);
			menu.setVisibility(View.GONE);
			((FrameLayout) findViewById(R.id.speilsContent)).addView(menu);
			((LinearLayout) findViewById(R.id.speilsTabs)).getChildAt(i).setOnClickListener(v -> menu.setVisibility(View.VISIBLE));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A confirmed result supplies an address string that becomes the next request's flag,
			// starting again from page 1.
			addres = data.getExtras().getString("addressStr");
			page = 0;
			updateDate(addres);
		}
	}
	/**
	 * Called from the handler after itemDate is refilled: redraws, scrolls to the top and shows
	 * the list and search field that updateDate and a search hid.
	 */
	final void complteDate() {
		adapter.notifyDataSetChanged();
		speilsList.setSelection(0);
		speilsList.setVisibility(View.VISIBLE);
		searchText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Every click reaches the base activity before the cases below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.searchClick:
			// The search field stays hidden until complteDate shows it again; the trimmed text
			// becomes the flag, so it is sent as type 42 from page 1.
			closeKey(mContext, searchText);
			searchText.setVisibility(View.INVISIBLE);
			page = 0;
			updateDate(searchText.getText().toString().trim());
			break;
		}
	}


	// The back key does nothing on this screen.
	@Override
	public void onBackPressed() {
	}
}
