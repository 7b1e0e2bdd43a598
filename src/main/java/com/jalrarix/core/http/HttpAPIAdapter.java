/*
 * Base for the app's API clients. A GET with an encoded query or a multipart POST goes through one
 * pooled HttpClient shared by all instances and must answer 200. Its body, read in CHARENCODE, is
 * parsed as a JSON object and copied into a new instance of the prototype's class. Failures come
 * out as three checked exceptions: no network, transport or status failure, and an answer that
 * does not parse or fit.
 */
package com.jalrarix.core.http;

import android.content.Context;

import com.jalrarix.core.bean.VersionInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectException;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.util.DeviceUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public abstract class HttpAPIAdapter {
	/**
	 * Per instance; used both to encode query parameters and to decode answer bodies.
	 */
	protected String CHARENCODE = "UTF-8";
	// https goes through TLS below, as the android jar's own org.apache.http.conn.ssl classes break
	// httpclient's SSL factory
	private static final CloseableHttpClient client = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", new TLS()).build()))
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(15000)
					.setSocketTimeout(30000).build()).build();
	private final Context context;

	// https: the platform's default TLS, with its trust store and the HTTPS host name check
	private static final class TLS implements LayeredConnectionSocketFactory {
		public Socket createSocket(HttpContext context) throws IOException {
			// Left unconnected; connectSocket below connects it and then layers TLS on top.
			return new Socket();
		}

		public Socket connectSocket(int timeout, Socket sock, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			Socket s = PlainConnectionSocketFactory.getSocketFactory().connectSocket(timeout, sock, host, remote, local, context);
			// The handshake runs inside connect, so certificate or host name failures surface as
			// an IOException and end up as HtppApiException.
			return createLayeredSocket(s, host.getHostName(), remote.getPort(), context);
		}

		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// autoClose true closes the underlying TCP socket along with the TLS one.
			SSLSocket s = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			SSLParameters p = s.getSSLParameters();
			p.setEndpointIdentificationAlgorithm("HTTPS");
			s.setSSLParameters(p);
			s.startHandshake();
			return s;
		}
	}

	public HttpAPIAdapter(Context context) {
		this.context = context;
	}

	public abstract VersionInfo getAppNewVersion();

	public void setEncode(String charset) {
		CHARENCODE = charset;
	}

	public <T> T getWithObject(String url, List<NameValuePair> params, T prototype)
			throws HtppApiException, NetworkUnavailableException, HttpParseException {
		String query = URLEncodedUtils.format(params, CHARENCODE);
		if (query.length() > 0)
			url += (url.contains("?") ? "&" : "?") + query;
		return request(new HttpGet(url), prototype);
	}

	public <T> T getWithObject(String url, Map<String, String> params, T prototype)
			throws HtppApiException, NetworkUnavailableException, HttpParseException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Parameters go out in the map's iteration order.
		for (Map.Entry<String, String> e : params.entrySet())
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		return getWithObject(url, list, prototype);
	}

	public <T> T postWithObject(String url, MultipartEntity entity, T prototype)
			throws HtppApiException, NetworkUnavailableException, HttpParseException {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return request(post, prototype);
	}

	// JSON object answer copied into a new instance of prototype's class
	@SuppressWarnings("unchecked")
	private <T> T request(HttpUriRequest req, T prototype)
			throws HtppApiException, NetworkUnavailableException, HttpParseException {
		// Checked before anything is sent, so no connection is attempted while offline.
		if (!DeviceUtil.isNetConnect(context))
			throw new NetworkUnavailableException("no network for " + req.getURI());
		String body;
		try {
			CloseableHttpResponse resp = client.execute(req);
			try {
				int status = resp.getStatusLine().getStatusCode();
				// Any other status, including other 2xx codes, is a failure; this exception is not
				// an IOException, so the catch below does not rewrap it.
				if (status != HttpStatus.SC_OK)
					throw new HtppApiException("HTTP " + status + " from " + req.getURI(), null);
				body = EntityUtils.toString(resp.getEntity(), CHARENCODE);
			} finally {
				// Closes in every case, so the pooled connection is not left held by an unread
				// response.
				resp.close();
			}
		} catch (IOException e) {
			throw new HtppApiException("request failed: " + req.getURI(), e);
		}
		try {
			// Only the prototype's runtime class is used, never its field values; the cast holds
			// because copy builds an instance of that class. A JSON array answer fails here as a
			// JSONException.
			return (T) ReflectUtil.copy(prototype.getClass(), new JSONObject(body));
		} catch (JSONException e) {
			throw new HttpParseException("not a JSON object from " + req.getURI(), e);
		} catch (ReflectException e) {
			throw new HttpParseException("unexpected JSON from " + req.getURI(), e);
		}
	}
}
