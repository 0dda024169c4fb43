/*
 * Binds a list of chat message items to list rows, choosing a right-hand layout with the user's
 * own photo for flag 0 and a left-hand layout with the item's photo for any other flag. Within
 * each side, the file type selects a text, picture or voice panel, and the left side also has a
 * result panel. Picture taps show the full image in the host activity's ivBigPic. Voice taps drive
 * one shared MediaPlayer, with curClickPos and each item's playing flag marking the row that
 * animates, and notifyDataSetChanged redrawing rows after every change. Each row also gets a time
 * header, hidden when the message follows the previous one by under two minutes.
 */
package com.star.adapter;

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

import com.calvatec.xkanjkan.ActivityQuestionChatting;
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

@SuppressLint("SimpleDateFormat")
public class MyListAdapter2 extends BaseAdapter {
	/**
	 * Elements are cast to ItemMessage wherever they are read, so the list must hold only
	 * ItemMessage objects or nulls.
	 */
	private ArrayList<?> arrListItem = null;	
	MyGlobal myglobal = null;
	public String etValue = "";
	public boolean editMode = false;
	public int param = 0;
	ListView mListView = null;
	private MediaPlayer mPlayer = null;
	/**
	 * Index of the one item currently marked as playing, or -1 when none is; clicks, completion
	 * and errors all reset it through the same pattern.
	 */
	int curClickPos = -1;
	public ProgressBar upload_progress = null;
	
    private Context mContext;    
    // 构造函数
    public MyListAdapter2(Context context, ArrayList<?> arrItem) {
    	mContext = context;
    	arrListItem = arrItem;
    	// The cast requires the application object to be a MyGlobal; the user's own photo path and
    	// text formatting come from it.
    	myglobal = (MyGlobal)(context.getApplicationContext());
    }

    // 条目数量
    @Override
    public int getCount() {
       return arrListItem.size();
    }
    @Override
    public Object getItem(int position) {
       return arrListItem.get(position);
    }
    @Override
    public long getItemId(int position) {
       return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {        
    	// A position past the end returns the recycled view unchanged, which may be null.
    	if (position >= arrListItem.size()) {
    		return convertView;
    	}
    	
    	View v = convertView;
    	// Same service name as Context.LAYOUT_INFLATER_SERVICE.
    	LayoutInflater vi = (LayoutInflater)mContext.getSystemService(
    			"layout_inflater");
																			// 自定义列表-----
    	if (v == null) {
			// Inflated with no parent, so only recycled rows skip this inflation.
			v = vi.inflate(R.layout.list_item_xiaoxineirong, null); 
    	}
  		// A null item returns the view without binding, so a recycled row keeps its previous
  		// content.
  		if (v != null && arrListItem.get(position) != null) {
			TextView tvTitle = (TextView)v.findViewById(R.id.tvItemTitle);
			ItemMessage item = (ItemMessage) arrListItem.get(position);
			 
			LinearLayout otherLayout = (LinearLayout)(v.findViewById(R.id.otherLayout));
			RelativeLayout myLayout = (RelativeLayout)(v.findViewById(R.id.myLayout));
			ImageView ivOtherPhoto = (ImageView)v.findViewById(R.id.ivOtherPhoto);
			TextView  tvOtherContent = (TextView)v.findViewById(R.id.tvOtherContent);
			ImageView ivMyPhoto = (ImageView)v.findViewById(R.id.ivMyPhoto);
			TextView  tvMyContent = (TextView)v.findViewById(R.id.tvMyContent);
			LinearLayout otherProgLayout = (LinearLayout)(v.findViewById(R.id.otherProgLayout));
			LinearLayout myProgLayout = (LinearLayout)(v.findViewById(R.id.myProgLayout));
			LinearLayout otherVoiceLayout = (LinearLayout)(v.findViewById(R.id.otherVoiceLayout));
			ImageView ivOtherVoice = (ImageView)v.findViewById(R.id.ivOtherVoice);
			TextView tvOtherVoiceLength = (TextView)v.findViewById(R.id.tvOtherVoiceLength);
			LinearLayout myVoiceLayout = (LinearLayout) v.findViewById(R.id.myVoiceLayout);
			ImageView ivMyVoice = (ImageView)v.findViewById(R.id.ivMyVoice);
			TextView tvMyVoiceLength = (TextView)v.findViewById(R.id.tvMyVoiceLength);
			LinearLayout otherPicLayout = (LinearLayout) v.findViewById(R.id.otherPicLayout);
			ImageView ivOtherSendPhoto = (ImageView)v.findViewById(R.id.ivOtherSendPhoto);
			LinearLayout myPicLayout = (LinearLayout) v.findViewById(R.id.myPicLayout);
			ImageView ivMySendPhoto = (ImageView)v.findViewById(R.id.ivMySendPhoto);
			TextView tvItemHint = (TextView)v.findViewById(R.id.tvItemHint);
			LinearLayout resultLayout = (LinearLayout)v.findViewById(R.id.lytResult);
			
			// Every branch below sets the visibility of all sibling panels, because a recycled row
			// keeps whatever visibility its previous item left.
			if (item.getFlag() == 0) {  // 发送
				tvItemHint.setVisibility(View.GONE);
				if (item.isBeingUpload() == true) {
					myProgLayout.setVisibility(View.VISIBLE);
				} else {
					myProgLayout.setVisibility(View.GONE);
				}
				otherLayout.setVisibility(View.GONE);
				myLayout.setVisibility(View.VISIBLE);
				
				String url = myglobal.user.getUserPhoto();
				((UIBaseActivity)mContext).imageLoader.displayImage(Uri.fromFile(new File(url)).toString(), 
						ivMyPhoto, ((UIBaseActivity)mContext).optionsPortrait);
				
				// File type 0 is text, 2 is picture and 1 is voice; any other type on this side
				// leaves the panels as the recycled row had them.
				if (item.getFileType() == 0) {
					tvMyContent.setVisibility(View.VISIBLE);
					myVoiceLayout.setVisibility(View.GONE);
					myPicLayout.setVisibility(View.GONE);
					tvMyVoiceLength.setVisibility(View.GONE);
					
					tvMyContent.setText(myglobal.GetSendText(mContext, item.getMsgContent()));
					// Positions are stored as String tags so click listeners read the row's
					// current position at click time rather than a captured value.
					tvMyContent.setTag(Integer.toString(position));
				}
				else if (item.getFileType() == 2) {
					myPicLayout.setVisibility(View.VISIBLE);
					myVoiceLayout.setVisibility(View.GONE);
					tvMyContent.setVisibility(View.GONE);
					tvMyVoiceLength.setVisibility(View.GONE);
					myPicLayout.setPadding(30, 25, 30, 25);
					
					if (item.getMsgContent().startsWith("http://")) {
						((UIBaseActivity)mContext).imageLoader.displayImage(item.getMsgContent(),
								ivMySendPhoto, ((UIBaseActivity)mContext).optionsRound1);
					} else {
						((UIBaseActivity)mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(),
								ivMySendPhoto, ((UIBaseActivity)mContext).optionsRound1);
					}
					ivMySendPhoto.setTag(Integer.toString(position));
					ivMySendPhoto.setOnClickListener(new View.OnClickListener() {					// show big pic
						@Override public void onClick(View v) {
							int pos = MyUtil.getIntFromString((String)v.getTag());
							ItemMessage item = (ItemMessage)arrListItem.get(pos);
							// Requires mContext to be an ActivityQuestionChatting that contains
							// ivBigPic.
							ImageView ivBig = (ImageView)((ActivityQuestionChatting)mContext).findViewById(R.id.ivBigPic);
							if (item.getMsgContent().startsWith("http://")) {
								((UIBaseActivity)mContext).imageLoader.displayImage(item.getMsgContent(), ivBig, ((UIBaseActivity)mContext).optionsNone2);
							} else {
								((UIBaseActivity)mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(),
										ivBig, ((UIBaseActivity)mContext).optionsNone2);
							}
							ivBig.setVisibility(View.VISIBLE);
						}
					});
				}
				else if (item.getFileType() == 1) {			// 语音文件
					myVoiceLayout.setVisibility(View.VISIBLE);
					tvMyVoiceLength.setVisibility(View.VISIBLE);
					// Shows the item's extra value followed by a ” mark.
					tvMyVoiceLength.setText(item.getExtra() + "”");
					tvMyContent.setVisibility(View.GONE);
					myPicLayout.setVisibility(View.GONE);
					
					// The animated drawable is reloaded and restarted on each bind while the item
					// is flagged playing, so redraws keep the animation running.
					if (item.isPlaying() == true) {
		    	    	ivMyVoice.setImageResource(R.anim.voice_to_icon_anim);
		    	    	AnimationDrawable ani = (AnimationDrawable)ivMyVoice.getDrawable();
		    	    	ani.start();
					} else {
		    	    	ivMyVoice.setImageResource(R.drawable.chatto_voice_playing);
					}
					ivMyVoice.setTag(Integer.toString(position));
					ivMyVoice.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							int pos = MyUtil.getIntFromString((String)v.getTag());
							ItemMessage item = (ItemMessage)arrListItem.get(pos);
							// Taps on an item still uploading are ignored.
							if (item.isBeingUpload() == true) {
							} else {
								// 先设置原始的清除播放
								if (item.isPlaying() == true) {
									item.setPlaying(false);
									stopPlaying();
								} else {
									// Clearing the previously playing item keeps at most one item
									// flagged playing.
									if (curClickPos >= 0) {
										ItemMessage item2 = (ItemMessage)arrListItem.get(curClickPos);
										item2.setPlaying(false);
									}
									
									curClickPos = pos;
									item.setPlaying(true);
									// stopPlaying must run before startPlaying, because
									// startPlaying replaces mPlayer without releasing the old
									// player.
									stopPlaying();
									
									String contentText = "";
									if (item.getMsgContent().equals("")) {
										contentText = "";
									} else {
										contentText = item.getMsgContent();
									}

									startPlaying(contentText);
								}
								// Redraws all rows so both the old and new items switch between
								// the static and animated icons.
								notifyDataSetChanged();
							}
						}
					});
				}
				
			} else {
				tvItemHint.setVisibility(View.GONE);
				otherLayout.setVisibility(View.VISIBLE);
				myLayout.setVisibility(View.GONE);
				
				if (item.isBeingUpload() == true) {
					otherProgLayout.setVisibility(View.VISIBLE);
				} else {
					otherProgLayout.setVisibility(View.GONE);
				}
				// Unlike the right side, this photo comes from the item itself and is passed to
				// the loader as given.
				String url = item.getDoctorPhoto();
				((UIBaseActivity)mContext).imageLoader.displayImage(url, ivOtherPhoto, ((UIBaseActivity)mContext).optionsPortrait);
				
				if (item.getFileType() == 0) {
					ivOtherPhoto.setVisibility(View.VISIBLE);
					// lytContent is hidden only for the result type, so the other types must show
					// it again.
					v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
					resultLayout.setVisibility(View.GONE);
					
					tvOtherContent.setVisibility(View.VISIBLE);
					otherVoiceLayout.setVisibility(View.GONE);
					otherPicLayout.setVisibility(View.GONE);
					tvOtherVoiceLength.setVisibility(View.GONE);
					
					tvOtherContent.setText(myglobal.GetSendText(mContext, item.getMsgContent()));
					tvOtherContent.setTag(Integer.toString(position));
				}
				else if (item.getFileType() == 4) {				// 图文结果
					ivOtherPhoto.setVisibility(View.GONE);
					v.findViewById(R.id.lytContent).setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
					// The result panel stores its position tag like the other clickable views.
					resultLayout.setTag(Integer.toString(position));
					
					resultLayout.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							int pos = MyUtil.getIntFromString((String)v.getTag());
							
							ItemMessage item = (ItemMessage)arrListItem.get(pos);
						}
					});
				}
				else if (item.getFileType() == 2) {
					ivOtherPhoto.setVisibility(View.VISIBLE);
					v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
					resultLayout.setVisibility(View.GONE);
					
					otherPicLayout.setVisibility(View.VISIBLE);
					tvOtherContent.setVisibility(View.GONE);
					otherVoiceLayout.setVisibility(View.GONE);
					tvOtherVoiceLength.setVisibility(View.GONE);
					// Same padding as the right-side picture panel.
					otherPicLayout.setPadding(30, 25, 30, 25);
					
					if (item.getMsgContent().startsWith("http://")) {
						((UIBaseActivity)mContext).imageLoader.displayImage(item.getMsgContent(),
								ivOtherSendPhoto, ((UIBaseActivity)mContext).optionsRound1);
					} else {
						((UIBaseActivity)mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(),
								ivOtherSendPhoto, ((UIBaseActivity)mContext).optionsRound1);
					}
					ivOtherSendPhoto.setTag(Integer.toString(position));
					ivOtherSendPhoto.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							int pos = MyUtil.getIntFromString((String)v.getTag());
							
							ItemMessage item = (ItemMessage)arrListItem.get(pos);
							ImageView ivBig = (ImageView)((ActivityQuestionChatting)mContext).findViewById(R.id.ivBigPic);
							if (item.getMsgContent().startsWith("http://")) {
								((UIBaseActivity)mContext).imageLoader.displayImage(item.getMsgContent(), ivBig, ((UIBaseActivity)mContext).optionsNone2);
							} else {
								((UIBaseActivity)mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(),
										ivBig, ((UIBaseActivity)mContext).optionsNone2);
							}
							ivBig.setVisibility(View.VISIBLE);
						}
					});
				}
				else if (item.getFileType() == 1) {			// 语音文件
					ivOtherPhoto.setVisibility(View.VISIBLE);
					v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
					resultLayout.setVisibility(View.GONE);
					
					otherVoiceLayout.setVisibility(View.VISIBLE);
					tvOtherVoiceLength.setVisibility(View.VISIBLE);
					tvOtherVoiceLength.setText(item.getExtra() + "”");
					tvOtherContent.setVisibility(View.GONE);
					otherPicLayout.setVisibility(View.GONE);
					
					if (item.isPlaying() == true) {
		    	    	ivOtherVoice.setImageResource(R.anim.voice_from_icon_anim);
		    	    	AnimationDrawable ani = (AnimationDrawable)ivOtherVoice.getDrawable();
		    	    	ani.start();
					} else {
		    	    	ivOtherVoice.setImageResource(R.drawable.chatfrom_voice_playing);
					}
					ivOtherVoice.setTag(Integer.toString(position));
					ivOtherVoice.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							int pos = MyUtil.getIntFromString((String)v.getTag());
							// Same toggle as the right-side voice handler, sharing curClickPos and
							// mPlayer, so starting one side's voice stops the other's.
							ItemMessage item = (ItemMessage)arrListItem.get(pos);
							if (item.isBeingUpload() == true) {
							} else {
								// 先设置原始的清除播放
								if (item.isPlaying() == true) {
									item.setPlaying(false);
									stopPlaying();
								} else {
									if (curClickPos >= 0) {
										ItemMessage item2 = (ItemMessage)arrListItem.get(curClickPos);
										item2.setPlaying(false);
									}
									
									curClickPos = pos;
									item.setPlaying(true);
									stopPlaying();
									
									String contentText = "";
									if (item.getMsgContent().equals("")) {
										contentText = "";
									} else {
										contentText = item.getMsgContent();
									}
									
									startPlaying(contentText);
								}
								notifyDataSetChanged();
							}
						}
					});
				}
			}
			
			// 与上一条消息相隔不到两分钟时隐藏时间标题
        	Date datePrev = null;
        	Date dateCurrent = null;
    		// MyUtil.getDate output must match this pattern; both the current and previous
    		// messages are parsed with it.
    		SimpleDateFormat fmt3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		try {
    			dateCurrent = fmt3.parse(MyUtil.getDate(item.getMsgDate()));
    	
    			if (position > 0) {
        			ItemMessage item1 = (ItemMessage) arrListItem.get(position - 1);
        			datePrev = fmt3.parse(MyUtil.getDate(item1.getMsgDate()));
    			}
    		} catch (ParseException e) {
    			e.printStackTrace();
    			// On a parse failure the row returns with the header visibility left from the
    			// recycled view.
    			return v;
    		}
    		// Example: previous at 10:00:00 and current at 10:01:30 give 90000 ms, so the header
    		// hides; at 10:02:00 the gap is 120000 and it shows. A negative gap also hides it.
    		if (position > 0 && 
    				(long)((dateCurrent.getTime() - datePrev.getTime())) < 120000) {
    			tvTitle.setVisibility(View.GONE);
    		} else {
    			tvTitle.setVisibility(View.VISIBLE);

    			Date dateNow = new Date(); 
    			if (dateCurrent != null) {
        			// Date fields compare year, month and day of month, so only a message from
        			// today shows the time alone.
        			if (dateCurrent.getYear() == dateNow.getYear() &&
        					dateCurrent.getMonth() == dateNow.getMonth() &&
        					dateCurrent.getDate() == dateNow.getDate()) {
        				// Type 2 gives no day-part prefix, so 14:07 shows as "14:07".
        				String strTime = getTime(dateCurrent, 2);
        				tvTitle.setText(strTime);
        			} else {
        				// Older messages show year-month-day plus the time.
        				tvTitle.setText(getDateTime(dateCurrent, 1));
        			}
    			} else {
    				tvTitle.setText(getDateTime(dateCurrent, 1));
    			}
    		}

		}

    	return v;
      } // GetView
      
    private void startPlaying(String filePathAndName) {
        // Each call creates a new player; callers release the previous one first through
        // stopPlaying.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(filePathAndName);
            // prepare is synchronous, so a local file path is loaded before start runs on the
            // calling thread.
            mPlayer.prepare();
            mPlayer.start();
            
        	// 监听播放完成
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // When playback ends, the playing item is cleared and rows are redrawn so its icon
                // returns to the static drawable.
                @Override public void onCompletion(MediaPlayer mp) {
                	if (curClickPos >= 0) {
						ItemMessage item2 = (ItemMessage)arrListItem.get(curClickPos);
						item2.setPlaying(false);
						curClickPos = -1;
						notifyDataSetChanged();
                	}
                }
            });
            
            
        } catch (IOException e) {
        	// A failed source or prepare clears the playing flag so the row does not stay
        	// animated.
        	if (curClickPos >= 0) {
				ItemMessage item2 = (ItemMessage)arrListItem.get(curClickPos);
				item2.setPlaying(false);
				curClickPos = -1;
				notifyDataSetChanged();
        	}
        }
    }

    private void stopPlaying() {
        // Releasing and nulling makes repeated calls harmless.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

	/**
	 * Releases any held player; item playing flags and curClickPos are left unchanged.
	 */
	public void doFinish() {
		stopPlaying();
	}

    /**
     * Minutes are zero-padded but hours are not, so 9 hours 5 minutes gives "9:05". Type 1 adds a
     * day-part word by hour range (0-5, 6-11, 12-13, 14-17, 18-23); any other type leaves the
     * prefix empty.
     */
    String getTime(Date date, int type) {
    	String strTime = "";
    	String strPart = "";
    	int hour = date.getHours();
    	
    	String strMinute = Integer.toString(date.getMinutes());
    	if (strMinute.length() ==1) strMinute = "0" + strMinute;
    	if (type == 1) {
    		if (hour >= 0 && hour < 6) {
    			strPart = "早上";
    		} else if (hour >= 6 && hour < 12) {
    			strPart = "上午";
    		} else if (hour >= 12 && hour < 14) {
    			strPart = "中午";
    		} else if (hour >= 14 && hour < 18) {
    			strPart = "下午";
    		} else if (hour >= 18 && hour < 24) {
    			strPart = "晚上";
    		}
    	}
    	strTime = strPart + Integer.toString(hour) + ":" + strMinute;
    	
    	return strTime;
    }
    
    String getDateTime(Date date, int type){
    	String strDate = null;
    	
    	if (type == 1) {
    		// getYear counts from 1900 and getMonth from 0, hence the +1900 and +1; month and day
    		// are not zero-padded.
    		strDate = Integer.toString(date.getYear() + 1900) + "-" + Integer.toString(date.getMonth() + 1) + "-" +
	    			Integer.toString(date.getDate()) + " " + this.getTime(date, 2);
    	} else {
    		// Any type other than 1 gives only month-day followed by the 日 character.
    		strDate = Integer.toString(date.getMonth() + 1) + "-" +
	    			Integer.toString(date.getDate()) + "日";
    	}
    	return strDate;
    }
    
    String getTimeString(long millisecond) { 
	    // The value is divided as a count of seconds: 3725 gives hours 1, minutes 125/60 = 2,
	    // seconds 5, so "01:02:05".
	    long totalSeconds = millisecond;
	    long hours = totalSeconds / 3600; 
	    long minutes = (totalSeconds % 3600) / 60;
	    long seconds = totalSeconds % 60;
	    return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
    
}
