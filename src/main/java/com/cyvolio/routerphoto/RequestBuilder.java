/*
 * Builds JSON request lines by string concatenation, each carrying version 1.2 and a request name.
 * It also turns a JSON array reply into a list of PhotoInfoRouter objects.
 */
package com.cyvolio.routerphoto;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {

	public static String getFilterDirsRequest() {
		return "{\"version\":1.2, \"request\":\"GetFilterDirs\"}";
	}

	public static String getImgListByDayRequest(int nStartPos, int nNum) {
		return "{\"version\":1.2, "
				+ "\"request\":\"GetImgListByDay\", " + "\"nStartPos\":"
				+ nStartPos + ", \"nNum\":" + nNum + "}";
	}

	/**
	 * strDirs is inserted into the array unchanged, so the caller must pass already-formatted JSON
	 * elements.
	 */
	public static String setFilterDirsRequest(String strDirs) {
		return "{\"version\":1.2, "
				+ "\"request\":\"SetFilterDirs\", " + "\"data\":[" + strDirs
				+ "]}";
	}

	/**
	 * A backslash or quote in the path is escaped, so it stays one JSON string.
	 */
	public static String getImgListByPathRequest(String strPath, int nNum) {
		return "{\"version\":1.2, "
				+ "\"request\":\"GetImgListByPath\", " + "\"strFilePath\":\""
				+ strPath.replace("\\", "\\\\").replace("\"", "\\\"") + "\", " + "\"nNum\":" + nNum + "}";
	}

	/**
	 * A null array returns null, and a missing filePath, thumbnailPath, date or city anywhere
	 * makes the whole result null. A missing thumbUrl only leaves fileName unset.
	 */
	public static ArrayList parsePhotoInfoList(JSONArray array) {
		if (array != null) {
			ArrayList nImgs = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				PhotoInfo info = new PhotoInfoRouter();
				try {
					JSONObject jsonObj = array.getJSONObject(i);
					info.path = jsonObj.getString("filePath");
					info.thumbPath = jsonObj.getString("thumbnailPath");
					info.date = jsonObj.getString("date");
					info.extra = jsonObj.getString("city");
					try{
						info.fileName = jsonObj.getString("thumbUrl");
					} catch (JSONException e){
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
				nImgs.add(info);
			}
			return nImgs;
		}
		return null;
	}

	/**
	 * Besides paging by nStartPos and nNum, it asks for 48 items per month.
	 */
	public static String getImgListByMonthRequest(int nStartPos, int nNum) {
		return "{\"version\":1.2, "
				+ "\"request\":\"GetImgListByMonth\", " + "\"nStartPos\":"
				+ nStartPos 
				+ ", \"nNum\":" + nNum 
				+ ", \"nItemCountPerMonth\":48}";
	}
}
