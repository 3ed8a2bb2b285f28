/*
 * Dialog button listener: any click, whatever the button index, dismisses the dialog that raised
 * it.
 */
package com.cyvolio.routerphoto;

import android.content.DialogInterface;

/**
 * 点击关于对话框
 */
class DismissClickListener implements DialogInterface.OnClickListener {
    final AboutActivity activity;

    DismissClickListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
