/*
 * Draws a ring split by record type. setData adds up the absolute amount for each type in mSums,
 * keeping the order types are first seen, totals them in mTotal and invalidates. onDraw then
 * sweeps one arc per type in proportion to its share, starting at the top, and with no records or
 * a zero total it draws a plain gray ring.
 */
package com.prilerex.sztv.personal.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prilerex.sztv.personal.model.PersonalOrderStatementModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 环形分布图：当月记录按分类的金额占比
 */
public class RoundDistributionView extends View {
	private static final int[] COLORS = { 0xFF3C8CD9, 0xFFF5A623, 0xFF7ED321, 0xFFD0021B, 0xFF9013FE };
	private final Map<String, Double> mSums = new LinkedHashMap<String, Double>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double mTotal;

	public RoundDistributionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setData(PersonalOrderStatementModel model) {
		mSums.clear();
		mTotal = 0;
		if (model != null && model.getList() != null) {
			for (PersonalOrderStatementModel.Record record : model.getList()) {
				// Negative amounts count by their size. Records of type A at -30 and 10 plus type
				// B at 60 give A 40 and B 60 out of 100.
				double money = Math.abs(Double.parseDouble(record.getMoney()));
				Double sum = mSums.get(record.getType());
				mSums.put(record.getType(), sum == null ? money : sum + money);
				mTotal += money;
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a sixth of the shorter side, and the oval is inset by a full stroke on
		// every side so the ring stays inside the view.
		float stroke = Math.min(getWidth(), getHeight()) / 6f;
		mPaint.setStrokeWidth(stroke);
		RectF oval = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		// -90 degrees is twelve o'clock, because Canvas angles grow clockwise from three o'clock.
		float start = -90;
		if (mTotal == 0) {
			mPaint.setColor(Color.LTGRAY);
			canvas.drawArc(oval, 0, 360, false, mPaint);
			return;
		}
		int i = 0;
		for (double sum : mSums.values()) {
			// With A at 40 of 100, A sweeps 144 degrees from -90, and B then sweeps 216 degrees
			// from 54.
			float sweep = (float) (sum / mTotal * 360);
			// Colors repeat after five types.
			mPaint.setColor(COLORS[i++ % COLORS.length]);
			canvas.drawArc(oval, start, sweep, false, mPaint);
			start += sweep;
		}
	}
}
