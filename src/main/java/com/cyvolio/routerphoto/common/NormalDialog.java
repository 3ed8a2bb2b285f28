/*
 * Plain Dialog subclass built with an explicit theme resource, as DialogBuilder creates it.
 */
package com.cyvolio.routerphoto.common;

import android.app.Dialog;
import android.content.Context;

/*
 * 普通Dialog
 * */
public class NormalDialog extends Dialog
{
	public NormalDialog(Context context, int theme) {
		super(context, theme);
	}
}
