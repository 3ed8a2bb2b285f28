/*
 * Loads the photos of one media bucket for the selection grid, off the main thread. doInBackground
 * reads the bucket id from the intent extra dirId, lists that bucket's images newest-modified
 * first, then fills each item's thumb path from the thumbnails table in a second query keyed by
 * image id. The resulting PhotoGridAdapter, which shares activity.selectedPhotos and receives the
 * Handler given as the first execute argument, is stored in activity.adapter. On the main thread
 * showPhotos attaches it to the grid in multiple-choice mode with scroll, multi-choice and
 * item-click listeners.
 */
package com.cyvolio.routerphoto;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.cyvolio.routerphoto.common.PhotoGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LoadPhotosTask extends AsyncTask<Object, Integer, Object> {
	final SelectPhotoListActivity activity;
	
	LoadPhotosTask(SelectPhotoListActivity activity){
		this.activity=activity;
	}
	
    protected PhotoGridAdapter queryPhotos(Handler... params){
        String dirId = activity.intent.getStringExtra("dirId").toString();
        String[] projection = {
                Images.Media.DATA,
                Images.Media._ID
                };
        ContentResolver resolver = activity.getContentResolver();
        // The bucket id is bound as a selection argument rather than spliced into the SQL.
        Cursor cursor = MediaStore.Images.Media.query(
        		resolver,
        		Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                Images.Media.BUCKET_ID+"=?",
                new String[]{dirId},
                Images.Media.DATE_MODIFIED +" DESC");
		ArrayList<Map<String, String>> items=new ArrayList<Map<String, String>>();
		// Image id to index in items, so each thumbnail row updates the matching item.
		Map<Integer, Integer> ids=new HashMap<Integer, Integer>();
		StringBuilder sb=new StringBuilder();
		if(cursor.getCount()>0){
            cursor.moveToFirst();
            do{
            	Map<String, String> item=new HashMap<String, String>();
            	String id=cursor.getString(cursor.getColumnIndex(Images.Media._ID));
            	item.put("img",cursor.getString(cursor.getColumnIndex(Images.Media.DATA)));
            	item.put("id", id);
            	// Stays empty for images with no row in the thumbnails table.
            	item.put("thumb","");
            	sb.append(id);
            	sb.append(",");
            	items.add(item);
				ids.put(Integer.parseInt(id), items.size()-1);
            }while(cursor.moveToNext());
		}
		cursor.close();
		
		// Skipped when the bucket has no images, so the IN clause is never empty.
		if(sb.length()>0){
		   String[] proj={Thumbnails.DATA,Thumbnails.IMAGE_ID};
		   // deleteCharAt drops the trailing comma, so collected ids 5,9, become IN (5,9).
		   Cursor c=resolver.query(
				   Thumbnails.EXTERNAL_CONTENT_URI,
				   proj,
				   Thumbnails.IMAGE_ID+" IN (" + sb.deleteCharAt(sb.length()-1).toString() + ")",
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
        
        activity.adapter = new PhotoGridAdapter(
                activity,
                activity.gridView,
                items,
                R.layout.item_photo_list,
                new String[] {"img"},
                new Integer[] {R.id.itemListImg},
                new Integer[] {R.id.itemListImg},
                activity.selectedPhotos,
                params[0]);
        
        return activity.adapter;
    }
    
    protected void showPhotos(PhotoGridAdapter adapter) {
    	activity.adapter = adapter;

        // An empty result reveals the no-photo layout, but the grid is still fully configured.
        if (activity.adapter.getCount() == 0) {
            RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.noPhotoLayout);
            layout.setVisibility(View.VISIBLE);
        }

        activity.gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        activity.gridView.setAdapter(activity.adapter);
		activity.gridView.setOnScrollListener(activity.adapter);
		// Both listeners receive this task and reach the activity, its adapter and selectedPhotos
		// through task.activity.
		activity.gridView.setMultiChoiceModeListener(new PhotoMultiChoiceListener(this));
		activity.gridView.setOnItemClickListener(new PhotoItemClickListener(this));
    }
    
	@Override
	protected Object doInBackground(Object... params) {
		return queryPhotos((Handler[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showPhotos((PhotoGridAdapter)result);
	}
}
