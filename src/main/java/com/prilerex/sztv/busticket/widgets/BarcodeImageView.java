/*
 * Image view that draws a ticket code as a barcode bitmap built by BarcodeCreater.
 */
package com.prilerex.sztv.busticket.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.prilerex.sztv.busticket.utils.BarcodeCreater;

/**
 * 显示车票条形码
 */
public class BarcodeImageView extends ImageView {
	public BarcodeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 条码宽 size 像素，高为宽的三分之一，与保存到像册的图片一致 */
	public void setBarcode(String code, int size) {
		try {
			// Height is size / 3 in integer division, e.g. size 300 gives 300×100; on failure the
			// error is logged and the previous image stays.
			setImageBitmap(BarcodeCreater.createBarcode(getContext(), code, size, size / 3, true, true));
		} catch (Exception e) {
			Log.e("tickets", "条码生成失败：" + code, e);
		}
	}
}
