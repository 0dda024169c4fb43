/*
 * Paged "hot spot" list of banner items, fetched from the server with request code 8 and kind 6,
 * filtered by the search box text. Search, clear and the Enter key reset page_no to 0 and reload;
 * pull-up fetches the next page. Results come back to handler, which reads myglobal.status_API and
 * myglobal.arrayBanner. The thread flag keeps a second request from starting while one is running.
 * A home-page broadcast closes the screen, and tapping an item opens ActivityGeneralDetail.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.star.item.ItemBannerInfo;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

public class ActivityHotSpot extends MyBaseActivity implements View.OnClickListener, View.OnKeyListener
{
	ItemAdapter adapter = null;
	/**
	 * The adapter holds this same list object, so handler changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	ArrayList<ItemBannerInfo> arrayMProduct = new ArrayList<ItemBannerInfo>();
    PullToRefreshListView lvBase;
    ListView lvActual;      
    View header;	
    
	/**
	 * Zero-based page index sent as "page": page 0 replaces the list contents, and later pages are
	 * appended.
	 */
	int page_no=0;
	
	EditText etSearch=null;
	MyBroadcastReceiver cloaseReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pulltorefresh);	
		// The flag is cleared before the first refreshData, since refreshData does nothing while
		// the flag is true.
		setThread_flag(false);	
		initMyHeader();
		// Order matters: this creates header, which initEventhandler uses, and initEventhandler
		// assigns etSearch, which refreshData reads.
		initPulltoRefreshView();
		initEventhandler();
		refreshData();
		
		IntentFilter myIntentFilter = new IntentFilter(); 
        myIntentFilter.addAction("com.yisheng.goto.home.page.finish");     
	    cloaseReceiver =new MyBroadcastReceiver();
        registerReceiver(cloaseReceiver, myIntentFilter); 
	}
	@Override
	protected void onDestroy() 
	{
		// Unregisters the receiver registered in onCreate; the two must stay paired.
		unregisterReceiver(cloaseReceiver);  
	
		super.onDestroy();
	}
	private void initMyHeader()
	{
		((TextView)findViewById(R.id.tvTitle)).setText("热点");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		findViewById(R.id.incSearch).setVisibility(View.GONE);		
	}
	private void initPulltoRefreshView()
	{		
	    lvBase = (PullToRefreshListView) findViewById(R.id.lvMy_Base);  
	    // Only pull-up is enabled, so the pull-down callback below is left empty.
	    lvBase.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
	    lvActual = lvBase.getRefreshableView();
	    header = getLayoutInflater().inflate(R.layout.header_hotspot, null);
	    lvActual.addHeaderView(header);  	    
	    lvBase.setScrollingWhileRefreshingEnabled(true);		

	    lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// List positions count the header row, so with one header, position 1 is item 0; a
				// tap on the header gives -1 and is ignored.
				int pos=position-lvActual.getHeaderViewsCount();
				if ( pos >= 0 )
				{
					Intent intent = new Intent(ActivityHotSpot.this, ActivityGeneralDetail.class);
					intent.putExtra("kind", 6);
					intent.putExtra("Idx", arrayMProduct.get(pos).getBannerIdx()  );		
					intent.putExtra("linkUrl", arrayMProduct.get(pos).getLinkUrl() );					 
					startActivity(intent);
				}
			}	    	
	    });
			
		//{@ Set a listener to be invoked when the list should be refreshed.
		lvBase.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener2<ListView>( ) 
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
			}
	
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// While a request is running, the gesture only stops the spinner; otherwise the
				// next page is requested. In both cases the spinner stops after 500 ms.
				if ( getThread_flag() == true )
				{
					postRefreshComplete(lvBase);
				}
				else
				{
					page_no++;
					refreshData();
					postRefreshComplete(lvBase);
				}
			}
		});
		adapter = new ItemAdapter( mContext, arrayMProduct );  
		lvBase.setAdapter(adapter);  
	}
	private void initEventhandler()
	{
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.ivClear).setOnClickListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		header.findViewById(R.id.lytTizhi).setOnClickListener(this);
		header.findViewById(R.id.lytLetter).setOnClickListener(this);
		etSearch = (EditText)findViewById(R.id.etSearch);
		etSearch.setOnKeyListener( this );
		etSearch.addTextChangedListener(new TextWatcher() 
		{
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				if(etSearch.getText().length() == 0)
					findViewById(R.id.ivClear).setVisibility(View.GONE);
				else
					findViewById(R.id.ivClear).setVisibility(View.VISIBLE);
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
			}
			
			public void afterTextChanged(Editable s) 
			{
			}
		});				
	}
	public class MyBroadcastReceiver extends BroadcastReceiver
	{
	    @Override  
	    public void onReceive(Context context, Intent intent)  
	    {	 	        
			if ( intent != null && intent.getAction() != null && intent.getAction().equals("com.yisheng.goto.home.page.finish") )
			{				                
				finish();
		    }
	    }
	}
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
	{
		public void handleMessage(Message message) 
		{
			Bundle bundle = message.getData();
			// "type" is the request code passed to con.post in refreshData, and "state" is checked
			// against 1000 as the success code.
			int type = bundle.getInt("type");
			int state = bundle.getInt("state");    
			
			new Handler().postDelayed(new Runnable(){
                      public void run() 
                      {                      	 	  
                      		  if ( waitDlg != null )  waitDlg.dismiss();
                      }
              }, 200);
			// Clearing the flag before handling the result lets the next refreshData start.
			setThread_flag(false);
			switch(type)
			{
				case 8:
				{
					lvBase.onRefreshComplete();
					if ( state == 1000 ) 
					{
						// status_API is read once and reset to "" so a later response cannot reuse
						// it.
						String retVal = myglobal.status_API ;
						myglobal.status_API = "";
						if ( retVal.equals( "1" ) )
						{
							// A page-0 result replaces the list and later pages append;
							// arrayBanner is cleared after copying so the same rows are not added
							// twice.
							if( page_no == 0 )	arrayMProduct.clear();							
							arrayMProduct.addAll( myglobal.arrayBanner );
							myglobal.arrayBanner.clear();
						}
						if(adapter != null)	adapter.notifyDataSetChanged();
					}
					else if( page_no > 0 )	page_no--;
					break;
				}
			}
		}
	};	
	void refreshData()
	{
		// The flag is set true right after posting and is cleared only in handler, so at most one
		// request is in flight.
		if ( getThread_flag() == false ) 
		{
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("page", Integer.toString(page_no));
			params.put("title", etSearch.getText().toString().trim());
			params.put("kind", Integer.toString(6) );
			// Request code 8 is the value the case 8 branch of handler matches.
			con.post( mContext,  8, params ,handler );
			setThread_flag(true);
        	if ( waitDlg != null ) waitDlg.show();
		}
	}
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOption://先绑定手机号
			if ( myglobal.user == null ||  myglobal.user.getUserIdx().equals("") )
			{
				Intent intent = new Intent(this, ActivityDenglu.class);
				startActivity(intent);
			}
			else if( myglobal.user.getUserPhone().length() != 11)
			{    			 
				 Intent intent = new Intent(this, ActivityBindingPhone.class);
				 startActivity(intent);
			}
			break;
		case R.id.lytLetter:
			Intent intentMessage = new Intent(this, ActivityListBrowser.class);
			intentMessage.putExtra("kind", 3);
			startActivity(intentMessage);			
			break;
		// The user must be logged in and have an 11-character phone number before the test screen
		// opens; otherwise the login or phone-binding screen opens instead.
		case R.id.lytTizhi:		
			if(myglobal.user == null ||  myglobal.user.getUserIdx().equals(""))
			{
				Intent intent = new Intent(this, ActivityDenglu.class);
				startActivity(intent);
			}
			else if( myglobal.user.getUserPhone().length() != 11)
			{  
				Intent intent = new Intent(this, ActivityBindingPhone.class);
				startActivity(intent);
			}
			else
			{			
				Intent intent = new Intent(this, ActivityCeshiTizhiMain.class);
				startActivity(intent);				
			}
			break;
		case R.id.ivClear:
			// Clearing the text also hides ivClear through the TextWatcher; the list then reloads
			// from page 0 with an empty title filter.
			etSearch.setText("");
			page_no=0;
			refreshData();
			break;
		case R.id.btnSearch:
			// The button ignores an empty query, whereas Enter in onKey reloads even when the box
			// is empty.
			if ( !etSearch.getText().toString().equals("") )
			{
				page_no=0;  
				refreshData();
			}	
			break;
		default:
			break;
		}
	}  
	public void postRefreshComplete(final PullToRefreshListView lvList)  
	{  
	    Handler handler3 = new Handler();  
	    handler3.postDelayed(new Runnable()   
	    {  
	        public void run()   
	        {  
	        	lvList.onRefreshComplete();  
	        }  
	    }, 500); // 0.5秒后执行  
	}
	   
	public boolean onKey(View arg0, int keyCode, KeyEvent event) 
	{
		if(event.getAction() == KeyEvent.ACTION_UP) 
	    {
	       if(keyCode == KeyEvent.KEYCODE_ENTER)
	       {
			   hideKeyboard( etSearch );	   
			   page_no=0;    
				refreshData();	
	       }
	    }
		// Returning false lets the EditText still handle the key itself.
		return false;
	}	
	
	public void hideKeyboard(EditText editText) 
	{
		if (editText != null) 
		{
			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	//{}}{@ 显示数据
	public class ItemAdapter extends BaseAdapter
	{
		private ArrayList<ItemBannerInfo> items;
		
		public ItemAdapter(Context context, ArrayList<ItemBannerInfo> objects)
		{
			items = objects;
		}
	    /**
	     * Rows are recycled: a new row gets an ItemHolder stored as its tag, and a reused row gets
	     * its holder back from the tag.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	       View v = convertView;             
	        ItemHolder viewHolder;
			if (v== null)
	        {
	            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.item_list_general , null);

	            viewHolder = new ItemHolder();
	            viewHolder.ivPhoto= (ImageView) v.findViewById(R.id.ivPhoto);	            
	            viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);	
	            viewHolder.tvContent = (TextView) v.findViewById(R.id.tvContent);	
                 	
	            v.setTag(viewHolder);
	        }else
	       		{
	       			viewHolder = (ItemHolder) v.getTag();
	       		}
			 	ItemBannerInfo item = items.get(position);
	       	   	if (item != null) 
	       	  	{
	       	 	  		String url = item.getBannerImage();
	       		   		// The suffix "@80h" is appended to the image URL; mContext is cast back to
	       		   		// ActivityHotSpot to reach optionsNone1, so the adapter relies on mContext
	       		   		// being this activity.
	       		   		imageLoader.displayImage(url+"@80h", 
	       		   				viewHolder.ivPhoto, ((ActivityHotSpot)mContext).optionsNone1);

		       	   	    viewHolder.tvTitle.setText( item.getBannerTitle());
		       		   	viewHolder.tvContent.setText( item.getBannerContent() );
	       	  	}
		
	       	return v;
	    }

		public int getCount()     
		 {
			return items.size();  
		 }
		 public ItemBannerInfo  getItem(int position) 
		 { 
			 return items.get(position);  
		 }
		 public long getItemId(int position)     
		 {  
			 // The row id is just the list position.
			 return position;       
		 }
	}
	public class ItemHolder {
		ImageView ivPhoto=null;  		
		TextView tvTitle = null;
		TextView tvContent = null;
	}
	//}}{@ 显示数据
}
