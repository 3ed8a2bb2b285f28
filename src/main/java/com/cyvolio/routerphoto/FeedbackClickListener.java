/*
 * Each click stores a new com.umeng.fb.m, built from the view's context, in activity.feedbackAgent
 * and calls its e method.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class FeedbackClickListener implements View.OnClickListener {
	final SettingActivity activity;
	
	FeedbackClickListener(SettingActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
	    activity.feedbackAgent = new com.umeng.fb.m(v.getContext());   
	    activity.feedbackAgent.e();
	}
}
