/*
 * Sends single HTTP requests through one shared, pooled Apache HttpClient whose limits and
 * timeouts come from system properties. The constructor builds the socket registry, the pool, and
 * the socket, connection and request settings, then starts a sweeper thread that keeps closing
 * expired and idle pooled connections. send() builds a request with a string body and passes it to
 * execute(), which retries once after a cleanup when no pooled connection can be leased in time.
 * send() then reduces the outcome to a status code, with 0 for any failure.
 */
package com.syratec.scheduler.sum;

import com.syratec.util.SystemPropertiesOrganizer.IntegerProperty;
import com.syratec.util.SystemPropertiesOrganizer.LongProperty;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;

public class HttpRequestProcessor {
	private static final String prefix = "five9.sum.http.";
	private final CloseableHttpClient httpClient;
	private final PoolingHttpClientConnectionManager connectionManager;
	private static final LongProperty	SWEEPER_INTERVAL = new LongProperty(prefix + "SWEEPER_INTERVAL", 10000L);
	private static final IntegerProperty CONNECTION_BUFFER_SIZE = new IntegerProperty(prefix + "CONNECTION_BUFFER_SIZE", 1024000);
	private static final IntegerProperty CONNECTION_REQUEST_TIMEOUT = new IntegerProperty(prefix + "CONNECTION_REQUEST_TIMEOUT", 8000);
	private static final IntegerProperty CONNECTION_TIMEOUT = new IntegerProperty(prefix + "CONNECTION_TIMEOUT", 5000);
	private static final IntegerProperty MAX_CONNECTIONS_PER_ROUTE = new IntegerProperty(prefix + "MAX_CONNECTIONS_PER_ROUTE", 100, 10, null);
	private static final IntegerProperty MAX_TOTAL_CONNECTIONS = new IntegerProperty(prefix + "MAX_TOTAL_CONNECTIONS", 200, 10, null);
	private static final IntegerProperty SO_TIMEOUT = new IntegerProperty(prefix + "SO_TIMEOUT", 30000);
	private static final IntegerProperty SO_LINGER = new IntegerProperty(prefix + "SO_LINGER", 10000);
	/**
	 * Read in seconds by cleanUpConnections; with the default 15, a connection left idle for more
	 * than 15 seconds is closed.
	 */
	private static final LongProperty CLOSE_IDLE_CONNECTION_TIME_OUT = new LongProperty(prefix + "CLOSE_IDLE_CONNECTION_TIME_OUT", 15L);
	private Thread sweeperThread;

	/**
	 * The holder class is initialized on the first getInstance() call, so the pool and sweeper
	 * thread are created lazily and only once through that path.
	 */
	private static class HttpRequestProcessorHolder {
		public static final HttpRequestProcessor INSTANCE = new HttpRequestProcessor();
	}

    public static HttpRequestProcessor getInstance() {
		return HttpRequestProcessorHolder.INSTANCE;
	}

	protected HttpRequestProcessor() {
		Registry<ConnectionSocketFactory> registry = createRegistry();
		if (null != registry)
			connectionManager = new PoolingHttpClientConnectionManager(registry);
		else
			connectionManager = new PoolingHttpClientConnectionManager();

		SocketConfig socketConfig = SocketConfig.custom()
				.setSoTimeout(SO_TIMEOUT.get())
				.setSoLinger(SO_LINGER.get())
				.setTcpNoDelay(true)
				.build();
		connectionManager.setDefaultSocketConfig(socketConfig);

		ConnectionConfig connectionConfig = ConnectionConfig.custom()
				.setBufferSize(CONNECTION_BUFFER_SIZE.get())
				.build();
		connectionManager.setDefaultConnectionConfig(connectionConfig);

		// The per-route cap (default 100) limits connections to one target host, while the total
		// cap (default 200) bounds the whole pool.
		connectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS_PER_ROUTE.get()); // cn requests per route
		connectionManager.setMaxTotal(MAX_TOTAL_CONNECTIONS.get()); // total cn requests (including requests per route)

		// The connection request timeout bounds the wait for a free pooled connection; when it
		// runs out the client throws ConnectionPoolTimeoutException, which execute() handles.
		// Redirects are off, so a 3xx status reaches the caller of send() as is.
		RequestConfig requestConfig =  RequestConfig.custom()
				.setConnectionRequestTimeout(CONNECTION_REQUEST_TIMEOUT.get())
				.setConnectTimeout(CONNECTION_TIMEOUT.get())
				.setStaleConnectionCheckEnabled(true) // checking TCP connection on every request
				.setRedirectsEnabled(false)
				.build();

		httpClient = HttpClients.custom()
				.setConnectionManager(connectionManager)
				.setDefaultRequestConfig(requestConfig)
				.build();

		sweeperThread = new HttpConnectionSweeper();
		sweeperThread.start();
	}

	/**
	 * A second pool timeout on the retry is not caught here; as an IOException it reaches send(),
	 * which logs it and returns 0.
	 */
	private CloseableHttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
		SumUtils.debug(String.format("execute(%s, %s)", target, request));
		try {
			return httpClient.execute(target, request, HttpClientContext.create());
		} catch (ConnectionPoolTimeoutException ex) {
			SumUtils.warn("Couldn't get a connection, stats: " + connectionManager.getTotalStats());
			cleanUpConnections();
			SumUtils.info("Cleanup connections and execute again, stats: " + connectionManager.getTotalStats());
			return httpClient.execute(target, request, HttpClientContext.create());
		}
	}

	/**
	 * Called both by the sweeper thread and by execute(); the pooling manager handles such
	 * concurrent calls.
	 */
	private void cleanUpConnections() {
		connectionManager.closeExpiredConnections();
		connectionManager.closeIdleConnections(CLOSE_IDLE_CONNECTION_TIME_OUT.get(), TimeUnit.SECONDS);
	}

	/**
	 * Uses plain sockets for http, and for https uses TLS sockets built from the context
	 * AuthHelper supplies, checked with the library's default host name verifier.
	 */
	private static Registry<ConnectionSocketFactory> createRegistry() {
		SSLContext sslContext = AuthHelper.getSslContext();
		SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
		PlainConnectionSocketFactory factory = new PlainConnectionSocketFactory();
		return RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", factory)
				.register("https", sslsf)
				.build();
	}

	/**
	 * Cleans up once right away and then after each SWEEPER_INTERVAL pause (default 10000 ms); the
	 * loop ends only when the thread is interrupted, after a warning is logged.
	 */
	private class HttpConnectionSweeper extends Thread {
		public void run() {
			try {
				while (true) {
					cleanUpConnections();
					sleep(SWEEPER_INTERVAL.get());
				}
			} catch (InterruptedException ex) {
				SumUtils.warn("HTTP Connection sweeper thread have been interrupted: ", ex);
			}
		}
	} // HttpConnectionSweeper

	/**
	 * Returns the HTTP status code, or 0 when the response has no status line or sending fails
	 * with an IOException. The target host is taken from the URI, and the body is sent as UTF-8
	 * with the given content type.
	 */
	public int send(URI uri, String method, String content, String contentType, String identifier, Header authHeader) {
		HttpHost httpHost = URIUtils.extractHost(uri);
		HttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest(method, uri.toString());
		// Asks the server to close the connection after this response.
		request.setHeader("Connection", "close");
		request.setHeader("five9-import-identifier", identifier);
		if (authHeader != null) {
			request.setHeader(authHeader);
		}
		StringEntity body = new StringEntity(content, ContentType.create(contentType, "UTF-8"));
		request.setEntity(body);

		// Closing the response releases its connection, whether or not the body was read.
		try (CloseableHttpResponse response = execute(httpHost, request)) {
			StatusLine status = response.getStatusLine();
			int code = status == null ? 0 : status.getStatusCode();
			if (code == 0) {
				SumUtils.error("No response status from " + uri);
			}

			return code;
		} catch (IOException e) {
			SumUtils.error("Failed to send request to " + uri, e);
		}
		return 0;
	}
}
