/*
 * Prepares a photo for sharing. In the background it re-decodes the file at params[0] with a
 * 1024×1024 target and saves it at quality 100 under activity.buildShareName. On the main thread
 * it then opens ShareActivity with that file or shows an invalid-image toast. It clears
 * activity.operating either way.
 */
package com.cyvolio.routerphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cyvolio.routerphoto.common.CommonUtility;

class ShareTask extends AsyncTask<String, Object, String>
{
    final PreviewActivity activity;

    ShareTask(PreviewActivity activity)
    {
        this.activity = activity;
    }

    protected String saveAndGetPath(String... params)
    {
        String absolute = params[0];
        String dstPath = activity.buildShareName(absolute);
        String path = "";

        // pendingBitmap only acts as a gate: without a loaded preview bitmap nothing is saved and
        // the empty path leads to the toast; the saved image comes from the file, not from
        // pendingBitmap.
        if (activity.pendingBitmap != null)
        {
            PreviewActivity.log("！！！mCurBitmap已存在");
            Bitmap b = CommonUtility.decodeScaledBitmap(absolute, 1024, 1024, false);
            if (b != null && !b.isRecycled())
            {
                PreviewActivity.log("！！！save");
                boolean result = BitmapUtil.saveBitmap(b, dstPath, 100);
                if (result)
                {
                    PreviewActivity.log("！！！suc");
                    path = dstPath;
                }
            }
        }

        return path;
    }

    protected void onSaved(String path)
    {
        super.onPostExecute(path);
        if (path.isEmpty())
        {
            ToastUtils.showToast(activity, "无效的图片！", R.drawable.icon_warn);
        }
        else
        {
            PreviewActivity.log("！！launch");
            Intent intent = new Intent(activity, ShareActivity.class);
            intent.putExtra("localFile", path);
            activity.startActivity(intent);
        }
        activity.operating = false;
    }

    @Override
    protected String doInBackground(String... params)
    {
        return saveAndGetPath(params);
    }

    @Override
    protected void onPostExecute(String path)
    {
        onSaved(path);
    }
}
