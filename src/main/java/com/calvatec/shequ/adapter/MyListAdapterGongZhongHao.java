/*
 * Binds a list of chat-style messages to rows of one shared layout. Each row shows either the
 * user's own bubble or the other party's bubble, or, for presentation messages, a stack of article
 * cards, and the rest are hidden. getView chooses the branch from isMine() and getFileType(), and
 * fills in text, pictures, voice controls or cards. It then decides whether to show a timestamp
 * header by comparing the row's date with the previous row's. Voice rows share one MediaPlayer and
 * the index curClickPos, so at most one row is marked as playing, and clicks toggle playback
 * through startPlaying and stopPlaying.
 */
package com.calvatec.shequ.adapter;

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

import com.calvatec.shequ.SQActivityGongZhongHao;
import com.calvatec.shequ.SQActivityWebBrowser;
import com.calvatec.shequ.items.ItemGongZhongMessage;
import com.calvatec.shequ.items.ItemPresentation;
import com.calvatec.xkanjkan.MyBaseActivity;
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

@SuppressLint("SimpleDateFormat")
public class MyListAdapterGongZhongHao extends BaseAdapter {
	/**
	 * Values compared against getFileType() in getView; any other type leaves only the shared
	 * parts of the row set.
	 */
	public static final long MSG_TYPE_TEXT = 0; // 普通文本消息;
	public static final long MSG_TYPE_AUDIO = 1; // 语音消息;
	public static final long MSG_TYPE_PICTURE = 2; // 图片消息;
	public static final long MSG_TYPE_PRESENT = 5; // 图文消息;

	/**
	 * The adapter keeps the caller's list object, not a copy, so later changes to that list show
	 * up after notifyDataSetChanged; every element is cast to ItemGongZhongMessage.
	 */
	private ArrayList<?> arrListItem = null; // 各个item的内容，统一放入arrListItem
	
	MyGlobal myglobal = null;

	private Context mContext;

	public String etValue = ""; // Edit的内容

	public boolean editMode = false;
	public int param = 0;
	ListView mListView = null;
	
	/**
	 * Holds the player for the voice row now playing; stopPlaying releases it before a new one is
	 * created.
	 */
	private MediaPlayer mPlayer = null;
	
	/**
	 * Index of the row last started by a voice click, or -1 after playback completes or fails to
	 * load.
	 */
	int curClickPos = -1;
	public ProgressBar upload_progress = null;
	
	private String doctorIdx = "";

	/**
	 * The context must be the hosting activity, because getView casts it to UIBaseActivity and
	 * picture clicks cast it to SQActivityGongZhongHao; its application context must be a
	 * MyGlobal.
	 */
	public MyListAdapterGongZhongHao(Context context, ArrayList<?> arrItem, String dIdx) {
		mContext = context;
		arrListItem = arrItem;
		doctorIdx = dIdx;

		myglobal = (MyGlobal) context.getApplicationContext();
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
	public long getItemId(int position) {
		// Row ids are just positions, so an id does not follow a message if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// An out-of-range position returns whatever recycled view was passed in, possibly null,
		// without binding anything.
		if (position >= arrListItem.size()) {
			return v;
		}

		final LayoutInflater vi = (LayoutInflater) mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated only when there is no recycled view; a recycled view still carries
		// the visibility and listeners of its last row, which is why each branch below sets every
		// relevant view explicitly.
		if (v == null) {
			v = vi.inflate(R.layout.list_item_doctor_chatting, null);
		}

		if (v == null || arrListItem.get(position) == null) {
			return v;
		}
		
		TextView tvTitle;
		
		final ItemGongZhongMessage item;
		
		tvTitle = (TextView) v.findViewById(R.id.tvItemTitle);
		item = (ItemGongZhongMessage) arrListItem.get(position);
		
		LinearLayout otherLayout = (LinearLayout) v.findViewById(R.id.otherLayout);
		RelativeLayout myLayout = (RelativeLayout) v.findViewById(R.id.myLayout);

		ImageView ivOtherPhoto = (ImageView) v.findViewById(R.id.ivOtherPhoto);
		TextView tvOtherContent = (TextView) v.findViewById(R.id.tvOtherContent);

		ImageView ivMyPhoto = (ImageView) v.findViewById(R.id.ivMyPhoto);
		TextView tvMyContent = (TextView) v.findViewById(R.id.tvMyContent);
		
		LinearLayout otherProgLayout;
		LinearLayout myProgLayout;
		
		otherProgLayout = (LinearLayout) v.findViewById(R.id.otherProgLayout);
		myProgLayout = (LinearLayout) v.findViewById(R.id.myProgLayout);

		LinearLayout otherVoiceLayout;
		ImageView ivOtherVoice;
		TextView tvOtherVoiceLength;

		LinearLayout myVoiceLayout;
		ImageView ivMyVoice;
		TextView tvMyVoiceLength;

		LinearLayout otherPicLayout;
		ImageView ivOtherSendPhoto;

		LinearLayout myPicLayout;
		ImageView ivMySendPhoto;
		
		TextView tvItemHint;
		
		LinearLayout resultLayout;
		
		LinearLayout gongzhongLayout;
		
		otherVoiceLayout = (LinearLayout) v.findViewById(R.id.otherVoiceLayout);
		ivOtherVoice = (ImageView) v.findViewById(R.id.ivOtherVoice);
		tvOtherVoiceLength = (TextView) v.findViewById(R.id.tvOtherVoiceLength);

		myVoiceLayout = (LinearLayout) v.findViewById(R.id.myVoiceLayout);
		ivMyVoice = (ImageView) v.findViewById(R.id.ivMyVoice);
		tvMyVoiceLength = (TextView) v.findViewById(R.id.tvMyVoiceLength);

		otherPicLayout = (LinearLayout) v.findViewById(R.id.otherPicLayout);
		ivOtherSendPhoto = (ImageView) v.findViewById(R.id.ivOtherSendPhoto);

		myPicLayout = (LinearLayout) v.findViewById(R.id.myPicLayout);
		ivMySendPhoto = (ImageView) v.findViewById(R.id.ivMySendPhoto);
		
		tvItemHint = (TextView) v.findViewById(R.id.tvItemHint);
		
		resultLayout = (LinearLayout) v.findViewById(R.id.lytResult);
		// The result block is hidden for every message type.
		resultLayout.setVisibility(View.GONE);
		
		gongzhongLayout = (LinearLayout) v.findViewById(R.id.lytGongZhong);

		// Own messages show the local user photo and hide the other party's bubble; the
		// presentation type is only handled in the other-party branch.
		if (item.isMine()) {	// self
			tvItemHint.setVisibility(View.GONE);
			
			if (item.isBeingUpload()) // Item is being uploaded
				myProgLayout.setVisibility(View.VISIBLE);
			else
				myProgLayout.setVisibility(View.GONE);
			
			otherLayout.setVisibility(View.GONE);
			myLayout.setVisibility(View.VISIBLE);
			
			gongzhongLayout.setVisibility(View.GONE);
			
			// The user photo is a local file path, turned into a file URI for the image loader.
			String url = myglobal.user.getUserPhoto();
			((UIBaseActivity) mContext).imageLoader.displayImage(Uri.fromFile(new File(url)).toString(), ivMyPhoto, ((UIBaseActivity) mContext).optionsPortrait);

			if (item.getFileType() == MSG_TYPE_TEXT) { // text message
				ivMyPhoto.setVisibility(View.VISIBLE);
				v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
				tvMyContent.setVisibility(View.VISIBLE);

				myVoiceLayout.setVisibility(View.GONE);
				myPicLayout.setVisibility(View.GONE);

				tvMyVoiceLength.setVisibility(View.GONE);

				// set text of the message
				tvMyContent.setText(myglobal.GetSendText(mContext, item.getMsgContent()));
				// The position is stored as a string tag on the view so that listeners, which
				// outlive this bind when the view is recycled, read the row index current at click
				// time.
				tvMyContent.setTag(Integer.toString(position));

			} else if (item.getFileType() == MSG_TYPE_PICTURE) { // picture
																	// message
				ivMyPhoto.setVisibility(View.VISIBLE);
				v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);

				myPicLayout.setVisibility(View.VISIBLE);
				myVoiceLayout.setVisibility(View.GONE);
				tvMyContent.setVisibility(View.GONE);
				tvMyVoiceLength.setVisibility(View.GONE);
				myPicLayout.setPadding(30, 25, 30, 25);

				// set picture of the message
				if (item.getMsgContent().startsWith("http://")) { // Server http url
					((UIBaseActivity) mContext).imageLoader.displayImage(item.getMsgContent(), ivMySendPhoto, ((UIBaseActivity) mContext).optionsRound1);
				} else { // Local url
					((UIBaseActivity) mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), ivMySendPhoto, ((UIBaseActivity) mContext).optionsRound1);
				}
				ivMySendPhoto.setTag(Integer.toString(position));

				ivMySendPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The index comes from the tag set in getView, so it matches the row the
						// view was last bound to.
						int pos = MyUtil.getIntFromString((String) v.getTag());
						ItemGongZhongMessage item = (ItemGongZhongMessage) arrListItem.get(pos);
						// The full-size image view lives in the hosting activity's layout and is
						// shown on top of the list.
						ImageView ivBig = (ImageView) ((SQActivityGongZhongHao) mContext).findViewById(R.id.ivBigPic);
						if (item.getMsgContent().startsWith("http://")) { // Server http url
							((UIBaseActivity) mContext).imageLoader.displayImage(item.getMsgContent(), ivBig, ((UIBaseActivity) mContext).optionsNone1);
						} else { // Local url
							((UIBaseActivity) mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), ivBig, ((UIBaseActivity) mContext).optionsNone1);
						}
						ivBig.setVisibility(View.VISIBLE);
					}
				});

			} else if (item.getFileType() == MSG_TYPE_AUDIO) { // voice
																// message
				ivMyPhoto.setVisibility(View.VISIBLE);
				v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
				
				myVoiceLayout.setVisibility(View.VISIBLE);
				tvMyVoiceLength.setVisibility(View.VISIBLE);
				// The duration from getSecond() is shown followed by a closing-quote mark.
				tvMyVoiceLength.setText(item.getSecond() + "”");
				
				tvMyContent.setVisibility(View.GONE);
				myPicLayout.setVisibility(View.GONE);
				
				// A playing row gets the animated drawable and starts it; other rows get the
				// static icon, so redrawing the list after a click updates every voice icon.
				if (item.isPlaying()) {
					ivMyVoice.setImageResource(R.anim.voice_to_icon_anim);
					AnimationDrawable ani;
					ani = (AnimationDrawable) ivMyVoice.getDrawable();
					ani.start();
				} else {
					ivMyVoice.setImageResource(R.drawable.chatto_voice_playing);
				}
				
				ivMyVoice.setTag(Integer.toString(position));
				ivMyVoice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());

						ItemGongZhongMessage item = (ItemGongZhongMessage) arrListItem.get(pos);
						
						// Clicks on a voice message that is still uploading do nothing.
						if (item.isBeingUpload()) {
							
						} else {
							if (item.isPlaying()) { // If this item now plays
								item.setPlaying(false);
								stopPlaying();
							} else {
								// Before starting a new row, the previously started row is
								// unmarked so that only one row shows the playing animation.
								if (curClickPos >= 0) { // Other item was playing
									ItemGongZhongMessage item1 = (ItemGongZhongMessage) arrListItem.get(curClickPos);
									item1.setPlaying(false);
								}

								curClickPos = pos;
								item.setPlaying(true);
								
								// Any existing player is released before a new one is created in
								// startPlaying, so two clips never overlap.
								stopPlaying();
								
								String s = item.getMsgContent().equals("") ? "" : item.getMsgContent();
								// The message content is handed to MediaPlayer as its data source,
								// either a URL or a file path.
								startPlaying(s);
							}
			
							// Redraws all rows so the toggled playing flags switch between
							// animated and static icons.
							notifyDataSetChanged();
						}
						
					}
				});
			}
		} else { // other
					// if the item is from other
			tvItemHint.setVisibility(View.GONE);
			otherLayout.setVisibility(View.VISIBLE);
			myLayout.setVisibility(View.GONE);
			
			gongzhongLayout.setVisibility(View.GONE);
			
			if (item.isBeingUpload()) // Item is being uploaded
				otherProgLayout.setVisibility(View.VISIBLE);
			else
				otherProgLayout.setVisibility(View.GONE);

			// The photo URL is built from the numeric doctorIdx and a group number equal to that
			// id divided by 1000 in integer math; for example "12345" gives group 12, so the path
			// contains "group12/doctor12345/photo.png@80h". A non-numeric doctorIdx throws
			// NumberFormatException here.
			int doctorGroupID = Integer.valueOf(doctorIdx).intValue()/1000;
			String url = MyBaseActivity.ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(doctorGroupID) + "/doctor" + doctorIdx + "/photo.png" + "@80h";
			// The string from MyGlobal is appended as a suffix to the photo URL.
			url += myglobal.timeDoctorString;
			
			((UIBaseActivity) mContext).imageLoader.displayImage(url, ivOtherPhoto, ((UIBaseActivity) mContext).optionsPortrait);

			if (item.getFileType() == MSG_TYPE_TEXT) { // text message
				tvOtherContent.setVisibility(View.VISIBLE);
				otherVoiceLayout.setVisibility(View.GONE);
				otherPicLayout.setVisibility(View.GONE);
				tvOtherVoiceLength.setVisibility(View.GONE);

				// set text of the message
				tvOtherContent.setText(myglobal.GetSendText(mContext, item.getMsgContent()));
				tvOtherContent.setTag(Integer.toString(position));

			} else if (item.getFileType() == MSG_TYPE_PICTURE) { // picture
																	// message
				otherPicLayout.setVisibility(View.VISIBLE);
				tvOtherContent.setVisibility(View.GONE);
				otherVoiceLayout.setVisibility(View.GONE);
				tvOtherVoiceLength.setVisibility(View.GONE);
				
				otherPicLayout.setPadding(30, 25, 30, 25);

				// set picture of the message
				if (item.getMsgContent().startsWith("http://")) { // Server http url
					((UIBaseActivity) mContext).imageLoader.displayImage(item.getMsgContent(), ivOtherSendPhoto, ((UIBaseActivity) mContext).optionsRound1);
				} else { // Local url
					((UIBaseActivity) mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), ivOtherSendPhoto, ((UIBaseActivity) mContext).optionsRound1);
				}
				ivOtherSendPhoto.setTag(Integer.toString(position));

				ivOtherSendPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());
						ItemGongZhongMessage item = (ItemGongZhongMessage) arrListItem.get(pos);
						ImageView ivBig = (ImageView) ((SQActivityGongZhongHao) mContext).findViewById(R.id.ivBigPic);
						if (item.getMsgContent().startsWith("http://")) { // Server http url
							((UIBaseActivity) mContext).imageLoader.displayImage(item.getMsgContent(), ivBig, ((UIBaseActivity) mContext).optionsNone1);
						} else { // Local url
							((UIBaseActivity) mContext).imageLoader.displayImage(Uri.fromFile(new File(item.getMsgContent())).toString(), ivBig, ((UIBaseActivity) mContext).optionsNone1);
						}
						ivBig.setVisibility(View.VISIBLE);
					}
				});

			} else if (item.getFileType() == MSG_TYPE_AUDIO) { // voice
																// message
				otherVoiceLayout.setVisibility(View.VISIBLE);
				tvOtherVoiceLength.setVisibility(View.VISIBLE);
				tvOtherVoiceLength.setText(item.getSecond() + "”");
				tvOtherContent.setVisibility(View.GONE);
				otherPicLayout.setVisibility(View.GONE);
				
				ivOtherVoice.setTag(Integer.toString(position));
				if (item.isPlaying()) {
					ivOtherVoice.setImageResource(R.anim.voice_from_icon_anim);
					AnimationDrawable ani;
					ani = (AnimationDrawable) ivOtherVoice.getDrawable();
					ani.start();
				} else {
					ivOtherVoice.setImageResource(R.drawable.chatfrom_voice_playing);
				}
				
				ivOtherVoice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());

						ItemGongZhongMessage item = (ItemGongZhongMessage) arrListItem.get(pos);
						
						if (item.isBeingUpload()) {
							
						} else {
							if (item.isPlaying()) { // If this item now plays
								item.setPlaying(false);
								stopPlaying();
							} else {
								if (curClickPos >= 0) { // Other item was playing
									ItemGongZhongMessage pItem1 = (ItemGongZhongMessage) arrListItem.get(curClickPos);
									pItem1.setPlaying(false);
								}

								curClickPos = pos;
								item.setPlaying(true);
								
								stopPlaying();
								
								String s = item.getMsgContent().equals("") ? "" : item.getMsgContent();
								startPlaying(s);
							}
			
							notifyDataSetChanged();
						}
					}
				});
				
			} else if (item.getFileType() == MSG_TYPE_PRESENT) { // present message
				// Presentation messages hide both chat bubbles and use only the card container.
				tvItemHint.setVisibility(View.GONE);
				otherLayout.setVisibility(View.GONE);
				myLayout.setVisibility(View.GONE);
				
				// Cards from the view's previous row are removed first, otherwise a recycled row
				// would keep them and add new ones after them.
				gongzhongLayout.removeAllViews();
				gongzhongLayout.setVisibility(View.VISIBLE);
				
				if (item.getArrayPresent() != null && item.getArrayPresent().size() > 0) {
					LayoutInflater inflater = ((UIBaseActivity) mContext).getLayoutInflater();
					
					for (int k = 0; k < item.getArrayPresent().size(); k++) {
						View itemView;
						// The first entry uses the large card layout and every later entry the
						// small one.
						if (k == 0)
							itemView = inflater.inflate(R.layout.item_gongzhong_big, null);
						else
							itemView = inflater.inflate(R.layout.item_gongzhong_small, null);
						
						String urlImage = ((ItemPresentation) item.getArrayPresent().get(k)).getImage();
						
						((UIBaseActivity) mContext).imageLoader.displayImage(urlImage, (ImageView) itemView.findViewById(R.id.ivPic), ((UIBaseActivity) mContext).optionsNone1);
						((TextView) itemView.findViewById(R.id.tvTitle)).setText(((ItemPresentation) item.getArrayPresent().get(k)).getTitle());
						
						// The loop index is copied into a final local so each card's listener
						// opens its own entry.
						final int selPos = k;
						if (itemView != null) {
							gongzhongLayout.addView(itemView);
							
							itemView.findViewById(R.id.lytItem).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// Opens the web browser screen with the open-type marker, the
									// doctor index and the selected entry's public index as
									// extras.
									Intent intent = new Intent(mContext, SQActivityWebBrowser.class);
									intent.putExtra("openType", "GONGZHONGHAO");
									intent.putExtra("doctorIdx", doctorIdx);
									intent.putExtra("publicIdx", ((ItemPresentation) item.getArrayPresent().get(selPos)).getPublicIdx());
									
									mContext.startActivity(intent);
								}
							});
						}
					}
				}
			}
		}

		Date date = null;
		Date date1 = null;
		
		// Both this row's date and the previous row's date go through MyUtil.getDate and must
		// parse in this pattern.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			String strDate = MyUtil.getDate(item.getMsgDate());
			date = format.parse(strDate);

			if (position > 0) {
				strDate = MyUtil.getDate(((ItemGongZhongMessage) arrListItem.get(position - 1)).getMsgDate());
				date1 = format.parse(strDate);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// If either date fails to parse, the row is returned with the header left as the
			// recycled view had it.
			return v;
		}

		// The limit is 1*2*60*1000 = 120000 ms. For example, a message at 10:01:30 after one at
		// 10:00:00 differs by 90000 ms, so the header is hidden. A negative difference, where this
		// row is older than the previous one, also hides it, and row 0 always shows it.
		if (position > 0 && ((date.getTime() - date1.getTime()) < 1 * 2 * 60 * 1000)) // Don't show if two messages is shorter than 2 minutes
			tvTitle.setVisibility(View.GONE);
		else { // Show
			tvTitle.setVisibility(View.VISIBLE);
			Date current = new Date();
			if (date != null) {
				// Messages from today show only the time via getTime(date, 2), such as "9:05";
				// older ones show the year, month and day before the time.
				if (date.getYear() == current.getYear() && date.getMonth() == current.getMonth() && date.getDate() == current.getDate()) {
					String time = getTime(date, 2);
					tvTitle.setText(time);
				} else {
					String dateTime = getDateTime(date, 1);
					tvTitle.setText(dateTime);
				}
			} else
				tvTitle.setText(getDateTime(date, 1));
		}
		
		return v;
	}

    /**
     * The player is created on each play, so stopPlaying must run first to release any earlier
     * instance.
     */
    private void startPlaying(String url){
        // The player is prepared asynchronously and starts once ready. On completion or on an
        // IOException, the playing row is reset and curClickPos goes back to -1.
        mPlayer = new MediaPlayer();
        try {
            // The data source and the prepared listener are both set before prepareAsync, so
            // onPrepared can start playback as soon as preparation ends.
            mPlayer.setDataSource(url);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
            mPlayer.prepareAsync();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					 // The completion listener resets only the row recorded in curClickPos and
					 // then redraws the list so its icon stops animating.
					 if (curClickPos >= 0) {
						 ItemGongZhongMessage item1 = (ItemGongZhongMessage) arrListItem.get(curClickPos);
						 item1.setPlaying(false);
						 curClickPos = -1;
						 
						 notifyDataSetChanged();
					 }
				}
			});
        } catch (IOException e) {
            if (curClickPos >= 0) {
				 ItemGongZhongMessage item1 = (ItemGongZhongMessage) arrListItem.get(curClickPos);
				 item1.setPlaying(false);
				 curClickPos = -1;
				 
				 notifyDataSetChanged();
			 }
        }
    }

    /**
     * Releasing and nulling the player makes repeated calls harmless, since the null check skips
     * them.
     */
    private void stopPlaying(){
        if (mPlayer!=null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
    
	/**
	 * Releases any playing clip; the host calls it when the screen closes so audio does not keep
	 * playing.
	 */
	public void doFinish() {
    	stopPlaying();
	}
	
	/**
	 * Minutes are padded to two digits and hours are not, so 9 hours and 5 minutes give "9:05".
	 * Type 1 puts a time-of-day word in front, chosen by the hour ranges 0–5, 6–11, 12–13, 14–17
	 * and 18–23, and any other type adds no prefix.
	 */
	String getTime(Date date, int type) {
		String time = "";
		int h = date.getHours();
		String m = Integer.toString(date.getMinutes());
		if (m.length() == 1)
			m = '0' + m;
		if (type == 1) {
			if (h >= 0 && h < 6)
				time = "早上";
			else if (h >= 6 && h < 12)
				time = "上午";
			else if (h >= 12 && h < 14)
				time = "中午";
			else if (h >= 14 && h < 18)
				time = "下午";
			else if (h >= 18 && h < 24)
				time = "晚上";
		}
		time += Integer.toString(h) + ":" + m;
		return time;
	}

	/**
	 * The year from Date.getYear is offset by 1900 and the zero-based month by 1; month and day
	 * are not padded. Type 1 gives year-month-day plus getTime(date, 2), and any other type gives
	 * month-day followed by a day suffix.
	 */
	String getDateTime(Date date, int type) {
		String dateTime = "";

		if (type == 1) {
			dateTime = Integer.toString(date.getYear() + 1900) + "-" + Integer.toString(date.getMonth() + 1) + "-" + Integer.toString(date.getDate()) + " " + getTime(date, 2);
		} else {
			dateTime = Integer.toString(date.getMonth() + 1) + "-" + Integer.toString(date.getDate()) + "日";
		}
		return dateTime;
	}

	/**
	 * Converts a count of seconds to hh:mm:ss; for example, 3725 gives 1 hour, 125 / 60 = 2
	 * minutes and 5 seconds, so "01:02:05". Hours of 100 or more print with more than two digits.
	 */
	String getTimeString(long time) {
		return String.format("%02d:%02d:%02d", time / 3600, (time % 3600) / 60, (time % 60));
	}
}
