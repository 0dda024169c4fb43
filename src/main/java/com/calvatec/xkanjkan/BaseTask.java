package com.calvatec.xkanjkan;

/**
 * Constants of the paged list requests: the result code of a good reply and the pause before a
 * pull-to-refresh request is sent.
 */
public class BaseTask {

	// "status" of a reply that went through
	public static final String STATUS_OK = "1";

	// ms between the pull and the request, so the refresh header is seen
	public static final int MIN_DELAY = 500;
}
