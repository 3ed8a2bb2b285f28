/*
 * Callback that receives a day-grouped image list and its request status.
 */
package com.cyvolio.routerphoto;

import java.util.ArrayList;

public interface DayListCallback {
	public void onListLoaded(ArrayList images, RequestState errorInfo);
}
