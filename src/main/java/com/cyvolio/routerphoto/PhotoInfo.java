/*
 * Holds the path, thumbnail path, file name, extra text and date strings of a photo, which
 * subclasses turn into local paths, URLs and date labels. The date label flow is shared.
 * Subclasses rebuild their date into a year年month月day日 string cut to the requested TimeScale, then
 * pass it to formatRelativeTime. That method shortens labels in the current year and marks today,
 * yesterday or this month. The parcel constructor and writeToParcel must stay in step.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Base photo record passed between components as a Parcelable; subclasses supply local and remote
 * paths and date text.
 */
public abstract class PhotoInfo implements Parcelable {
	public int viewType;
	public String path = "";
	public String thumbPath = "";
	public String fileName = "";
	public String extra = "";
	public String date = "";

	public PhotoInfo() {

	}

	/**
	 * Reads in the exact order writeToParcel writes: one int, then five strings. Changing one side
	 * without the other would shift every later field.
	 */
	public PhotoInfo(Parcel in) {
		viewType = in.readInt();
		path = in.readString();
		thumbPath = in.readString();
		fileName = in.readString();
		extra = in.readString();
		date = in.readString();
	}

	public abstract String getLocalPath(Context context);

	public abstract String getDateText(TimeScale scale);

	/**
	 * Parses timeStr with the year-month-day pattern and returns the input unchanged if parsing
	 * fails. For DAY in the current year, the year prefix is dropped. In the current month, "，昨天"
	 * is added for a day difference of 1 and "，今天" for 0. For example, "…年05月03日" one day after 3
	 * May of this year becomes "05月03日，昨天".
	 */
	protected String formatRelativeTime(String timeStr, TimeScale scale) {
		String resultStr = timeStr;
		Date targetDate = null;
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy年MM月dd日",
				Locale.getDefault());
		Log.i("log", ">>>getFixedTimeStr " + timeStr);
		long daySpan = 0;
		long monthSpan = 0;
		long yearSpan = 0;

		Calendar currentCal = Calendar.getInstance();
		currentCal.setTime(new Date());
		switch (scale) {
		case DAY:
			try {
				targetDate = myFmt.parse(timeStr);
			} catch (ParseException e) {
				e.printStackTrace();
				return resultStr;
			}
			Calendar targetCal = Calendar.getInstance();
			targetCal.setTime(targetDate);

			yearSpan = currentCal.get(Calendar.YEAR)
					- targetCal.get(Calendar.YEAR);
			monthSpan = currentCal.get(Calendar.MONTH)
					- targetCal.get(Calendar.MONTH);
			daySpan = currentCal.get(Calendar.DATE)
					- targetCal.get(Calendar.DATE);

			if (yearSpan == 0) {// 同一年下面所操作
				resultStr = resultStr.substring(resultStr.indexOf("年") + 1,
						resultStr.length());
				if (monthSpan == 0) {// 同一月下面操作
					// Only dates within the same month get a suffix, so the last day of the
					// previous month keeps its plain text.
					if (daySpan == 1) {
						resultStr += "，昨天";
					} else if (daySpan == 0) {
						resultStr += "，今天";
					}
				}
			}
			break;

		case MONTH:
			try {
				// MONTH text ends at 月, so "01日" is appended to make it match the day pattern.
				targetDate = myFmt.parse(timeStr + "01日");
			} catch (ParseException e) {
				e.printStackTrace();
				return resultStr;
			}
			Calendar targetMonthCal = Calendar.getInstance();
			targetMonthCal.setTime(targetDate);

			monthSpan = currentCal.get(Calendar.MONTH)
					- targetMonthCal.get(Calendar.MONTH);
			yearSpan = currentCal.get(Calendar.YEAR)
					- targetMonthCal.get(Calendar.YEAR);
			// For MONTH in the current year, the year is dropped, and the current month gets
			// "，本月".
			Log.i("log", "getFixedTimeStr month "+yearSpan+"/"+monthSpan);
			if (yearSpan == 0) {// 同一年下面所操作
				resultStr = resultStr.substring(resultStr.indexOf("年") + 1,
						resultStr.length());
				if (monthSpan == 0) {
					resultStr += "，本月";
				}
			}
			break;

		// YEAR text is returned as given.
		case YEAR:
			break;
		}
		Log.i("log", "<<<getFixedTimeStr " + resultStr);
		return resultStr;
	}

	public abstract String getLocalThumbPath(Context context);

	public abstract String getRemoteUrl(Context context);

	public abstract String getThumbSource(Context context);

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(viewType);
		dest.writeString(path);
		dest.writeString(thumbPath);
		dest.writeString(fileName);
		dest.writeString(extra);
		dest.writeString(date);
	}
}
