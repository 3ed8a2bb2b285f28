/*
 * Maps router paths to phone-side copies through getPhoneFilePath, and to network addresses
 * through buildSmbUrl, for both the full image and the thumbnail.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Router-side photo; paths are turned into SMB URLs or phone-side paths through PathUtil.
 */
public class PhotoInfoRouter extends PhotoInfo {
	public static final Parcelable.Creator CREATOR = new PhotoInfoRouterCreator();

	public PhotoInfoRouter() {
		super();
	}

	public PhotoInfoRouter(Parcel in) {
		super(in);
	}

	@Override
	public String getLocalPath(Context context) {
		return PathUtil.getPhoneFilePath(context, path);
	}

	/**
	 * Reads the date by fixed positions in a yyyy?MM?dd layout: characters 0-3 are the year, 5-6
	 * the month and 8-9 the day, and the separators at 4 and 7 are ignored. Anything shorter than
	 * 10 characters gives "unknown". The pieces are rebuilt into the 年月日 form that
	 * formatRelativeTime parses.
	 */
	@Override
	public String getDateText(TimeScale scale) {
		String dateText = "unknown";
		String _interval = "";
		if (date.length() < 10)
			return dateText;
		switch (scale) {
		case DAY:
			_interval = date.substring(0, 4) + "年" + date.substring(5, 7) + "月"
					+ date.substring(8, 10) + "日";
			break;
		case MONTH:
			_interval = date.substring(0, 4) + "年" + date.substring(5, 7) + "月";
			break;
		case YEAR:
			_interval = date.substring(0, 4) + "年";
			break;
		}
		dateText = formatRelativeTime(_interval, scale);
		return dateText;
	}

	@Override
	public String getLocalThumbPath(Context context) {

		return PathUtil.getPhoneFilePath(context, thumbPath);
	}

	@Override
	public String getRemoteUrl(Context context) {
		return PathUtil.buildSmbUrl(context, path);
	}

	@Override
	public String getThumbSource(Context context) {
		return PathUtil.buildSmbUrl(context, thumbPath);
	}
}
