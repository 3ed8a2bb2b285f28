/*
 * LinearLayout whose content is the network_error layout, inflated as soon as the view is
 * constructed.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

class NetworkErrorView extends LinearLayout
{
    public NetworkErrorView(Context context)
    {
        super(context);
        inflateLayout();
    }
    
    private void inflateLayout()
    {
        final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated views children of this view.
        inflater.inflate(R.layout.network_error, this, true);
    }

}
