/*
 * Runs one step of an eight-step symptom selection, where each step is a new instance of this
 * activity started with the next zero-based "pageIndex" extra. Each step fills a list with that
 * page's option labels, and taps apply single-choice or multi-choice rules to the items' flags. On
 * Next, the chosen options are recorded in the shared MyGlobal.QUESTIONS list as codes made of the
 * page digit and an option letter, and the label goes into the matching myglobal symptom field.
 * The last step joins all codes into MyGlobal.QUESTION and opens ActivityCePifuLast. Every open
 * step finishes when the "com.yisheng.goto.home.page.finish" broadcast arrives.
 */
package com.calvatec.xkanjkan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.star.item.ProblemClass;
import com.selrivo.MyGlobal;

import java.util.ArrayList;

public class ActivityCePifuStep extends MyBaseActivity implements View.OnClickListener {
	private final String TITLE = "症状";

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as this
	 * activity.
	 */
	private MyBroadcastReceiver cloaseReceiver;

	private TextView proTv;
	private ListView lvActual;
	private View footer;
	private SeekBar seekBar;

	int selectIndex = -1;

	/**
	 * Zero-based step number, 0 to 7; the initial value is always replaced in onCreate.
	 */
	private int pageIndex = 1;
	/**
	 * Options of the current step; the adapter holds this same list, so flag changes show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ProblemClass> arrayMProduct = new ArrayList<ProblemClass>();
	private ItemAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.item_pull_list);

		if (getIntent() != null) {
			// A missing extra gives 0, the first step.
			pageIndex = getIntent().getIntExtra("pageIndex", 0);

		} else {
			// Without an intent the run starts over, so the shared answers from any earlier run
			// are dropped.
			pageIndex = 0;
			MyGlobal.QUESTION = "";
			MyGlobal.QUESTIONS.clear();
		}

		// initPulltoRefreshView must run before initListDate, which uses the list view and adapter
		// it creates.
		initMyHeader();
		initPulltoRefreshView();
		initEventhandler();
		initListDate();

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.goto.home.page.finish");
		cloaseReceiver = new MyBroadcastReceiver();
		registerReceiver(cloaseReceiver, myIntentFilter);
	}

	/**
	 * Option sets for steps 0 to 7, chosen by pageIndex in initListDate; each label's array
	 * position becomes its letter through stringB.
	 */
	private String[] agesStrings1 = new String[] { "0-13", "13-28", "28-60",
			"60以上" };
	private String[] partStrings2 = new String[] { "头面部", "躯干", "上肢", "下肢" };
	private String[] suffStrings3 = new String[] { "痛", "痒", "不痛不痒", "时痛时痒",
			"又痛又痒" };
	private String[] coloStrings4 = new String[] { "红", "白", "黑", "褐黑", "其他" };
	private String[] sympStrings5 = new String[] { "色斑", "疤痕", "水疱", "脓疱",
			"小水疱", "脱皮" };
	private String[] scopStrings6 = new String[] { "片状", "点状" };
	private String[] seasStrings7 = new String[] { "春季", "夏季", "秋季", "冬季" };
	private String[] feveStrings8 = new String[] { "发热", "不发热" };

	private void initListDate() {
		String[] tmp = new String[] {};
		// A pageIndex outside 0 to 7 leaves tmp empty, so the list shows no options.
		switch (pageIndex) {
		case 0:
			tmp = agesStrings1;
			break;
		case 1:
			tmp = partStrings2;
			break;
		case 2:
			tmp = suffStrings3;
			break;
		case 3:
			tmp = coloStrings4;
			break;
		case 4:
			tmp = sympStrings5;
			break;
		case 5:
			tmp = scopStrings6;
			break;
		case 6:
			tmp = seasStrings7;
			break;
		case 7:
			tmp = feveStrings8;
			break;
		}

		for (int i = 0; i < tmp.length; i++) {
			ProblemClass item = new ProblemClass();
			item.setSymptom(tmp[i]);
			// The first option starts selected, so a single-choice step has an answer even if the
			// user taps nothing.
			if (i == 0) {
				item.setFlag(true);
			}
			arrayMProduct.add(item);
		}

		setListViewHeightBasedOnChildren(lvActual);
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both the user name and session id being empty ends the flow: the broadcast finishes
		// every open step, including this one.
		if (TextUtils.isEmpty(myglobal.user.getUserName())
				&& TextUtils.isEmpty(myglobal.user.getSessionId())) {
			myglobal.saveHistory("main_tab_index", "1000");
			Intent intent = new Intent("com.yisheng.goto.home.page.finish");
			mContext.sendBroadcast(intent);
			finish();
		}
	}

	private void initMyHeader() {

		// Steps 1, 4 and 6 are the multi-choice ones, matching the rule in the item click
		// listener.
		if (1 == pageIndex || 4 == pageIndex || 6 == pageIndex) {
			setTextKs(R.id.tvTitle, TITLE + "(多选)");
		} else {
			setTextKs(R.id.tvTitle, TITLE);
		}
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		findViewById(R.id.ivOption).setBackgroundResource(R.drawable.goto_home);
	}

	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOption).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
	}

	private void initPulltoRefreshView() {
		lvActual = (ListView) findViewById(R.id.lvMy_Base);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setEnabled(false);
		proTv = (TextView) findViewById(R.id.proTv);
		// Shown one-based, e.g. step 0 shows "(1/8)".
		int index = pageIndex + 1;
		proTv.setText("(" + index + "/8)");

		// Progress uses pageIndex + 2, so step 0 shows 20, step 6 shows 80, and step 7 (index 9)
		// is pinned to 100.
		++index;
		if (9 == index) {
			seekBar.setProgress(100);
		} else {
			seekBar.setProgress(index * 10);
		}
		seekBar.setPadding(0, 0, 0, 0);

		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position < 0 || position >= arrayMProduct.size()) {
					return;
				}

				int indexs = 0;
				// Selected items are counted only on step 4, so the three-item cap applies there
				// alone; on steps 1 and 6 indexs stays 0 and any number may be chosen. On step 4
				// with three selected, tapping a fourth shows the toast, while tapping a selected
				// one still clears it.
				if (pageIndex == 1 || pageIndex == 4 || pageIndex == 6) {

					// 第5页最多选三个
					for (ProblemClass item : arrayMProduct) {
						if (pageIndex == 4) {
							if (item.isFlag()) {
								indexs += 1;
							}
						}
					}

					// 已选中则取消选择
					if (arrayMProduct.get(position).isFlag()) {
						arrayMProduct.get(position).setFlag(false);
					} else {
						if (indexs < 3) {
							arrayMProduct.get(position).setFlag(true);
						} else {
							Toast.makeText(mContext, "最多三个选项",
									Toast.LENGTH_LONG).show();
						}
					}
					adapter.notifyDataSetChanged();

				} else {

					// 清除原有选择
					for (ProblemClass item : arrayMProduct) {
						item.setFlag(false);
					}
					// 设置新的选择
					arrayMProduct.get(position).setFlag(true);
					adapter.notifyDataSetChanged();
				}
			}
		});

		adapter = new ItemAdapter(mContext, arrayMProduct);
		lvActual.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Removes this step's codes, those whose first character is the digit pageIndex + 1,
			// so going back leaves no stale answers; i-- keeps the loop on the element that slid
			// into the removed slot.
			for (int i = 0; i < MyGlobal.QUESTIONS.size(); i++) {
				String data = MyGlobal.QUESTIONS.get(i);
				if (data.subSequence(0, 1).equals((pageIndex + 1) + "")) {
					i--;
					MyGlobal.QUESTIONS.remove(data);
				}
			}
			finish();
			break;
		case R.id.btnOption: {
			// Same exit as a logged-out user: the broadcast closes every open step.
			myglobal.saveHistory("main_tab_index", "1000");
			Intent intent = new Intent("com.yisheng.goto.home.page.finish");
			mContext.sendBroadcast(intent);
			finish();
		}
			break;
		case R.id.btnNext:
			nextSteps();
			break;
		default:
			break;
		}

	}

	private void nextSteps() {

		Intent intent = new Intent(ActivityCePifuStep.this,
				ActivityCePifuStep.class);
		// Each step starts a fresh instance of this activity for the next step.
		intent.putExtra("pageIndex", pageIndex + 1);

		// 第一步
		if (pageIndex == 0) {

			// The first step starts a new run by clearing all codes, then records only the first
			// flagged option, e.g. "1C" for the third age range.
			MyGlobal.QUESTIONS.clear();
			int index = 0;
			for (ProblemClass item : arrayMProduct) {
				if (item.isFlag()) {
					MyGlobal.QUESTIONS.add(String.valueOf(pageIndex + 1)
							+ stringB(index));
					myglobal.symptom1 = item.getSymptom();
					break;
				}
				index++;
			}
			intent.putExtra("pageIndex", 1);
			startActivity(intent);

		} else {
			int selIndex = 0;
			String selectedSymptom = "";
			boolean flag = false;
			// Drops this step's earlier codes first, so pressing Next again after going back does
			// not add duplicates.
			for (int i = 0; i < MyGlobal.QUESTIONS.size(); i++) {
				String data = MyGlobal.QUESTIONS.get(i);
				if (data.subSequence(0, 1).equals((pageIndex + 1) + "")) {
					MyGlobal.QUESTIONS.remove(data);
					i--;
				}
			}
			// Adds a code per flagged option; selectedSymptom ends as the last flagged label.
			// Example: step 1 with 躯干 and 下肢 flagged adds "2B" and "2D" and stores 下肢.
			for (ProblemClass item : arrayMProduct) {
				if (item.isFlag()) {
					selectedSymptom = item.getSymptom();
					flag = true;
					MyGlobal.QUESTIONS.add(String.valueOf(pageIndex + 1)
							+ stringB(selIndex));
				}

				selIndex++;

			}

			// With nothing selected, the step stays open and shows a prompt.
			if (flag == false) {
				Toast.makeText(this, "请选择选项", Toast.LENGTH_SHORT).show();
			} else {

				switch (pageIndex) {
				case 1:
					myglobal.symptom2 = selectedSymptom;
					break;
				case 2:
					myglobal.symptom3 = selectedSymptom;
					break;
				case 3:
					myglobal.symptom4 = selectedSymptom;
					break;
				case 4:
					myglobal.symptom5 = selectedSymptom;
					break;
				case 5:
					myglobal.symptom6 = selectedSymptom;
					break;
				case 6:
					myglobal.symptom7 = selectedSymptom;
					break;
				// The last step replaces the intent and joins the codes, each followed by a space,
				// e.g. "1A 2B 3C ... ".
				case 7:
					myglobal.symptom8 = selectedSymptom;
					intent = new Intent(ActivityCePifuStep.this,
							ActivityCePifuLast.class);
					intent.putExtra("ResultNO", "No");
					MyGlobal.QUESTION = "";
					for (String item : MyGlobal.QUESTIONS) {
						MyGlobal.QUESTION += (item + " ");
					}

				}

				startActivity(intent);
			}
		}

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(cloaseReceiver);
		super.onDestroy();
	};

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	public class ItemHolder {
		ImageView ivCheck = null;
		TextView tv = null;
		View line = null;

	}

	public class ItemAdapter extends BaseAdapter {
		private ArrayList<ProblemClass> items;

		public ItemAdapter(Context context, ArrayList<ProblemClass> objects) {
			items = objects;
		}

		/**
		 * Inflates a row only when no recycled view is given, then sets the label, the check icon
		 * and the text colour from the item's flag.
		 */
		public View getView(int position, View v, ViewGroup parent) {
			View view = v;
			ItemHolder viewHolder = null;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.item_symptom, null);
				viewHolder = new ItemHolder();
				viewHolder.tv = (TextView) view.findViewById(R.id.tv);
				viewHolder.ivCheck = (ImageView) view.findViewById(R.id.ivCheck);
				viewHolder.line = view.findViewById(R.id.liness);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ItemHolder) view.getTag();
			}
			// get data
			ProblemClass item = items.get(position);
			if (item != null) {
				viewHolder.tv.setText(item.getSymptom());
				viewHolder.ivCheck.setBackgroundResource(R.drawable.blue_off);

				// The first and last rows get their own backgrounds, and the last row hides its
				// divider.
				if (position == 0) {
					view.setBackgroundResource(R.drawable.list_item_staart);
				} else if (position == items.size() - 1) {
					view.setBackgroundResource(R.drawable.shape_circle_pre);
					viewHolder.line.setVisibility(View.GONE);
				}
				if (item.isFlag()) {
					viewHolder.ivCheck.setBackgroundResource(R.drawable.blue_on);
					viewHolder.tv.setTextColor(getResources().getColor(
							R.color.app_color_last));
				} else {
					viewHolder.tv.setTextColor(getResources().getColor(
							R.color.gray9));

				}
			}

			return view;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ProblemClass getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * Maps a zero-based option position to a letter. On step 3 positions after the first move up
	 * one, so 0 gives A, 1 gives C and 4 gives F. On step 4 position 5 gives G, not F. Positions
	 * above 6 give an empty string.
	 */
	private String stringB(int index) {
		// 第4页的选项字母跳过B
		if (pageIndex == 3 && index != 0) {
			index++;
		}
		String letter = "";
		switch (index) {
		case 0:
			letter = "A";
			break;
		case 1:
			letter = "B";
			break;
		case 2:
			letter = "C";
			break;
		case 3:
			letter = "D";
			break;
		case 4:
			letter = "E";
			break;
		case 5:
			if (pageIndex == 4) {
				letter = "G";
			} else {
				letter = "F";
			}

			break;
		case 6:
			letter = "G";
			break;

		default:
			break;
		}
		return letter;
	}

	/**
	 * Finishes this step only for the shared finish action and ignores any other intent.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && intent.getAction() != null
					&& intent.getAction().equals("com.yisheng.goto.home.page.finish")) {
				finish();
			}
		}

	}

}
