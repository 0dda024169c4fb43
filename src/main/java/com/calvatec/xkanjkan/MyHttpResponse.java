package com.calvatec.xkanjkan;

/**
 * The outcome of an HTTP request passed to a handler as msg.obj: whether it went through and the
 * body of the reply.
 */
public class MyHttpResponse {

	private boolean success;
	private String result;

	public MyHttpResponse(boolean success, String result) {
		this.success = success;
		this.result = result == null ? "" : result;
	}

	public boolean isSuceess() {
		return success;
	}

	public String getResult() {
		return result;
	}
}
