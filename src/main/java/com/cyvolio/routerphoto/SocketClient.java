/*
 * Holds at most one java.net.Socket at a time. setAddress stores the target, connect opens a
 * socket only when none is held, and send writes one line. receive then reads a newline-ended
 * reply within 5 s, or read and syncRecv read raw bytes with a 20 s timeout. close drops the
 * socket so the next connect makes a new one, and isConnected only checks that a socket object is
 * held.
 */
package com.cyvolio.routerphoto;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {
	private int port = 0;
	private String host;
	private Socket socket = null;
	private int timeoutMillis = 1000;
	/**
	 * Collects the bytes of the current reply in receive and is reset at the start of each call.
	 */
	private byte[] receiveBuffer;

	private final void appendToBuffer(final byte[] buffer, final int byteCount) {
		byte[] temp = new byte[receiveBuffer.length + byteCount];
		System.arraycopy(receiveBuffer, 0, temp, 0, receiveBuffer.length);
		System.arraycopy(buffer, 0, temp, receiveBuffer.length, byteCount);
		receiveBuffer = temp;
	}

	/**
	 * Fills data until maxRecv bytes arrive or the stream ends, and returns the count. For
	 * example, asking for 512 when the peer sends 300 and closes returns 300. A read error returns
	 * 0 and discards bytes already counted.
	 */
	public int syncRecv(byte[] data, int maxRecv) {
		int nRet = 0;
		int nTotalRecv = 0;
		while (true) {
			int r = read(data, nTotalRecv, maxRecv - nTotalRecv);
			if(r>0){
				nTotalRecv += r;
				if(nTotalRecv==maxRecv){
					break;
				}
			}else if (r == -1) { // EOF
				break;
			}else if(r==0){
				return nRet;
			}
		}
		Log.i("NetworkUtil", "syncRecv totalRecv=" + nTotalRecv);
		nRet = nTotalRecv;
		return nRet;
	}

	// 如果对方 关闭 返回-1
	public int read(byte[] data, int off, int maxRead) {
		int ret = 0;
		try {
			socket.setSoTimeout(20*1000);
			InputStream stream = socket.getInputStream();
			if (stream != null) {
				ret = stream.read(data, off, maxRead);
				Log.i("NetworkUtil", "recv ret=" + ret);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void setAddress(String strIP, int nPort, int nTimeout) {
		port = nPort;
		host = strIP;
		timeoutMillis = nTimeout;
	}

	/**
	 * Returns false without connecting when a socket is already held, so callers close before
	 * retrying.
	 */
	public boolean connect() {
		boolean ret = false;
		if (!isConnected()) {
			try {
				socket = new Socket();
				InetSocketAddress socketAddress = new InetSocketAddress(host, port);
				NetworkUtil.log("connect" + host + "...");
				socket.connect(socketAddress, timeoutMillis);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
				close();
			}
		}
		NetworkUtil.log("connect return " + ret);
		return ret;
	}

	/**
	 * println adds the line terminator, and auto-flush pushes it out at once.
	 */
	public boolean send(String request) {
		OutputStream stream = null;
		boolean ret = true;
		NetworkUtil.log("send " + request + " ...");

		try {
			stream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			stream = null;
			close();
		}
		if (stream != null) {
			PrintWriter writer = new PrintWriter(stream, true);
			writer.println(request);
			// PrintWriter keeps write errors to itself; checkError reports them.
			ret = !writer.checkError();
		} else {
			ret = false;
		}
		NetworkUtil.log("send return " + ret);
		return ret;
	}

	public void close() {
		if (isConnected()) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	public boolean isConnected() {
		return (socket != null);
	}

	/**
	 * A reply counts as complete when a read chunk ends in '\n'. A timeout, an error or a close
	 * before that returns "".
	 */
	public String receive() {
		final long t1 = SystemClock.uptimeMillis();

		NetworkUtil.log("recv start ...");
		String ret = "";
		receiveBuffer = new byte[0];
		try {
			InputStream in = socket.getInputStream();
			while (true) {
				// The 5 s budget covers all reads together: after 1200 ms, the next read may wait
				// 3800 ms.
				long readTimeOut = 5000 - (SystemClock.uptimeMillis() - t1);
				if (readTimeOut <0)
					return ret;
				socket.setSoTimeout((int) (readTimeOut));
				// 读取数据部分
				byte[] buffer = new byte[1024];
				int readBytes = in.read(buffer);

				if (readBytes > 0) {
					appendToBuffer(buffer, readBytes);
					if (buffer[readBytes - 1] == '\n') {
						String str = new String(receiveBuffer, 0,
								receiveBuffer.length, "utf8");
						ret = str;
						// Logs the reply in 1000-character slices; 2500 characters log as 0-1000,
						// 1000-2000 and 2000-2500.
						for (int i = 0; i <= str.length() / 1000; i++) {
							int nFrom = i * 1000;
							int nTo = (i + 1) * 1000;
							if (nTo > str.length())
								nTo = str.length();
							String sub = str.substring(nFrom, nTo);
							NetworkUtil.log(sub);
						}
						break;
					}
				} else {
					NetworkUtil.log("<=0");
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			NetworkUtil.log("recv error after <"
					+ (SystemClock.uptimeMillis() - t1) + "> ms ...");
			return ret;
		}

		NetworkUtil.log("recv suc after <"
				+ (SystemClock.uptimeMillis() - t1) + "> ms ...");
		return ret;
	}
}
