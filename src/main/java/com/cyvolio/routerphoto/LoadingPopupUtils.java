/*
 * Static helpers for a loading popup. createLoadingView inflates popup_loading, sets its label and
 * starts the frame animation of its image. createPopupWindow wraps any view in a
 * non-outside-touchable window with a transparent background. setLoadingText later changes the
 * label of a view built by createLoadingView.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class LoadingPopupUtils {

	public static View createLoadingView(Context context, String label) {
		View retView = LayoutInflater.from(context).inflate(R.layout.popup_loading, null);
		TextView textView = (TextView)retView.findViewById(R.id.loadingTextView);
		textView.setText(label);
		ImageView ivAnim = (ImageView)retView.findViewById(R.id.imageViewAnim);
		// The image's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		AnimationDrawable animDrawable = (AnimationDrawable)ivAnim.getBackground();
		// AnimationDrawable.start has no effect while the animation is running, so stopping it
		// first makes it restart from the first frame.
		if(animDrawable.isRunning())
			animDrawable.stop();
		animDrawable.start();
		return retView;
	}

	public static PopupWindow createPopupWindow(View child, int width, int height, boolean focusable) {
		PopupWindow popupWindow = new PopupWindow(child, width, height);
		popupWindow.setFocusable(focusable);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return popupWindow;
	}

	/**
	 * The view must contain loadingTextView, as views from createLoadingView do.
	 */
	public static void setLoadingText(View popup, String text) {
		TextView textView = (TextView)popup.findViewById(R.id.loadingTextView);
		textView.setText(text);
	}
}
