/*
 * Stand-in for the old Aliyun OSS SDK's com.aliyun.mbaas.oss.model.AccessControlList (bucket access).
 */
package com.aliyun.mbaas.oss.model;

public enum AccessControlList {
	PRIVATE
}
