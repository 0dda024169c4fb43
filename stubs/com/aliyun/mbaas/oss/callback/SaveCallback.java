/*
 * Stand-in for the old Aliyun OSS SDK's com.aliyun.mbaas.oss.callback.SaveCallback (upload callbacks).
 */
package com.aliyun.mbaas.oss.callback;

import com.aliyun.mbaas.oss.model.OSSException;

public interface SaveCallback {

	void onSuccess(String objectKey);

	void onProgress(String objectKey, int byteCount, int totalSize);

	void onFailure(String objectKey, OSSException ossException);
}
