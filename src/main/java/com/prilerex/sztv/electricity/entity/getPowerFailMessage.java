/*
 * One power-cut notice: title, start and end time, and affected area. It implements Parcelable so
 * it can travel in an Intent or Bundle. writeToParcel and CREATOR must handle the four strings in
 * the same order.
 */
package com.prilerex.sztv.electricity.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 停电公示实体类
 */
public class getPowerFailMessage implements Parcelable {
	private String powerTitle;
	private String startTime;
	private String endTime;
	private String powerArea;

	public String getPowerTitle() {
		return powerTitle;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getPowerArea() {
		return powerArea;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel. Swapping two lines would
		// mix up the fields without any error.
		dest.writeString(powerTitle);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(powerArea);
	}

	/**
	 * Android looks up this public static field by the exact name CREATOR when it rebuilds the
	 * object from a Parcel.
	 */
	public static final Parcelable.Creator<getPowerFailMessage> CREATOR = new Parcelable.Creator<getPowerFailMessage>() {
		@Override
		public getPowerFailMessage createFromParcel(Parcel source) {
			getPowerFailMessage message = new getPowerFailMessage();
			message.powerTitle = source.readString();
			message.startTime = source.readString();
			message.endTime = source.readString();
			message.powerArea = source.readString();
			return message;
		}

		@Override
		public getPowerFailMessage[] newArray(int size) {
			return new getPowerFailMessage[size];
		}
	};
}
