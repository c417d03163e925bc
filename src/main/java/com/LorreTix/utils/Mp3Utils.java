package com.LorreTix.utils;

import java.io.File;

/**
 * Turns a call recording (16-bit PCM WAV) into MP3. The MP3 encoder (LAME, a native library)
 * is not part of this build, so the recording is kept as it is, in WAV.
 */
public class Mp3Utils {
	private static final String THIS_FILE = "Mp3Utils";

	/**
	 * Encodes wavPath at sampleRate Hz into mp3Path. Returns false and leaves the WAV file in place
	 * when there is no encoder, as here.
	 */
	public boolean pcm2mp3(String wavPath, String mp3Path, int sampleRate) {
		File wav = new File(wavPath);
		Log.w(THIS_FILE, "No MP3 encoder in this build, the recording stays " + wav.getAbsolutePath()
				+ " (exists:" + wav.exists() + ")");
		return false;
	}
}
