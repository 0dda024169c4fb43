/*
 * Feeds a chat message list, building one recycled row per message from a shared list of
 * ItemFriendMessage objects. Each row shows either the user's own bubble or the friend's bubble,
 * with text, picture or voice content chosen by the item's file type. A time header appears above
 * a message only when it comes two or more minutes after the previous one. Voice playback uses one
 * MediaPlayer at a time: the item's playing flag and curClickPos mark the active row, and
 * notifyDataSetChanged redraws the icons after each change. The host must call doFinish to release
 * the player.
 */
package com.calvatec.shequ.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvatec.shequ.SQActivityFriendChatting;
import com.calvatec.shequ.items.ItemFriendMessage;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.UIBaseActivity;
import com.selrivo.MyGlobal;
import com.selrivo.util.MyUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 好友聊天消息列表 适配器类
 * 
 */

@SuppressLint("SimpleDateFormat") public class SQAdapterFriendChatting extends BaseAdapter
{
	/**
	 * Holds the caller's list by reference, so changes the caller makes to it show up here. Each
	 * non-null element must be an ItemFriendMessage, because getView and the click handlers cast
	 * every element to that type.
	 */
	private ArrayList<?>          arrListItem = null;
	MyGlobal                      myglobal    = null;
	public String                 etValue     = "";
	public boolean                editMode    = false;
	public int param = 0;
	ListView                      mListView   = null;
	private Context               mContext    = null;
	/**
	 * Holds at most one active player; startPlaying replaces it and stopPlaying releases it and
	 * sets it back to null.
	 */
	private MediaPlayer           mPlayer     = null;
	/**
	 * Index of the row whose item is flagged as playing, or -1 when none is. Both click handlers
	 * and the completion callback read and reset it.
	 */
	int                           curClickPos = -1;
	
	public ProgressBar            upload_progress = null;
	/**
	 * These codes are compared with ItemFriendMessage.getFileType(). Any other value leaves that
	 * row's content views in whatever state the recycled view had.
	 */
	public static final String MSG_TYPE_TEXT    = "0";
	public static final String MSG_TYPE_AUDIO   = "1";
	public static final String MSG_TYPE_PICTURE = "2";
	
	
	
	public SQAdapterFriendChatting(Context context, ArrayList<?> arrItem)
	{
		mContext = context;
		arrListItem = arrItem;
		// The application object must be a MyGlobal. getView also casts the context to
		// UIBaseActivity and SQActivityFriendChatting, so the context must be that activity.
		myglobal = (MyGlobal)context.getApplicationContext();
	}

	@Override
	public int getCount ()
	{
		return arrListItem.size();
	}

	@Override
	public Object getItem (int position)
	{
		return arrListItem.get(position);
	}

	@Override
	public long getItemId (int position)
	{
		return position;
	}

	

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		
		
		// A position past the end of the list returns the recycled view unchanged, which may be
		// null.
		if (position >= arrListItem.size())
			return v;
		
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused as is. Every branch below must therefore set the visibility of
		// each view it depends on, or stale state from another message stays visible.
		if (convertView == null)
		{
			v = vi.inflate(R.layout.list_item_xiaoxineirong, null);
		}
		
		if (v == null) return v;

		// A null entry leaves the row unbound, still showing whatever message it last displayed.
		if (arrListItem.get(position) == null) return v;
		
		final TextView tvTitle = (TextView) v.findViewById(R.id.tvItemTitle);
		ItemFriendMessage item = (ItemFriendMessage) arrListItem.get(position);
		
		LinearLayout otherLayout = (LinearLayout) v.findViewById(R.id.otherLayout);
		RelativeLayout myLayout = (RelativeLayout) v.findViewById(R.id.myLayout);
		
		ImageView ivOtherPhoto = (ImageView) v.findViewById(R.id.ivOtherPhoto);
		TextView tvOtherContent = (TextView) v.findViewById(R.id.tvOtherContent);
		
		ImageView ivMyPhoto = (ImageView) v.findViewById(R.id.ivMyPhoto);
		TextView tvMyContent = (TextView) v.findViewById(R.id.tvMyContent);
		
		LinearLayout otherProgLayout = (LinearLayout) v.findViewById(R.id.otherProgLayout);
		LinearLayout myProgLayout = (LinearLayout) v.findViewById(R.id.myProgLayout);
		
		LinearLayout otherVoiceLayout = (LinearLayout) v.findViewById(R.id.otherVoiceLayout);
		final ImageView ivOtherVoice = (ImageView) v.findViewById(R.id.ivOtherVoice);
		TextView tvOtherVoiceLength = (TextView) v.findViewById(R.id.tvOtherVoiceLength);
		
		LinearLayout myVoiceLayout = (LinearLayout) v.findViewById(R.id.myVoiceLayout);
		final ImageView ivMyVoice = (ImageView) v.findViewById(R.id.ivMyVoice);
		TextView tvMyVoiceLength = (TextView) v.findViewById(R.id.tvMyVoiceLength);
		
		LinearLayout otherPicLayout = (LinearLayout) v.findViewById(R.id.otherPicLayout);
		final ImageView ivOtherSendPhoto = (ImageView) v.findViewById(R.id.ivOtherSendPhoto);
		
		LinearLayout myPicLayout = (LinearLayout) v.findViewById(R.id.myPicLayout);
		final ImageView ivMySendPhoto = (ImageView) v.findViewById(R.id.ivMySendPhoto);

		TextView tvItemHint = (TextView) v.findViewById(R.id.tvItemHint);
		
		final LinearLayout resultLayout = (LinearLayout) v.findViewById(R.id.lytResult);
		
		
		Date d = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// A row is drawn as the user's own message only when the item's index matches the value
		// from myglobal.user and its flag is "0". Every other item, own messages with another flag
		// included, goes to the friend branch.
		if (item.getMyIdx().equals(myglobal.user.getActiveCount()) && item.getFlag().equals("0"))
		{
			tvItemHint.setVisibility(View.GONE);
			if (item.isBeingUpload())
				myProgLayout.setVisibility(View.VISIBLE);
			else
				myProgLayout.setVisibility(View.GONE);
			
			otherLayout.setVisibility(View.GONE);
			myLayout.setVisibility(View.VISIBLE);
			// The user's avatar is treated as a local file path and turned into a file URI for the
			// image loader.
			String url = myglobal.user.getUserPhoto();
			((UIBaseActivity) mContext).imageLoader.displayImage(Uri.fromFile(new File(url)).toString(), ivMyPhoto, ((UIBaseActivity) mContext).optionsPortrait);
			
			
			if (item.getFileType().equals(MSG_TYPE_TEXT))
			{
				tvMyContent.setVisibility(View.VISIBLE);
				myVoiceLayout.setVisibility(View.GONE);
				myPicLayout.setVisibility(View.GONE);
				tvMyVoiceLength.setVisibility(View.GONE);
				// Text content is passed through myglobal.GetSendText before it is displayed, not
				// shown raw.
				tvMyContent.setText(myglobal.GetSendText(mContext, item.getMsgContent()));
				tvMyContent.setTag(Integer.toString(position));
			}
			else if (item.getFileType().equals(MSG_TYPE_PICTURE))
			{
				myPicLayout.setVisibility(View.VISIBLE);
				myVoiceLayout.setVisibility(View.GONE);
				tvMyContent.setVisibility(View.GONE);
				tvMyVoiceLength.setVisibility(View.GONE);
				// Padding values are raw pixels (left, top, right, bottom), not density-scaled.
				myPicLayout.setPadding(30, 25, 30, 25);
				if (item.getMsgContent().startsWith("http://"))
					((UIBaseActivity) mContext).imageLoader.displayImage(item.getMsgContent(), ivMySendPhoto, ((UIBaseActivity) mContext).optionsRound1);
				else
					((UIBaseActivity) mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), ivMySendPhoto, ((UIBaseActivity) mContext).optionsRound1);
				// The listener reads the row position back from this tag when the image is
				// clicked, so a reused view always opens the message it currently shows.
				ivMySendPhoto.setTag(Integer.toString(position));
				ivMySendPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick (final View v)
					{
						int position = MyUtil.getIntFromString((String) v.getTag());
						ItemFriendMessage item = (ItemFriendMessage) arrListItem.get(position);
						// Puts the picture, without rounding options, into the activity's
						// full-size image view and makes that view visible.
						final ImageView ivBig = (ImageView) ((SQActivityFriendChatting)mContext).findViewById(R.id.ivBigPic);
						if (item.getMsgContent().startsWith("http://"))
							((UIBaseActivity) mContext).imageLoader.displayImage(item.getMsgContent(), ivBig, ((UIBaseActivity) mContext).optionsNone1);
						else
							((UIBaseActivity) mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), ivBig, ((UIBaseActivity) mContext).optionsNone1);
						ivBig.setVisibility(View.VISIBLE);
					}
				});	
			}
			else if (item.getFileType().equals(MSG_TYPE_AUDIO))
			{
				myVoiceLayout.setVisibility(View.VISIBLE);
				tvMyVoiceLength.setVisibility(View.VISIBLE);
				// Appends a closing double quotation mark as the seconds unit; for example, a
				// duration of 5 shows as 5”.
				tvMyVoiceLength.setText(item.getSecond() + "\u201D");
				tvMyContent.setVisibility(View.GONE);
				myPicLayout.setVisibility(View.GONE);
				// A playing item shows the running frame animation, which is restarted on every
				// rebind. Otherwise it shows the static icon.
				if (item.isPlaying())
				{
					ivMyVoice.setImageResource(R.anim.voice_to_icon_anim);
					AnimationDrawable ani = (AnimationDrawable) ivMyVoice.getDrawable();
					ani.start();
				}
				else
					ivMyVoice.setImageResource(R.drawable.chatto_voice_playing);
					
				ivMyVoice.setTag(Integer.toString(position));
				ivMyVoice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick (final View v)
					{
						int position = MyUtil.getIntFromString((String) v.getTag());
						ItemFriendMessage item = (ItemFriendMessage) arrListItem.get(position);
						// Clicks are ignored while the item is still uploading.
						if (item.isBeingUpload() == false)
						{
							// A second click on the playing item stops it. A click on any other
							// item moves the playing flag to that item and restarts the player.
							if (item.isPlaying())
							{
								item.setPlaying(false);
								stopPlaying();
							}
							else
							{
								// Clears the previous item's flag first, so at most one item is
								// marked playing.
								if (curClickPos >= 0)
								{
									ItemFriendMessage curItem = (ItemFriendMessage) arrListItem.get(curClickPos);
									curItem.setPlaying(false);
								}
								curClickPos = position;
								item.setPlaying(true);
								
								// Releases any earlier player before startPlaying creates a new
								// one, so two clips never play at once.
								stopPlaying();
								
								String voiceName = item.getMsgContent();
								if (voiceName.equals("") == false)
								{
									voiceName = item.getMsgContent();
								}
								else
									voiceName = "";
								
								startPlaying(voiceName);
							}
							
							// Redraws every row so each voice icon matches the new playing flags.
							notifyDataSetChanged();
						}
					}
				});	
			}
		}
		else
		{
			// Rows for the friend's messages, and for every item that fails the check above.
			tvItemHint.setVisibility(View.GONE);
			otherLayout.setVisibility(View.VISIBLE);
			myLayout.setVisibility(View.GONE);
			if (item.isBeingUpload())
				otherProgLayout.setVisibility(View.VISIBLE);
			else
				otherProgLayout.setVisibility(View.GONE);
			
			// The friend's avatar is passed to the loader as is, unlike the user's avatar, which
			// is converted from a file path.
			String url = item.getFriendPhoto();
			((UIBaseActivity) mContext).imageLoader.displayImage(url, ivOtherPhoto, ((UIBaseActivity) mContext).optionsPortrait);
			
			if (item.getFileType().equals(MSG_TYPE_TEXT))
			{
				ivOtherPhoto.setVisibility(View.VISIBLE);
				// All three friend content types show lytContent and hide lytResult, so a reused
				// row never keeps the result layout visible.
				v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				
				tvOtherContent.setVisibility(View.VISIBLE);
				otherVoiceLayout.setVisibility(View.GONE);
				otherPicLayout.setVisibility(View.GONE);
				tvOtherVoiceLength.setVisibility(View.GONE);
				tvOtherContent.setText(myglobal.GetSendText(mContext, item.getMsgContent()));
				tvOtherContent.setTag(Integer.toString(position));
				
			}
			else if (item.getFileType().equals(MSG_TYPE_PICTURE))
			{
				ivOtherPhoto.setVisibility(View.VISIBLE);
				v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				
				otherPicLayout.setVisibility(View.VISIBLE);
				tvOtherContent.setVisibility(View.GONE);
				otherVoiceLayout.setVisibility(View.GONE);
				tvOtherVoiceLength.setVisibility(View.GONE);
				otherPicLayout.setPadding(30, 25, 30, 25);
				if (item.getMsgContent().startsWith("http://"))
					((UIBaseActivity) mContext).imageLoader.displayImage(item.getMsgContent(), ivOtherSendPhoto, ((UIBaseActivity) mContext).optionsRound1);
				else
					((UIBaseActivity) mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), ivOtherSendPhoto, ((UIBaseActivity) mContext).optionsRound1);
				ivOtherSendPhoto.setTag(Integer.toString(position));
				ivOtherSendPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick (final View v)
					{
						int position = MyUtil.getIntFromString((String) v.getTag());
						ItemFriendMessage item = (ItemFriendMessage) arrListItem.get(position);
						final ImageView ivBig = (ImageView) ((SQActivityFriendChatting)mContext).findViewById(R.id.ivBigPic);
						if (item.getMsgContent().startsWith("http://"))
							((UIBaseActivity) mContext).imageLoader.displayImage(item.getMsgContent(), ivBig, ((UIBaseActivity) mContext).optionsNone1);
						else
							((UIBaseActivity) mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), ivBig, ((UIBaseActivity) mContext).optionsNone1);

						ivBig.setVisibility(View.VISIBLE);
					}
				});	
			}
			else if (item.getFileType().equals(MSG_TYPE_AUDIO))
			{
				ivOtherPhoto.setVisibility(View.VISIBLE);
				v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				
				otherVoiceLayout.setVisibility(View.VISIBLE);
				tvOtherVoiceLength.setVisibility(View.VISIBLE);
				tvOtherVoiceLength.setText(item.getSecond() + "\u201D");
				tvOtherContent.setVisibility(View.GONE);
				otherPicLayout.setVisibility(View.GONE);
				if (item.isPlaying())
				{
					ivOtherVoice.setImageResource(R.anim.voice_from_icon_anim);
					AnimationDrawable ani = (AnimationDrawable) ivOtherVoice.getDrawable();
					ani.start();
				}
				else
					ivOtherVoice.setImageResource(R.drawable.chatfrom_voice_playing);
					
				ivOtherVoice.setTag(Integer.toString(position));
				ivOtherVoice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick (final View v)
					{
						int position = MyUtil.getIntFromString((String) v.getTag());
						ItemFriendMessage item = (ItemFriendMessage) arrListItem.get(position);
						
						if (item.isBeingUpload() == false)
						{
							if (item.isPlaying())
							{
								item.setPlaying(false);
								stopPlaying();
							}
							else
							{
								if (curClickPos >= 0)
								{
									ItemFriendMessage pItem = (ItemFriendMessage) arrListItem.get(curClickPos);
									pItem.setPlaying(false);
								}
								// Same toggle as the own-message handler, except that the flags
								// are updated before the old player is released. The result is the
								// same.
								curClickPos = position;
								item.setPlaying(true);
								String voiceName = item.getMsgContent();
								if (voiceName.equals("") == false)
								{
									voiceName = item.getMsgContent();
								}
								else
									voiceName = "";
								stopPlaying();
								startPlaying(voiceName);
							}
							notifyDataSetChanged();
						}
					}
				});	
			}
		}
			
		try
		{
			// The timestamp must match yyyy-MM-dd HH:mm:ss, or a ParseException skips the header
			// logic entirely.
			Date date = sdf.parse(((ItemFriendMessage) arrListItem.get(position)).getMsgDate());
			
			if (position > 0)
			{
				d = sdf.parse(((ItemFriendMessage) arrListItem.get(position - 1)).getMsgDate());
			}
			
			// Hide the time header when the previous message is less than two minutes older
			if ((position > 0) && (date.getTime() - d.getTime() < (1000*60*2)))
			{
				// For example, a previous message at 10:00:00 and this one at 10:01:30 are 90000
				// ms apart, which is under 120000, so the header is hidden.
				tvTitle.setVisibility(View.GONE);
			}
			else
			{
				tvTitle.setVisibility(View.VISIBLE);
				
				Date current = new Date();
				if (date != null)
				{
					// Compares year, month and day with the deprecated Date getters, using the
					// device's default time zone. A message from today shows only the hour and
					// minute, while an older one shows the full date and time.
					if ((date.getYear() == current.getYear()) && (date.getMonth() == current.getMonth()) && (date.getDate() == current.getDate()) )
					{
						tvTitle.setText(getTime(date, 2));
					}
					else
						tvTitle.setText(getDateTime(date, 1));
				}
				else
					tvTitle.setText(getDateTime(date, 1));
			}
		}
		catch (ParseException e)
		{
			// On a parse failure tvTitle keeps the visibility and text from the recycled row.
			e.printStackTrace();
		}

		
		return v;
	}

	
	/**
	 * Builds a new player and prepares it on the calling UI thread, so preparing can block until
	 * the source is ready. A failed load clears the active item's flag and redraws the list, so
	 * its icon stops animating.
	 */
	private void startPlaying(String url) {
        mPlayer = new MediaPlayer();
        try {
             mPlayer.setDataSource(url);
             mPlayer.prepare();
             mPlayer.start();
             // When the clip ends, the active item's flag is cleared, curClickPos goes back to -1
             // and the rows are redrawn, which returns the icon to its static image.
             mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                     @Override
                     public void onCompletion(MediaPlayer mp) {
                             if (curClickPos >= 0)
                             {
                                     ItemFriendMessage curItem = (ItemFriendMessage) arrListItem.get(curClickPos);
                                     curItem.setPlaying(false);
                                     curClickPos = -1;
                                     notifyDataSetChanged();
                             }
                     }
             });
             
       
        } catch (IOException e) {
                if (curClickPos >= 0)
                {
                        ItemFriendMessage curItem = (ItemFriendMessage) arrListItem.get(curClickPos);
                        curItem.setPlaying(false);
                        curClickPos = -1;
                        notifyDataSetChanged();
                }
        }
        
	}
	
	 /**
	  * Releasing and setting the field to null makes repeated calls harmless.
	  */
	 private void stopPlaying() {
		 if (mPlayer != null)
		 {
	         mPlayer.release();
	         mPlayer = null;
		 }
     }
	
	 
	 /**
	  * The host should call this when the chat screen closes, so the player is released.
	  */
	 public void doFinish() {
		 stopPlaying();
	 }
	 
	 /**
	  * The hour is not padded but the minute is; for example, 9 hours and 5 minutes gives "9:05".
	  * Only timeType 1 adds a Chinese period-of-day prefix, chosen by hour bands 0–6, 6–12, 12–14,
	  * 14–18 and 18–24.
	  */
	 String getTime(Date date, int timeType)
	 {
		 int h =  date.getHours();
		 String min = Integer.toString(date.getMinutes());
		 if (min.length() == 1)
			 min = "0" + min;
		 
		 String strTimeMeridiem = "";
		
		 if (timeType == 1)
		 {
			 if ((h >= 0) && (h < 6))
				 strTimeMeridiem = "早上";
			 else if ((h >= 6) && (h < 12))
				 strTimeMeridiem = "上午";
			 else if ((h >= 12) && (h < 14))
				 strTimeMeridiem = "中午";
			 else if ((h >= 14) && (h < 18))
				 strTimeMeridiem = "下午";
			 else if ((h >= 18) && (h < 24))
				 strTimeMeridiem = "晚上";
		 }
		 
		 return strTimeMeridiem + Integer.toString(h) + ":" + min;
	 }
	 
	 String getDateTime(Date date, int timeType)
	 {
		 // getYear counts from 1900 and getMonth from 0, hence the offsets. Month and day are not
		 // zero-padded.
		 String str = Integer.toString(date.getYear() + 1900) + "-" + Integer.toString(date.getMonth() + 1) + "-" + Integer.toString(date.getDate());
		 
		 // timeType 1 appends the hour and minute from getTime with no prefix. Any other type
		 // replaces the whole string with month-day followed by the 日 suffix and drops the year.
		 if (timeType == 1)
		 {
			 str = str + " " + getTime(date, 2); 
		 }
		 else
		 {
			 str = Integer.toString(date.getMonth() + 1) + "-" + Integer.toString(date.getDate()) + "日";
		 }
		 
		 return str;
	 }
	 
	 /**
	  * Splits a count of seconds into zero-padded hours, minutes and seconds. For example, 3725
	  * gives 3725/3600 = 1 hour, (3725%3600)/60 = 2 minutes and 3725%60 = 5 seconds, so the result
	  * is "01:02:05".
	  */
	 String getTimeString(long timeSec)
	 {
		 long hour = timeSec / 3600;
		 long min = (timeSec % 3600) / 60;
		 long sec = timeSec % 60;
		 return String.format("%02d:%02d:%02d", hour, min, sec);
	 }
	 

}
