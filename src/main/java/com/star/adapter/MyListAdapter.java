/*
 * Renders a chat conversation as list rows, one per ItemMessage. A flag of 0 puts the message in
 * the local user's bubble, and any other flag puts it in the other party's bubble. Text, picture
 * and voice variants are chosen by file type, and the other party also has a result card. getView
 * inflates or reuses a row, caches its child views in a ViewHolder stored as the row's tag, then
 * hands off to setData. Voice rows share one MediaPlayer, the curClickPos index and the ani
 * animation, so starting one voice message stops the animation of the previous one. A timestamp
 * header is hidden when a message follows the previous one by less than two minutes.
 */
package com.star.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvatec.xkanjkan.ActivityChatting;
import com.calvatec.xkanjkan.ActivityServiceHistoryDetail;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.UIBaseActivity;
import com.star.item.ItemMessage;
import com.selrivo.MyGlobal;
import com.selrivo.util.MyUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Suppresses the lint warning for the SimpleDateFormat that setData builds without an explicit
 * locale.
 */
@SuppressLint("SimpleDateFormat")
public class MyListAdapter  extends BaseAdapter{
	
		/**
		 * setData casts this to UIBaseActivity for its image loader and options, and picture
		 * clicks cast it to ActivityChatting, so the adapter only works inside such activities.
		 */
		private Context mContext =null;
	    /**
	     * Held by reference: later changes by the owner show up after notifyDataSetChanged. Each
	     * entry is cast to ItemMessage when bound or clicked.
	     */
	    private ArrayList<?> arrListItem = null;      
	    /**
	     * Supplies the current user's photo path and the text conversion through GetSendText.
	     */
	    private MyGlobal myglobal = null;
	    
	    public String etValue = ""; 
	    public boolean editMode = false;
	    public int param = 0;
	    /**
	     * Animation of the voice icon currently started; replaced on every new playback and used
	     * by the click, prepared and completion handlers, so it must point at the active item's
	     * icon.
	     */
	    AnimationDrawable ani;
	    ListView mListView = null;
	    
	    /**
	     * The application context must be a MyGlobal, or the cast below throws ClassCastException.
	     */
	    public MyListAdapter(Context mContext, ArrayList<?> arrItem) {
	        this.mContext = mContext;
	        arrListItem = arrItem;
	        myglobal =(MyGlobal)mContext.getApplicationContext();
	    }
	   
	    @Override
	    public int getCount() {
	        return arrListItem.size();
	    }
	   
	    @Override
	    public Object getItem(int position) {
	        return arrListItem.get(position);
	    }
	   
	    @Override
	    /**
	     * 这个方法返回ListView中指定位置的Item对象的id，这里就直接返回该Item在ListView中的位置
	     * */
	    public long getItemId(int position) {
	        return position;
	    }
	   
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	// Positions past the list end return convertView unchanged (possibly null) without
	    	// binding anything.
	    	if (position < arrListItem.size())
	    	{
		    	LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	View v = convertView;
		    	ViewHolder viewHolder;
	
		        // A recycled row already carries its ViewHolder as tag, so the findViewById
		        // lookups below run only once per inflated row.
		        if (v != null) 
		        {
		            viewHolder = (ViewHolder) v.getTag();
		        }
		        else 
		        {
		            v = vi.inflate(R.layout.list_item_message, null);
		            viewHolder = new ViewHolder();	            
		            viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvItemTitle);
		            
		            viewHolder.otherLayout = (LinearLayout) v.findViewById(R.id.otherLayout);
		            viewHolder.myLayout = (RelativeLayout) v.findViewById(R.id.myLayout);
		            viewHolder.ivOtherPhoto= (ImageView) v.findViewById(R.id.ivOtherPhoto);
		            viewHolder.tvOtherContent= (TextView) v.findViewById(R.id.tvOtherContent);
		            viewHolder.ivMyPhoto= (ImageView) v.findViewById(R.id.ivMyPhoto);
		            viewHolder.tvMyContent= (TextView) v.findViewById(R.id.tvMyContent);
		            viewHolder.otherProgLayout = (LinearLayout) v.findViewById(R.id.otherProgLayout);
		            viewHolder.myProgLayout = (LinearLayout) v.findViewById(R.id.myProgLayout);
		            
		            viewHolder.otherVoiceLayout = (LinearLayout) v.findViewById(R.id.otherVoiceLayout);
		            viewHolder.ivOtherVoice = (ImageView) v.findViewById(R.id.ivOtherVoice);
		            viewHolder.tvOtherVoiceLength= (TextView) v.findViewById(R.id.tvOtherVoiceLength);

		            viewHolder.myVoiceLayout = (LinearLayout) v.findViewById(R.id.myVoiceLayout);
		            viewHolder.ivMyVoice = (ImageView) v.findViewById(R.id.ivMyVoice);
		            viewHolder.tvMyVoiceLength= (TextView) v.findViewById(R.id.tvMyVoiceLength);
		            
		            viewHolder.otherPicLayout= (LinearLayout) v.findViewById(R.id.otherPicLayout);
		            viewHolder.ivOtherSendPhoto = (ImageView) v.findViewById(R.id.ivOtherSendPhoto);
		            viewHolder.myPicLayout= (LinearLayout) v.findViewById(R.id.myPicLayout);
		            viewHolder.ivMySendPhoto = (ImageView) v.findViewById(R.id.ivMySendPhoto);
		            viewHolder.tvItemHint= (TextView) v.findViewById(R.id.tvItemHint);
		            viewHolder.resultLayout= (LinearLayout) v.findViewById(R.id.lytResult);
		            
		            v.setTag(viewHolder);
		        }
		        // A null entry skips binding, so the row keeps whatever a recycled view last
		        // showed.
		        if (arrListItem.get(position) != null) 
		        {
		            setData(v, viewHolder, position);
		        }
		        return v;
	    	}
	    	else
	    	{
	    		return convertView;
	    	}
	    }
	    /**
	     * Creates a fresh player into mPlayer, so callers release the previous one first with
	     * stopPlaying and assign ani beforehand, since both listeners use it.
	     */
	    private void startPlaying(String urlVoice,final ImageView ivVoice) 
	    {
	    	mPlayer = new MediaPlayer();
	        try 
	        {
	            mPlayer.setDataSource(urlVoice);
	            // prepareAsync() returns at once; playback and the animation start when the source
	            // is ready, so remote fetches do not block the UI thread.
	            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	                @Override
	                public void onPrepared(MediaPlayer mp) {
	                    mp.start();
	                    ani.start();
	                }
	            });
	            mPlayer.prepareAsync();
	            // Clears the finished item's playing flag, resets curClickPos to -1 and rewinds
	            // the animation to its first frame; the player itself stays allocated until the
	            // next stopPlaying.
	            mPlayer.setOnCompletionListener(new OnCompletionListener() {   
	                @Override   
	                public void onCompletion(MediaPlayer mp) {   
	                	// A value of -1 means a click already stopped this item, so nothing is
	                	// reset twice.
	                	if (curClickPos>=0)
	                    {
	                		ItemMessage pItem = (ItemMessage)arrListItem.get(curClickPos);
	                    	pItem.setPlaying(false);
	                    	curClickPos = -1;
	                    	ani.stop();
	                    	ani.selectDrawable(0);
	                    }
	                }   
	            });  
	        } 
	        catch (IOException e) 
	        {
	            // If setDataSource fails with IOException, the item is reset as on completion and
	            // the list is redrawn so its row shows the static icon again.
	            if (curClickPos>=0)
	            {
	            	ItemMessage pItem = (ItemMessage)arrListItem.get(curClickPos);
	            	pItem.setPlaying(false);
	            	curClickPos = -1;
	            	notifyDataSetChanged();
	            	ani.stop();
	            }
	        }
	    }

	    /**
	     * Releases and clears the shared player; with no player loaded it does nothing.
	     */
	    private void stopPlaying() 
	    {
	        if (mPlayer != null) 
	        {
	            mPlayer.release();
	            mPlayer = null;
	        }
	    }
	    
	    /**
	     * Index into arrListItem of the voice item now playing, or -1 for none; because it is an
	     * index, the list order must not change while audio plays.
	     */
	    private int curClickPos = -1;
	    public ProgressBar upload_progress = null;
	    /**
	     * Releases any active player; the items' playing flags and curClickPos are left as they
	     * are.
	     */
	    public void doFinish()
	    {
	    	stopPlaying();
	    }
	    /**
	     * Child views of one inflated row, stored as that row's tag by getView and read back by
	     * updateView.
	     */
	    public class ViewHolder { 
	        TextView tvTitle = null;         
	        ItemMessage item = null;
	        LinearLayout otherLayout = null;	        
	        RelativeLayout myLayout = null;	        
	        ImageView ivOtherPhoto = null;
	        TextView tvOtherContent = null;
	        ImageView ivMyPhoto = null;
	        TextView tvMyContent = null;
	        LinearLayout otherProgLayout = null;
	        LinearLayout myProgLayout = null;
	        
	        LinearLayout otherVoiceLayout = null;	        
	        ImageView ivOtherVoice = null;	 
	        TextView tvOtherVoiceLength = null;	   
	        LinearLayout myVoiceLayout = null;
	        ImageView ivMyVoice = null;	 
	        TextView tvMyVoiceLength = null;
	        
	        LinearLayout otherPicLayout = null;
	        ImageView ivOtherSendPhoto = null;
	        LinearLayout myPicLayout = null;
	        ImageView ivMySendPhoto = null;
	        
	        TextView tvItemHint = null;
	        LinearLayout resultLayout = null;
    } 
	    
	    /**
	     * The single player shared by all voice rows; null when nothing is loaded.
	     */
	    private MediaPlayer mPlayer = null;	
	    /**
	     * Date's getYear counts from 1900 and getMonth from 0, hence the +1900 and +1. Flag 1
	     * gives year-month-day and the time from MyUtil.getTime, with unpadded fields, so month
	     * index 0 and day 5 give "1-5". Other flags give month-day followed by "日".
	     */
	    private String getDateTime(Date date, int flag)
        {
        	if (flag==1)
    		{
    			String strText=Integer.toString(date.getYear() + 1900) + "-" + Integer.toString(date.getMonth() + 1) + "-" + Integer.toString(date.getDate()) + " " + MyUtil.getTime(date, 2);
    			return strText;
    		}
    		else
    		{
    			String strText=Integer.toString(date.getMonth() + 1) + "-" + Integer.toString(date.getDate()) + "日";
    			return strText;
    		}
    	}
	    
    	/**
    	 * Binds one item into the row's views. Only the listed file types change visibility, so
    	 * any other type leaves the sub-views as the recycled row had them.
    	 */
    	private void setData(View v, final ViewHolder viewHolder, int position){ 
            ItemMessage item = (ItemMessage) arrListItem.get(position); 
            if (item.getFlag()==0)
            {
            	viewHolder.tvItemHint.setVisibility(View.GONE);
            	// The progress indicator stays visible for as long as the item reports it is
            	// uploading.
            	if (item.isBeingUpload()==true)
	        	{
	        		viewHolder.myProgLayout.setVisibility(View.VISIBLE);
	        	}
	        	else
	        	{
	        		viewHolder.myProgLayout.setVisibility(View.GONE);
	        	}
            	viewHolder.otherLayout.setVisibility(View.GONE);
            	viewHolder.myLayout.setVisibility(View.VISIBLE);
            	// The user's own avatar is a local file path, turned into a file URI for the image
            	// loader.
            	String url = myglobal.user.getUserPhoto();
            	((UIBaseActivity)mContext).imageLoader.displayImage(Uri.fromFile(new File(url)).toString(), viewHolder.ivMyPhoto, ((UIBaseActivity)mContext).optionsPortrait);
	        	
	        	if (item.getFileType() == 0)
	        	{
	        		viewHolder.tvMyContent.setVisibility(View.VISIBLE);
	        		viewHolder.myVoiceLayout.setVisibility(View.GONE);
	        		viewHolder.myPicLayout.setVisibility(View.GONE);
	        		viewHolder.tvMyVoiceLength.setVisibility(View.GONE);
	        		viewHolder.tvMyContent.setText(myglobal.GetSendText(mContext, item.getMsgContent()));		        		
	        		// The position is stored as a string tag; click handlers parse it back with
	        		// MyUtil.getIntFromString to find their item.
	        		viewHolder.tvMyContent.setTag(Integer.toString(position));
	        	}
	        	else if (item.getFileType() == 2)
	        	{
	        		viewHolder.myPicLayout.setVisibility(View.VISIBLE);
	        		viewHolder.myVoiceLayout.setVisibility(View.GONE);
	        		viewHolder.tvMyContent.setVisibility(View.GONE);
	        		viewHolder.tvMyVoiceLength.setVisibility(View.GONE);	        		
	        		// Padding values are raw pixels, not density-scaled.
	        		viewHolder.myPicLayout.setPadding(30, 25, 30, 25);
	        		
	        		if (item.getMsgContent().startsWith("http://"))
	        		{
	        			((UIBaseActivity)mContext).imageLoader.displayImage(item.getMsgContent(), viewHolder.ivMySendPhoto, ((UIBaseActivity)mContext).optionsRound1);	 		
	        		}
	        		else
	        		{
	        			((UIBaseActivity)mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), viewHolder.ivMySendPhoto, ((UIBaseActivity)mContext).optionsRound1);	 		
	        		}
	        		viewHolder.ivMySendPhoto.setTag(Integer.toString(position));
	        		viewHolder.ivMySendPhoto.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// Looks the item up again by the tagged position and shows its image
							// full size in the activity's ivBigPic view.
							int pos = MyUtil.getIntFromString((String)v.getTag());
                    		ItemMessage item = (ItemMessage)arrListItem.get(pos);                			
                    		ImageView ivBig = (ImageView)((ActivityChatting)mContext).findViewById(R.id.ivBigPic);
                    		if (item.getMsgContent().startsWith("http://"))
                    		{
                    			((UIBaseActivity)mContext).imageLoader.displayImage(item.getMsgContent(), ivBig, ((UIBaseActivity)mContext).optionsNone2);	 		
                    		}
                    		else
                    		{
                    			((UIBaseActivity)mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), ivBig, ((UIBaseActivity)mContext).optionsNone2);	 		
                    		}
                        	ivBig.setVisibility(View.VISIBLE);
							
						}            		
	        		});
	        	}
	        	else if (item.getFileType() == 1)
	        	{
	        		viewHolder.myVoiceLayout.setVisibility(View.VISIBLE);
	        		viewHolder.tvMyVoiceLength.setVisibility(View.VISIBLE);
	        		// Duration text comes from the item's extra field with a closing mark
	        		// appended.
	        		viewHolder.tvMyVoiceLength.setText(item.getExtra()+"”");
	        		viewHolder.tvMyContent.setVisibility(View.GONE);
	        		viewHolder.myPicLayout.setVisibility(View.GONE);
	        		// A playing item keeps its current drawable, so rebinding during playback does
	        		// not replace the running animation.
	        		if (item.isPlaying()==false)
	        		{
	        			viewHolder.ivMyVoice.setImageResource(R.drawable.chat_to_voice3);
	        		}
	        		viewHolder.myVoiceLayout.setTag(Integer.toString(position));
	        		viewHolder.myVoiceLayout.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							int pos = MyUtil.getIntFromString((String)v.getTag());
                    		ItemMessage item = (ItemMessage)arrListItem.get(pos);
                    		// Voice messages still uploading ignore clicks.
                    		if (item.isBeingUpload()==false)
                    		{
                        		// Clicking the item that is playing stops it: flag cleared, player
                        		// released, index reset and animation rewound.
                        		if (item.isPlaying()==true)
                        		{
                        			item.setPlaying(false);
                        			stopPlaying();
                        			curClickPos = -1;
                        			ani.stop();
                        			ani.selectDrawable(0);
                        		}
                        		else
                        		{
                        			//curClickPos-1 means at anytime, only one item can be playing
                        			if (curClickPos>=0)
                                    {
                                    	// Before ani is reassigned below, the previous item's flag
                                    	// is cleared and its animation stopped. For example, with
                                    	// item 3 playing and item 5 clicked, item 3 goes idle,
                                    	// curClickPos moves from 3 to 5 and the old player is
                                    	// released.
                                    	ItemMessage pItem = (ItemMessage)arrListItem.get(curClickPos);
                                    	pItem.setPlaying(false);
                                    	ani.stop();
                                    	ani.selectDrawable(0);
                                    }
                        			
                        			curClickPos = pos;
                        			item.setPlaying(true);
                        			// The old player must be released before startPlaying
                        			// overwrites mPlayer with a new one.
                        			stopPlaying();
	                                // Both branches end with the message content as the playback
	                                // source, the empty string included.
	                                String tmpfileurl = "";
	                                if (item.getMsgContent().equals(""))
	                                {
	                                	tmpfileurl = "";
	                                }
	                                else
	                                {
	                                	tmpfileurl = item.getMsgContent();
	                                }
	                                // The animated drawable is set and captured before
	                                // startPlaying, because the prepared listener calls
	                                // ani.start().
	                                viewHolder.ivMyVoice.setImageResource(R.drawable.voice_to_icon_anim);
	                                ani = (AnimationDrawable) viewHolder.ivMyVoice.getDrawable();
                        			startPlaying(tmpfileurl, viewHolder.ivMyVoice);
                        		}
                    		}
						}            		
	        		});
	        	}
            }
            else
            {
            	// Other-party branch: the hint is hidden here as in the own-message branch, and
            	// the own bubble is hidden.
            	viewHolder.tvItemHint.setVisibility(View.GONE);
            	viewHolder.otherLayout.setVisibility(View.VISIBLE);
            	viewHolder.myLayout.setVisibility(View.GONE);
	        	if (item.isBeingUpload()==true)
	        	{
	        		viewHolder.otherProgLayout.setVisibility(View.VISIBLE);
	        	}
	        	else
	        	{
	        		viewHolder.otherProgLayout.setVisibility(View.GONE);
	        	}
	        	// The other party's avatar URL is passed to the image loader as is, with no file
	        	// URI conversion.
	        	String url = item.getDoctorPhoto();
	        	((UIBaseActivity)mContext).imageLoader.displayImage(url, viewHolder.ivOtherPhoto, ((UIBaseActivity)mContext).optionsPortrait);
	        	
	        	if (item.getFileType() == 0)
	        	{
	        		viewHolder.ivOtherPhoto.setVisibility(View.VISIBLE);
	        		// lytContent is looked up on each bind because the holder does not cache it;
	        		// only file type 4 hides it.
	        		v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
	        		viewHolder.resultLayout.setVisibility(View.GONE);
	        		
	        		viewHolder.tvOtherContent.setVisibility(View.VISIBLE);
	        		viewHolder.otherVoiceLayout.setVisibility(View.GONE);
	        		viewHolder.otherPicLayout.setVisibility(View.GONE);
	        		viewHolder.tvOtherVoiceLength.setVisibility(View.GONE);	

	        		viewHolder.tvOtherContent.setText(myglobal.GetSendText(mContext, item.getMsgContent()));
	        		viewHolder.tvOtherContent.setTag(Integer.toString(position));
	        	}
	        	else if (item.getFileType() == 4)
	        	{
            		// Result card: avatar and content area are hidden, and a click opens the
            		// service history detail screen.
            		viewHolder.ivOtherPhoto.setVisibility(View.GONE);
            		v.findViewById(R.id.lytContent).setVisibility(View.GONE);
            		viewHolder.resultLayout.setVisibility(View.VISIBLE);
            		viewHolder.resultLayout.setTag(Integer.toString(position));
            		viewHolder.resultLayout.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
                			int pos = MyUtil.getIntFromString((String)v.getTag());
                			ItemMessage item = (ItemMessage)arrListItem.get(pos);
                        	Intent intent = new Intent(mContext, ActivityServiceHistoryDetail.class);
	        				intent.putExtra("doctorIdx", item.getDoctorIdx());
	        				String strServiceIdx = ActivityChatting.SERVICEIDX;
	        				// Long.decode accepts decimal, 0x or # hex and leading-zero octal
	        				// text; a non-numeric service index throws NumberFormatException here.
	        				intent.putExtra("serviceIdx", Long.decode(strServiceIdx));
	            			mContext.startActivity(intent);		
						}            		
            		});
	        	}
	        	else if (item.getFileType() == 2)
	        	{
	        		viewHolder.ivOtherPhoto.setVisibility(View.VISIBLE);
	        		v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
            		viewHolder.resultLayout.setVisibility(View.GONE);
	        		
	        		viewHolder.otherPicLayout.setVisibility(View.VISIBLE);
	        		viewHolder.tvOtherContent.setVisibility(View.GONE);
	        		viewHolder.otherVoiceLayout.setVisibility(View.GONE);
	        		viewHolder.tvOtherVoiceLength.setVisibility(View.GONE);
	        		viewHolder.otherPicLayout.setPadding(30, 25, 30, 25);
	        		
	        		if (item.getMsgContent().startsWith("http://"))
	        		{
	        			((UIBaseActivity)mContext).imageLoader.displayImage(item.getMsgContent(), viewHolder.ivOtherSendPhoto, ((UIBaseActivity)mContext).optionsRound1);	 		
	        		}
	        		else
	        		{
	        			((UIBaseActivity)mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), viewHolder.ivOtherSendPhoto, ((UIBaseActivity)mContext).optionsRound1);				
	        		}
	        		viewHolder.ivOtherSendPhoto.setTag(Integer.toString(position));
	        		viewHolder.ivOtherSendPhoto.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							int pos = MyUtil.getIntFromString((String)v.getTag());
                    		ItemMessage item = (ItemMessage)arrListItem.get(pos);
                            
                    		// Same as the own picture click, except that the enlarged image uses
                    		// optionsUserImg.
                    		ImageView ivBig = (ImageView)((ActivityChatting)mContext).findViewById(R.id.ivBigPic);
                    		if (item.getMsgContent().startsWith("http://"))
                    		{
                    			((UIBaseActivity)mContext).imageLoader.displayImage(item.getMsgContent(), ivBig, ((UIBaseActivity)mContext).optionsUserImg);
                    		}
                    		else
                    		{
                        		((UIBaseActivity)mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), ivBig, ((UIBaseActivity)mContext).optionsUserImg);	                            		
                    		}
                        	ivBig.setVisibility(View.VISIBLE);
							
						}            		
	        		});
	        	}
	        	else if (item.getFileType() == 1)
	        	{
	        		viewHolder.ivOtherPhoto.setVisibility(View.VISIBLE);
        			v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
	        		viewHolder.resultLayout.setVisibility(View.GONE);
	        		
	        		viewHolder.otherVoiceLayout.setVisibility(View.VISIBLE);
	        		viewHolder.tvOtherVoiceLength.setVisibility(View.VISIBLE);
	        		viewHolder.tvOtherVoiceLength.setText(item.getExtra()+"”");
	        		viewHolder.tvOtherContent.setVisibility(View.GONE);
	        		viewHolder.otherPicLayout.setVisibility(View.GONE);
	        		// As in the own voice branch, the static icon is set only when the item is not
	        		// playing.
	        		if (item.isPlaying()==false)
	        		{
	        			viewHolder.ivOtherVoice.setImageResource(R.drawable.chat_from_voice3);
	        		}
	        		viewHolder.otherVoiceLayout.setTag(Integer.toString(position));
	        		viewHolder.otherVoiceLayout.setOnClickListener(new OnClickListener(){
                    	@Override
                    	public void onClick(View v) {
                    		int pos = MyUtil.getIntFromString((String)v.getTag());
                    		ItemMessage item = (ItemMessage)arrListItem.get(pos);
                    		// Same playback toggle as for own voice messages, sharing curClickPos,
                    		// ani and mPlayer, so own and incoming voice messages stop each other.
                    		if (item.isBeingUpload()==false)
                    		{
                        		if (item.isPlaying()==true)
                        		{
                        			item.setPlaying(false);
                        			stopPlaying();
                        			curClickPos = -1;
                        			ani.stop();
                        			ani.selectDrawable(0);
                        		}
                        		else
                        		{
                        			//curClickPos-1 means at anytime, only one item can be playing
                        			if (curClickPos>=0)
                                    {
                                    	ItemMessage pItem = (ItemMessage)arrListItem.get(curClickPos);
                                    	pItem.setPlaying(false);
                                    	ani.stop();
                                    	ani.selectDrawable(0);
                                    }
                        			
                        			curClickPos = pos;
                        			item.setPlaying(true);
                        			stopPlaying();
                                    
                                	String tmpfileurl =""; 
                                	if (item.getMsgContent().equals(""))
                                	{
                                		tmpfileurl =""; 
                                	}
                                	else
                                	{
                                		tmpfileurl = item.getMsgContent();
                                	}
                                	
                        			
                                	// Uses the incoming-side animation, captured into ani before
                                	// playback starts.
                                	viewHolder.ivOtherVoice.setImageResource(R.drawable.voice_from_icon_anim);
                                	ani = (AnimationDrawable) viewHolder.ivOtherVoice.getDrawable();
                        			startPlaying(tmpfileurl, viewHolder.ivOtherVoice);	
                        		}
                    		}
                    	}            		
	        		});
	        	}
            }
            
	        Date date = null;
	        Date date2 =null;
	        // Pattern for the text returned by MyUtil.getDate, used for this item and the previous
	        // one.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        try {
				date = sdf.parse(MyUtil.getDate(item.getMsgDate()));
				
				// The first row has no predecessor, so date2 stays null and its header is always
				// shown.
				if (position > 0)
				{
					ItemMessage item2 = (ItemMessage) arrListItem.get(position-1); 
					date2 = sdf.parse(MyUtil.getDate(item2.getMsgDate()));
				}
				
			} catch (ParseException e) {
				// A parse failure leaves date or date2 null, which forces the header to be shown
				// below.
				e.printStackTrace();
			} 	
			
			// Messages at 10:00:00 and 10:01:30 differ by 90,000 ms, under 120,000, so the header
			// is hidden; at 10:02:00 the difference equals 120,000 and the header shows. A
			// negative difference also hides it.
			if (position > 0 && date != null && date2 != null && date.getTime() - date2.getTime() < 1000*60*2)//before 2 minutes
			{
				viewHolder.tvTitle.setVisibility(View.GONE);
			}
			else{
				
				viewHolder.tvTitle.setVisibility(View.VISIBLE);
				
		        Date dateNow = new Date();	
		        
		        if (date!=null)
		        {
		        	// Same calendar day as now shows only the time; any other day shows the full
		        	// date through getDateTime with flag 1.
		        	if ( (date.getYear() == dateNow.getYear()) && (date.getMonth() == dateNow.getMonth()) && (date.getDate() == dateNow.getDate()))
		        	{
		        		viewHolder.tvTitle.setText(MyUtil.getTime(date, 2));
		        	}
		        	else
		        	{
		        		viewHolder.tvTitle.setText(getDateTime(date, 1));
		        	}
		        }
		        else
		        {
		        	// If the date could not be parsed, the formatted text is shown as it is.
		        	viewHolder.tvTitle.setText(MyUtil.getDate(item.getMsgDate()));
		        }
			}
        } 
    	
    	/**
    	 * Rebinds one row in place without notifyDataSetChanged. The view must come from getView
    	 * so its tag is a ViewHolder, and itemIndex is the list index of the item to show. A null
    	 * view is ignored.
    	 */
    	public void updateView(View view,int itemIndex)
        {
            if(view == null)
            {
            	return;
            }           
            ViewHolder holder = (ViewHolder)view.getTag();
            //update ui
            setData(view, holder,itemIndex);
        }
	    
}
