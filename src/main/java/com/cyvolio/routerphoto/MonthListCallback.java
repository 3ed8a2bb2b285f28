/*
 * Callback that receives a month-grouped image list and its request status.
 */
package com.cyvolio.routerphoto;

import java.util.ArrayList;

public interface MonthListCallback {
	public void onListLoaded(ArrayList images, RequestState errorInfo);
}
