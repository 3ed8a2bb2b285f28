/*
 * Task that refreshes the month-browse activity's data when run.
 */
package com.cyvolio.routerphoto;

class MonthBrowseCallback implements Task {

	final BrowseByMonthActivity activity;
	
	MonthBrowseCallback(BrowseByMonthActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.refreshData();
	}
}
