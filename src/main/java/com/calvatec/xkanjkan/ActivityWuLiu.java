/*
 * Shows the courier tracking record for the goods held in myglobal.tmpGoods: a header with
 * company, waybill number and delivery state above a list of tracking events. onCreate builds the
 * header and list, shows the wait dialog and calls getData, which fetches and parses the JSON on a
 * worker thread. Results return to the UI thread in two steps: first the list contents are swapped
 * and the adapter notified, then initView fills the header and reveals the list. Every path ends
 * by dismissing the wait dialog 200 ms later.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.star.item.ItemWuliu;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityWuLiu extends MyBaseActivity {
	private ListView lvList;
	private View header;
	private int kuaidiState = 0;
	/**
	 * These labels are indexed by the numeric state in the reply, using indexes 0 to 6; for
	 * example, a state of "3" selects "签收".
	 */
	private String kuaidiStateStr[] = { "在途", "揽件", "疑难", "签收", "退签", "派件", "退回" };
	private String comName = "", com_2 = "", nu = "";
	private ItemAdapter adpTmp = null;
	private ArrayList<ItemWuliu> arrayWuliu = new ArrayList<ItemWuliu>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wuliu);
		initHeader();
		initEventHandler();
		initListView();
		if (waitDlg != null)
			waitDlg.show();

		// kCode, not the company name, is sent to the service; comName is only displayed.
		comName = myglobal.tmpGoods.getkCompany();
		com_2 = myglobal.tmpGoods.getkCode();
		nu = myglobal.tmpGoods.getNu();
		getData(com_2, nu);
	}

	private void getData(String com1, String nu) {
		final String _com = com1;
		final String _nu = nu;
		// The response is parsed off the UI thread. The adapter's list is replaced and the
		// adapter notified on the UI thread.
		new Thread() {
			public void run() {
				// The base address can be overridden with the app.courier system property;
				// order=desc is passed through to the service, and the adapter highlights
				// whichever event comes first in the reply.
				HttpGet localHttpGet = new HttpGet(System.getProperty("app.courier", "http://api.kuaidi100.com/api") + "?id=YOUR_KUAIDI100_API_ID&com=" + _com
						+ "&nu=" + _nu + "&order=desc");
				@SuppressWarnings("deprecation")
				final DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					@SuppressWarnings("deprecation")
					JSONObject jsContentObj = new JSONObject(EntityUtils
							.toString(httpClient
									.execute(localHttpGet).getEntity()));
					// org.json's get throws JSONException for a missing key, so a reply without
					// "message" or "data" goes to the catch block and its generic error toast. Any
					// status other than "1" shows the service's message and stops without touching
					// the list.
					final String status, msg;
					if (jsContentObj.get("status") == null) {
						status = "";
					} else {
						status = jsContentObj.get("status").toString();
					}
					msg = jsContentObj.get("message").toString();
					if (!status.equals("1")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
										.show();
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (waitDlg != null)
											waitDlg.dismiss();
									}
								}, 200);
							}
						});
						return;
					}
					// opt returns null for an absent key, so a reply without "state" shows label
					// 0; a present value is parsed from its string form.
					kuaidiState = jsContentObj.opt("state") == null ? 0
							: Integer.valueOf(jsContentObj.get("state")
									.toString());
					JSONArray jsMyItemArray = (JSONArray) jsContentObj
							.get("data");
					ItemWuliu item;
					if (jsMyItemArray != null) {
						// Items are built into a fresh list on this thread, and the shared
						// arrayWuliu is only cleared and refilled on the UI thread, so the adapter
						// never sees its list change off that thread.
						final ArrayList<ItemWuliu> newItems = new ArrayList<ItemWuliu>();
						for (int i = 0; i < jsMyItemArray.length(); i++) {
							JSONObject jsMyItemObj = (JSONObject) jsMyItemArray
									.get(i);
							item = new ItemWuliu();
							item.setPropertys(jsMyItemObj);
							newItems.add(item);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								arrayWuliu.clear();
								arrayWuliu.addAll(newItems);
								adpTmp.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "接口出现异常", Toast.LENGTH_SHORT)
									.show();
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (waitDlg != null)
										waitDlg.dismiss();
								}
							}, 200);
						}
					});
					return;
				} finally {
					// This runs on the success, error and exception paths alike, releasing the
					// client's connections after each fetch.
					httpClient.getConnectionManager().shutdown();
				}
				// This is posted after the list swap above, and runOnUiThread calls from this
				// worker thread run in the order posted, so the header is filled with the new
				// events already in place.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initView();
					}
				});
			}
		}.start();
	}

	private void initView() {
		((TextView) header.findViewById(R.id.tvName)).setText(comName);
		((TextView) header.findViewById(R.id.tvNumber)).setText("运单号：" + nu);
		((TextView) header.findViewById(R.id.tvState)).setText("物流状态："
				+ kuaidiStateStr[kuaidiState]);
		adpTmp.notifyDataSetChanged();

		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (waitDlg != null)
					waitDlg.dismiss();
			}
		}, 200);
		findViewById(R.id.lytList).setVisibility(View.VISIBLE);
	}

	private void initHeader() {
		((TextView) findViewById(R.id.tvTitle)).setText("查看物流");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}

	private void initEventHandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	/**
	 * The header is added before setAdapter, which older platform versions require for
	 * addHeaderView.
	 */
	private void initListView() {
		lvList = (ListView) findViewById(R.id.lvList);
		header = getLayoutInflater().inflate(R.layout.activity_wuliu_header,
				null);
		lvList.addHeaderView(header);

		adpTmp = new ItemAdapter(mContext, arrayWuliu);
		lvList.setAdapter(adpTmp);
	}

	public class ItemAdapter extends BaseAdapter {
		private ArrayList<?> items;

		public ItemAdapter(Context context, ArrayList<?> objects2) {
			items = objects2;
		}

		/**
		 * Positions here exclude the header view, so position 0 is the first tracking event. It
		 * gets the main color and the filled left-bar icon, while every other row is reset to
		 * grey, which recycled views need because they keep the previous row's styling.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			TmpHolder viewHolder = null;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_wuliu, null);

				viewHolder = new TmpHolder();
				viewHolder.ivLeftBar = (ImageView) v
						.findViewById(R.id.ivLeftBar);
				viewHolder.tvContent = (TextView) v
						.findViewById(R.id.tvContent);
				viewHolder.tvDate = (TextView) v.findViewById(R.id.tvDate);

				v.setTag(viewHolder);
			} else {
				viewHolder = (TmpHolder) v.getTag();
			}
			ItemWuliu item = (ItemWuliu) items.get(position);
			if (item != null) {
				if (position == 0) {
					viewHolder.tvContent.setTextColor(mContext.getResources()
							.getColor(R.color.app_main_color));
					viewHolder.tvDate.setTextColor(mContext.getResources()
							.getColor(R.color.app_main_color));
					viewHolder.ivLeftBar
							.setImageResource(R.drawable.icon_xiaoxi_left_bar1);
				} else {
					viewHolder.tvContent.setTextColor(mContext.getResources()
							.getColor(R.color.grey));
					viewHolder.tvDate.setTextColor(mContext.getResources()
							.getColor(R.color.grey));
					viewHolder.ivLeftBar
							.setImageResource(R.drawable.icon_xiaoxi_left_bar);
				}
				viewHolder.tvContent.setText(item.getContext());
				viewHolder.tvDate.setText(item.getTime());
			}

			return v;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

	}

	public class TmpHolder {
		ImageView ivLeftBar = null;
		TextView tvContent = null, tvDate = null;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}
}
