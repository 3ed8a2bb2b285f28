package com.cyvolio.routerphoto.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jcifs.smb.SmbFile;

/**
 * File transfers on the router's SMB share, as guest (no credentials are set anywhere). Every
 * method returns false on any failure instead of throwing.
 */
public class SmbUtil {

	/**
	 * jcifs reads these once, when its first SmbFile is used, so this must run before that.
	 */
	public static void setSmbTimeouts() {
		// jcifs takes these in milliseconds: 10 s for an SMB response, 15 s for a socket read and
		// 5 s to connect.
		jcifs.Config.setProperty("jcifs.smb.client.responseTimeout", "10000");
		jcifs.Config.setProperty("jcifs.smb.client.soTimeout", "15000");
		jcifs.Config.setProperty("jcifs.smb.client.connTimeout", "5000");
	}

	/**
	 * Downloads to exactly localFile, through localFile + ".tmp"; a cancel deletes the partial file.
	 */
	public static boolean downloadToFile(String smbFileUrl, String localFile, CancelChecker checker) {
		try {
			return download(new SmbFile(smbFileUrl), localFile, checker);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Downloads into localDir, keeping the remote file's name.
	 */
	public static boolean downloadSmbFile(String smbFileUrl, String localDir, CancelChecker checker) {
		try {
			SmbFile smbFile = new SmbFile(smbFileUrl);
			// Without the slash, "dir" + "a.jpg" would become "dira.jpg" beside the folder instead
			// of inside it.
			if (!localDir.endsWith("/"))
				localDir += "/";
			return download(smbFile, localDir + smbFile.getName(), checker);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies localFile into the folder smbDirUrl (given without a trailing "/"), creating the
	 * folder if needed. flag has no meaning; both callers pass false.
	 */
	public static boolean uploadFile(String smbDirUrl, String localFile, boolean flag) {
		File src = new File(localFile);
		if (!src.exists())
			return false;
		try {
			// The trailing "/" marks the URL as a folder. Without it, the file name below would
			// replace the folder's last path segment instead of going inside it.
			SmbFile dir = new SmbFile(smbDirUrl + "/");
			if (!dir.exists())
				dir.mkdirs();
			OutputStream out = new SmbFile(dir, src.getName()).getOutputStream();
			return copy(new FileInputStream(src), out, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean deleteSmbFile(String smbFileUrl) {
		try {
			new SmbFile(smbFileUrl).delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean download(SmbFile smbFile, String localFile, CancelChecker checker)
			throws IOException {
		File tmpFile = new File(localFile + ".tmp");
		// The input is opened before the temp file, and copy closes both. Only a finished copy is
		// renamed to localFile, so localFile never holds a partial download. A failed rename
		// returns false.
		if (copy(smbFile.getInputStream(), new FileOutputStream(tmpFile), checker))
			return tmpFile.renameTo(new File(localFile));
		// Reached only on cancel. An IOException from copy skips this line and goes up to the
		// caller's catch.
		tmpFile.delete();
		return false;
	}

	/**
	 * Copies in 4 KiB chunks and closes both streams; false when the checker cancels.
	 */
	private static boolean copy(InputStream in, OutputStream out, CancelChecker checker)
			throws IOException {
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				// The check runs after each read, so a cancel stops within one 4 KiB chunk. The
				// chunk just read is not written.
				if (checker != null && checker.isCancelled())
					return false;
				out.write(buf, 0, n);
			}
			return true;
		} finally {
			in.close();
			out.close();
		}
	}
}
