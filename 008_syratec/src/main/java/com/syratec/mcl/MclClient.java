package com.syratec.mcl;

import com.syratec.mcl.api.MclJsonObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.Getter;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.nio.NHttpClientConnection;
import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.pool.PoolStats;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asynchronous HTTP client for MCL requests.
 */
public class MclClient {
	static final Logger log = LoggerFactory.getLogger(MclClient.class);
	static final ContentType jsonContentType = ContentType.APPLICATION_JSON.withCharset("UTF-8");
	final int defaultMaxConnectionCount = 200;

	int defaultRequestTimeout = 10000;
	ConnectionManager connectionManager;
	CloseableHttpAsyncClient client;
	Set<HttpRoute> routes;

	/**
	 * This method start MCL client
	 * @throws Exception if can't start client.
	 */
	public void start() throws Exception {
		try {
			final ConnectingIOReactor reactor = new DefaultConnectingIOReactor();
			connectionManager = new ConnectionManager(reactor);
			// Must run after the connection manager exists, since setMaxConnectionCount writes
			// straight to it.
			setMaxConnectionCount(defaultMaxConnectionCount);

			RequestConfig requestConfig = RequestConfig.custom()
					.setStaleConnectionCheckEnabled(true)
					.build();

			client = HttpAsyncClients.custom()
					.setConnectionManager(connectionManager)
					.setDefaultRequestConfig(requestConfig)
					.build();
			// Weak keys let routes whose pool entries are gone be collected; the synchronized map
			// lets the I/O reactor thread add while getStats copies.
			routes = Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));

			// Until start() returns, client and connectionManager are null and every other method
			// would fail with a NullPointerException.
			client.start();

		} catch (Exception e) {
			// Wraps any failure, including reactor creation, so callers see one message with the
			// original cause attached.
			final Exception ex = new Exception("can't start Apache httpasyncclient", e);
			log.error("can't start: " + ex);
			throw ex;
		}
	}

	/**
	 * This method close MCL client.
	 * @return true if success.
	 */
	public boolean close() {
		boolean success = true;

		try {
			// Closing also shuts down the reactor and the pool; an I/O failure is reported only as
			// a false return, never thrown.
			client.close();
		} catch (IOException e) {
			success=false;
		}

		return success;
	}

	/**
	 * This method sets maximum capacity of connection  pool.
	 * @param value The new maximum capacity of connection pool.
	 */
	public void setMaxConnectionCount(int value) {
		connectionManager.setMaxTotal(value);
		// Per-route limit is unbounded so only the total set by value caps connections; one busy
		// host can take the whole pool.
		connectionManager.setDefaultMaxPerRoute(Integer.MAX_VALUE);
	}

	/**
	 * This method sets maximum time to wait for an asynchronous request to complete.
	 * @param value the new request timeout in milliseconds
	 */
	public void setDefaultRequestTimeout(int value) {
		defaultRequestTimeout = value;
	}

	/**
	 * This method return host entity by specifying host name which incapsulate rest api method for this host.
	 * @param hostName host name may be in format [http://]hostname[:port]
	 * @return {@link Host} host entity
	 * @throws Exception if host name is invalid.
	 */
	public Host remoteHost(String hostName) throws Exception {
		URI uri = parseHostName(hostName);
		HttpHost httpHost = new HttpHost(uri.getHost(), uri.getPort());
		return new Host(httpHost);
	}

	private static URI parseHostName(String hostName) throws Exception {
		try {
			URI uri;
			if(hostName.startsWith("http://")) 
				uri = URI.create(hostName);
			else uri = URI.create("http://" + hostName);

			if(!uri.getScheme().equals("http"))
				throw new Exception("invalid scheme");

			if(uri.getPath()!=null && !uri.getPath().isEmpty())
				throw new Exception("path must not present");

			if(uri.getQuery()!=null && !uri.getQuery().isEmpty())
				throw new Exception("query must not present");

			if(uri.getUserInfo()!=null && !uri.getUserInfo().isEmpty())
				throw new Exception("user information must not present");

			if(uri.getHost()== null || uri.getHost().isEmpty())
				throw new Exception("hostname must not be empty");

			if(uri.getPort() == -1)
				uri = new URIBuilder(uri).setPort(80).build();

			return uri;
		} catch (Exception e) {
			// Every validation failure is rethrown with the raw input, keeping the specific reason
			// as the cause.
			throw new Exception(String.format("invalid host name (must be [http://]hostname[:port], got '%s')", hostName), e);
		}
	}

	/**
	 * This method returns connection pool statistics per known route and in total.
	 * @return {@link Stats} gathered statistics.
	 */
	public Stats getStats() {
		final Stats stats = new Stats();
		// Copies to an array first so iteration does not race with routeComplete adding routes.
		final HttpRoute[] routes = this.routes.toArray(new HttpRoute[0]);
		for(HttpRoute route : routes) {
			final PoolStats poolStats = connectionManager.getStats(route);
			final ConnectionStats connStats = new ConnectionStats(poolStats);
			// Only routes that have completed at least one connection appear here; keys are
			// HttpRoute.toString().
			stats.routes.put(route.toString(), connStats);
		}
		stats.total = new ConnectionStats(connectionManager.getTotalStats());
		return stats;
	}

	public class Host {
		HttpHost host;

		Host(HttpHost host) {
			this.host = host;
		}

		/**
		 * This method call specified delete API method. The result can be obtained by {@link Result#getResponse()}.
		 * @param path the URI to specified delete rest api method.
		 * @return {@link Result}
		 */
		public Result delete(String path) {
			final HttpDelete request = new HttpDelete(path);
			return send(request, null);
		}

		/**
		 * This method call specified get API method. The result can be obtained by {@link Result#getResponse()}.
		 * @param path the URI to specified get rest api method.
		 * @return {@link Result}
		 */
		public Result get(String path) {
			final HttpGet request = new HttpGet(path);
			return send(request, null);
		}

		/**
		 * This method call specified put API method, sending the details as JSON body if present.
		 * The result can be obtained by {@link Result#getResponse()}.
		 * @param path specified put rest api method.
		 * @param details request body in JSON format, may be null.
		 * @return {@link Result}
		 */
		public Result put(String path, MclJsonObject details) {
			final HttpPut request = new HttpPut(path);
			if(details!=null)
				addDetails(request, details);
			return send(request, details);
		}

		/**
		 * This method call specified post API method, sending the details as JSON body if present.
		 * The result can be obtained by {@link Result#getResponse()}.
		 * @param path the URI to rest api method
		 * @param details request body in JSON format, may be null
		 * @return {@link Result} result with string in JSON format
		 */
		public Result post(String path, MclJsonObject details) {
			final HttpPost request = new HttpPost(path);
			if(details!=null)
				addDetails(request, details);
			return send(request, details);
		}

		private void addDetails(HttpEntityEnclosingRequestBase request, JSONObject details) {
			request.setEntity(new StringEntity(details.toString(), jsonContentType));
		}

		private Result send(HttpRequestBase request, MclJsonObject details) {
			try {
				log.debug("sendMcl to " + host.toString() + ": " + request + " " + (details!=null?details.getLog():"null"));

				HttpResponse response;

				try {
					// A fresh context per request keeps state from one call out of another; the
					// future is awaited synchronously, so each call blocks its thread for up to
					// defaultRequestTimeout.
					response = client.execute(host, request, new BasicHttpContext(), null)
							.get(defaultRequestTimeout, TimeUnit.MILLISECONDS);
				} catch (TimeoutException e) {
					if (log.isDebugEnabled())
						log.debug("sendMcl timeout: " + request + " " + details);

					// Aborting releases the connection lease; otherwise the pending exchange would
					// keep holding a pool slot after the caller gave up.
					request.abort();
					return new Result(e);
				}

				Result result = parseResponse(response);

				if (log.isDebugEnabled())
					log.debug("sendMcl result: " + result);

				return result;

			} catch (Exception e) {
				log.warn("sendMcl error: " + e.getMessage());
				return new Result(e);
			}
		}

		private Result parseResponse(HttpResponse response) throws Exception {
			HttpEntity entity = response.getEntity();

			if (entity == null) {
				throw new Exception("HTTP response body is empty");
			}

			// Body is read in full before the status check so an error response's text goes into
			// the exception message and the connection is released.
			String content = EntityUtils.toString(entity);
			if (content == null)
				throw new Exception("HTTP response body is empty");
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new Exception("HTTP error code " + response.getStatusLine().getStatusCode() + " " + content);

			try {
				JSONObject obj = new JSONObject(new JSONTokener(content));
				// A 200 HTTP response can still carry an application error in httpResponseCode; a
				// missing field counts as success.
				if (obj.optInt("httpResponseCode", HttpURLConnection.HTTP_OK) != HttpURLConnection.HTTP_OK) {
					log.error("sendMcl error: ERROR returned " + content);
					throw new Exception(obj.optString("response"));
				}

				// The content is parsed a second time into MclJsonObject, so the returned object
				// is independent of obj.
				return new Result(new MclJsonObject(new JSONTokener(content)));

			} catch (JSONException e) {
				log.error("sendMcl error: invalid response body: '{}'", content);
				throw e;
			}
		}

		@Override
		public String toString() {
			return host.toString();
		}
	}

	/**
	 * Exactly one of response and exception is non-null; isOk() tells which.
	 */
	@Getter
	public static class Result {
		private MclJsonObject response;
		private Throwable exception;

		public Result(MclJsonObject response) {
			this.response = response;
			this.exception = null;
		}

		public Result(Throwable exception) {
			this.response = null;
			this.exception = exception;
		}

		public boolean isOk() {
			return exception==null;
		}

		@Override
		public String toString() {
			return "isOk=" + isOk() + ", obj=" + response + ", th=" + exception;
		}
	}

	/**
	 * Hooks routeComplete to record every route that has been connected, which is the only source
	 * of routes for getStats.
	 */
	class ConnectionManager extends PoolingNHttpClientConnectionManager {
		public ConnectionManager(ConnectingIOReactor reactor) {
			super(reactor);
		}

		@Override
		public void routeComplete(NHttpClientConnection conn, HttpRoute route, HttpContext context) {
			routes.add(route);
			super.routeComplete(conn, route, context);
		}
	}

	public static class ConnectionStats {
		public int idle;
		public int leased;
		public int max;
		public int pending;

		/**
		 * idle is taken from the pool's available count, i.e. open connections not currently
		 * leased.
		 */
		ConnectionStats(PoolStats stats) {
			idle = stats.getAvailable();
			leased = stats.getLeased();
			max = stats.getMax();
			pending = stats.getPending();
		}

		@Override
		public String toString() {
			return String.format("idle: %d, leased: %d, max: %d, pending: %d", idle, leased, max, pending).toString();
		}
	}

	public static class Stats {
		public HashMap<String, ConnectionStats> routes = new HashMap<>();
		public ConnectionStats total = null;

		@Override
		public String toString() {
			StringBuilder result = new StringBuilder();

			for (final Map.Entry<String, ConnectionStats> entry : routes.entrySet()) {
				String route = entry.getKey();
				ConnectionStats stats = entry.getValue();
				result.append(String.format("%s\tconnections\t[%s]\n", route, stats));
			}

			result.append(String.format("Total: [%s]", total));

			return result.toString();
		}
	}
}
