/*
 * Reads the device's images from the MediaStore and keeps a local SQLite table, imageinfo, that
 * caches per-image date_modified, coordinates, reverse-geocoded city, geocoding response,
 * thumbnail path and datetaken. sync first brings imageinfo in line with the MediaStore through
 * syncLocalPhotos, which writes rows via insertPhotoRecord, and then fillGeoInfo geocodes rows
 * still lacking geo_info. The read methods loadPhotoPage, getPhotosByDate and getPhotosByMonth
 * each query the MediaStore in datetaken DESC, _id DESC order and build PhotoInfoPhone objects
 * carrying the MediaStore _id in viewType. They pass those objects, with a comma-separated id
 * list, to attachLocationInfo, which merges city and thumbnail from imageinfo. Each method that
 * uses the database opens its own helper and closes it in finally.
 */
package com.cyvolio.routerphoto.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import com.cyvolio.routerphoto.ListResult;
import com.cyvolio.routerphoto.PathUtil;
import com.cyvolio.routerphoto.PhotoInfo;
import com.cyvolio.routerphoto.PhotoInfoPhone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机本机图片访问模块（SQLite存储，Android ContentProvider 查询 手机图片信息）
 */
public class LocalPhotoRepository {
	// dbcache的图片信息记录表imageinfo（字段 _id, date_modified, latitude, longitude, city, geo_info, thumb_path, datetaken）
	//备注：image_id<=>_id

	private Context context;
	/**
	 * Log tag used by the sync and paging methods.
	 */
	private String tag = "LocalImageEntity";
	public LocalPhotoRepository(Context context) {
		this.context = context;
	}


	/**
	 * Merges cached city and thumbnail data from imageinfo into each PhotoInfo, matching on
	 * viewType, which holds the MediaStore _id. ids must be a non-empty, comma-separated list
	 * of integer ids; an empty string produces "_id IN ()". Returns null if the database helper
	 * cannot be created.
	 */
	private ArrayList attachLocationInfo(ArrayList imageList, String ids) {
		DatabaseHelper helper = null;
		SQLiteDatabase db = null;
		//核对拼接list与dbcache图片信息
		try {
			helper = CommonUtility.createDatabaseHelper(context);
			db = helper.getWritableDatabase();
			String[] imgs_colmuns = new String[] {"_id", "city", "thumb_path"};
			// The ids come from the callers' own integer cursor reads, so the IN list holds only
			// numbers.
			String condition = "_id" + " IN (" + ids + ")";
			Cursor cursor = db.query("imageinfo", imgs_colmuns, condition, null, null, null, "datetaken DESC,_id DESC");

			// Keyed by imageinfo _id; each value holds the keys city and thumb.
			Map<Integer, Map<String, String>> map = new HashMap<Integer, Map<String, String>>();//图片列表字典(city, thumb)
			// An empty result leaves the map empty, so every photo below takes the fallback
			// branch.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do { //遍历图片信息缓存db
					int image_id = cursor.getInt(0);
					String city = cursor.getString(1);
					String thumb_path = cursor.getString(2);
					Map<String,String> value = new HashMap<String, String>();
					value.put("city", city);
					value.put("thumb", thumb_path);
					map.put(image_id, value);
				} while (cursor.moveToNext());

			}
			for(int i = 0; i < imageList.size(); i++) { //遍历图片列表
				PhotoInfo imageInfo = (PhotoInfo)imageList.get(i);//图片信息
				// viewType is an int; it is autoboxed to look up the Integer keys.
				Map<String,String> imgInfo = map.get(imageInfo.viewType);//对应缓存信息
				if(imgInfo != null){//如果缓存有信息，存、写已缓存信息
					imageInfo.thumbPath = imgInfo.get("thumb");
					//当未写入缩略图信息或不存在该缩略图信息
					if(imageInfo.thumbPath==null||imageInfo.thumbPath.equals(""))
						imageInfo.thumbPath = PathUtil.getSelfFilePath(context, imageInfo.path);
					// extra carries the cached city, which is empty when geocoding gave none.
					imageInfo.extra = imgInfo.get("city");
				}else{//若未缓存，直接写入自身thumbPath
					imageInfo.thumbPath = PathUtil.getSelfFilePath(context, imageInfo.path);
				}
			}
			cursor.close();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			imageList = null;
		} finally {
			if (db != null) {
				db.close();
			}
			if (helper != null) {
				helper.close();
			}
		}
		return imageList;
	}

	/**
	 * Returns up to limit photos starting at single_path and going older. startPos is set
	 * to the number of newer photos, so the caller can place the page in the full datetaken DESC,
	 * _id DESC order. If the path is not found, date_1 is "" and id_1 is 0.
	 */
	public ListResult loadPhotoPage(String single_path,int limit)
	{
		ListResult listresult = new ListResult();
		//读取single_photo的时间和id
		Cursor cursor=MediaStore.Images.Media.query(context.getContentResolver(),Images.Media.EXTERNAL_CONTENT_URI, new String[]{Media.DATE_TAKEN,MediaColumns._ID}, "isprivate IS NULL AND _data=?", new String[]{single_path}, null);
		String date_1 = "";
		int id_1 = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			date_1 = cursor.getString(0);
			id_1 = cursor.getInt(1);
		}
		cursor.close();
		//读取比single_photo新的photo数量
		cursor =MediaStore.Images.Media.query(context.getContentResolver(), Images.Media.EXTERNAL_CONTENT_URI, new String[]{"COUNT(" + MediaColumns._ID + ")"}, "isprivate IS NULL AND (datetaken>? OR (datetaken=? AND _id>?))", new String[]{date_1,date_1,Integer.toString(id_1)}, "datetaken DESC,_id DESC");
		int num = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			num = cursor.getInt(0);
		}
		cursor.close();
		// 读取比single_photo旧的photo的数据（包含single_photo）
		String[] columns = new String[] {MediaColumns._ID, Images.Media.DATA, Media.DATE_TAKEN, MediaColumns.DATE_ADDED};
		// Same ordering, but including the anchor, so the page begins with it; limit is appended
		// to the sort clause as SQL text.
		cursor = MediaStore.Images.Media.query(context.getContentResolver(),Images.Media.EXTERNAL_CONTENT_URI, columns, "isprivate IS NULL AND (datetaken<? OR (datetaken=? AND _id<=?))", new String[]{date_1,date_1,Integer.toString(id_1)}, "datetaken DESC,_id DESC LIMIT "+ limit);
		StringBuilder uniqArrStr = new StringBuilder();
		ArrayList imageList = new ArrayList();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				PhotoInfo imageInfo = new PhotoInfoPhone();
				int photo_id = cursor.getInt(0);
				long datetaken = cursor.getLong(2);
				// A zero DATE_TAKEN falls back to DATE_ADDED, which is in seconds; multiplying by
				// 1000 gives milliseconds, e.g. 1000 s becomes 1,000,000 ms.
				if (datetaken == 0) {
					datetaken = cursor.getLong(3) * 1000;
				}
				// viewType holds the MediaStore _id, which attachLocationInfo matches against
				// imageinfo._id.
				imageInfo.viewType = photo_id;
				imageInfo.path = cursor.getString(1);
				imageInfo.fileName = "";
				imageInfo.thumbPath = "";
				imageInfo.date = formatDate(datetaken);
				if (imageInfo.date == null)
					imageInfo.date = "";
				imageInfo.extra = "";
				imageList.add(imageInfo);
				uniqArrStr.append(photo_id + ",");
				Log.i("log", "filePath="+imageInfo.path+" date="+imageInfo.date);
			} while (cursor.moveToNext());
			// Drops the trailing comma, e.g. "12,9," becomes "12,9"; only reached when at least
			// one id was appended.
			uniqArrStr.deleteCharAt(uniqArrStr.length() - 1);
		}
		cursor.close();
		//拼接图片list返回list（从imageinfo中取该图片的city和thumb_path）
		listresult.images=attachLocationInfo(imageList,uniqArrStr.toString());
		listresult.startPos=num;
		return listresult;
	}

	/**
	 * Returns one page of all non-private photos, newest first. page is used as the LIMIT offset
	 * in rows, so page=20, size=10 yields the 21st to 30th photos; the result is null if the cache
	 * cannot be opened.
	 */
	public ArrayList getPhotosByDate(int page, int size) {
		String[] columns = new String[] { MediaColumns._ID, Images.Media.DATA, Media.DATE_TAKEN, MediaColumns.DATE_ADDED };
		long s1 = System.currentTimeMillis();
		// This overload takes the sort order directly, and the LIMIT clause is carried inside it.
		Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(),Images.Media.EXTERNAL_CONTENT_URI, columns, "isprivate IS NULL",
				"datetaken DESC,_id DESC LIMIT " + page + "," + size);
		long s2 = System.currentTimeMillis();
		// Logs the query duration in milliseconds; s2 is reused below to time the cursor loop.
		Log.i(tag, "getPhotoByDate query time:" + (s2 - s1));
		StringBuilder uniqArrStr = new StringBuilder();
		ArrayList imageList = new ArrayList();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				PhotoInfo imageInfo = new PhotoInfoPhone();
				int photo_id = cursor.getInt(0);
				long datetaken = cursor.getLong(2);
				if (datetaken == 0) {
					datetaken = cursor.getLong(3) * 1000;
				}
				imageInfo.viewType = photo_id;
				imageInfo.path = cursor.getString(1);
				imageInfo.fileName = "";
				imageInfo.thumbPath = "";
				imageInfo.date = formatDate(datetaken);
				imageInfo.extra = "";
				imageList.add(imageInfo);
				uniqArrStr.append(photo_id + ",");
			} while (cursor.moveToNext());
			uniqArrStr.deleteCharAt(uniqArrStr.length() - 1);
		}
		cursor.close();
		long s3 = System.currentTimeMillis();
		Log.i(tag, "getPhotoByDate loop cursor time:" + (s3 - s2));
		return attachLocationInfo(imageList, uniqArrStr.toString());
	}


	/**
	 * 同步所有图片，包括更新手机图片信息到dbcache（图片信息记录）中
	 */
	public void sync() {
		// syncLocalPhotos runs first so rows it writes with empty geo_info are picked up by
		// fillGeoInfo in the same call; its boolean result is ignored.
		syncLocalPhotos();//同步本地图片
		fillGeoInfo();//图片中geo地点的填补（dbcache）
	}

	/**
	 * Formats milliseconds since the epoch with a fixed pattern.
	 */
	private String formatDate(Long date) {
		return formatTime(date, "yyyy\u5e74MM\u6708dd\u65e5 H:mm:ss");
	}

	private String formatTime(Long date_taked, String formater) {
		// A new SimpleDateFormat per call, using the default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(formater);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date_taked);
		return formatter.format(c.getTime());
	}

	/**
	 * Returns the DATA path of the first MediaStore thumbnail row for photo_id, or "" when the
	 * image has no thumbnail row.
	 */
	private String queryThumbPath(int photo_id) {
		String thumb_path = "";//最终返回对象
		String[] proj = { Images.Thumbnails.DATA, Images.Thumbnails.IMAGE_ID };//Images.Thumbnails:provider.MediaStore
		Cursor cursor = this.context.getContentResolver().query(Images.Thumbnails.EXTERNAL_CONTENT_URI,  proj, Images.Thumbnails.IMAGE_ID + "=" + photo_id, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			thumb_path = cursor.getString(0);
		}
		cursor.close();
		return thumb_path;
	}

	/**
	 * 填充数据库表（匹配已插入ImageInfo表ID数据，来填补geo地址信息）
	 */
	public void fillGeoInfo() {
		DatabaseHelper helper = null;
		SQLiteDatabase db = null;
		//图片信息缓存更新到最新
		try {
			helper = CommonUtility.createDatabaseHelper(context);
			db = helper.getWritableDatabase();
			String imgRowId = "_id";//图片ID
			// Selects rows whose coordinates are both above zero and whose geo_info is empty or
			// NULL. Rows written back below with an empty geo_info still match, so a later call
			// tries them again.
			Cursor cursor = db.query("imageinfo", new String[] {imgRowId, "latitude", "longitude"},
					"latitude>0 AND longitude>0 AND (geo_info='' OR geo_info IS NULL )", null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					int image_id = cursor.getInt(0);
					Double latitude = cursor.getDouble(1);
					Double longtitude = cursor.getDouble(2);
					String city = "";
					String geo_info = "";
					JSONObject response = CommonUtility.reverseGeocode(latitude, longtitude);
					// A null response (no network) leaves city and geo_info empty, as in
					// insertPhotoRecord.
					if (response != null) {
						try {
							// Only status 0 counts as success; then city comes from
							// result.addressComponent.city and the whole response is stored as
							// geo_info.
							int status = response.getInt("status");
							if (status == 0) {
								city = response.getJSONObject("result")
										.getJSONObject("addressComponent").getString("city");
								geo_info = response.toString();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							city = "";
						}
					}
					ContentValues values = new ContentValues();
					values.put("latitude", latitude);
					values.put("longitude", longtitude);
					values.put("city", city);
					values.put("geo_info", geo_info);
					// Rewrites the row's coordinates unchanged along with city and geo_info,
					// leaving thumb_path and datetaken as they were.
					db.update("imageinfo", values, "_id=?", new String[] {String.valueOf(image_id)});
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (helper != null) {
				helper.close();
			}
		}
	}

	/**
	 * 更新数据库（匹配更新已插入ImageInfo表数据）
	 */
	public boolean syncLocalPhotos() {
		DatabaseHelper helper = null;
		SQLiteDatabase db = null;
		try {//开始同步
			Log.i(tag, "start sync local photo");
			ContentResolver resolver = this.context.getContentResolver();//架构模块，管理对各个应用提供的数据的访问。
			// One aggregate row: photo count, newest date_modified and largest _id among
			// non-private images.
			String[] proj_stats = new String[] {"COUNT(_id) num", "MAX(date_modified)", "MAX(_id)" };
			Cursor cursor_1 = MediaStore.Images.Media.query(resolver,Images.Media.EXTERNAL_CONTENT_URI, proj_stats, "isprivate IS NULL ", "");//查询图片数、最大更新时间、最大ID
			int num_src = 0;//数据总数
			int lastmodifiedtime_src = 0;//最近数据修改时间
			if (cursor_1.getCount() > 0) {
				cursor_1.moveToFirst();
				num_src = cursor_1.getInt(0);
				lastmodifiedtime_src = cursor_1.getInt(1);
			}
			cursor_1.close();
			// An empty MediaStore ends the sync before the cache is opened.
			if (num_src == 0) {
				Log.i(tag, "no media images");
				return true;
			}
			helper = CommonUtility.createDatabaseHelper(context);
			db = helper.getWritableDatabase();
			// The same aggregates over the cache, limited to one row; these set the bounds for
			// which MediaStore rows count as new or changed.
			Cursor cursor_2 = db.query("imageinfo", new String[] {"COUNT(_id) ", "MAX(date_modified)", "MAX(_id)"}, null, null, null, null, null, "1");
		    int num_dcache = 0;//app图片数记录数量
			int lastmodifiedtime_dcache = 0;//app图片信息最后更新时间
			int largestdbId = 0;//数据最大的ID
			if (cursor_2 != null) {//若查询结果不为空
				cursor_2.moveToFirst();
				lastmodifiedtime_dcache = cursor_2.getInt(1);//取得图片信息最后更新时间
				num_dcache = cursor_2.getInt(0);//取得图片信息数量
				largestdbId = cursor_2.getInt(2);//获取最大ID
				cursor_2.close();
			}
			if (lastmodifiedtime_src > lastmodifiedtime_dcache) {//若图片原数据更新比上次日期更新晚，说明图片有添加或是修改
				// A first sync into an empty cache copies the newest ids first; later syncs replay
				// changes in date_modified order.
				String orderby = (num_dcache == 0) ? Images.Media._ID + " DESC" : MediaColumns.DATE_MODIFIED + " ASC";//排序
				String[] proj = new String[]{
						MediaColumns._ID,
						Images.Media.DATA,
						MediaColumns.DATE_ADDED,
						MediaColumns.DATE_MODIFIED,
						Images.Media.LATITUDE + " ",
						Images.Media.LONGITUDE + " ",
						Media.DATE_TAKEN };
				// Picks rows modified after the cache's newest date_modified or with an _id above
				// its largest. E.g. with cache maxima date_modified 300 and _id 40, a row (_id 12,
				// date_modified 350) is rewritten and a row (_id 41, date_modified 100) is added.
				Cursor cursor_3 = MediaStore.Images.Media.query(resolver, Images.Media.EXTERNAL_CONTENT_URI, proj, " " + MediaColumns.DATE_MODIFIED + ">" + lastmodifiedtime_dcache + " OR " + MediaColumns._ID + ">" + largestdbId , orderby);//查询
				cursor_3.moveToFirst();
				do {
					insertPhotoRecord(cursor_3, db);//更新
				} while (cursor_3.moveToNext());
				cursor_3.close();
				Log.i(tag, "end insert data");
			}
			// app图片信息记录总数
			Cursor cursor_res_2 = db.query("imageinfo", new String[]{"COUNT(_id) num"}, null, null, null, null, null, "1");
            if (cursor_res_2.getCount() > 0) {
				cursor_res_2.moveToFirst();
				num_dcache = cursor_res_2.getInt(0);
				cursor_res_2.close();
			}
            // 如果app图片信息总数等于原图片信息总数
			if (num_dcache == num_src) {
				Log.i(tag, "end sync local photo,app datanum equils src ");
				return true;
			}
			// Reads every non-private MediaStore id into id_1 in descending order; id_2 gets the
			// cache ids in the same order so both arrays can be walked together.
			Cursor cursor_res_3 = MediaStore.Images.Media.query(resolver, Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "isprivate IS NULL ", "_id DESC");
			cursor_res_3.moveToFirst();
			int[] id_1 = new int[cursor_res_3.getCount()];
			do {
				id_1[cursor_res_3.getPosition()] = cursor_res_3.getInt(0);
			} while (cursor_res_3.moveToNext());
			cursor_res_3.close();
			// app图片信息记录
			Cursor cursor_res_4 = db.query("imageinfo", new String[]{"_id"}, null, null, null, null, "_id DESC");
			cursor_res_4.moveToFirst();
			int[] id_2 = new int[cursor_res_4.getCount()];
			do {
				id_2[cursor_res_4.getPosition()] = cursor_res_4.getInt(0);
			} while (cursor_res_4.moveToNext());
			cursor_res_4.close();
			ArrayList<Integer> del_id = new ArrayList<Integer>();//缓存中应该删除的ImageInfo.id
			ArrayList<Integer> insert_id = new ArrayList<Integer>();//缓存中应该插入的ImageInfo.id
			// 两个ID数组均按降序排列，逐一比较找出需删除和需插入的ID; ids left over at the end of
			// either array are deleted (cache) or inserted (media store) too.
			for (int i = 0, j = 0; i < id_2.length || j < id_1.length; ) {
				// Example: media id_1 [9,7,5] and cache id_2 [9,5]. 9 matches; 5 < 7 leads to the
				// else branch, which adds 7 to insert_id and then passes the matching 5. The
				// result is insert [7] and delete [].
				if (i < id_2.length && j < id_1.length && id_2[i] == id_1[j]) {
					i++;
					j++;
				} else if (j == id_1.length || (i < id_2.length && id_2[i] > id_1[j])) {
					del_id.add(id_2[i]);
					i++;
				} else {

					// Stops the walk once the deletions found equal the number of ids by which the
					// cache exceeds the MediaStore.
					if (del_id.size() == (id_2.length - id_1.length)) {
						break;
					}
					// Collects, as ids to insert, media ids larger than the current cache id, or
					// every remaining media id once the cache ids run out.
					while(j < id_1.length && (i == id_2.length || id_2[i]<id_1[j])){
						insert_id.add(id_1[j]);
						j++;
					}
					// a cache id matched here is passed; one not in the media store is left for the
					// delete branch
					if (i < id_2.length && j < id_1.length && id_2[i] == id_1[j]) {
						j++;
						i++;
					}
				}
			}

			StringBuilder strb = null;
			//删除缓存中该图片信息ImageInfo
			if (del_id.size() > 0) {
				strb = new StringBuilder();
				for (Integer id : del_id) {
					strb.append(id + ",");
				}
				strb.deleteCharAt(strb.length() - 1);
				// The integer ids are joined into one IN list so a single statement removes them
				// all.
				db.execSQL("DELETE FROM imageinfo WHERE _id IN (" + strb.toString() + ")");
			}
			Log.i(tag,"delete photos : "+del_id.toString());
			//缓存中插入该图片信息ImageInfo
			if (insert_id.size() > 0) {
				strb = new StringBuilder();
				for (Integer id : insert_id) {
					strb.append(id + ",");
				}
				strb.deleteCharAt(strb.length() - 1);
				// Fetches full rows for the missing ids, with the column order that
				// insertPhotoRecord reads by position.
				String orderby =  MediaColumns.DATE_MODIFIED + " ASC";
				String[] proj = new String[]{
						MediaColumns._ID,
						Images.Media.DATA,
						MediaColumns.DATE_ADDED,
						MediaColumns.DATE_MODIFIED,
						Images.Media.LATITUDE + " ",
						Images.Media.LONGITUDE + " ",
						Media.DATE_TAKEN };
				Cursor cursor_3 = MediaStore.Images.Media.query(resolver, Images.Media.EXTERNAL_CONTENT_URI, proj, MediaColumns._ID + " IN (" + strb.toString()+")" , orderby);//查询
				cursor_3.moveToFirst();
				do {
					insertPhotoRecord(cursor_3, db);
				} while (cursor_3.moveToNext());
				cursor_3.close();
				Log.i(tag, "repair data which isn't in app");
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// false means the helper could not be created; the other normal exits return true.
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
			if (helper != null) {
				helper.close();
			}
		}
		return true;
	}

	/**
	 * Copies the current row of a cursor built with the sync projection (_id, DATA, DATE_ADDED,
	 * DATE_MODIFIED, LATITUDE, LONGITUDE, DATE_TAKEN) into imageinfo. Columns are read by
	 * position, so a different projection order would misread them; DATA and DATE_ADDED are not
	 * used.
	 */
	public void insertPhotoRecord(Cursor cursor_3, SQLiteDatabase db) {
		String city = "";
		String geo_info = "";
		int id = cursor_3.getInt(0);
		int date_modified = cursor_3.getInt(3);
		Double latitude = cursor_3.getDouble(4);
		Double longtitude = cursor_3.getDouble(5);
		long datetaken = cursor_3.getLong(6);
		// Geocoding is tried only when both coordinates are above zero. A failed lookup leaves
		// city and geo_info empty, which fillGeoInfo's filter selects later.
		if (latitude > 0 && longtitude > 0) {
			JSONObject response = CommonUtility.reverseGeocode(latitude,longtitude);
			if (response != null) {
				try {
					int status = response.getInt("status");
					if (status == 0) {
						city = response.getJSONObject("result").getJSONObject("addressComponent").getString("city");
						geo_info = response.toString();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					city = "";
				}
			}
		}
		// One thumbnail query per photo, storing "" when there is none; attachLocationInfo then
		// falls back to PathUtil.
		String thumb_path = queryThumbPath(id);//取得本机该图片的thumb
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("date_modified", date_modified);
		values.put("latitude", latitude);
		values.put("longitude", longtitude);
		values.put("city", city);
		values.put("geo_info", geo_info);
		values.put("thumb_path", thumb_path);
		values.put("datetaken", datetaken);
        // replace runs INSERT OR REPLACE, so the same call serves both new ids and changed ones.
        db.replace("imageinfo", null, values);
	}

	/**
	 * Returns photos grouped by the local-time month of datetaken, newest month first. page and
	 * size are the LIMIT offset and count over distinct months, not photos; each month adds at
	 * most 48 photos, newest first. The result is null if the cache cannot be opened.
	 */
	public ArrayList getPhotosByMonth(int page,int size) {
		long s1 = System.currentTimeMillis();// timeline1
		// DISTINCT placed in the projection makes the provider's SELECT return each year-month
		// value once; datetaken is divided by 1000 because strftime's unixepoch modifier takes
		// seconds.
		Cursor monthCursor =MediaStore.Images.Media.query(this.context.getContentResolver(),Images.Media.EXTERNAL_CONTENT_URI, new String[]{"DISTINCT strftime('%Y-%m',"
						+ "datetaken" + "/1000,'unixepoch', 'localtime') as month"},
				"isprivate IS NULL", "month DESC LIMIT " + page + ","+ size);
		long s2 = System.currentTimeMillis();// timeline2
		Log.i(tag, "getPhotoByMonth query time:" + (s2 - s1));

		String[] columns = new String[] { MediaColumns._ID, Images.Media.DATA,Media.DATE_TAKEN, MediaColumns.DATE_ADDED };
		StringBuilder uniqArrStr = new StringBuilder();
		long s3,s4;

		ArrayList imageList = new ArrayList();

		if (monthCursor.getCount() > 0) {
			monthCursor.moveToFirst();
			do {
				String month = monthCursor.getString(0);
				Log.i(tag,"month:"+month);
				// Selects the month's photos with the same strftime expression as the month list,
				// so the string comparison lines up exactly.
				Cursor cursor = MediaStore.Images.Media.query(this.context.getContentResolver(),Images.Media.EXTERNAL_CONTENT_URI, columns, "isprivate IS NULL AND strftime('%Y-%m',"
								+ "datetaken" + "/1000,'unixepoch', 'localtime')='" + month + "'",
						"datetaken DESC,_id DESC LIMIT " + 48);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						PhotoInfo photoInfo = new PhotoInfoPhone();
						int id = cursor.getInt(0);
						long date_taked = cursor.getLong(2);
						// The fallback changes only the date shown; the month grouping above used
						// datetaken itself.
						if (date_taked == 0) {
							date_taked = cursor.getLong(3) * 1000;
							Log.i(tag,"no datetaken: "+date_taked+"");
						}
						photoInfo.viewType = id;
						photoInfo.path = cursor.getString(1);
						photoInfo.fileName = "";
						photoInfo.thumbPath = "";
						photoInfo.date = formatDate(date_taked);
						Log.i(tag,"write: "+photoInfo.date);
						photoInfo.extra = "";
						imageList.add(photoInfo);
						uniqArrStr.append(id + ",");
					} while (cursor.moveToNext());
				}
				cursor.close();
				s3=System.currentTimeMillis();
				Log.i(tag, "getPhotoByMonth cursor time:" + (s3 - s2));

				// Checked after a whole month is added, so the list can pass 100: three months of
				// 48 photos give 48, 96, then 144 before the break.
				if(imageList.size()>100)
				{
					break;
				}
				// Resets the start mark so each month's log shows only its own duration.
				s2 = s3;

			} while (monthCursor.moveToNext());
		} else {
			// Keeps s3 defined for the final timing log when there are no months.
			s3 = s2;
		}
		monthCursor.close();
		// The buffer is shared across months; only the comma after the last id is removed.
		if (uniqArrStr.length() > 0)
			uniqArrStr.deleteCharAt(uniqArrStr.length() - 1);
		s4=System.currentTimeMillis();
		Log.i(tag, "getPhotoByMonth end time:" + (s4 - s3));

		return attachLocationInfo(imageList, uniqArrStr.toString());
	}

}
