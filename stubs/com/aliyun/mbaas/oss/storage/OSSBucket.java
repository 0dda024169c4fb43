/*
 * Stand-in for the old Aliyun OSS SDK's com.aliyun.mbaas.oss.storage.OSSBucket (a bucket and its host).
 */
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.model.AccessControlList;

public class OSSBucket {

	final String bucketName;
	String bucketHostId;
	AccessControlList acl;

	public OSSBucket(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketHostId(String bucketHostId) {
		this.bucketHostId = bucketHostId;
	}

	public void setBucketACL(AccessControlList acl) {
		this.acl = acl;
	}
}
