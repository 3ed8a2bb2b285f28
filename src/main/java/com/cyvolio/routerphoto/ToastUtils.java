/*
 * Shows the app's toasts near the bottom centre: plain timed text toasts, and custom layouts with
 * an icon and coloured text.
 */
package com.cyvolio.routerphoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
	/**
	 * Short toast with a fixed network-failure message.
	 */
	public static void showNetworkError(Context context) {
		showTimedToast(
				context,
				"(>_<)\n\u4f60\u7684\u7f51\u7edc\u4e0d\u592a\u7a33\u5b9a\uff0c\u7167\u7247\u52a0\u8f7d\u5931\u8d25\uff0c\u5237\u65b0\u8bd5\u8bd5\u5427!",
				false);
	}

	/**
	 * Icon toast with light grey text, RGB 192,192,192.
	 */
	public static void showToast(Context context, String text,
			int iconRes) {
		showIconToast(context, text, iconRes,
				Color.rgb(192, 192, 192));
	}

	/**
	 * Replaces the default toast view with info_toast, setting its text, text colour and icon.
	 */
	public static void showIconToast(Context context, String text,
			int iconRes, int textColor) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// Centred, 300 px above the bottom edge.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 300);
		// The context is cast to Activity for its inflater, so callers must pass an Activity or
		// get a ClassCastException.
		LayoutInflater inflater = ((Activity) context)
				.getLayoutInflater();
		// A new RelativeLayout is the parent, and attaching with true makes it the toast's whole
		// view.
		RelativeLayout layout = new RelativeLayout(context);
		inflater.inflate(R.layout.info_toast, layout,
				true);
		TextView textView = (TextView) layout
				.findViewById(R.id.toastTextView1);
		textView.setText(text);
		textView.setTextColor(textColor);
		((ImageView) layout.findViewById(R.id.imageViewToastIcon))
				.setImageResource(iconRes);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * longDuration picks LENGTH_LONG, otherwise LENGTH_SHORT.
	 */
	public static void showTimedToast(Context context,
			String text, boolean longDuration) {
		Toast toast = Toast.makeText(context, text,
				longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		// Uses the same bottom-centre placement as the icon toast.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 300);
		toast.setText(text);
		toast.show();
	}

	/**
	 * Warning icon with white text, for actions not allowed during remote access.
	 */
	public static void showRemoteUnavailable(Context context) {
		showIconToast(context, "无法在远程访问状态进行该操作！",
				R.drawable.icon_warn, Color.rgb(255, 255, 255));
	}

}
