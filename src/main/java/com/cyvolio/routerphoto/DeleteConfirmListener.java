/*
 * Positive-button handler of the delete confirmation. It starts a delete task for the adapter's
 * selected photos, or shows a toast when tryBegin() refuses, and dismisses the dialog either way.
 */
package com.cyvolio.routerphoto;

import android.content.DialogInterface;

class DeleteConfirmListener
	implements android.content.DialogInterface.OnClickListener
{

	final DeleteSelectedListener owner;
	private final PhotoListAdapter adapter;
	private final BrowseActivity activity;

	DeleteConfirmListener(DeleteSelectedListener owner, PhotoListAdapter adapter, BrowseActivity activity)
	{
		this.owner = owner;
		this.adapter = adapter;
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		DeletePhotosTask task = new DeletePhotosTask(owner.owner.context);
		if (task.tryBegin())
		{
			task.addEntries(adapter.selectedPhotos);
			// Select mode ends after the entries are added to the task and before execute() runs.
			activity.setSelectMode(false);
			task.execute(new String[] {
				""
			});
		} else
		{
			ToastUtils.showTimedToast(owner.owner.context, "\u8BF7\u7A0D\u540E\u518D\u8BD5 ...", false);
		}
		dialog.dismiss();
	}
}
