/*
 * List adapter for the account screen's directory rows. Row count and titles come from the
 * activity's hiddenPathNames, and the tick mark and text color come from the parallel
 * hiddenPathFlags. Each row's click area gets a listener for its position, which toggles the flag
 * and saves the selection.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class HiddenDirAdapter extends ArrayAdapter{
	
    int layoutId = 0;
    final MyAccountActivity activity;
    private Context context;
    
    public HiddenDirAdapter(MyAccountActivity activity, Context c, int layoutId){
    	super(c, layoutId);
    	this.activity = activity;
    	this.layoutId = layoutId;
    	this.context = c;
    }
    
    @Override
    public int getCount(){
		// The count follows the activity's array, so that array must be filled before the adapter
		// is attached.
		return activity.hiddenPathNames.length;
    }
    
    @Override
    public Object getItem(int position){
    	// The item for a row is just its position.
    	return position;
    }

    @Override
    public long getItemId(int position){
        return position;
    }
    
    @Override
	public boolean areAllItemsEnabled() {
		return false;
	}
    
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
    	
    	if(convertView == null){
    		LayoutInflater li = LayoutInflater.from(this.context);
    		// Rows are inflated only when no recycled view is offered; otherwise the existing one
    		// is reused.
    		convertView = li.inflate(layoutId, null);
    	}
    	// a recycled row is bound again for this position
    	ImageView img = (ImageView) convertView.findViewById(R.id.img);
    	TextView titleView = (TextView) convertView.findViewById(R.id.title);
    	FrameLayout layout = (FrameLayout) convertView.findViewById(R.id.button);
    	
    	// A fresh listener is made on every bind so that a recycled row reports its current
    	// position.
    	layout.setOnClickListener(new HiddenDirClickListener(this, i));
    	titleView.setText(activity.hiddenPathNames[i]);
    	// Flagged rows get the tick and black text; the others lose the tick and turn gray.
    	if(activity.hiddenPathFlags[i]){
    		img.setImageResource(R.drawable.umeng_fb_tick_selected);
    		titleView.setTextColor(Color.BLACK);
    	}else{
    		img.setImageDrawable(null);
    		titleView.setTextColor(Color.parseColor("#FF808080"));
    	}
    	return convertView;
    }
}
