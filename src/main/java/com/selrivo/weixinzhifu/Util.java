/*
 * Sends one JSON request body per call and returns the raw reply bytes, or null on any failure.
 * httpPost builds a fresh client through getNewHttpClient, posts the body with JSON headers, reads
 * the whole reply and then shuts that client's connection manager down, so no connection or client
 * outlives a call. getNewHttpClient sends https on port 443 through SSLSocketFactoryEx over an
 * empty key store, and plain http on port 80. If that setup throws, it falls back to a default
 * client without SSLSocketFactoryEx. SSLSocketFactoryEx makes every socket from its own TLS
 * context rather than the parent's.
 */
package com.selrivo.weixinzhifu;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import android.util.Log;

/**
 * HTTP helper of the WeChat pay screen: posts a request body to the pay server over HTTPS.
 */
public class Util {

	private static final String TAG = "SDK_Sample.Util";

	/**
	 * Posts entity (UTF-8) to url; the reply body, or null when the server did not answer 200.
	 */
	public static byte[] httpPost(String url, String entity) {
		// A null or empty url returns before any client exists, so there is nothing to shut down
		// on this path.
		if (url == null || url.length() == 0) {
			Log.e(TAG, "httpPost, url is null");
			return null;
		}

		// Each call gets its own client, so connection pooling never spans two posts.
		HttpClient httpClient = getNewHttpClient();

		HttpPost httpPost = new HttpPost(url);

		try {
			// A failure building the entity, like any other failure in this block, is caught below
			// and turns into null.
			httpPost.setEntity(new StringEntity(entity, HTTP.UTF_8));
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse resp = httpClient.execute(httpPost);
			// Only exactly 200 counts as success: a 201 or 204 reply also returns null.
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.e(TAG, "httpPost fail, status code = " + resp.getStatusLine().getStatusCode());
				return null;
			}

			// The body is read fully here, before the finally block shuts the connection manager
			// down.
			return EntityUtils.toByteArray(resp.getEntity());
		} catch (Exception e) {
			Log.e(TAG, "httpPost exception, e = " + e.getMessage());
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the non-200 and exception returns, after the return
			// value is computed.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * An SSL socket factory on a TLS context whose trust manager is SSLSocketFactoryExTrustManager.
	 */
	public static class SSLSocketFactoryEx extends SSLSocketFactory {

		/**
		 * Initialized after super(truststore) returns and before the constructor body, so it is
		 * ready when init is called below; getInstance's NoSuchAlgorithmException is among the
		 * constructor's declared exceptions.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// The trust manager receives this factory while it is still being constructed.
			TrustManager tm = new SSLSocketFactoryExTrustManager(this);
			sslContext.init(null, new TrustManager[] { tm }, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
				UnknownHostException {
			// Wraps an already connected socket using the TLS context set up in the constructor.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	private static HttpClient getNewHttpClient() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with nulls gives an empty but initialized store; an unloaded KeyStore cannot
			// be used.
			trustStore.load(null, null);

			SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// Any setup failure still yields a working client, but with the default scheme
			// registry.
			return new DefaultHttpClient();
		}
	}
}
