/*
 * Plays one audio clip at a time through a single shared MediaPlayer, streamed from a URL or
 * loaded from a packaged resource. It sends message 1 to the supplied Handler when playback ends.
 * Each play call releases any earlier player first, and the resource variant needs the constructor
 * that takes a Context.
 */
package com.selrivo.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

/**
 * 媒体播放器
 * 
 */
public class VoicePlayer {

	public Handler handler;
	public Context mContext;
	public MediaPlayer audio_play;
	
	public VoicePlayer(Handler handler) {
		this.handler = handler;
	}
	
	public VoicePlayer(Context con,Handler templeHandler){
		this.mContext = con;
		this.handler = templeHandler;
	}
	
	/**
	 * 播放网络音频
	 */
	public void playSound(String str_voice_url) {
		
		// Releasing the previous player first keeps only one native player alive.
		if(audio_play!=null){
			audio_play.release();
		}
		audio_play = new MediaPlayer();

		try {
			audio_play.setDataSource(str_voice_url);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			// On a setDataSource failure, the new unprepared player stays in the field with no
			// listeners, so no completion message is sent.
			return;
		} catch (SecurityException e1) {
			e1.printStackTrace();
			return;
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			return;
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		audio_play
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					// prepareAsync returns at once, so playback begins here only after buffering
					// finishes.
					public void onPrepared(MediaPlayer player) {
						// 音频已经缓冲
						audio_play.start();
					}
				});

		audio_play
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					// Receivers recognise completion by message what value 1.
					public void onCompletion(MediaPlayer mediaPlayer) {
						// 通知播放完成
						handler.sendEmptyMessage(1);
					}
				});
		// 播放音频
		audio_play.prepareAsync();
	}
	
	/**
	 * 播放本地音频
	 */
	public void playSound(int res){
		if(audio_play!=null){
			audio_play.release();
		}
		// This needs mContext, which stays null under the Handler-only constructor.
		audio_play = MediaPlayer.create(mContext, res);
		audio_play
		.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer player) {
				// 音频已经缓冲
				audio_play.start();
			}
		});

		audio_play
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mediaPlayer) {
						// 通知播放完成
						handler.sendEmptyMessage(1);
					}
				});
		// create returns a player that is already prepared, so it is started directly.
		audio_play.start();
	}
	 private void resumeSound()
	 {
		 if(audio_play!=null)
		 {
			 audio_play.start();
		 }
	 }
	 
	 
	 /**
	  * 停止播放并释放播放器
	  */
	 public void pauseSound() 
	 {
		 if(audio_play!=null)
		 {
			 audio_play.release();
			 // Clearing the field lets later play calls and resumeSound skip the released player.
			 audio_play = null;
		 }
	}

}
