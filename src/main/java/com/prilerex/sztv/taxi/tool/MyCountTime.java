/*
 * Two display modes share one timer; the waiting listener is called on every tick and once more at
 * the end.
 */
package com.prilerex.sztv.taxi.tool;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

/**
 * 倒计时：无提示语时在按钮上显示剩余秒数；有提示语时每 betweenTime 次跳动换下一条，最后一条为时钟
 * （countDown 为 true 显示剩余时间，否则显示已过时间）。结束时显示 finishText 并通知 WaitTimeOut。
 */
public class MyCountTime extends CountDownTimer {

	private final TextView target;
	private final String finishText;
	private final String tickPrefix;
	private final String[] tips;
	private final boolean countDown;
	private final long total;
	/**
	 * Never below 1, enforced by setBetweenTime, so the modulo and the division in onTick never
	 * divide by zero.
	 */
	private int betweenTime = 1;
	private int ticks = 0;
	private WaitTimeOut waitTimeOut;

	public MyCountTime(Context context, long millisInFuture, long countDownInterval, TextView target,
			String finishText, String tickPrefix, String[] tips, boolean countDown) {
		super(millisInFuture, countDownInterval);
		this.total = millisInFuture;
		this.target = target;
		this.finishText = finishText;
		this.tickPrefix = tickPrefix;
		this.tips = tips;
		this.countDown = countDown;
	}

	public void setBetweenTime(int betweenTime) {
		this.betweenTime = betweenTime < 1 ? 1 : betweenTime;
	}

	public void setWaitTimeOutListen(WaitTimeOut waitTimeOut) {
		this.waitTimeOut = waitTimeOut;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (tips == null || tips.length == 0) {
			// Integer division floors: 59500 ms left shows tickPrefix followed by "59秒".
			target.setText(tickPrefix + (millisUntilFinished / 1000) + "秒");
		} else {
			ticks++;
			if (ticks % betweenTime == 0) {
				// Example with betweenTime 2 and three tips: tick 2 shows tips[1], tick 4 shows
				// tips[2] and tick 6 shows tips[0], so tips[0] appears only after a full cycle.
				int index = (ticks / betweenTime) % tips.length;
				String text = tips[index];
				if (index == tips.length - 1) {
					long seconds = (countDown ? millisUntilFinished : total - millisUntilFinished) / 1000;
					// Replaces a trailing "digits ：digits" (a space, then the full-width colon)
					// with minutes and seconds; 125 s gives "02 ：05". A tip without that ending is
					// shown unchanged.
					text = text.replaceAll("\\d+ ：\\d+$", String.format("%02d ：%02d", seconds / 60, seconds % 60));
				}
				if (target instanceof AutoTextView) {
					((AutoTextView) target).next();
				}
				target.setText(text);
			}
		}
		if (waitTimeOut != null) {
			// Runs on every tick, whether or not tips are set.
			waitTimeOut.setEachConnect();
		}
	}

	@Override
	public void onFinish() {
		target.setText(finishText);
		if (target instanceof Button) {
			// 按钮可再次点击
			target.setClickable(true);
			target.setFocusable(true);
		}
		if (waitTimeOut != null) {
			// The listener is told of the timeout after the finish text is shown.
			waitTimeOut.setCancelDialog();
		}
	}
}
