// Stand-in for the GifView widget (com.ant.liao): shows the first frame of a GIF as a still image.
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(byte[] gif) {
		if (gif == null) {
			return;
		}
		Bitmap frame = BitmapFactory.decodeByteArray(gif, 0, gif.length);
		if (frame != null) {
			setImageBitmap(frame);
		}
	}
}
