/*
 * Builds an Apache HTTP client that knows only one scheme on one port and uses a set socket read
 * timeout.
 */
package com.fenletro.cloud;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/** An HTTP client for one scheme ("http" or "https") on the given port, with the given read timeout. */
public class MyHttpClient {
	public static HttpClient getHttpClient(String scheme, int port, int soTimeout) {
		SchemeRegistry registry = new SchemeRegistry();
		// Only "https" gets the SSL factory; any other text, including "HTTPS" in capitals, gets
		// the plain socket factory under that name.
		SocketFactory factory = "https".equals(scheme)
				? SSLSocketFactory.getSocketFactory() : PlainSocketFactory.getSocketFactory();
		registry.register(new Scheme(scheme, factory, port));
		BasicHttpParams params = new BasicHttpParams();
		// soTimeout is in milliseconds. The connect timeout is not set, so the library default
		// applies.
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		// SingleClientConnManager holds one connection, so a client serves one request at a time.
		return new DefaultHttpClient(new SingleClientConnManager(registry), params);
	}
}
