/*
 * Describes a photo already stored on the phone. The local path and the thumbnail source are both
 * the raw path, the thumbnail path is thumbPath, and there is no remote URL, so it returns an
 * empty string.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class PhotoInfoPhone extends PhotoInfo {
	public static final Parcelable.Creator CREATOR = new PhotoInfoPhoneCreator();

	public PhotoInfoPhone() {
		super();
	}

	public PhotoInfoPhone(Parcel in) {
		super(in);
	}

	@Override
	public String getLocalPath(Context context) {
		return path;
	}

	/**
	 * The date must contain 年, 月 and 日, or else "unknown" is returned. The text is cut just after
	 * the marker for the scale; for MONTH that keeps everything up to and including 月. It is then
	 * passed to formatRelativeTime.
	 */
	@Override
	public String getDateText(TimeScale scale) {
		String dateText = "unknown";
		String _interval = "";
		int monthIndex = date.indexOf("月");
		int yearIndex = date.indexOf("年");
		int dayIndex = date.indexOf("日");
		if (monthIndex == -1 || yearIndex == -1 || dayIndex == -1) {
			return dateText;
		}
		switch (scale) {
		case DAY:
			_interval = date.substring(0, dayIndex + 1);
			break;
		case MONTH:
			_interval = date.substring(0, monthIndex + 1);
			break;
		case YEAR:
			_interval = date.substring(0, yearIndex+1);
			break;
		}
		dateText = formatRelativeTime(_interval, scale);
		return dateText;
	}

	@Override
	public String getLocalThumbPath(Context context) {
		return thumbPath;
	}

	@Override
	public String getRemoteUrl(Context context) {
		return "";
	}

	@Override
	public String getThumbSource(Context context) {
		return path;
	}
}
