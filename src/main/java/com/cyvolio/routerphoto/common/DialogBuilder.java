/*
 * Collects a message, an icon and two optional buttons, then createDialog inflates
 * dialog_normal_layout into a NormalDialog and fills it. Setters only store values and return the
 * builder for chaining. Text and icon are copied into the views when createDialog runs, while
 * button clicks read the listener fields on this builder at click time through
 * PositiveButtonListener and NegativeButtonListener.
 */
package com.cyvolio.routerphoto.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.routerphoto.R;

public class DialogBuilder {
	private String message = null,positiveText=null,negativeText=null;
	private int iconRes = 0;
	
	 /**
	  * Package-private so the button listener classes can read them when clicked.
	  */
	 DialogInterface.OnClickListener positiveListener,negativeListener;
	 private Context context;

	public DialogBuilder(Context context) {

		this.context = context;
	}

	public NormalDialog createDialog() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		NormalDialog dialog = new NormalDialog(context,
				android.R.style.Theme_Holo_Dialog_NoActionBar);
		View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// A null label hides the button; a label without a listener shows a button with no handler
		// attached. Clicks never dismiss the dialog themselves, so the listener must.
		if (positiveText != null) {
			((Button) layout.findViewById(R.id.positiveButton))
					.setText(positiveText);
			if (positiveListener != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setOnClickListener(new PositiveButtonListener(this,dialog));
			}
		} else {
			// if no confirm button just hide it
			((Button) layout.findViewById(R.id.positiveButton))
					.setVisibility(View.GONE);
		}
		if (negativeText != null) {
			((Button) layout.findViewById(R.id.negativeButton))
					.setText(negativeText);
			if (negativeListener != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setOnClickListener(new NegativeButtonListener(this,dialog));
			}

		} else {
			((Button) layout.findViewById(R.id.negativeButton))
					.setVisibility(View.GONE);
		}
		// null keeps the layout's own message text.
		if (message != null) {
			((TextView) layout.findViewById(R.id.message)).setText(message);
		}
		// 0 keeps the layout's own icon.
		if (iconRes != 0) {
			((ImageView) layout.findViewById(R.id.dialog_icon))
					.setImageResource(iconRes);
		}
		dialog.setContentView(layout);
		return dialog;

	}

	public DialogBuilder setIconResource(int res) {
		this.iconRes = res;
		return this;
	}

	public DialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public DialogBuilder setPositiveButton(String positiveButtonText,
			final DialogInterface.OnClickListener listener) {
		this.positiveText = positiveButtonText;
		
		 positiveListener =listener;
		return this;
	}

	public DialogBuilder setNegativeButton(String negativeButtonText,
			final DialogInterface.OnClickListener listener) {
		this.negativeText = negativeButtonText;
	

		 negativeListener =listener;
		return this;
	}
	
	
	

}
