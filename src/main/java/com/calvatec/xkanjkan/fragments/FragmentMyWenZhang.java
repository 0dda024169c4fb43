/*
 * Shows a paged, pull-up-to-load list of the user's banner items for one of three kinds, chosen by
 * the position given to newInstance. initView wires up the list and calls refreshData, which posts
 * a request whose code depends on fragType. The response arrives in myhandler, which reads a
 * status string and a banner list from shared global objects, resets them, and merges the list
 * into arrayMProduct. The adapter holds that same ArrayList, so notifyDataSetChanged is enough to
 * redraw, and tapping a row opens ActivityGeneralDetail for that item.
 */
package com.calvatec.xkanjkan.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.xkanjkan.ActivityGeneralDetail;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.item.ItemBannerInfo;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

public class FragmentMyWenZhang extends MyBaseFragment {

	public static final String ARG_POSITION = "position";
	int position;
	int fragType = 0;
	/**
	 * Zero-based page to request next; a pull-up increments it before fetching, and failed
	 * responses step it back.
	 */
	int page_no = 0;
	MyGlobal _myglobal = null;
	
	PullToRefreshListView lvBase;
	ListView lvActual;
	ItemAdapter adapter = null;
	/**
	 * Backing list shared by reference with the adapter; page 0 replaces its content and later
	 * pages append to it.
	 */
	ArrayList<ItemBannerInfo> arrayMProduct = new ArrayList<ItemBannerInfo>();
	
	
	/**
	 * The type is stored as the position argument; the fragType set here is recomputed in onCreate
	 * from that argument, which is what Android keeps when it recreates the fragment.
	 */
	public static FragmentMyWenZhang newInstance(int type) {
		FragmentMyWenZhang f = new FragmentMyWenZhang();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, type);
		f.setArguments(b);
		
		switch (type) {
		case 0:
			f.fragType = 2;
			break;
		case 1:
			f.fragType = 3;
			break;
		case 2:
			f.fragType = 4;
			break;
		default:
			break;
		}
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
		// Maps position 0, 1 and 2 to kind 2, 3 and 4; any other position gives 0, for which
		// refreshData sends nothing.
		fragType = (position >= 0 && position <= 2) ? position + 2 : 0;
		
		_myglobal = MyGlobal.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(mContext);
		fl.setLayoutParams(params);
		
		View view = inflater.inflate(R.layout.fragment_data,
				container, false);
		initView(view);
		
		fl.addView(view);
		return fl;
	}
	
	public void initView(View view) {
		lvBase = (PullToRefreshListView) view.findViewById(R.id.lvBase);
		// Only pulling up loads more, which is why onPullDownToRefresh is empty.
		lvBase.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		lvActual = lvBase.getRefreshableView();
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list has a header row, so shift back by one
				int pos = position - 1;
				if(pos >= 0) {
					Intent intent = new Intent(mContext, ActivityGeneralDetail.class);
					intent.putExtra("kind", fragType);
					intent.putExtra("Idx", arrayMProduct.get(pos).getBannerIdx());
					// Items in state "2" or "3" open in view-only mode.
					if(arrayMProduct.get(pos).getState().equals("2") || arrayMProduct.get(pos).getState().equals("3")) {
						intent.putExtra("OnlyView", "YES");
					}
					startActivity(intent);
				}
			}
		});
		
		lvBase.setScrollingWhileRefreshingEnabled(true);
		
		lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example, after the first load page_no is 0, so the first pull asks for page
				// 1.
				page_no++;
				refreshData();
				// Hides the spinner 500 ms later whether or not the response has arrived;
				// myhandler also calls onRefreshComplete when it does.
				postRefreshComplete(lvBase);
			}
		});
		
		adapter = new ItemAdapter(mContext, arrayMProduct);
		lvBase.setAdapter(adapter);
		
		refreshData();
	}
	
	public void refreshData() {
		// Sends userIdx, the stored getui install id, the page and the kind; the request code 83,
		// 84 or 85 follows fragType, and the same code comes back as the message type in
		// myhandler.
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = _myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("page", Integer.toString(page_no));
		params.put("kind", String.valueOf(fragType));
		switch (fragType) {
		case 2:
			con.post(mContext, 83, params, myhandler);
			break;
		case 3:
			con.post(mContext, 84, params, myhandler);
			break;
		case 4:
			con.post(mContext, 85, params, myhandler);
			break;
		default:
			break;
		}
	}
	
	public Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			setThread_flag(false);
			Handler myhandler2 = new Handler();
			myhandler2.postDelayed(new Runnable() {
				
				@Override
				public void run() {
				}
			}, 200);
			
			switch (type) {
			case 83:
			case 84:
			case 85:
				// Stops the refresh indicator for every response type before the state is checked.
				lvBase.onRefreshComplete();
				
				// Only state 1000 reads the status field and updates the list. 1001 and 1002 step
				// the page number back so the same page is asked for again.
				if ((state == 1001 || state == 1002) && page_no > 0) page_no--;
				if (state == 1001) {
					
				} else if (state == 1002) {
					
				} else if (state == 1000) {
					String retVal = "";
					
					// Each kind reads its own status field and banner list; the field is reset to
					// empty after reading, so a later response is not judged by a stale value.
					switch (fragType) {
					case 2:
						retVal = myglobal.status_API2;
						myglobal.status_API2 = "";
						if(retVal.equals("1")) {
							// Page 0 replaces the list, so a first load or a reload after stepping
							// back to 0 does not duplicate rows; the global list is cleared once
							// copied.
							if(page_no == 0) arrayMProduct.clear();
							arrayMProduct.addAll(_myglobal.arrayBanner2);
							_myglobal.arrayBanner2.clear();
						} else if(retVal.equals("-7")) {
							// Status "-7" logs out and closes the host activity, returning before
							// the adapter is notified.
							autoLogOut();
							getActivity().finish();
							return;
						}
						break;

					case 3:
						retVal = myglobal.status_API3;
						myglobal.status_API3 = "";
						if(retVal.equals("1")) {
							if(page_no == 0) arrayMProduct.clear();
							arrayMProduct.addAll(_myglobal.arrayBanner3);
							_myglobal.arrayBanner3.clear();
						} else if(retVal.equals("-7")) {
							autoLogOut();
							getActivity().finish();
							return;
						}
						break;
						
					case 4:
						retVal = myglobal.status_API4;
						myglobal.status_API4 = "";
						if(retVal.equals("1")) {
							if(page_no == 0) arrayMProduct.clear();
							arrayMProduct.addAll(_myglobal.arrayBanner4);
							_myglobal.arrayBanner4.clear();
						} else if(retVal.equals("-7")) {
							autoLogOut();
							getActivity().finish();
							return;
						}
						break;
					}
					
					// Redraws from arrayMProduct, which the adapter holds by reference.
					if(adapter != null) adapter.notifyDataSetChanged();
					if(retVal.equals("-7")) {
					}
				}
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * The new Handler is bound to the calling thread's looper, so this must be called from a
	 * thread that has one, as the UI thread does here.
	 */
	public void postRefreshComplete(final PullToRefreshListView lvList) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				lvList.onRefreshComplete();
			}
		}, 500);
	}
	
	public class PersonViewHolder {
		ImageView ivPhoto = null;
		TextView tvTitle = null;
		TextView tvContent = null;
		TextView tvState = null;
	}
	
	/**
	 * Reads the list passed in directly rather than a copy, so changes made by myhandler appear
	 * after notifyDataSetChanged; the context argument is not kept.
	 */
	public class ItemAdapter extends BaseAdapter {
		private ArrayList<ItemBannerInfo> items;

		public ItemAdapter(Context context, ArrayList<ItemBannerInfo> objects){
			items = objects;
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public ItemBannerInfo getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			// A row's id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			PersonViewHolder viewHolder;
			// Child views are inflated and looked up only for a new row; recycled rows reuse the
			// holder stored in the tag.
			if (v == null) {
				LayoutInflater vi = 
						(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_list_wenzhang, null);

				viewHolder = new PersonViewHolder();
				viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
				viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
				viewHolder.tvContent = (TextView) v.findViewById(R.id.tvContent);
				viewHolder.tvState = (TextView) v.findViewById(R.id.tvState);
				v.setTag(viewHolder);
			}else{
				viewHolder = (PersonViewHolder) v.getTag();
			}

			final ItemBannerInfo item = items.get(position);
			// A null entry leaves the row showing whatever the recycled view last displayed.
			if (item != null) {
				// Appends a fixed suffix to the image address and loads it with the fragment's
				// optionsNone1 display options.
				ImageLoader.getInstance().displayImage(item.getBannerImage() + "@80h", viewHolder.ivPhoto, optionsNone1);
				viewHolder.tvTitle.setText(item.getBannerTitle());
				viewHolder.tvContent.setText(item.getBannerContent());
				// Only states "0", "2" and "3" set a label; other states clear it.
				if(item.getState().equals("0")) {
					viewHolder.tvState.setText("[已通过]");
				} else if(item.getState().equals("2")) {
					viewHolder.tvState.setText("[审核中]");
				} else if(item.getState().equals("3")) {
					viewHolder.tvState.setText("[不通过]");
				} else {
					viewHolder.tvState.setText("");
				}
			}

			return v;
		}
	}	
}
