/*
 * Loads the device's phone-number rows, sorted by display name, into a list inside a
 * pull-to-refresh view whose pulling is disabled. The user can filter the list by typing and can
 * send an SMS invitation to any row. getList fills both the displayed list addrbook and the master
 * copy addrbook1 once, during creation. On each text change, performFilter rebuilds addrbook from
 * addrbook1; the adapter holds that same addrbook instance, so it sees every change after a
 * notify. A row's button hands its number to invokeSMS.
 */
package com.calvatec.shequ;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.shequ.items.ItemFriend;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;

import java.util.ArrayList;

public class SQActivityAddressBook extends MyBaseActivity {

	/**
	 * The ListView wrapped by lvBase, taken from getRefreshableView.
	 */
	ListView lvActual;
	PullToRefreshListView lvBase;
	private EditText etSearch;
	private ImageView ivClear;
	ItemAdapter adapter = null;
	/**
	 * Rows currently shown; the adapter keeps this exact list, so it must be changed in place with
	 * clear and add, never reassigned, or the list view would keep drawing the old list.
	 */
	ArrayList<ItemFriend> addrbook = new ArrayList<ItemFriend>();
	/**
	 * Unfiltered contact list; filtering always copies matches from here into addrbook.
	 */
	ArrayList<ItemFriend> addrbook1 = new ArrayList<ItemFriend>();

	int del_position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sq_activity_xiaoxi);

		initHeader();
		initView();
		initSearchBar();
		// getList fills addrbook inside onCreate, before the list is first laid out, so the rows
		// appear without a notifyDataSetChanged call.
		getList();
	}

	private void initHeader() {
		((TextView) findViewById(R.id.tvTitle)).setText("添加手机联系人");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	private void initView() {
		lvBase = (PullToRefreshListView) findViewById(R.id.lvMy_Base);
		// With the mode DISABLED no pull gesture starts, so the empty refresh callbacks below are
		// not reached by dragging.
		lvBase.setMode(PullToRefreshBase.Mode.DISABLED);

		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);

		lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		adapter = new ItemAdapter(mContext, addrbook);
		lvBase.setAdapter(adapter);
	}

	private void initSearchBar() {
		findViewById(R.id.lytLine).setVisibility(View.VISIBLE);
		findViewById(R.id.loSearch).setVisibility(View.VISIBLE);

		((EditText) findViewById(R.id.etSearch))
				.setInputType(InputType.TYPE_CLASS_TEXT);

		ivClear = (ImageView) findViewById(R.id.ivClear);
		ivClear.setOnClickListener(this);

		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean ret = false;
				// 3 is EditorInfo.IME_ACTION_SEARCH; returning true consumes the search key, while
				// any other action returns false and gets default handling.
				if (actionId == 3) {
					ret = true;
					Toast.makeText(SQActivityAddressBook.this,
							etSearch.getText().toString(), Toast.LENGTH_SHORT).show();

					// hide Soft Keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);

				}
				return ret;
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon shows only while there is text; filtering runs on every change,
				// deletions included.
				if (s.toString().equals("")) {
					ivClear.setVisibility(View.INVISIBLE);
				} else {
					ivClear.setVisibility(View.VISIBLE);
				}
				performFilter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * Case-sensitive substring match on name or phone: typing "13" keeps every entry whose name or
	 * number contains "13", and an empty s matches all entries, restoring the full list. If the
	 * master list is empty, nothing is cleared or notified.
	 */
	public void performFilter(CharSequence s) {
		if (addrbook1 != null && addrbook1.size() > 0){
			addrbook.clear();
			for(int i=0; i<addrbook1.size(); i++){
				if(addrbook1.get(i).getUserName().contains(s) || addrbook1.get(i).getUserPhone().contains(s))
					addrbook.add(addrbook1.get(i));
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void getList() {
		addrbook.clear();
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;// 联系人的Uri
		String[] projection = { ContactsContract.CommonDataKinds.Phone.NUMBER, // 联系人的电话号码
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // 联系人的姓名
				ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI // 联系人的头像路径
		};
		// 取得电话本中开始一项的光标
		Cursor cursor = managedQuery(uri, projection, null, null,
				"display_name COLLATE LOCALIZED ASC");
		// moveToFirst returns false on an empty result, so no items are added; a null cursor is
		// skipped the same way.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				ItemFriend pi = new ItemFriend();
				// Column indexes follow the projection order: 0 is the number, 1 the display name,
				// 2 the thumbnail URI.
				pi.setUserName(cursor.getString(1));
				pi.setUserPhone(cursor.getString(0));
				pi.setPhoto(cursor.getString(2));
				addrbook.add(pi);
			} while (cursor.moveToNext());
		}
		// addrbook1 is not cleared here, so each call appends another full copy to the master
		// list.
		addrbook1.addAll(addrbook);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.ivClear:
			// setText("") already fires onTextChanged, which filters and hides the icon; the calls
			// below repeat that, with GONE replacing the INVISIBLE set by the watcher.
			etSearch.setText("");
			performFilter("");
			ivClear.setVisibility(View.GONE);

			// hide Soft Keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 延迟结束列表的刷新状态
	 */
	public void postRefreshComplete(final PullToRefreshListView lvList) {
		// The handler posts to the looper of the calling thread, and after 500 ms it ends the
		// refresh indicator of the given list.
		Handler handler3 = new Handler();

		// Call onRefreshComplete when the list has been refreshed.
		handler3.postDelayed(new Runnable() {
			@Override
			public void run() {
				lvList.onRefreshComplete();
			}
		}, 500L);
	}

	/**
	 * Displays whichever list it is given; here that is addrbook itself, so filter results show
	 * after notifyDataSetChanged.
	 */
	public class ItemAdapter extends BaseAdapter {

		private ArrayList<ItemFriend> items;

		public ItemAdapter(Context context,
				ArrayList<ItemFriend> objects) {
			this.items = objects;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			DoctorHolder viewHolder;

			// 使用ViewHolder可以避免每次都从xml文件中通过inflater获取View带来的性能损耗
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_addrbook, null);

				viewHolder = new DoctorHolder();

				viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
				viewHolder.tvName = (TextView) v.findViewById(R.id.tvName);
				viewHolder.tvPhone = (TextView) v.findViewById(R.id.tvPhone);
				viewHolder.tvOK = (TextView) v.findViewById(R.id.tvOK);

				// 将ViewHolder存储在View中（即将控件的引用添加到View中）
				v.setTag(viewHolder);
			} else {
				// 重用保存的ViewHolder
				viewHolder = (DoctorHolder) v.getTag();
			}

			final ItemFriend item = items.get(position);

			if (item != null) {
				viewHolder.tvName.setText(item.getUserName());
				viewHolder.tvPhone.setText(item.getUserPhone());
				imageLoader.displayImage(item.getPhoto(), viewHolder.ivPhoto, optionsPortrait);

				// The position is stored in the tag at bind time because recycled rows reuse the
				// same button; the click reads it back and indexes addrbook, the list this adapter
				// shows.
				viewHolder.tvOK.setTag(position);
				viewHolder.tvOK.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String pos = v.getTag().toString();
						// Opens the SMS composer for that row's number with the invitation text
						// prefilled.
						invokeSMS(addrbook.get(Integer.valueOf(pos)).getUserPhone(), "http://www.app.example/app/");
					}
				});
			}

			return v;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ItemFriend getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the ID, so IDs shift whenever filtering changes which rows
			// are shown.
			return position;
		}
	}

	/**
	 * Holds a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public class DoctorHolder {
		ImageView ivPhoto = null;
		TextView tvName = null;
		TextView tvPhone = null;
		TextView tvOK= null;
	}
	
	/**
	 * Builds an smsto: URI for the number, puts the text in sms_body and launches with request
	 * code 21. Returns true once the launch succeeds; on any exception, such as no app handling
	 * the intent, it shows a toast and returns false.
	 */
	private boolean invokeSMS(String phoneNumber, String msg){
		boolean ret = false;
		try {
			Intent in = new Intent(Intent.ACTION_VIEW,
					Uri.parse("smsto:" + phoneNumber));
			in.putExtra("sms_body", msg);
			startActivityForResult(in, 21);
			ret = true;
		} catch (Exception e) {
			Toast.makeText(this, "无法打开短信", Toast.LENGTH_SHORT).show();
		}
		return ret;
	}
}
