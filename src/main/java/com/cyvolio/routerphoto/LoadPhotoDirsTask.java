/*
 * Lists photo folders for the folder picker, one row per media bucket, off the main thread.
 * doInBackground queries MediaStore for images grouped by bucket with a per-bucket count, builds
 * one map per folder that still exists on disk, then fills each map's thumb from the thumbnails
 * table in a second query keyed by image id. The finished CheckablePhotoAdapter is stored in
 * activity.adapter and, on the main thread, set on activity.dirList, revealing the empty-state
 * layout when no folder remains. The first execute argument is the Handler handed to the adapter.
 */
package com.cyvolio.routerphoto;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvolio.routerphoto.common.CheckablePhotoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LoadPhotoDirsTask extends AsyncTask<Object, Integer, Object> {
	final SelectPhotoDirActivity activity;
	
	LoadPhotoDirsTask(SelectPhotoDirActivity activity){
		this.activity=activity;
	}
	
	protected CheckablePhotoAdapter queryDirs(Handler... params){
        String[] projection = {
                Images.Media._ID,
                Images.Media.DATA,
                Images.Media.BUCKET_DISPLAY_NAME,
                Images.Media.BUCKET_ID,
                "COUNT(_ID) AS NUM"
                };
        // the selection closes the WHERE clause early so that rows are grouped per bucket
        Cursor cursor = MediaStore.Images.Media.query(
        		activity.getContentResolver(),
        		Images.Media.EXTERNAL_CONTENT_URI,
        		projection,
        		"isprivate IS NULL) GROUP BY ("+Images.Media.BUCKET_ID,
        		Images.Media.DATE_MODIFIED +" DESC");
        CheckablePhotoAdapter dirAdapter;
        
		ArrayList<Map<String, String>> items=new ArrayList<Map<String, String>>();
		
		// Maps each image id to its row index in items so each thumbnail row can find its folder
		// map.
		Map<Integer, Integer> ids=new HashMap<Integer, Integer>();
		// Collects the ids as a comma-separated list for the thumbnails IN clause; the trailing
		// comma is cut before use.
		StringBuilder sb=new StringBuilder();
		if(cursor.getCount()>0){
            cursor.moveToFirst();
            do{
            	String path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
            	// The folder is the image path up to its last separator, e.g.
            	// /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera.
            	String dir = path.substring(0, path.lastIndexOf(File.separator));
            	String dirName=cursor.getString(cursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME));
            	String num=cursor.getString(cursor.getColumnIndex("NUM"));
            	// The count is wrapped for display, e.g. 12 becomes (12张).
            	num="("+num+"张)";
        		Map<String, String> item=new HashMap<String, String>();

            	String id = cursor.getString(cursor.getColumnIndex(Images.Media._ID));
            	File dirFile = new File(dir);
                // In a do-while, continue jumps to the moveToNext test, so a folder missing on
                // disk is skipped and never enters items, ids or the id list.
                if (!dirFile.exists()){
                    continue;
                }
            	item.put("dir", dir);
            	item.put("dirName", dirName);
            	item.put("img", path);
            	item.put("num", num);
            	item.put("dirId",cursor.getString(cursor.getColumnIndex(Images.Media.BUCKET_ID)));
            	item.put("id", id);
            	// Stays empty unless the thumbnail query below finds a row for this image.
            	item.put("thumb", "");
            	items.add(item);
            	sb.append(id);
            	sb.append(",");
				ids.put(Integer.parseInt(id), items.size()-1);
            }while(cursor.moveToNext());
		}
		cursor.close();
		
		// Skipped when no folder was kept, so the IN clause is never built empty.
		if(sb.length()>0){
		   String[] proj={Thumbnails.DATA,Thumbnails.IMAGE_ID};      
		   sb=sb.delete(sb.length()-1,sb.length());
		   Cursor c=activity.getContentResolver().query(
		   		Thumbnails.EXTERNAL_CONTENT_URI,
		   		proj,
		   		Thumbnails.IMAGE_ID+" IN (" + sb.toString() + ")",
		   		null,
		   		null);
		   if(c.getCount()>0){
		      c.moveToFirst();
		      do{
		    	  int image_id=c.getInt(c.getColumnIndex(Thumbnails.IMAGE_ID));
		    	  String thumb=c.getString(c.getColumnIndex(Thumbnails.DATA));
		    	  items.get(ids.get(image_id)).put("thumb", thumb);
		      }while(c.moveToNext());
		   }
		   c.close();
		}

        // Maps the keys img, dirName, num and dirId onto the four row views in order, and also
        // passes the Handler plus the activity's setBackupMode and backupDirs.
        dirAdapter = new CheckablePhotoAdapter(
                activity,
                items,
                R.layout.item_dir_list,
                new String[]{"img","dirName","num","dirId"},
                new Integer[]{R.id.itemImg,R.id.itemDirName,R.id.itemPhotoNum,R.id.itemDirId},
                new Integer[]{R.id.itemImg},
                params[0],
				activity.setBackupMode,
				activity.backupDirs);
        activity.adapter=dirAdapter;
        
        return dirAdapter;
	}
	
	protected void showDirs(CheckablePhotoAdapter dirAdapter){
		// An empty adapter reveals the no-folder layout, yet the list still gets the adapter and
		// scroll listener.
		if(dirAdapter.getCount()==0){
			RelativeLayout layout=(RelativeLayout)activity.findViewById(R.id.noPhotoDirLayout);
			layout.setVisibility(View.VISIBLE);
		}
		
		activity.dirList.setAdapter(dirAdapter);
        activity.dirList.setOnScrollListener(dirAdapter);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return queryDirs((Handler[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showDirs((CheckablePhotoAdapter) result);
	}
}
