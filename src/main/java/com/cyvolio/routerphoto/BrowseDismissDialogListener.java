/*
 * Dialog button handler that only closes the dialog; the held activity is not touched.
 */
package com.cyvolio.routerphoto;

import android.content.DialogInterface;

class BrowseDismissDialogListener
  implements DialogInterface.OnClickListener
{
  final BrowseActivity activity;

  BrowseDismissDialogListener(BrowseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
