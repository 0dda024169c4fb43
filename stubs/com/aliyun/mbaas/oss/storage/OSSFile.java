/*
 * Stand-in for the old Aliyun OSS SDK's com.aliyun.mbaas.oss.storage.OSSFile (one object to upload),
 * which is not served. uploadInBackground() PUTs the file, on a worker thread, to the same place as
 * the app's other OSS uploads, <OSS endpoint>/<bucket>/<key>, where the endpoint is the setting
 * app.oss (as in MyBaseActivity.OSS_URL; e.g. "<backend stand-in>/oss"), else the bucket's own host
 * "http://<host id>". It then calls the SaveCallback back on that thread, as the SDK does.
 */
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class OSSFile {

	private final OSSBucket bucket;
	private final String objectKey;
	private String uploadFilePath;
	private String contentType;

	public OSSFile(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setUploadFilePath(String filePath, String contentType) {
		this.uploadFilePath = filePath;
		this.contentType = contentType;
	}

	public void uploadInBackground(final SaveCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					upload(callback);
				} catch (IOException e) {
					callback.onFailure(objectKey, new OSSException("upload of " + objectKey + " failed", e));
					return;
				}
				callback.onSuccess(objectKey);
			}
		}, "OSSFile").start();
	}

	private void upload(SaveCallback callback) throws IOException {
		String endpoint = System.getProperty("app.oss", "http://" + bucket.bucketHostId);
		while (endpoint.endsWith("/")) {
			endpoint = endpoint.substring(0, endpoint.length() - 1);
		}
		String url = endpoint + "/" + bucket.bucketName + "/" + encode(objectKey);
		File file = new File(uploadFilePath);
		int total = (int) file.length();
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod("PUT");
			con.setDoOutput(true);
			con.setFixedLengthStreamingMode(total);
			if (contentType != null) {
				con.setRequestProperty("Content-Type", contentType);
			}
			InputStream in = new FileInputStream(file);
			try {
				OutputStream out = con.getOutputStream();
				byte[] buf = new byte[8192];
				int sent = 0;
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					sent += n;
					callback.onProgress(objectKey, sent, total);
				}
				out.close();
			} finally {
				in.close();
			}
			int code = con.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " from " + url);
			}
		} finally {
			con.disconnect();
		}
	}

	private static String encode(String key) throws IOException {
		return URLEncoder.encode(key, "UTF-8").replace("+", "%20").replace("%2F", "/");
	}
}
