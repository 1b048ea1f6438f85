/*
 * Converts the recorded PCM file to MP3 on its own thread and reports the outcome through the
 * given Handler. The raw bytes are read in blocks, rebuilt into 16-bit samples and passed to
 * SimpleLame, which writes each encoded block straight to the output file. A final flush writes
 * whatever the encoder still holds.
 */
package com.prilerex.sztv.mp3encode;

import android.os.Handler;

import com.lame.SimpleLame;
import com.prilerex.sztv.util.Constant;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把听写录下的iat.pcm（16kHz单声道16位）转码为iat.mp3；完成后发送what=1，arg1为0表示成功
 */
public class Mp3EncodeThread extends Thread {
	private Handler handler;

	public Mp3EncodeThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		// The message is sent after encode returns, whether it succeeded or failed, so the
		// receiver always gets one message per run.
		handler.sendMessage(handler.obtainMessage(1, encode() ? 0 : 1, 0));
	}

	private boolean encode() {
		File pcm = new File(Constant.AUDIO_DIR + "/iat.pcm");
		// A missing file, or one with fewer than two bytes (not even one sample), is reported as a
		// failure without creating an output file.
		if (!pcm.exists() || pcm.length() < 2) {
			return false;
		}
		SimpleLame lame = new SimpleLame();
		byte[] in = new byte[8192];
		// 8192 bytes hold 4096 samples; the mp3 buffer is sized from the frame count of one block
		// plus two spare frames, so one encode or flush call fits in it.
		short[] samples = new short[in.length / 2];
		byte[] mp3 = new byte[(samples.length / SimpleLame.SAMPLES_PER_FRAME + 2) * SimpleLame.FRAME_BYTES];
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new BufferedInputStream(new FileInputStream(pcm));
			os = new FileOutputStream(Constant.AUDIO_DIR + "/iat.mp3");
			int n;
			int odd = 0;
			// When the previous block ended on a half sample, its leftover byte sits at in[0] and
			// the read starts at offset 1, so the samples stay aligned across reads.
			while ((n = is.read(in, odd, in.length - odd)) > 0) {
				n += odd;
				int count = n / 2;
				for (int i = 0; i < count; i++) {
					// Samples are little-endian: the low byte is masked, and the high byte keeps
					// its sign through the shift. Bytes 0x34, 0x12 give 0x1234; bytes 0xFF, 0xFF
					// give -1.
					samples[i] = (short) ((in[2 * i] & 0xff) | (in[2 * i + 1] << 8));
				}
				// With an odd total, for example 8191 bytes, 4095 samples are used and the last
				// byte is carried forward; a byte still left over at end of file is never encoded.
				odd = n % 2;
				if (odd == 1) {
					in[0] = in[n - 1];
				}
				os.write(mp3, 0, lame.encode(samples, count, mp3));
			}
			// Flushing after the loop writes the encoder's remaining buffered frames; without it
			// the end of the recording would be cut off.
			os.write(mp3, 0, lame.flush(mp3));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
