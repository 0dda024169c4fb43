/*
 * Renders the group-chat message list, drawing each ItemFriendMessage as a text, picture or voice
 * bubble on the local user's side or on the other side. getView picks the side and the message
 * type, then sets the visibility of every sub-view it uses, because row views are recycled.
 * Tapping a picture loads the full image into the hosting activity's ivBigPic view. Tapping a
 * voice bubble goes through startPlaying and stopPlaying, which share one MediaPlayer and
 * curClickPos, then calls notifyDataSetChanged so the play animation is redrawn from each item's
 * playing flag. The host should call doFinish to release the player.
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

import com.calvatec.shequ.SQActivityQunChatting;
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

@SuppressLint("SimpleDateFormat")
public class SQAdapterQunChatting extends BaseAdapter {

	/**
	 * Codes compared with getFileType(). A row with any other value keeps whatever content
	 * sub-views its recycled view last showed.
	 */
	public static final String MSG_TYPE_TEXT = "0";
	public static final String MSG_TYPE_AUDIO = "1";
	public static final String MSG_TYPE_PICTURE = "2";
	/**
	 * The caller owns this list. The adapter casts each element to ItemFriendMessage and changes
	 * only the items' playing flags; it never adds or removes elements.
	 */
	private ArrayList<?> arrListItem = null;
	private Context mContext;
	MyGlobal myglobal = null;
	public String etValue = "";
	public boolean editMode = false;
	public int param = 0;
	ListView mListView = null;
	/**
	 * One player serves the whole list, so starting a voice message releases whichever one was
	 * playing.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Position of the row currently flagged as playing, or -1 when none. A new tap uses it to
	 * clear the old row's flag, and playback completion or failure resets it.
	 */
	int curClickPos = -1;
	public ProgressBar upload_progress = null;

	/**
	 * The context must be a UIBaseActivity, whose imageLoader and display options are used, and an
	 * SQActivityQunChatting for picture taps. Its application object must be a MyGlobal.
	 */
	public SQAdapterQunChatting(Context context, ArrayList<?> arrItem) {
		mContext = context;
		arrListItem = arrItem;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A stale position beyond the list returns the recycled view unchanged.
		if (position >= arrListItem.size())
			return convertView;

		View v = convertView;

		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reuses convertView when given. That is why each branch below sets visibility explicitly,
		// so parts left over from an earlier message type stay hidden.
		if (v == null)
			v = vi.inflate(R.layout.list_item_xiaoxineirong, null);

		if (v == null || arrListItem.get(position) == null)
			return v;
		TextView tvTitle = (TextView) v.findViewById(R.id.tvItemTitle);
		ItemFriendMessage item = (ItemFriendMessage) arrListItem.get(position);

		LinearLayout otherLayout = (LinearLayout) v
				.findViewById(R.id.otherLayout);
		RelativeLayout myLayout = (RelativeLayout) v
				.findViewById(R.id.myLayout);

		ImageView ivOtherPhoto = (ImageView) v.findViewById(R.id.ivOtherPhoto);
		TextView tvOtherContent = (TextView) v
				.findViewById(R.id.tvOtherContent);
		ImageView ivMyPhoto = (ImageView) v.findViewById(R.id.ivMyPhoto);
		TextView tvMyContent = (TextView) v.findViewById(R.id.tvMyContent);

		LinearLayout otherProgLayout = (LinearLayout) v
				.findViewById(R.id.otherProgLayout);
		LinearLayout myProgLayout = (LinearLayout) v
				.findViewById(R.id.myProgLayout);

		LinearLayout otherVoiceLayout = (LinearLayout) v
				.findViewById(R.id.otherVoiceLayout);
		ImageView ivOtherVoice = (ImageView) v.findViewById(R.id.ivOtherVoice);
		TextView tvOtherVoiceLength = (TextView) v
				.findViewById(R.id.tvOtherVoiceLength);

		LinearLayout myVoiceLayout = (LinearLayout) v
				.findViewById(R.id.myVoiceLayout);
		ImageView ivMyVoice = (ImageView) v.findViewById(R.id.ivMyVoice);
		TextView tvMyVoiceLength = (TextView) v
				.findViewById(R.id.tvMyVoiceLength);

		LinearLayout otherPicLayout = (LinearLayout) v
				.findViewById(R.id.otherPicLayout);
		ImageView ivOtherSendPhoto = (ImageView) v
				.findViewById(R.id.ivOtherSendPhoto);

		LinearLayout myPicLayout = (LinearLayout) v
				.findViewById(R.id.myPicLayout);
		ImageView ivMySendPhoto = (ImageView) v
				.findViewById(R.id.ivMySendPhoto);

		TextView tvItemHint = (TextView) v.findViewById(R.id.tvItemHint);
		LinearLayout resultLayout = (LinearLayout) v.findViewById(R.id.lytResult);

		// A message counts as the user's own only when its my-index equals the logged-in user's
		// active count and its flag is "0". Everything else, including a matching index with
		// another flag, goes on the other side.
		if (item.getMyIdx().equals(myglobal.user.getActiveCount()) && item.getFlag().equals("0")) {
			tvItemHint.setVisibility(View.GONE);
			
			if(item.isBeingUpload())
			{
				myProgLayout.setVisibility(View.VISIBLE);
			}else
				myProgLayout.setVisibility(View.GONE);
			
			otherLayout.setVisibility(View.GONE);
			myLayout.setVisibility(View.VISIBLE);

			String url = myglobal.user.getUserPhoto();
			((UIBaseActivity) mContext).imageLoader.displayImage(
					Uri.fromFile(new File(url)).toString(), ivMyPhoto,
					((UIBaseActivity) mContext).optionsPortrait);

			if (item.getFileType().equals(MSG_TYPE_TEXT))// text
			{
				tvMyContent.setVisibility(View.VISIBLE);
				myVoiceLayout.setVisibility(View.GONE);
				myPicLayout.setVisibility(View.GONE);
				tvMyVoiceLength.setVisibility(View.GONE);

				tvMyContent.setText(myglobal.GetSendText(mContext,
						item.getMsgContent()));
				// Positions are stored as string tags. Click handlers parse them back with
				// MyUtil.getIntFromString and look the item up at click time.
				tvMyContent.setTag(Integer.toString(position));
			} else if (item.getFileType().equals(MSG_TYPE_PICTURE))// 사진
			{
				myPicLayout.setVisibility(View.VISIBLE);
				myVoiceLayout.setVisibility(View.GONE);
				tvMyContent.setVisibility(View.GONE);
				tvMyVoiceLength.setVisibility(View.GONE);

				myPicLayout.setPadding(30, 25, 30, 25);
				// load image anyway
				if (item.getMsgContent().startsWith("http://")) {
					((UIBaseActivity) mContext).imageLoader.displayImage(
							item.getMsgContent(), ivMySendPhoto,
							((UIBaseActivity) mContext).optionsRound1);
				} else {
					((UIBaseActivity) mContext).imageLoader.displayImage(
							Uri.fromFile(new File(item.getMsgContent()))
									.toString(), ivMySendPhoto,
							((UIBaseActivity) mContext).optionsRound1);
				}

				// The listener finds its item through this tag, so it follows whichever row last
				// bound this view.
				ivMySendPhoto.setTag(Integer.toString(position));
				ivMySendPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());
						ItemFriendMessage item = (ItemFriendMessage) arrListItem
								.get(pos);

						ImageView ivBig = (ImageView) ((SQActivityQunChatting) mContext)
								.findViewById(R.id.ivBigPic);
						if (item.getMsgContent().startsWith("http://")) {
							((UIBaseActivity) mContext).imageLoader
									.displayImage(item.getMsgContent(), ivBig,
											((UIBaseActivity) mContext).optionsNone1);
						} else {
							((UIBaseActivity) mContext).imageLoader
									.displayImage(Uri.fromFile(
											new File(item.getMsgContent()))
											.toString(), ivBig,
											((UIBaseActivity) mContext).optionsNone1);
						}
						// This only shows the overlay; nothing in this adapter hides it again.
						ivBig.setVisibility(View.VISIBLE);
					}
				});

			} else if (item.getFileType().equals(MSG_TYPE_AUDIO))// 녹음
			{
				myVoiceLayout.setVisibility(View.VISIBLE);
				tvMyVoiceLength.setVisibility(View.VISIBLE);
				// The duration in seconds, followed by a suffix character.
				tvMyVoiceLength.setText(item.getSecond() + "\u201d");
				tvMyContent.setVisibility(View.GONE);
				myPicLayout.setVisibility(View.GONE);

				// The icon follows the item's playing flag. Because click handlers call
				// notifyDataSetChanged, the animation starts or stops on the next redraw.
				if (item.isPlaying()) {
					ivMyVoice.setImageResource(R.anim.voice_to_icon_anim);
					AnimationDrawable ani = (AnimationDrawable) ivMyVoice
							.getDrawable();
					ani.start();
				} else
					ivMyVoice
							.setImageResource(R.drawable.chatto_voice_playing);

				ivMyVoice.setTag(Integer.toString(position));
				ivMyVoice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());
						ItemFriendMessage item = (ItemFriendMessage) arrListItem
								.get(pos);
						// Taps are ignored while the message is still uploading.
						if(item.isBeingUpload()) return;
						if (item.isPlaying()) {
							item.setPlaying(false);
							stopPlaying();
						} else {
							// Keeps only one row flagged. Example: tapping row 3 while row 1 plays
							// clears row 1's flag, sets curClickPos to 3, flags row 3, releases
							// the old player and starts the new one.
							if (curClickPos >= 0) {
								ItemFriendMessage pItem = (ItemFriendMessage) arrListItem
										.get(curClickPos);
								pItem.setPlaying(false);
							}
							curClickPos = pos;
							item.setPlaying(true);
							stopPlaying();// 먼저 재생하고 있는 음성을 중지한다.
							String filepath = item.getMsgContent().equals("") ? ""
									: item.getMsgContent();
							startPlaying(filepath);// 눌린 위치에 있는 소리파일을 재생한다.

						}
						// Redraws every row so all voice icons match the updated flags.
						notifyDataSetChanged();
					}
				});
			}
		} else {
			tvItemHint.setVisibility(View.GONE);
			otherLayout.setVisibility(View.VISIBLE);
			myLayout.setVisibility(View.GONE);

			if(item.isBeingUpload())
					otherProgLayout.setVisibility(View.VISIBLE);
			else
					otherProgLayout.setVisibility(View.GONE);
			// The friend's photo is passed to the loader as given, unlike the user's own photo,
			// which is converted from a file path.
			String url = item.getFriendPhoto();
			((UIBaseActivity) mContext).imageLoader.displayImage(url,
					ivOtherPhoto, ((UIBaseActivity) mContext).optionsPortrait);

			if (item.getFileType().equals(MSG_TYPE_TEXT)) {
				ivOtherPhoto.setVisibility(View.VISIBLE);
				// Each other-side branch re-shows lytContent and the avatar and hides lytResult,
				// undoing any state a recycled view may carry.
				v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				
				tvOtherContent.setVisibility(View.VISIBLE);
				otherVoiceLayout.setVisibility(View.GONE);
				otherPicLayout.setVisibility(View.GONE);
				tvOtherVoiceLength.setVisibility(View.GONE);
				tvOtherContent.setText(myglobal.GetSendText(mContext,
						item.getMsgContent()));
				tvOtherContent.setTag(Integer.toString(position));
			} else if (item.getFileType().equals(MSG_TYPE_PICTURE)) {
				ivOtherPhoto.setVisibility(View.VISIBLE);
				v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				
				otherPicLayout.setVisibility(View.VISIBLE);
				tvOtherContent.setVisibility(View.GONE);
				otherVoiceLayout.setVisibility(View.GONE);
				tvOtherVoiceLength.setVisibility(View.GONE);
				otherPicLayout.setPadding(30, 25, 30, 25);
				// load image anyway
				if (item.getMsgContent().startsWith("http://")) {
					((UIBaseActivity) mContext).imageLoader.displayImage(
							item.getMsgContent(), ivOtherSendPhoto,
							((UIBaseActivity) mContext).optionsRound1);
				} else {
					((UIBaseActivity) mContext).imageLoader.displayImage(
							Uri.fromFile(new File(item.getMsgContent()))
									.toString(), ivOtherSendPhoto,
							((UIBaseActivity) mContext).optionsRound1);
				}
				ivOtherSendPhoto.setTag(Integer.toString(position));
				ivOtherSendPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());
						ItemFriendMessage item = (ItemFriendMessage) arrListItem
								.get(pos);

						ImageView ivBig = (ImageView) ((SQActivityQunChatting) mContext)
								.findViewById(R.id.ivBigPic);
						if (item.getMsgContent().startsWith("http://")) {
							((UIBaseActivity) mContext).imageLoader
									.displayImage(item.getMsgContent(), ivBig,
											((UIBaseActivity) mContext).optionsNone1);
						} else {
							((UIBaseActivity) mContext).imageLoader
									.displayImage(Uri.fromFile(
											new File(item.getMsgContent()))
											.toString(), ivBig,
											((UIBaseActivity) mContext).optionsNone1);
						}
						ivBig.setVisibility(View.VISIBLE);
					}
				});
			} else if (item.getFileType().equals(MSG_TYPE_AUDIO))// 녹음
			{
				ivOtherPhoto.setVisibility(View.VISIBLE);
				v.findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				
				otherVoiceLayout.setVisibility(View.VISIBLE);
				tvOtherVoiceLength.setVisibility(View.VISIBLE);
				tvOtherVoiceLength.setText(item.getSecond() + "\u201d");
				tvOtherContent.setVisibility(View.GONE);
				otherPicLayout.setVisibility(View.GONE);

				if (item.isPlaying()) {
					ivOtherVoice.setImageResource(R.anim.voice_from_icon_anim);
					AnimationDrawable ani = (AnimationDrawable) ivOtherVoice
							.getDrawable();
					ani.start();
				} else
					ivOtherVoice
							.setImageResource(R.drawable.chatfrom_voice_playing);

				ivOtherVoice.setTag(Integer.toString(position));
				ivOtherVoice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());
						ItemFriendMessage item = (ItemFriendMessage) arrListItem
								.get(pos);
						if(item.isBeingUpload()) return;
						// Same toggle as the user's own voice bubble: a second tap on the playing
						// row stops it, and otherwise the previous row is cleared before this one
						// plays.
						if (item.isPlaying()) {// in case , we click a playing
												// voice agian
							item.setPlaying(false);// we have to set "not
													// playing"
							stopPlaying();// we have to stop playing
						} else {		
							if (curClickPos >= 0) {		
								ItemFriendMessage pItem = (ItemFriendMessage) arrListItem
										.get(curClickPos);
								pItem.setPlaying(false);								
							}
							curClickPos = pos;
							item.setPlaying(true);
							stopPlaying();// 먼저 재생하고 있는 음성을 중지한다.
							String filepath = item.getMsgContent().equals("") ? ""
									: item.getMsgContent();
							startPlaying(filepath);
						}
						notifyDataSetChanged();
					}
				});
			}
		}

		// A fresh formatter is built on every call. Both this message's date and the previous
		// row's date must parse in this pattern.
		Date dR = null, dN = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		try {
			dN = formatter.parse(item.getMsgDate());

			if (position > 0) {
				String curDate = ((ItemFriendMessage) arrListItem
						.get(position - 1)).getMsgDate();
				dR = formatter.parse(curDate);
			}
		} 
		catch (ParseException e) {			
			e.printStackTrace();
			
			// If either date fails to parse, the row is returned with its time header visibility
			// left as the recycled view had it.
			return v;
		}

		// The header is hidden when a message follows the previous row by less than 120000 ms.
		// Example: 10:00:00 then 10:01:30 is 90000 ms, so hidden; 10:00:00 then 10:02:00 is
		// exactly 120000 ms, so shown.
		if (position > 0
				&& dN.getTime() - dR.getTime() < 2 * 60 * 1000)//2분차 안에 들어있다면 숨기기
		{
			tvTitle.setVisibility(View.GONE);
		} 
		else {
			tvTitle.setVisibility(View.VISIBLE);
			Date curTime = new Date();
			if (dN != null) {
				// A message from today shows only the time, such as 9:05. Any other day shows the
				// full date and time from getDateTime(dN, 1).
				if (dN.getYear() == curTime.getYear()
						&& dN.getMonth() == curTime.getMonth()
						&& dN.getDate() == curTime.getDate())// 오늘날에 진행된 글인경우
					tvTitle.setText(getTime(dN, 2));
				else
					tvTitle.setText(getDateTime(dN, 1));
			} else
				tvTitle.setText(getDateTime(dN, 1));
		}
		return v;
	}

	/**
	 * Builds a new player each time. The previous one must already have been released through
	 * stopPlaying, which both click handlers call first. prepare() is synchronous, so this blocks
	 * the UI thread until the file is ready.
	 */
	private void startPlaying(String fName) {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(fName);
			mPlayer.prepare();
			mPlayer.start();
			// When playback completes, the row's flag is cleared, curClickPos resets to -1 and the
			// list redraws back to the static icon.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (curClickPos >= 0) {
						ItemFriendMessage pItem = (ItemFriendMessage) arrListItem
								.get(curClickPos);
						pItem.setPlaying(false);
						curClickPos = -1;
						notifyDataSetChanged();
					}
				}
			});
		} catch (IOException e) {
			// A file that cannot be opened or prepared is handled like a completed playback, so
			// the row does not stay animated.
			if (curClickPos >= 0) {
				ItemFriendMessage pItem = (ItemFriendMessage) arrListItem
						.get(curClickPos);
				pItem.setPlaying(false);
				curClickPos = -1;
				notifyDataSetChanged();
			}
		}
	}

	private void stopPlaying() {
		if (mPlayer != null) {
			// Releasing and nulling the player makes repeated calls harmless.
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * The host's way to stop and release any voice playback.
	 */
	public void doFinish() {
		stopPlaying();
	}

	/**
	 * Hours are not padded; minutes are padded to two digits. With div 1, a label is prefixed
	 * according to the hour band: 0–5, 6–11, 12–13, 14–17 or 18–23. Example: 9:05 with div 2 gives
	 * "9:05".
	 */
	String getTime(Date dN, int div)
	{
		String sTime = "";
		int startTime = dN.getHours();
		String sMinutes = Integer.toString(dN.getMinutes());
		if (sMinutes.length() == 1)
			sMinutes = '0' + sMinutes;

		if (div == 1)// 시간대 접두어 붙이기
		{
			if (startTime >= 0 && startTime < 6)
				sTime = "\u65e9\u4e0a";
			else if (startTime >= 6 && startTime < 12)
				sTime = "\u4e0a\u5348";
			else if (startTime >= 12 && startTime < 14)
				sTime = "\u4e2d\u5348";
			else if (startTime >= 14 && startTime < 18)
				sTime = "\u4e0b\u5348";
			else if (startTime >= 18 && startTime < 24)
				sTime = "\u665a\u4e0a";
		}
		sTime += Integer.toString(startTime) + ":" + sMinutes;
		return sTime;
	}

	/**
	 * With div 1 the result is year-month-day plus getTime(dN, 2). The year comes from
	 * getYear()+1900 and the month from the 0-based getMonth()+1, with no padding, so month index
	 * 2 and day 7 give "3-7". Any other div gives only month-day followed by a suffix character.
	 */
	String getDateTime(Date dN, int div) {
		if (div == 1) {
			int yr = dN.getYear() + 1900;
			return Integer.toString(yr) + "-"
					+ Integer.toString(dN.getMonth() + 1) + "-"
					+ Integer.toString(dN.getDate()) + " " + getTime(dN, 2);
		} else {
			return Integer.toString(dN.getMonth() + 1) + "-"
					+ Integer.toString(dN.getDate()) + "\u65e5";
		}
	}

	/**
	 * Splits a duration into hours, minutes and seconds. Example: 3725 seconds gives 1, 125/60 = 2
	 * and 5, so "01:02:05".
	 */
	String getTimeString(long seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600,
				(seconds % 3600) / 60, (seconds % 60));
	}
}
