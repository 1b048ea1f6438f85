/*
 * Image view that downloads a picture on a new thread for every setImage call and hands the
 * decoded bitmap to the UI thread through View.post.
 */
package com.prilerex.sztv.busticket.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 显示网络图片：在后台线程下载，完成后显示
 */
public class RemoteImageView extends ImageView {

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// decodeStream gives null for data that is not an image, and then nothing
					// changes. Earlier calls are not cancelled, so the download that finishes last
					// is shown.
					if (bitmap != null) {
						post(new Runnable() {
							@Override
							public void run() {
								setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
