/*
 * Sends HTTP requests with Apache HttpClient and returns the response body as UTF-8 text.
 * RequestParams decides between GET and POST. excuteRequest runs a request synchronously on a new
 * client. excuteRequestAsyn runs the same path on a worker thread and posts success or error back
 * to the main thread. Small helpers check connectivity and build multipart upload bodies from a
 * File or a Bitmap.
 */
package com.cc.android.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Http请求（Apache HttpClient，使用JVM的代理设置）
 */
public class HttpUtils {

	/**
	 * 请求参数：有entity或params时为POST，否则为GET
	 */
	public static class RequestParams {
		/**
		 * These fields are fixed at construction. The same object is handed back to both
		 * listeners, so a caller can tell which request answered.
		 */
		private String url;
		private List<NameValuePair> params;
		private HttpEntity entity;

		public RequestParams(String url) {
			this(url, null, null);
		}

		public RequestParams(String url, List<NameValuePair> params,
				HttpEntity entity) {
			this.url = url;
			this.params = params;
			this.entity = entity;
		}

		private HttpUriRequest createRequest() throws IOException {
			// With no entity and no params the request is a GET. If an entity is given it wins and
			// params is ignored. A non-null but empty params list still yields a POST with an
			// empty form body.
			if (entity == null && params == null) {
				return new HttpGet(url);
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(entity != null ? entity : new UrlEncodedFormEntity(
					params, "UTF-8"));
			return post;
		}
	}

	public interface OnHttpRequestSuccessListener {
		public void onHttpGetSuccess(RequestParams params, String content);
	}

	public interface OnHttpRequestErrorListener {
		public void onHttpRequestError(RequestParams params, Exception ex);
	}

	/**
	 * 执行请求（同步），返回内容；非2xx的响应抛出IOException
	 */
	public static String excuteRequest(HttpUriRequest request)
			throws ClientProtocolException, IOException {
		// Each call builds and closes its own client and connection manager. Closing in finally
		// releases the connection even when execute or toString throws.
		CloseableHttpClient client = createClient();
		try {
			HttpResponse response = client.execute(request);
			int code = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// The body is read before the status check, so error responses are consumed too. Their
			// text is not kept in the exception.
			String content = entity == null ? "" : EntityUtils.toString(entity,
					"UTF-8");
			// Example: a 404 throws IOException("HTTP 404: " + uri), a 304 also throws, and a 204
			// with no entity returns "".
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + ": " + request.getURI());
			}
			return content;
		} finally {
			client.close();
		}
	}

	// 使用JVM的代理设置（http.proxyHost/http.proxyPort）。系统自带旧版org.apache.http.conn.ssl类，
	// HttpClient默认的https连接工厂在Android上无法加载，所以只注册http。
	private static CloseableHttpClient createClient() {
		return HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
						.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.build()))
				.build();
	}

	/**
	 * 执行请求（异步），在主线程中回调
	 */
	public static void excuteRequestAsyn(final RequestParams params,
			final OnHttpRequestSuccessListener successListener,
			final OnHttpRequestErrorListener errorListener) {
		// The Handler is bound to the main looper rather than the caller's, so this method can be
		// called from any thread and callbacks still run on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Each call starts a fresh thread with no pool. Nothing here cancels it, so a callback can
		// arrive after the caller's screen has closed.
		new Thread() {
			@Override
			public void run() {
				try {
					// createRequest runs on the worker thread, so an encoding failure while
					// building the form body also reaches errorListener.
					final String content = excuteRequest(params.createRequest());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (successListener != null) {
								successListener.onHttpGetSuccess(params, content);
							}
						}
					});
				} catch (final Exception ex) {
					ex.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (errorListener != null) {
								errorListener.onHttpRequestError(params, ex);
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * GET请求url的内容，失败时返回""
	 */
	public static String getJsonContent(String url) {
		try {
			// This blocks the calling thread. Every failure, including a non-2xx status, returns
			// "", so an empty body cannot be told apart from an error.
			return excuteRequest(new HttpGet(url));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as unavailable.
		NetworkInfo info = manager == null ? null : manager
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 创建上传文件的multipart请求体，value为File或Bitmap（以JPEG格式上传）
	 */
	public static HttpEntity createMultipartEntity(String name, Object value) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// A value that is neither a File nor a Bitmap, including null, yields a multipart body
		// with no parts.
		if (value instanceof File) {
			File file = (File) value;
			builder.addBinaryBody(name, file, ContentType.DEFAULT_BINARY,
					file.getName());
		} else if (value instanceof Bitmap) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			((Bitmap) value).compress(Bitmap.CompressFormat.JPEG, 90, out);
			builder.addBinaryBody(name, out.toByteArray(),
					ContentType.create("image/jpeg"), name + ".jpg");
		}
		return builder.build();
	}
}
