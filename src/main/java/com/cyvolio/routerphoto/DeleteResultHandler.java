/*
 * Applies the outcome of a background delete to PreviewActivity. On success it drops the current
 * photo from piList, rebuilds the adapter's groups and rows, and shows a neighbouring photo, or
 * finishes when none remain. On failure it shows a network-error toast.
 */
package com.cyvolio.routerphoto;

public class DeleteResultHandler
{
    final PreviewActivity activity;

    public DeleteResultHandler(PreviewActivity activity)
    {
        this.activity = activity;
    }

    public void onDeleteResult(boolean result)
    {

        if (result)
        {
            // Removes by index, so mPhotoIndex now points at the photo after the deleted one.
            activity.piList.remove(activity.mPhotoIndex);

            PreviewActivity.log("src=" + activity.piList.size() + "dst=" + activity.adapter.photos.size());
            activity.adapter.rebuildGroupsAndRows();
            com.umeng.a.f.a(activity, "id_delete");
            // Example: with 5 photos, deleting index 4 leaves size 4, so the index moves back to
            // 3; deleting index 2 keeps index 2, which is now the next photo.
            if (activity.mPhotoIndex < activity.piList.size())
            {
                activity.showPhoto(1);
            }
            else if (activity.piList.size() > 0)
            {
                activity.mPhotoIndex = activity.piList.size() - 1;
                activity.showPhoto(2);
            }
            else
            {
                activity.finish();
            }
        }
        else
        {
            final String text = activity.getString(R.string.txt_network_error_please_retry_after_check_network);

            ToastUtils.showToast(activity, text, R.drawable.icon_warn);
        }
    }

}
