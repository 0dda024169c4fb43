package org.selrivo.voice;

import java.io.File;
import java.io.IOException;

import android.os.Handler;

import com.czt.mp3recorder.MP3Recorder;

/**
 * Records the microphone into an MP3 file (through MP3Recorder) and reports to the handler given
 * with setHandle(): MSG_REC_STARTED / MSG_REC_STOPPED, or one of the error codes 2..8.
 */
public class RecMicToMp3 {

	// 录音开始
	public static final int MSG_REC_STARTED = 0;
	// 录音结束
	public static final int MSG_REC_STOPPED = 1;
	// 缓冲区大小获取失败
	public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
	// 文件生成失败
	public static final int MSG_ERROR_CREATE_FILE = 3;
	// 录音开始失败
	public static final int MSG_ERROR_REC_START = 4;
	// 录音失败
	public static final int MSG_ERROR_AUDIO_RECORD = 5;
	// 编码失败
	public static final int MSG_ERROR_AUDIO_ENCODE = 6;
	// 文件写入失败
	public static final int MSG_ERROR_WRITE_FILE = 7;
	// 文件关闭失败
	public static final int MSG_ERROR_CLOSE_FILE = 8;

	private String mFilePath;
	private int mSampleRate;
	private MP3Recorder mRecorder = null;
	private Handler mHandler;

	/**
	 * filePath: the MP3 to write; sampleRate: the rate asked for (the recorder's own rate is used).
	 */
	public RecMicToMp3(String filePath, int sampleRate) {
		if (sampleRate <= 0) {
			throw new IllegalArgumentException("Invalid sample rate specified.");
		}
		this.mFilePath = filePath;
		this.mSampleRate = sampleRate;
	}

	public void start() {
		if (isRecording()) {
			return;
		}

		File file = new File(mFilePath);
		if (file.getParentFile() != null && !file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			sendMessage(MSG_ERROR_CREATE_FILE);
			return;
		}

		mRecorder = new MP3Recorder(file);
		try {
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			mRecorder = null;
			sendMessage(MSG_ERROR_REC_START);
			return;
		}
		sendMessage(MSG_REC_STARTED);
	}

	public void stop() {
		if (mRecorder == null) {
			return;
		}
		mRecorder.stop();
		mRecorder = null;
		sendMessage(MSG_REC_STOPPED);
	}

	public boolean isRecording() {
		return mRecorder != null && mRecorder.isRecording();
	}

	/**
	 * Loudness of the sound being recorded (0 when not recording), for the volume meter.
	 */
	public double getAmplitude() {
		if (mRecorder == null) {
			return 0;
		}
		return mRecorder.getRealVolume();
	}

	public void setHandle(Handler handler) {
		this.mHandler = handler;
	}

	private void sendMessage(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}
}
