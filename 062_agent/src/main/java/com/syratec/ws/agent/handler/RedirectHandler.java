package com.syratec.ws.agent.handler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

/**
 * Answers every request of the bridge's local HTTP server with a redirect (302): to the same path,
 * query and fragment on the target server (its scheme, user info, host and port), or, without a
 * target, to the rewritten request URI itself. Subclasses rewrite the URI further through
 * {@link #getNewUri}.
 */
public class RedirectHandler implements HttpHandler {

	private static final Logger LOG = Logger.getLogger(RedirectHandler.class);

	/** Base URI of the server requests are sent on to; null keeps the request's own server. */
	protected final String target;

	public RedirectHandler(String target) {
		this.target = target;
	}

	protected URI getNewUri(URI uri) throws URISyntaxException {
		if (target == null) {
			return uri;
		}
		// A malformed target throws URISyntaxException on every request, which handle answers with
		// 400.
		URI base = new URI(target);
		URI server = new URI(base.getScheme(), base.getUserInfo(), base.getHost(), base.getPort(), null, null, null);
		StringBuilder sb = new StringBuilder(server.toString());
		// The raw path is used, so escaped characters reach the target unchanged.
		if (uri.getRawPath() != null) {
			sb.append(uri.getRawPath());
		}
		return appendRawQueryAndFragment(sb, uri);
	}

	/**
	 * Ends the URI begun in sb with the raw query and fragment of uri, so escapes such as %26 are
	 * kept as sent.
	 */
	protected static URI appendRawQueryAndFragment(StringBuilder sb, URI uri) throws URISyntaxException {
		if (uri.getRawQuery() != null) {
			sb.append('?').append(uri.getRawQuery());
		}
		if (uri.getRawFragment() != null) {
			sb.append('#').append(uri.getRawFragment());
		}
		return new URI(sb.toString());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			URI newUri = getNewUri(exchange.getRequestURI());
			LOG.debug("redirect " + exchange.getRequestURI() + " -> " + newUri);
			exchange.getResponseHeaders().set("Location", newUri.toString());
			// -1: the response has no body.
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_MOVED_TEMP, -1);
		} catch (URISyntaxException e) {
			LOG.error("Cannot redirect " + exchange.getRequestURI(), e);
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1);
		} finally {
			// Closed in every case, ending the exchange even after an error.
			exchange.close();
		}
	}
}
