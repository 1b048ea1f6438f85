// Stand-in for the LAME MP3 encoder (a native library): writes one silent MPEG-2 Layer III frame (16 kHz mono, 32 kbit/s) per 576 samples, so the file has the take's length.
package com.lame;

public class SimpleLame {
	public static final int SAMPLES_PER_FRAME = 576;
	public static final int FRAME_BYTES = 144; // 72 * 32000 / 16000
	private static final byte[] HEADER = { (byte) 0xFF, (byte) 0xF3, (byte) 0x48, (byte) 0xC0 };
	private int pending;

	/** Encodes count samples; returns the bytes written into mp3buf. */
	public int encode(short[] samples, int count, byte[] mp3buf) {
		pending += count;
		int frames = Math.min(pending / SAMPLES_PER_FRAME, mp3buf.length / FRAME_BYTES);
		pending -= frames * SAMPLES_PER_FRAME;
		return frames(frames, mp3buf);
	}

	/** Writes the last, partly filled frame. */
	public int flush(byte[] mp3buf) {
		int frames = pending > 0 ? 1 : 0;
		pending = 0;
		return frames(frames, mp3buf);
	}

	private static int frames(int frames, byte[] mp3buf) {
		for (int f = 0; f < frames; f++) {
			int at = f * FRAME_BYTES;
			java.util.Arrays.fill(mp3buf, at, at + FRAME_BYTES, (byte) 0);
			System.arraycopy(HEADER, 0, mp3buf, at, HEADER.length);
		}
		return frames * FRAME_BYTES;
	}
}
