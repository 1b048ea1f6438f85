// Stand-in for the Handwin video converter (HWConvert): no transcoding; it copies the source file to the target on a background thread and reports the progress.
package com.handwin.android.plbapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HWConvert {
	private final File source;
	private final File target;
	private volatile boolean running;
	private volatile int percentage;

	// The codec, rate, size, quantiser, GOP, bitrate and frame-rate settings have no effect on a copy.
	public HWConvert(String from, String to, int audioCodec, int sampleRate, int audioBitrate, int channels, int videoCodec,
			int width, int height, int qmin, int qmax, int gop, int videoBitrate, int fps) {
		source = new File(from == null ? "" : from);
		File dst = new File(to == null ? "" : to);
		// a bare name (the app passes its video id) goes beside the source
		target = dst.isAbsolute() ? dst : new File(source.getAbsoluteFile().getParentFile(), dst.getPath());
	}

	public boolean start() {
		if (running || !source.isFile()) {
			return false;
		}
		running = true;
		percentage = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				copy();
			}
		}, "HWConvert").start();
		return true;
	}

	private void copy() {
		long total = Math.max(1, source.length());
		long done = 0;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[64 * 1024];
			int n;
			while (running && (n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				done += n;
				percentage = (int) (done * 100 / total);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
			running = false;
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	public int getPercentage() {
		return percentage;
	}

	public void stop() {
		running = false;
	}
}
