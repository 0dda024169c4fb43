/*
 * Renders a chat conversation as list rows, showing each message on either the user's side (flag
 * 0) or the other party's side as text, an image, a voice clip or a tappable result card. getView
 * picks the side and content type, hides the views for the other types, and wires click handlers
 * that read the row position back from each view's tag, so recycled views always act on the
 * message now bound to them. Voice playback uses one shared MediaPlayer and the curClickPos index,
 * so at most one clip is marked playing. Each handler flips the item's playing flag and calls
 * notifyDataSetChanged to redraw the animated icon. A timestamp header is shown only when a
 * message comes at least two minutes after the one above it.
 */
package com.star.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import com.calvatec.xkanjkan.ActivityChatting;
import com.calvatec.xkanjkan.ActivityDoctorResult;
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
public class MyListAdapter1 extends BaseAdapter {
	private Context mContext;
	private ArrayList<?> arrListItem = null;
	MyGlobal myglobal = null;
	public String etValue = "";
	public boolean editMode = false;
	public int param =0;
	ListView mListView = null;
	private MediaPlayer mPlayer = null;
	int curClickPos = -1; // 当前点击的语音
	public ProgressBar upload_progress = null;

	/**
	 * The context must be a UIBaseActivity whose application object is a MyGlobal, because the
	 * constructor and getView cast to both; the image and result click handlers also cast it to
	 * ActivityChatting.
	 */
	public MyListAdapter1(Context c, ArrayList<?> arrItem) {
		this.mContext = c;
		this.arrListItem = arrItem;
		this.myglobal = (MyGlobal) c.getApplicationContext();
	}

	public int getCount() {
		return arrListItem.size();
	}

	public Object getItem(int pos) {
		return arrListItem.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Reuses the recycled row when one is passed in and inflates one otherwise. A position past
	 * the list end, or a null item, returns the row unchanged.
	 */
	public View getView(final int position, View v, final ViewGroup parent) {
		if (position >= arrListItem.size())
			return v;

		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (v == null) {
			v = vi.inflate(R.layout.list_item_xiaoxineirong, null);
		}

		if (v == null) return v;
		if (arrListItem.get(position) == null) return v;
		
		// Each subview is looked up again on every call, since no holder is cached on the row;
		// this works because the same row layout is inflated every time.
		TextView tvTitle = (TextView)v.findViewById(R.id.tvItemTitle);
		final ItemMessage item = (ItemMessage) arrListItem.get(position);
		LinearLayout otherLayout = (LinearLayout)v.findViewById(R.id.otherLayout);
		RelativeLayout myLayout = (RelativeLayout)v.findViewById(R.id.myLayout);
		ImageView ivOtherPhoto = (ImageView)v.findViewById(R.id.ivOtherPhoto);
		TextView tvOtherContent = (TextView)v.findViewById(R.id.tvOtherContent);
		ImageView ivMyPhoto = (ImageView)v.findViewById(R.id.ivMyPhoto);
		TextView tvMyContent = (TextView)v.findViewById(R.id.tvMyContent);
		LinearLayout otherProgLayout = (LinearLayout)v.findViewById(R.id.otherProgLayout);		
		LinearLayout myProgLayout = (LinearLayout)v.findViewById(R.id.myProgLayout);
		LinearLayout otherVoiceLayout = (LinearLayout)v.findViewById(R.id.otherVoiceLayout);
		final ImageView ivOtherVoice = (ImageView)v.findViewById(R.id.ivOtherVoice);
		TextView tvOtherVoiceLength = (TextView)v.findViewById(R.id.tvOtherVoiceLength);
		LinearLayout myVoiceLayout = (LinearLayout)v.findViewById(R.id.myVoiceLayout);
		final ImageView ivMyVoice = (ImageView)v.findViewById(R.id.ivMyVoice);
		final TextView tvMyVoiceLength = (TextView)v.findViewById(R.id.tvMyVoiceLength);
		LinearLayout otherPicLayout = (LinearLayout)v.findViewById(R.id.otherPicLayout);
		ImageView ivOtherSendPhoto = (ImageView)v.findViewById(R.id.ivOtherSendPhoto);		
		LinearLayout myPicLayout = (LinearLayout)v.findViewById(R.id.myPicLayout);
		ImageView ivMySendPhoto = (ImageView)v.findViewById(R.id.ivMySendPhoto);
		TextView tvItemHint = (TextView)v.findViewById(R.id.tvItemHint);
		LinearLayout resultLayout = (LinearLayout)v.findViewById(R.id.lytResult);
		
		
		// Flag 0 means the message was sent by the local user and fills myLayout. Any other flag
		// fills otherLayout, which is the only side that handles file type 4.
		if (item.getFlag() == 0) {
			// ME
			tvItemHint.setVisibility(View.GONE);
			// The progress layout follows the item's upload state, so a finished upload hides it
			// on the next redraw.
			if (item.isBeingUpload())
				myProgLayout.setVisibility(View.VISIBLE);
			else 
				myProgLayout.setVisibility(View.GONE);
				
			otherLayout.setVisibility(View.GONE);
			myLayout.setVisibility(View.VISIBLE);
			
			// The user's own portrait is a local file path from the global user, turned into a
			// file URI before loading.
			String url = myglobal.user.getUserPhoto();
	        ((UIBaseActivity) mContext).imageLoader.displayImage(Uri.fromFile(new File(url)).toString(), ivMyPhoto, ((UIBaseActivity)mContext).optionsPortrait);
	    	
			// File type 0 is text, 1 is voice and 2 is an image. Each branch hides the views of
			// the other types because a recycled row may still show them.
			if (item.getFileType() == 0) {
				// text	
				tvMyContent.setVisibility(View.VISIBLE);
				myVoiceLayout.setVisibility(View.GONE);
				myPicLayout.setVisibility(View.GONE);
				tvMyVoiceLength.setVisibility(View.GONE);
				tvMyContent.setText(myglobal.GetSendText(mContext, item.getMsgContent()));
				// The position is stored as a string tag so listeners can find the current item;
				// the text view itself has no listener here.
				tvMyContent.setTag(Integer.toString(position));
				
			} else if (item.getFileType() == 2) {
				// image
				myPicLayout.setVisibility(View.VISIBLE);
				myVoiceLayout.setVisibility(View.GONE);
				tvMyContent.setVisibility(View.GONE);
				tvMyVoiceLength.setVisibility(View.GONE);
				myPicLayout.setPadding(30, 25, 30, 25);
				
				if (item.getMsgContent().startsWith("http://")) {
					((UIBaseActivity)mContext).imageLoader.displayImage(item.getMsgContent(), ivMySendPhoto, ((UIBaseActivity)mContext).optionsRound1);
				} else {
					((UIBaseActivity)mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), ivMySendPhoto, ((UIBaseActivity)mContext).optionsRound1);
				}
				
				// Setting the tag on every bind keeps the shared listener pointing at this row's
				// current message after recycling.
				ivMySendPhoto.setTag(Integer.toString(position));
				ivMySendPhoto.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());
						ItemMessage item = (ItemMessage) arrListItem.get(pos);
						
						// A tap shows the full-size picture in the activity's ivBigPic view and
						// hides its incDoctor view, using the same http-versus-file rule as the
						// thumbnail.
						ImageView ivBig = (ImageView)((ActivityChatting) mContext).findViewById(R.id.ivBigPic);
						if (item.getMsgContent().startsWith("http://")) {
							((UIBaseActivity)mContext).imageLoader.displayImage(item.getMsgContent(), ivBig, ((UIBaseActivity)mContext).optionsNone2);
						} else {
							((UIBaseActivity)mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), ivBig, ((UIBaseActivity)mContext).optionsNone2);
						}
						
						ivBig.setVisibility(View.VISIBLE);
						((ActivityChatting) mContext).findViewById(R.id.incDoctor).setVisibility(View.GONE);
					}
				});
			
			} else if (item.getFileType() == 1) {
				// voice
				myVoiceLayout.setVisibility(View.VISIBLE);
				tvMyVoiceLength.setVisibility(View.VISIBLE);
				// The label is the item's extra value followed by a closing quote mark.
				tvMyVoiceLength.setText(String.valueOf(item.getExtra()) + "”");
				tvMyContent.setVisibility(View.GONE);
				myPicLayout.setVisibility(View.GONE);

		
				// A playing item gets the frame animation, started at once; otherwise a static
				// icon is shown. Redrawing after a flag change is what starts or stops the
				// animation.
				if (item.isPlaying()) {
					ivMyVoice.setImageResource(R.anim.voice_to_icon_anim);
					AnimationDrawable ani = (AnimationDrawable) ivMyVoice.getDrawable();
					ani.start();
				} else {
					ivMyVoice.setImageResource(R.drawable.chatto_voice_playing);
				}

				ivMyVoice.setTag(Integer.toString(position));
				ivMyVoice.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());
						ItemMessage item = (ItemMessage) arrListItem.get(pos);
						// Taps are ignored while the clip is still uploading.
						if (!item.isBeingUpload()) {
							if (item.isPlaying()) {
								item.setPlaying(false);
								stopPlaying();
							} else {
								// The previously clicked item's flag is cleared first, so only one
								// row animates. With curClickPos 3 and a tap on row 5, row 3
								// becomes false, row 5 true, and curClickPos becomes 5.
								if (curClickPos >= 0) {
									ItemMessage item1 = (ItemMessage) arrListItem.get(curClickPos);
									item1.setPlaying(false);
								}
								curClickPos = pos;
								item.setPlaying(true);
								// The old player must be released before a new one is created,
								// because startPlaying replaces mPlayer without releasing it.
								stopPlaying();
								String str = item.getMsgContent().equals("") ? "" : item.getMsgContent();
								startPlaying(str);
							}
							notifyDataSetChanged();
						}
					}
				});
			}
		} else {
			// Doctor
			tvItemHint.setVisibility(View.GONE);
			otherLayout.setVisibility(View.VISIBLE);
			myLayout.setVisibility(View.GONE);
			if (item.isBeingUpload()) 
				otherProgLayout.setVisibility(View.VISIBLE);
			else
				otherProgLayout.setVisibility(View.GONE);
				
			
			// The other party's portrait is taken from the message itself and passed to the loader
			// as is, unlike the local file path used for the user.
			String url = item.getDoctorPhoto();
	        ((UIBaseActivity) mContext).imageLoader.displayImage(url, ivOtherPhoto, ((UIBaseActivity)mContext).optionsPortrait);
	        
			if (item.getFileType() == 0) {
				ivOtherPhoto.setVisibility(View.VISIBLE);
				v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				
				tvOtherContent.setVisibility(View.VISIBLE);
				otherVoiceLayout.setVisibility(View.GONE);
				otherPicLayout.setVisibility(View.GONE);
				tvOtherVoiceLength.setVisibility(View.GONE);
				tvOtherContent.setText(myglobal.GetSendText(mContext, item.getMsgContent()));
				tvOtherContent.setTag(Integer.toString(position));
				
			} else if (item.getFileType() == 4) {
				ivOtherPhoto.setVisibility(View.GONE);
				v.findViewById(R.id.lytContent).setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
				
				resultLayout.setTag(Integer.toString(position));
				resultLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());
						ItemMessage item = (ItemMessage) arrListItem.get(pos);
						
						Intent intent = new Intent((ActivityChatting) mContext, ActivityDoctorResult.class);
						String wenID = ActivityChatting.SERVICEIDX;
						intent.putExtra("wenIdx", wenID);
						intent.putExtra("resultNum", item.getMsgContent());
						mContext.startActivity(intent);
					}
				});
				
			} else if (item.getFileType() == 2) {
				ivOtherPhoto.setVisibility(View.VISIBLE);
				v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				
				otherPicLayout.setVisibility(View.VISIBLE);		
				tvOtherContent.setVisibility(View.GONE);
				otherVoiceLayout.setVisibility(View.GONE);
				tvOtherVoiceLength.setVisibility(View.GONE);				
				otherPicLayout.setPadding(30, 25, 30, 25);
				
				if (item.getMsgContent().startsWith("http://")) {
					((UIBaseActivity)mContext).imageLoader.displayImage(item.getMsgContent(), ivOtherSendPhoto, ((UIBaseActivity)mContext).optionsRound1);
				} else {
					((UIBaseActivity)mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), ivOtherSendPhoto, ((UIBaseActivity)mContext).optionsRound1);
				}
				
				ivOtherSendPhoto.setTag(Integer.toString(position));
				ivOtherSendPhoto.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());
						ItemMessage item = (ItemMessage) arrListItem.get(pos);
						
						ImageView ivBig = (ImageView)((ActivityChatting) mContext).findViewById(R.id.ivBigPic);
						if (item.getMsgContent().startsWith("http://")) {
							((UIBaseActivity)mContext).imageLoader.displayImage(item.getMsgContent(), ivBig, ((UIBaseActivity)mContext).optionsNone2);
						} else {
							((UIBaseActivity)mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), ivBig, ((UIBaseActivity)mContext).optionsNone2);
						}						
						ivBig.setVisibility(View.VISIBLE);
						((ActivityChatting) mContext).findViewById(R.id.incDoctor).setVisibility(View.GONE);
					}
				});
				
			} else if (item.getFileType() == 1) {
				ivOtherPhoto.setVisibility(View.VISIBLE);
				v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				otherVoiceLayout.setVisibility(View.VISIBLE); 
				tvOtherVoiceLength.setVisibility(View.VISIBLE);
				tvOtherVoiceLength.setText(String.valueOf(item.getExtra()) + "”");
				tvOtherContent.setVisibility(View.GONE);
				otherPicLayout.setVisibility(View.GONE); 
			
				if (item.isPlaying()) {
					ivOtherVoice.setImageResource(R.anim.voice_from_icon_anim);
					AnimationDrawable ani = (AnimationDrawable) ivOtherVoice.getDrawable();
					ani.start();
				} else {
					ivOtherVoice.setImageResource(R.drawable.chatfrom_voice_playing);
				}

				ivOtherVoice.setTag(Integer.toString(position));
				ivOtherVoice.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());
						ItemMessage item = (ItemMessage) arrListItem.get(pos);
						if (!item.isBeingUpload()) {
							if (item.isPlaying()) {
								item.setPlaying(false);
								stopPlaying();
							} else {
								if (curClickPos >= 0) {
									ItemMessage pItem1 = (ItemMessage) arrListItem.get(curClickPos);
									pItem1.setPlaying(false);
								}
								curClickPos = pos;
								item.setPlaying(true);
								stopPlaying();
								String str = item.getMsgContent().equals("") ? "" : item.getMsgContent();
								startPlaying(str);
							}
							notifyDataSetChanged();
						}
					}
				});
			}
		}
		
		
		
		// The previous item is needed only for the two-minute grouping test; the first row always
		// shows its header.
		Date item_date=null, before_present_date=null;
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); 
		
		try {
			item_date 	= formatter.parse(MyUtil.getDate(item.getMsgDate()));
			if (position > 0) {
				ItemMessage item1 = (ItemMessage) arrListItem.get(position-1);
				before_present_date 	= formatter.parse(MyUtil.getDate(item1.getMsgDate()));
			}		
		} catch (ParseException e) {
			e.printStackTrace();
			return v;
		}
			
		// For example, 10:00:00 followed by 10:01:30 differs by 90000 ms, under 120000, so the
		// second header is hidden; at 10:02:00 the difference equals 120000 and the header is
		// shown.
		if (position > 0 && ( item_date.getTime() - before_present_date.getTime() < 120*1000) ) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setVisibility(View.VISIBLE);
			Date current_date = new Date();
			
			if (item_date != null) {
				// Comparing year, month and day of month against now chooses the format. Messages
				// from today show only the time, such as "9:05", and older ones also show the full
				// date.
				if ( (item_date.getYear() != current_date.getYear()) ||
					 (item_date.getMonth() != current_date.getMonth()) || 
					 (item_date.getDate() != current_date.getDate()) ) 
				{
					tvTitle.setText(getDateTime(item_date, 1));
				} else {
					tvTitle.setText(getTime(item_date, 2));
				}
			} else {
				tvTitle.setText(getDateTime(item_date, 1));
			}			
		}
		
		return v;
	}
	

	/**
	 * prepare() runs synchronously, so loading the data source blocks the calling thread until the
	 * clip is ready.
	 */
	private void startPlaying(String url) {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(url);
			mPlayer.prepare();
			mPlayer.start();

			// When the clip ends, the playing item is cleared and curClickPos reset to -1, so the
			// next tap does not clear a stale row.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (curClickPos >= 0) {
						ItemMessage item = (ItemMessage)arrListItem.get(curClickPos);
						item.setPlaying(false);
						
						curClickPos = -1;
						notifyDataSetChanged();
					}
				}
			});

		} catch (IOException e) {
			if (curClickPos >= 0) {
				ItemMessage item = (ItemMessage)arrListItem.get(curClickPos);
				item.setPlaying(false);
				
				curClickPos = -1;
				notifyDataSetChanged();
			}
		}

	}

	/**
	 * Releasing and nulling makes repeated calls harmless, since the null check skips an already
	 * released player.
	 */
	private void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * The owning screen should call this when it closes, so a clip does not keep playing after the
	 * list is gone.
	 */
	public void doFinish() {
		stopPlaying();
	}
	
	
	/**
	 * Hours are not zero-padded but minutes are: 9 hours and 5 minutes gives "9:05". With
	 * nAll_half 1, a label chosen from the hour band is prefixed: 0–5, 6–11, 12–13, 14–17 or
	 * 18–23.
	 */
	String getTime(Date date, int nAll_half) {
		String s = "";
		int h = date.getHours();
		String m = Integer.toString(date.getMinutes());
		if (m.length() == 1) {
			m = "0" + m;
		}

		if (nAll_half == 1) {
			if (h >= 0 && h < 6) {
				s = "早上";
			} else if (h >= 6 && h < 12) {
				s = "上午";
			} else if (h >= 12 && h < 14) {
				s = "中午";
			} else if (h >= 14 && h < 18) {
				s = "下午";
			} else if (h >= 18 && h < 24) {
				s = "晚上";
			}
		}

		return s + Integer.toString(h) + ":" + m;
	}
	
	String getDateTime(Date date, int nAll_half) {
		if (nAll_half == 1) {
			// Date's year is counted from 1900 and its month from zero, hence the +1900 and +1.
			// Month and day are not padded, and the time comes from getTime without a band label.
			return Integer.toString(date.getYear()+1900) + "-" + Integer.toString(date.getMonth()+1) + "-" + Integer.toString(date.getDate()) + " " + getTime(date, 2);
		} else {
			// Any other mode returns only month and day, with a suffix character.
			return Integer.toString(date.getMonth()+1) + "-" + Integer.toString(date.getDate()) + "日";
		} 		
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds, each padded to two digits: 3725 gives
	 * 3725/3600 = 1, 125/60 = 2 and 3725%60 = 5, so "01:02:05".
	 */
	String getTimeString(long duration) {
	    return String.format("%02d:%02d:%02d", duration / 3600, (duration % 3600) / 60, (duration % 60));
	}	
	
}
