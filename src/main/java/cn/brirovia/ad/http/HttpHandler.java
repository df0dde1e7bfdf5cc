/*
 * Performs one HTTP request on whatever thread runs it and reports the outcome to a listener. With
 * a body string it POSTs that text, otherwise it sends a GET. A 200 response is read fully into a
 * byte array and passed to finishHttpConnection. A null URL, any other status code, a malformed
 * URL or an I/O error goes to errorHttpConnection. With a null listener the request still runs but
 * its results are dropped.
 */
package cn.brirovia.ad.http;

import cn.brirovia.ad.util.MenueLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpHandler implements Runnable {
	private final static String TAG = "MenueAd";

	private String urlStr;
	private String jsonStr;

	private HttpListener httpListener;

	public HttpHandler(String urlStr, HttpListener httpListener) {
		// A null body makes run send a GET.
		this(urlStr, null, httpListener);
	}

	public HttpHandler(String urlStr, String jsonStr, HttpListener httpListener) {
		this.urlStr = urlStr;
		this.jsonStr = jsonStr;
		this.httpListener = httpListener;
	}

	@Override
	public void run() {
		if (urlStr == null) {
			if (httpListener != null) {
				httpListener.errorHttpConnection(new Exception("URL is null"));
			}
		} else {
			getHttpData();
		}
	}

	private void getHttpData() {
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// 说明是POST方式
			if (jsonStr != null) {
				// POST请求模式
				conn.setRequestMethod("POST");
				// 输入输出都允许
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// 开始请求
				conn.setRequestProperty("Accept", "*/*");
				conn.setRequestProperty("Content-Type", "text/html");
				conn.connect();

				// 传输Json过去
				byte[] sendData = jsonStr.getBytes();
				if (sendData != null && sendData.length > 0) {
					OutputStream outputstream = conn.getOutputStream();
					outputstream.write(sendData, 0, sendData.length);
					outputstream.close();
				}
			} else {
				conn.setRequestMethod("GET");
				conn.connect();
			}

			int responseCode = conn.getResponseCode();

			// Without a listener the response body is never read and the connection is simply
			// closed.
			if (responseCode == 200) {
				if (httpListener != null) {
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[512];

					int read = 0;
					// Reads in 512-byte chunks until the stream returns -1; a zero-length read
					// writes nothing and loops again.
					do {
						read = in.read(buffer);

						if (read > 0) {
							baos.write(buffer, 0, read);
						}
					} while (read != -1);

					byte[] arrayData = baos.toByteArray();

					httpListener.finishHttpConnection(arrayData);
					baos.close();
					in.close();
				}

				conn.disconnect();
			} else {
				conn.disconnect();

				if (httpListener != null) {
					httpListener.errorHttpConnection(new Exception(
							"Http responseCode is " + responseCode));
				}
			}

			MenueLog.i("responseCode:" + responseCode);
		} catch (MalformedURLException e) {
			if (httpListener != null) {
				httpListener.errorHttpConnection(e);
			}
		} catch (IOException e) {
			if (httpListener != null) {
				httpListener.errorHttpConnection(e);
			}
		}
	}
}
