/*
 * A photo grid cell that inflates its own layout and implements Checkable, so a list or grid in a
 * choice mode can mark it selected. Checking it puts a border drawable behind the cell and shows
 * the select overlay; unchecking clears the background and hides the overlay.
 */
package com.cyvolio.routerphoto.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvolio.routerphoto.R;

public class GridViewCheckAbleItem extends RelativeLayout implements Checkable{  

	private Context context;
	private boolean checked;
	private ImageView itemImage = null;
	private LinearLayout selectLayout = null;
	
	public GridViewCheckAbleItem(Context context) {  
        this(context, null, 0);  
    }  
  
    public GridViewCheckAbleItem(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        this.context = context;
        // Inflating with this as root makes the layout's views children of this RelativeLayout,
        // which the two findViewById calls below rely on.
        LayoutInflater.from(this.context).inflate(R.layout.item_photo_list, this);  
        
        itemImage = (ImageView) findViewById(R.id.itemListImg);
        selectLayout = (LinearLayout) findViewById(R.id.select);
    }  
	  
    @Override  
    public boolean isChecked() {  
        return checked;  
    }  
  
    @Override  
    public void setChecked(boolean flag) { 
    	this.checked = flag;
    	setBackgroundDrawable(checked ? context.getResources().getDrawable(R.drawable.border_blue) : null);
    	// GONE rather than INVISIBLE, so an unchecked overlay takes no space.
    	selectLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
    }  
  
    @Override  
    public void toggle() {  
        setChecked(!checked);
    }  
    
    public void setImgResId(int id){
    	// Sets the background, not the image source, of the cell's ImageView.
    	if(itemImage != null) itemImage.setBackgroundResource(id);
    }
}
