/*
 * Shows the user's saved delivery addresses in a list that loads more pages when pulled up from
 * the bottom. Picking a row returns that address to the caller, the header adds a new one, and a
 * long-press offers to delete one. refreshData posts request 58 for page page_no, and the handler
 * merges the reply from myglobal.arrayAddress into arrayMProduct. The adapter holds that same list
 * object. A long-press stores the row in selPos and opens a confirm dialog. Its buttons come back
 * through onClick to deleteAddress (request 57), and on success the handler removes that row.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.star.item.ItemAddress;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

public class ActivityAddressManager extends MyBaseActivity implements OnClickListener{

	private PullToRefreshListView lvBase;
	private ListView lvActual;
	private ItemAdapter adapter = null;
	/**
	 * The adapter is given this same list object, so changing it here and then calling
	 * notifyDataSetChanged is what updates the rows on screen.
	 */
	private ArrayList<ItemAddress> arrayMProduct = new ArrayList<ItemAddress>();
	/**
	 * Zero-based page index sent with each list request; page 0 makes the handler replace the rows
	 * instead of appending to them.
	 */
	private int page_no = 0;
	
	private MyBaseDialog dlgBox = null;
	/**
	 * Index into arrayMProduct of the row chosen for deletion; -1 until the first long-press, and
	 * deleteAddress does nothing while it is -1.
	 */
	private int selPos = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pulltorefresh);
		
		initMyHeader();
		initEventhandler();
		initPulltoRefreshView();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Runs after onCreate and on every return, for example from ActivityCitySelect, so the
		// list reloads from the first page.
		page_no = 0;
		refreshData();
	}

	private void initMyHeader(){
		
		((TextView)findViewById(R.id.tvTitle)).setText("收货地址选择");
		
		findViewById(R.id.tvAddNewAddress).setVisibility(View.VISIBLE);
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}
	
	private void initEventhandler(){
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.tvAddNewAddress).setOnClickListener(this);
	}
	
	private void initPulltoRefreshView(){
		
		lvBase = (PullToRefreshListView)findViewById(R.id.lvMy_Base);
		// Only pulling up from the end loads more, which is why onPullDownToRefresh below is left
		// empty.
		lvBase.setMode(Mode.PULL_UP_TO_REFRESH);//PULL_FROM_END
		lvActual = lvBase.getRefreshableView();
		
		lvBase.setScrollingWhileRefreshingEnabled(true);
		
		lvActual.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// Positions from the inner ListView count the pull-to-refresh header row ahead of
				// the data, so one is subtracted; a tap on the header gives -1 and is ignored.
				position--;
				if(position >= 0){
					
					// Posts request 56 with the chosen address id but does not wait for it, since
					// the activity finishes right below; its reply falls to the handler's default
					// branch.
					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();
					
					params.put("sessionid", myglobal.user.getSessionId());
					String getuiCID = myglobal.readHistory("getuiCID");
					params.put("installId", getuiCID);
					params.put("logIdx",String.valueOf(arrayMProduct.get(position).getID()));
					con.post(ActivityAddressManager.this, 56, params, handler);
					
					// The caller receives the chosen address through these extras in its activity
					// result.
					Intent intent = new Intent();
					intent.putExtra("address", arrayMProduct.get(position).getAddress());
					intent.putExtra("detailAddress", arrayMProduct.get(position).getDetailAddress());
					intent.putExtra("name", arrayMProduct.get(position).getName());
					intent.putExtra("phone", arrayMProduct.get(position).getPhone());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		lvActual.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				position --;
				// Remembers the row so the confirm dialog's OK button knows which address to
				// delete; returning true consumes the long-press so no item click follows.
				if(position >= 0){
					selPos = position;
					showDialog("提示", "删除该地址");
				}
				return true;
			}
		});
		
		//set "OnRefreshListener" to refresh for pulling
	    lvBase.setOnRefreshListener(new OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// The handler clears this flag on every reply; while it is still set, the pull is
				// only ended and no further page is asked for.
				if(getThread_flag()){
					postRefreshComplete(lvBase);
				}else{
					// For example, page_no 0 becomes 1 and page 1 is requested; if that reply
					// fails, the handler steps page_no back to 0.
					page_no ++;
					refreshData();
					postRefreshComplete(lvBase);
				}
			}
		});// end of "OnRefreshListener"
	    
	    //setting adapter for listview
	    adapter = new ItemAdapter(mContext, arrayMProduct);
		lvBase.setAdapter(adapter);
	}
	
private void showDialog(String title, String content){
	
	// This activity is passed as both button listeners, so the dialog's OK and cancel buttons
	// arrive in onClick.
	dlgBox = new MyBaseDialog(this, R.style.Theme_Transparent, "dlgConfirm", title, content, this, this);
	dlgBox.show();
} 
	
/**
 * Caches a row's child views in the row's tag so findViewById runs only when a row is first
 * inflated.
 */
public class ItemHolder {
	
	ImageView ivArrow = null;
	TextView tvAddress = null;
	TextView tvName = null;
	TextView tvPhone = null;
	TextView tvDefault = null;
}
	
public class ItemAdapter extends BaseAdapter {
         
         private ArrayList<ItemAddress> items;
         
         public ItemAdapter(Context context, ArrayList<ItemAddress> objects) {
        	 
                 items = objects;
         }
         
         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
                 
                 ItemHolder viewHolder;
                 View v = convertView;
                 
                 // A null convertView means no recycled row is available, so a new one is inflated
                 // and its holder stored; otherwise the stored holder is reused.
                 if(v == null){
                         LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                         v = inflater.inflate(R.layout.item_address, null);
                         
                         viewHolder = new ItemHolder();
                         viewHolder.ivArrow = (ImageView) v.findViewById(R.id.ivArrow);
                         viewHolder.tvAddress = (TextView) v.findViewById(R.id.tvAddress);
                         viewHolder.tvName = (TextView) v.findViewById(R.id.tvName);
                         viewHolder.tvPhone = (TextView) v.findViewById(R.id.tvPhone);
                         viewHolder.tvDefault = (TextView) v.findViewById(R.id.tvDefault);
                         
                         v.setTag(viewHolder);
                 }else {
                         viewHolder = (ItemHolder) v.getTag();
                 }
                 
                 ItemAddress item = items.get(position);
                 
                 if(item != null){
                         
                	 // Both markers are hidden first because a recycled row may still show them
                	 // from an earlier item; only an item whose getIsMain() is 1 shows them again.
                	 viewHolder.ivArrow.setVisibility(View.INVISIBLE);
                     viewHolder.tvDefault.setVisibility(View.INVISIBLE);
                     if(item.getIsMain() == 1){
                    	 viewHolder.ivArrow.setVisibility(View.VISIBLE);
                         viewHolder.tvDefault.setVisibility(View.VISIBLE);
                     }
                     
                     // Address and detail address are joined with no separator after the label.
                     viewHolder.tvAddress.setText("收货地址："+item.getAddress() + item.getDetailAddress());
                     viewHolder.tvName.setText(item.getName());
                     viewHolder.tvPhone.setText(item.getPhone());
                 }
                 
                 return v;
         }

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public ItemAddress getItem(int position) {

			return items.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}
 }

@SuppressLint("HandlerLeak")
private Handler handler = new Handler(){
	
	@Override
	public void handleMessage(Message msg){
		
		int type = msg.getData().getInt("type");
		int state = msg.getData().getInt("state");

		// Every reply dismisses the wait dialog 200 ms later, whatever its type or state.
		new Handler().postDelayed(new Runnable(){
            public void run(){
            	if(waitDlg != null){
            		waitDlg.dismiss(); 
            	}
            }
    }, 200);
		
		// Clearing the flag lets the next pull-up start another page request.
		setThread_flag(false); 
		
		switch(type){
		case 58://request for address list
			lvBase.onRefreshComplete();
			// A failed page is asked for again on the next pull.
			if((state != 1000 || myglobal.status_Flag != true) && page_no > 0)
				page_no--;
			// Rows change only when state is 1000 and status_Flag is set: page 0 replaces them,
			// later pages append. The shared list is cleared after copying so a later reply cannot
			// add the same rows twice.
			if(state == 1000){
				
				if(myglobal.status_Flag == true){
					
					if(page_no == 0){
						arrayMProduct.clear();
					}
					arrayMProduct.addAll(myglobal.arrayAddress);
					myglobal.arrayAddress.clear();
				}
				if(adapter != null)	adapter.notifyDataSetChanged();
			}
			break;
		case 57:
			
			if(state == 1000){
				if(myglobal.status_Flag == true){
					
					// Removed only after the server accepts the delete, using the index stored by
					// the long-press.
					arrayMProduct.remove(selPos);
					if(adapter != null)	adapter.notifyDataSetChanged();
				}
			}
			break;
			
		default:break;
		}
	}};

private void refreshData(){
	
	MyHttpConnection con = new MyHttpConnection();
	RequestParams params = new RequestParams();
	
	params.put("sessionid", myglobal.user.getSessionId());
	String getuiCID = myglobal.readHistory("getuiCID");
	params.put("installId", getuiCID);
	// Sends the current page index, already moved forward by a pull-up or reset to 0 in onResume.
	params.put("page", String.valueOf(page_no));
	con.post(ActivityAddressManager.this, 58, params, handler);
	
	// Shown after posting; the handler dismisses it when the reply arrives.
	if(waitDlg != null){
		waitDlg.show(); 
	}
}

@Override
public void onClick(View v) {
	
	switch(v.getId()){
	case R.id.tvAddNewAddress:
		
		Intent intent = new Intent(ActivityAddressManager.this, ActivityCitySelect.class);
		intent.putExtra("openType", "NEW");
		startActivity(intent);
		break;
	case R.id.btnBack:
		finish();
		break;
	// OK in the delete dialog; the dialog is closed before the request is sent.
	case R.id.btn_confirm_ok:
		dlgBox.dismiss();
		deleteAddress();
		break;
	case R.id.btn_confirm_no:
		dlgBox.dismiss();
		break;
	default:break;
	}
}

private void deleteAddress(){
	
	// Stays -1 until a row has been long-pressed, so OK before any long-press sends nothing.
	if(selPos != -1){
			
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		
		params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		// Sends the id of the stored row; the handler removes the same index once the reply
		// succeeds.
		params.put("logIdx", String.valueOf(arrayMProduct.get(selPos).getID()));
		con.post(mContext, 57, params, handler);
	}
}

}//end of class
