/*
 * Mutable outcome holder filled by NetworkUtil: 0 for success, 1 to 3 for connect, send or receive
 * failure, and status 8 with error code -10001 for a download auth failure.
 */
package com.cyvolio.routerphoto;

final class RequestState {
	private int status;
	private String message;
	private int errorCode;

	public RequestState() {
		status = 0;
		message = "";
		errorCode = 0;
	}

	/**
	 * 获取状态码. 0-成功, 1-连接错误, 2-发送数据错误, 3-接收数据错误
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
