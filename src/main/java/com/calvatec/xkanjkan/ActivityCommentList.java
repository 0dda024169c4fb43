/*
 * Shows a paged list of comments for the item whose id arrives in the "Idx" extra, and lets the
 * user post a comment when kind is 9. refreshData requests the page in page_no as type 11. handler
 * moves the rows from myglobal.arrayEval into arrayMProduct, clearing it first on page 0, and
 * tells ItemAdapter to redraw. Pulling up loads the next page, and a failed load steps page_no
 * back. A successful post (type 12) reloads from page 0, sends the "com.yisheng.health.comment"
 * broadcast and copies the new integral into myglobal.user.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.loopj.android.http.RequestParams;
import com.star.item.ItemEvaluateInfo;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

public class ActivityCommentList extends MyBaseActivity implements View.OnClickListener
{
	//刷新框架部分控件
	PullToRefreshListView lvBase;
	ListView lvActual;
	
	String healthIdx = "";
	int kind = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pulltorefresh);
		
		if(getIntent() == null)
		{
			finish();
		}
		healthIdx = getIntent().getStringExtra("Idx");
		kind = getIntent().getIntExtra("kind", 0);
		// getIntExtra returns the default 0 when "kind" is absent, so a missing kind closes the
		// screen.
		if(kind == 0)
		{
			finish();
		}
		
		etContent = (EditText)findViewById(R.id.etComment);
		
		initMyHeader();
		initEventhandler();// 事件处理编写
		initView();// 界面显示编写
		
		refreshData();
	}
	
	private void initMyHeader()
	{
		((TextView)findViewById(R.id.tvTitle)).setText("用户评论");
    	findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
    	findViewById(R.id.incSearch).setVisibility(View.GONE);
    	
    	// The comment input bar lytPinglun is made visible only for kind 9.
    	if(kind == 9)
    	{
    		findViewById(R.id.lytPinglun).setVisibility(View.VISIBLE);
    	}
	}
	
	private void initEventhandler()
	{
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.tvFasong).setOnClickListener(this);
	}

	private void initView()
	{
		lvBase = (PullToRefreshListView)findViewById(R.id.lvMy_Base);
		
		// Only pull-up is enabled, so onPullDownToRefresh is never triggered; each pull-up loads
		// the next page.
		lvBase.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);
		lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				page_no++;
				refreshData();
				
				// The indicator is closed 500 ms later whether or not the page has arrived;
				// handler also closes it when the reply comes.
				postRefreshComplete(lvBase);
			}
		});
		// The adapter keeps this same list instance, so changes handler makes to arrayMProduct
		// show up after notifyDataSetChanged.
		adapter = new ItemAdapter(mContext, arrayMProduct);
		lvBase.setAdapter(adapter);
	}
	
	EditText etContent = null;
	ItemAdapter adapter = null;
	public class ItemAdapter extends BaseAdapter
	{
		private ArrayList<ItemEvaluateInfo> items;

		public ItemAdapter(Context context, ArrayList<ItemEvaluateInfo> objects)
		{
			items = objects;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public ItemEvaluateInfo getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			EvaluateHolder viewHolder = null;
			// Rows are inflated once and their child views are cached in an EvaluateHolder tag, so
			// recycled rows skip the findViewById calls.
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_pinglun, null);

				viewHolder = new EvaluateHolder();
				viewHolder.ivPhoto = (ImageView)v.findViewById(R.id.ivPhoto);
				viewHolder.tvPhone = (TextView)v.findViewById(R.id.tvPhone);
				viewHolder.tvDate = (TextView)v.findViewById(R.id.tvDate);
				viewHolder.tvContent = (TextView)v.findViewById(R.id.tvContent);

				v.setTag(viewHolder);
			} else
			{
				viewHolder = (EvaluateHolder) v.getTag();
			}

			ItemEvaluateInfo item = items.get(position);
			if (item != null)
			{
				// The avatar path is grouped by thousands of the user index. For example, user
				// 12345 gives GroupID 12 and ".../group12/user12345/photo.png@80h", followed by
				// myglobal.timeUserString.
				long GroupID = item.getUserIdx() / 1000L;
				String url = MyBaseActivity.ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID) + "/user" + item.getUserIdx() + "/photo.png" + "@80h";
				url = url + myglobal.timeUserString;
				// The cast relies on mContext being this activity.
				ActivityCommentList.this.imageLoader.displayImage(url, viewHolder.ivPhoto,
						((ActivityCommentList) mContext).optionsPortrait);
				
				try {
					viewHolder.tvDate.setText(MyUtil.getDate(item.getCommTime()));
				} catch (Exception e) {
				}
				
				//解析电话号码
		    	String phone = "";
		    	// Masks all but the first 3 and last 2 characters, so "13812345678" becomes
		    	// "138******78". A null or too-short phone throws here and the catch blanks the
		    	// field.
		    	try {
		    		if(!item.getPhone().trim().equals("")){
						phone = item.getPhone();
						String tmp1 = phone.substring(0, 3);
						String tmp2 = phone.substring(phone.length()-2);
						phone = tmp1 + "******" + tmp2;
		    		}
					if(!phone.equals("")){
						viewHolder.tvPhone.setText(phone);
					}else{
						viewHolder.tvPhone.setText("");
					}
				} catch (Exception e) {
					viewHolder.tvPhone.setText("");
				}
				
				viewHolder.tvContent.setText(item.getContent());
			}

			return v;
		}
	}

	public class EvaluateHolder
	{
		ImageView ivPhoto = null;
		TextView tvDate = null;
		TextView tvPhone = null;
		TextView tvContent = null;
	}
	
	//延迟500ms结束刷新状态
	public void postRefreshComplete(PullToRefreshListView lvList)
	{
        // The Handler is created on the calling thread's looper, here the main thread, so
        // onRefreshComplete runs on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
        	@Override
        	public void run()
        	{
        		lvList.onRefreshComplete();  
        	}
        }, 500);
    }
	
	int page_no = 0;//页码设定
	ArrayList<ItemEvaluateInfo> arrayMProduct = new ArrayList<ItemEvaluateInfo>();

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");

			if(prog != null)
			{
				prog.dismiss();
			}
			prog = null;
			setThread_flag(false);
			
			switch (type)
			{
				case 11:
				//加载数据
				lvBase.onRefreshComplete();
				// Undoes the increment from the pull-up. For example, if loading page 2 fails,
				// page_no goes back to 1 so the next pull asks for page 2 again.
				if(state == 1001 && page_no > 0)
					page_no--;
				
				if(state == 1001)
				{
					//网络错误
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				}else if(state == 1000)
				{
					//成功返回
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if(retVal.equals("1"))
					{
						// Page 0 replaces the list and later pages append to it.
						if(page_no == 0)
							arrayMProduct.clear();
						
						arrayMProduct.addAll(myglobal.arrayEval);
						// Emptied after copying so the same rows are not appended again on the
						// next reply.
						myglobal.arrayEval.clear();
					}
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			break;
			case 12:
				//评论
				if(state == 1001)
				{
					//网络错误
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				}else if(state == 1000)
				{
					//成功返回
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if(retVal.equals("1"))
					{
						Toast.makeText(ActivityCommentList.this, "评论成功！", Toast.LENGTH_SHORT).show();
						// Resetting to page 0 makes the reload replace the list with the first
						// page, which includes the new comment.
						page_no = 0;
						refreshData();
						
						//发送广播，刷新主界面
						Intent intent = new Intent("com.yisheng.health.comment");
						intent.putExtra("kind", 9);
						intent.putExtra("Idx", healthIdx);
						mContext.sendBroadcast(intent);
						
						//更新积分
						String userIntegral = myglobal.userIntegral;
						// An empty userIntegral leaves the user's stored integral unchanged.
						if(!userIntegral.equals(""))
						{
							myglobal.user.setUserIntegral(userIntegral);
						}
					}else if(retVal.equals("-7"))
					{
						autoLogOut();
						finish();
					}
				}
			break;
		}
    	}
    };
    
	void refreshData()
	{
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("kind", String.valueOf(kind));
		params.put("idx", healthIdx);
		params.put("page", Integer.toString(page_no));
		
		// The reply arrives in handler under type 11.
		con.post(mContext, 11, params, handler);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnBack:
			finish();
			break;
		case R.id.tvFasong:
			// Anyone not logged in is sent to the login screen instead of posting.
			if(myglobal.user == null || myglobal.user.getUserIdx().equals(""))
			{
				//界面跳转至登录界面
				Intent intent = new Intent(mContext,ActivityDenglu.class);
				startActivity(intent);
				break;
			}
			
			//判断手机号是否绑定
	    	if(myglobal.user.getUserPhone().length() != 11)
	    	{
	    		Intent intent = new Intent(mContext,ActivityBindingPhone.class);
	    		startActivity(intent);
	    		break;
	    	}
			
			// With empty text nothing is sent, but the field is still cleared and the keyboard
			// hidden below.
			if(!etContent.getText().toString().equals(""))//评论不能为空
			{
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("userIdx",  myglobal.user.getUserIdx());
				params.put("phone", myglobal.user.getUserPhone());
				// Posts are always sent with kind 9, whatever kind this screen was opened with.
				params.put("kind", String.valueOf(9));
				params.put("idx", healthIdx);
				params.put("mark", "");
				params.put("content", etContent.getText().toString().trim());
				
				String getuiCID = myglobal.readHistory("getuiCID");
        		params.put("installId", getuiCID);
        		
				con.post(mContext, 12, params, handler);
			}
			etContent.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			break;
		}
	}
	
}
