/*
 * Builds a list of date-group headers and fixed-width photo rows from a flat list of photos.
 * appendPhotoToGroupAndRow walks the photos in order and fills groups with PhotoGroup items and
 * rows with ListItem headers and rows that hold indices into photos. Any change to photos other
 * than appending therefore needs a full rebuild. getView binds each ListItem to a GroupItemView or
 * a PhotoRowView, and selectedPhotos keeps selections across view reuse.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoListAdapter extends BaseAdapter {

	static void log(String log) {
		Log.i("log", log);
	}

	PhotoListAdapter(Context ctx, TimeScale _mode) {
		context = ctx;
		mode = _mode;
		photos = new ArrayList();
		groups = new ArrayList();

		rows = new ArrayList();
		log("enter show1.3");
	}

	/**
	 * Maps a time scale's code to photos per row: codes 0, 1 and 2 give 4, 8 and 40, and any other
	 * code throws ArrayIndexOutOfBoundsException.
	 */
	public static int getCountPerRow(TimeScale timeScale) {
		int perRow[] = {
				4, 8, 40
		};
		return perRow[timeScale.getCode()];
	}

	/**
	 * piIndex must be the photo's position in photos, with every earlier photo already in photos
	 * and laid out, because the date text of photos[piIndex - 1] decides whether a new group
	 * starts. Returns true when a row starts, counting a header and its first row once. Example,
	 * with 4 per row and five photos of one date: photo 0 adds a header and row 0, photos 1 to 3
	 * fill that row, and photo 4 starts row 1.
	 */
	private boolean appendPhotoToGroupAndRow(PhotoInfo pi, int piIndex) {
		log("enter pushBackGiRi" + piIndex);
		
		TimeScale mode = this.mode;
		ArrayList groups = this.groups;
		ArrayList rows = this.rows;
		boolean newGroupCreated = false;
		boolean newRowCreated = false;
		
		String mediaDateStr = pi.getDateText(mode);
		if(piIndex == 0) {
			newGroupCreated = true;
		} else {
			String tailTimeStr = ((PhotoInfo)photos.get(piIndex - 1)).getDateText(mode);
			if(tailTimeStr == null)
				log("tailTimeStr null");
			if(mediaDateStr == null)
				log("curTimeStr null");
			if(!tailTimeStr.equals(mediaDateStr))
				newGroupCreated = true;
		}
		
		//处理group
		if(newGroupCreated) {
			log("\u6DFB\u52A0\u4E00\u4E2A\u7EC4:groupName=" + mediaDateStr + ",\u5F53\u524D\u7EC4\u6570=" + groups.size() + ",startpos=" + piIndex + ",startRow=0");
			
			PhotoGroup newGroup = new PhotoGroup();
			newGroup.groupName = mediaDateStr;
			newGroup.photoNames = pi.extra;
			groups.add(newGroup);
		} else if(!((PhotoGroup)groups.get(groups.size() - 1)).photoNames.contains(pi.extra)) {
			PhotoGroup tailGroup = (PhotoGroup)groups.get(groups.size() - 1);
			
			if(tailGroup.photoNames.isEmpty())
				tailGroup.photoNames = pi.extra;
			else
				tailGroup.photoNames = tailGroup.photoNames + "\u3001" + pi.extra;
		}

		// A new group always opens a new row. Otherwise the last item is a ROW, since a header is
		// always followed at once by its first row, and a new row opens only when that row holds
		// exactly countPerRow indices.
		int tailItemCount = 0;
		if(newGroupCreated)
			newRowCreated = true;
		else if(piIndex == 0)
			throw new IllegalStateException("piIndex must not be 0.");
		else if(rows.isEmpty())
			throw new IllegalStateException("RiCur.size() must not be 0.");
		else if((tailItemCount = ((ListItem)rows.get(rows.size() - 1)).photoIndices.size()) == getCountPerRow(mode))
			newRowCreated = true;
		else if(tailItemCount > getCountPerRow(mode))
			throw new IllegalStateException("tailItemCount must not greater than getCountPerRow.");
		//处理row
		if(newRowCreated) {
			log("\u6DFB\u52A0\u4E00\u884C");
			if(newGroupCreated) {
				ListItem group = new ListItem();
				ListItem row = new ListItem();
				group.type = ItemType.GROUP;
				group.setGroup((PhotoGroup)groups.get(groups.size() - 1));
				rows.add(group);
				
				row.type = ItemType.ROW;
				row.photoIndices.add(piIndex);
				row.rowIndex = 0;
				rows.add(row);
			} else {
				ListItem row = new ListItem();
				row.type = ItemType.ROW;
				row.photoIndices.add(piIndex);
				row.rowIndex = ((ListItem)rows.get(rows.size() - 1)).rowIndex + 1;
				rows.add(row);
			} 
			newRowCreated = true;
		} else if(rows.isEmpty()) {
			throw new IllegalStateException("RiCur.size() must not be 0.");
		} else {
			((ListItem)rows.get(rows.size() - 1)).photoIndices.add(piIndex);
			newRowCreated = false;
		} 
		return newRowCreated;
	}

	/**
	 * True only in MONTH mode for a full row whose rowIndex equals 48 / countPerRow - 1. For a
	 * count of 40 that is 48 / 40 - 1 = 0, so only a full first row qualifies; updateImages then
	 * turns the row's last tile into a "more" tile.
	 */
	private boolean isLastRowOfGroup(ListItem rowItem) {
		TimeScale mode = this.mode;
		boolean isLastRow = false;
		if(mode == TimeScale.MONTH && rowItem.getPhotoCount() == getCountPerRow(mode)) {
			log("rowIndexOfCurGroup=" + rowItem.rowIndex);
			if(rowItem.rowIndex == 48 / getCountPerRow(mode) - 1)
				isLastRow = true;
		}
		return isLastRow;
	}

	/**
	 * Walking the batch backwards and inserting each photo at 0 keeps the batch in its own order
	 * at the front. Every photo index shifts, so the whole layout is rebuilt. Returns the net
	 * change in list items.
	 */
	public int pushFront(ArrayList photosToPush) {
		log(">> enter PhotoListAdapter.pushFront<<");
		int size = photosToPush.size();
		for(int x = size - 1; x >= 0; x--) {
			PhotoInfo pi = (PhotoInfo)photosToPush.get(x);
			photos.add(0, pi);
		}

		int newRows = rebuildGroupsAndRows();
		log(">> leave PhotoListAdapter.pushFront<<");
		return newRows;
	}

	/**
	 * Empties the three lists only; selectedPhotos is left as is, and no change is notified.
	 */
	public void clear() {
		groups.clear();
		rows.clear();
		photos.clear();
	}

	/**
	 * Keyed by path, because updateImages looks up this map by path to restore the highlight when
	 * a row view is recycled.
	 */
	public void selectPhoto(String path, PhotoItemView view) {
		log("putSelect");
		selectedPhotos.put(path, Integer.valueOf(view.getPhotoIndex()));
		view.setSelected(true);
	}

	public void setScrolling(boolean isScrolling) {
		scrolling = isScrolling;
	}

	public int getPhotoCount() {
		return photos.size();
	}

	public void deselectPhoto(String path, PhotoItemView view) {
		log("removeSelect");
		selectedPhotos.remove(path);
		view.setSelected(false);
	}

	/**
	 * getPhotoCount() is read before photos.add, so it is the index the photo is about to take.
	 * Unlike rebuildGroupsAndRows, this neither rebuilds nor calls notifyDataSetChanged.
	 */
	public void pushBack(ArrayList photosToPush) {
		log(">> enter PhotoListAdapter.pushBack<<");
		int newRows = 0;
		for(int x = 0; x < photosToPush.size(); x++) {
			PhotoInfo pi = (PhotoInfo)photosToPush.get(x);
			if(appendPhotoToGroupAndRow(pi, getPhotoCount()))
				newRows++;
			photos.add(pi);
		}

		log(">> leave PhotoListAdapter.pushBack<< " + newRows);
	}

	public int getModeCode() {
		return mode.getCode();
	}

	/**
	 * The return counts headers too, so it can differ from rowsGrowth: rebuilding one group of
	 * five photos at 4 per row from empty returns 3 while rowsGrowth is 2.
	 */
	public int rebuildGroupsAndRows() {
		long startTime = SystemClock.uptimeMillis();
		int before = rows.size();
		groups.clear();
		rows.clear();
		log("rebuildAllGiRi size=" + photos.size());
		int rowsGrowth = 0;
		for(int x = 0; x < photos.size(); x++)
			if(appendPhotoToGroupAndRow((PhotoInfo)photos.get(x), x))
				rowsGrowth++;

		log("rebuildAllGiRi gen row count = " + rowsGrowth);
		notifyDataSetChanged();
		long endTime = SystemClock.uptimeMillis();
		log("It takes " + (endTime - startTime) + " ms to rebuild gi & ri.");
		return rows.size() - before;
	}

	public int getCount() {
		return rows.size();
	}

	public Object getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Two view types let the list pass getView only a convertView of the same type as the
	 * position.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		return ((ListItem)rows.get(position)).type.getCode(); 
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TimeScale mode = this.mode;
		ArrayList groups = this.groups;
		ArrayList rows = this.rows;
		PhotoGroup curGroup = null;
		ListItem rowItem = (ListItem)rows.get(position);
		int viewType = getItemViewType(position);
		log("getView " + position);
		View retView = null;
		switch (ItemType.fromCode(viewType))
		{
			case GROUP:
			{
				if(convertView == null) {
					log("GroupItem new.pos=" + position);
					retView = new GroupItemView(context);
				} else {
					retView = convertView;
					log("GroupItem user convertView.pos=" + position);
				} 
				GroupItemView groupItemView = (GroupItemView)retView;
				curGroup = rowItem.getGroup();
				groupItemView.setTitleAndPosition(curGroup.groupName, curGroup.photoNames);
				break;
			}

			case ROW:
			{
				int countPerRow = getCountPerRow(mode);
				int pos = rowItem.getPhotoIndex(0);
				int count = rowItem.getPhotoCount();
				if(convertView == null) {
					log("RowItem new.pos=" + position);
					// Tiles get a 1 dip margin in MONTH mode and 4 dip in other modes.
					int margin = mode != TimeScale.MONTH ? 4 : 1;
					retView = new PhotoRowView(context, countPerRow, margin);
				} else {
					retView = convertView;
					log("RowItem user convertView.pos=" + position);
				} 
				PhotoRowView rowView = (PhotoRowView)retView;
				log("startPosInPhotoList=" + pos + ",imageViewCountToBeGenerated=" + count);
				boolean isMoreNeed = isLastRowOfGroup(rowItem);
				log("isMoreNeed " + isMoreNeed);	
				rowView.updateImages(photos, pos, count, isMoreNeed, selectedPhotos);
				log("mIsScrolling " + scrolling);
				// While scrolling, tiles keep their loading placeholder, and bitmaps are loaded on
				// a later bind.
				if(!scrolling)
					rowView.loadImages();
				break;
			}
			default:
				assert false;
				retView = convertView;
				break;
		}
		return retView;
	}

	protected Context context;
	protected ArrayList photos;
	protected ArrayList groups;
	protected ArrayList rows;
	protected TimeScale mode = TimeScale.DAY;
	public Map selectedPhotos = new HashMap();
	private boolean scrolling;
}
