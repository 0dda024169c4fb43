/*
 * Stand-in for the old Aliyun OSS SDK's com.aliyun.mbaas.oss.model.OSSException (a failed request).
 */
package com.aliyun.mbaas.oss.model;

public class OSSException extends Exception {

	public OSSException(String message, Throwable cause) {
		super(message, cause);
	}
}
