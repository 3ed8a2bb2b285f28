/*
 * Downloads a file over HTTP into the external storage root while storage is mounted, and reports
 * the bytes received to a progress dialog as they arrive. It returns the saved file, or null
 * without any network access when external storage is not mounted.
 */
package com.cyvolio.routerphoto;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {

	public static File downloadApk(String download_URL, ProgressDialog pBar)
			throws IOException {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(download_URL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			// The declared content length becomes the dialog maximum, so progress and maximum are
			// both counted in bytes.
			int total = conn.getContentLength();
			pBar.setMax(total);
			InputStream is = conn.getInputStream();
			// The file name is fixed, so each download overwrites the file written by the previous
			// one.
			File file = new File(Environment.getExternalStorageDirectory(),
					"updata.apk");
			FileOutputStream fos = new FileOutputStream(file);

			int count = 0;
			byte[] buf = new byte[1024];
			BufferedInputStream bis = new BufferedInputStream(is);
			// Reads chunks of up to 1024 bytes until read returns -1, adding each chunk's size to
			// the running count shown in the dialog.
			do {
				int numread = bis.read(buf);
				if (numread == -1) {
					break;
				}
				fos.write(buf, 0, numread);
				count += numread;
				pBar.setProgress(count);
			} while (true);
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}
	}
}
