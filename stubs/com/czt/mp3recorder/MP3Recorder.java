/*
 * Stand-in for com.czt.mp3recorder.MP3Recorder (microphone recording with a native MP3 encoder),
 * which is not served. There is no microphone: it writes to the file it is given a valid MP3 of
 * silent frames (MPEG-1 Layer III, 44.1 kHz, 128 kbit/s, mono) as long as the recording lasted.
 */
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

	private static final int FRAME_BYTES = 417;
	private static final double FRAME_MS = 1152 * 1000.0 / 44100;

	private final File file;
	private FileOutputStream out;
	private long startedAt;
	private volatile boolean recording;

	public MP3Recorder(File file) {
		this.file = file;
	}

	public void start() throws IOException {
		if (recording) {
			return;
		}
		out = new FileOutputStream(file);
		startedAt = System.currentTimeMillis();
		recording = true;
	}

	public void stop() {
		if (!recording) {
			return;
		}
		recording = false;
		long frames = Math.max(1, Math.round((System.currentTimeMillis() - startedAt) / FRAME_MS));
		byte[] frame = new byte[FRAME_BYTES];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0xC0;
		try {
			for (long i = 0; i < frames; i++) {
				out.write(frame);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
			}
			out = null;
		}
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * Loudness of the last sound read; always silence.
	 */
	public int getRealVolume() {
		return 0;
	}
}
