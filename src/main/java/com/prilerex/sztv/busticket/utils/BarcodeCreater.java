/*
 * Draws a Code 128 barcode for the given text onto a white bitmap of the requested size,
 * optionally with a margin and with the text printed below the bars.
 */
package com.prilerex.sztv.busticket.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

/**
 * 生成车票条形码（Code 128）图片
 */
public class BarcodeCreater {

	/**
	 * @param displayCode 在条码下方写出号码
	 * @param withMargin 四周留白
	 */
	public static Bitmap createBarcode(Context context, String contents, int desiredWidth, int desiredHeight,
			boolean displayCode, boolean withMargin) throws WriterException {
		// For 300×100 with both options: margin 10, text size 20, bar area 280 by 55 (100 − 20 −
		// 20 − 5), and text baseline at y 90.
		int margin = withMargin ? desiredHeight / 10 : 0;
		int textSize = displayCode ? Math.max(desiredHeight / 5, 10) : 0;
		int barWidth = desiredWidth - 2 * margin;
		int barHeight = desiredHeight - 2 * margin - (displayCode ? textSize + margin / 2 : 0);
		BitMatrix matrix = new Code128Writer().encode(contents, BarcodeFormat.CODE_128, barWidth, barHeight);
		Bitmap bitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		int[] row = new int[matrix.getWidth()];
		// Only the overlap of the encoded matrix and the bar area is copied. A larger matrix is
		// clipped, and a smaller one leaves white space at the right and bottom.
		int w = Math.min(matrix.getWidth(), barWidth);
		for (int y = 0; y < Math.min(matrix.getHeight(), barHeight); y++) {
			for (int x = 0; x < w; x++) {
				row[x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
			bitmap.setPixels(row, 0, w, margin, margin + y, w, 1);
		}
		if (displayCode) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			new Canvas(bitmap).drawText(contents, desiredWidth / 2f, desiredHeight - margin, paint);
		}
		return bitmap;
	}
}
