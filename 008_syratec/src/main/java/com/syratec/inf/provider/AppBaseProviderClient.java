/*
 * Opens a desktop application session by posting the login properties to each provider host in
 * order and turning the one deserialized reply into a session or a thrown login exception. initSSL
 * sets the socket factory that post applies to HTTPS connections; before that, connections keep
 * their default factory. getProviderHosts reads the host list from props, post makes one request
 * per host, and toSession maps the reply. Connection failures and non-200 replies move on to the
 * next host, while any decoded reply ends the search.
 */
package com.syratec.inf.provider;

import com.syratec.cc.interfaces.CCUserSession;
import com.syratec.cc.interfaces.DuplicateLoginException;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.InvalidVersionException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserLockedOutException;
import com.syratec.inf.interfaces.PwdExpairedException;
import com.syratec.util.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Provider client of one desktop application: posts the login properties to the session provider
 * path of the application on each provider host in turn and returns the session the provider
 * created.
 * <p>
 * The request body is the serialized login properties; the response body is one serialized
 * object: the session, or the login exception the provider threw. A host that cannot be reached
 * is skipped; a login exception from a reachable host is final.
 */
public abstract class AppBaseProviderClient<T extends CCUserSession> extends ProviderClient {

	private static final Logger LOG = new Logger(AppBaseProviderClient.class);

	/**
	 * Each host that cannot be reached can cost up to these limits before the next host is tried:
	 * 30 s to connect and 120 s to wait for the reply.
	 */
	private static final int CONNECT_TIMEOUT_MS = 30000;
	private static final int READ_TIMEOUT_MS = 120000;

	/**
	 * Stays null until initSSL succeeds; while it is null, post leaves the connection's own
	 * factory in place.
	 */
	private SSLSocketFactory sslSocketFactory;

	/**
	 * Uses the JVM's default SSL context, i.e. the trust store configured for the application.
	 */
	@Override
	public void initSSL() {
		try {
			sslSocketFactory = SSLContext.getDefault().getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			LOG.error("Cannot initialize SSL for provider connections", e);
			sslSocketFactory = null;
		}
	}

	/**
	 * Opens a session through the given provider path, e.g. "/AgentSessionProvider".
	 */
	protected T getAppSession(String path) throws InvalidAccountException, DuplicateLoginException,
			PwdExpairedException, UserLockedOutException, InvalidVersionException, ServerUnavailableException {
		return getAppSession(path, true);
	}

	/**
	 * @param createSession false only checks the credentials; then null is returned on success
	 */
	protected T getAppSession(String path, boolean createSession) throws InvalidAccountException,
			DuplicateLoginException, PwdExpairedException, UserLockedOutException, InvalidVersionException,
			ServerUnavailableException {
		List<String> hosts = getProviderHosts();
		// With no usable host there is nothing to try, so the login fails at once.
		if (hosts.isEmpty()) {
			throw new ServerUnavailableException("No provider hosts configured", 1);
		}
		// A shallow copy, so adding createSession does not change the client's own login
		// properties.
		Hashtable<String, Object> request = new Hashtable<>(props);
		request.put(CREATE_SESSION_PROPERTY, Boolean.valueOf(createSession));

		IOException lastError = null;
		for (String host : hosts) {
			Object response;
			try {
				response = post(host, path, request);
			} catch (IOException e) {
				LOG.warn("Provider host " + host + " is not available: " + e);
				lastError = e;
				continue;
			} catch (ClassNotFoundException e) {
				// The host answered, but with an object of a class this side cannot load; this
				// ends the login rather than trying other hosts.
				throw new ServerUnavailableException("Unexpected provider response", 1, e);
			}
			// The first host that answers decides the outcome: its session or exception is
			// returned without trying later hosts.
			return toSession(response, createSession);
		}
		// Reached only when every host failed with an IOException. The list is non-empty, so
		// lastError holds the last host's failure.
		throw new ServerUnavailableException(1, lastError);
	}

	@SuppressWarnings("unchecked")
	private T toSession(Object response, boolean createSession) throws InvalidAccountException,
			DuplicateLoginException, PwdExpairedException, UserLockedOutException, InvalidVersionException,
			ServerUnavailableException {
		// The known login exceptions are rethrown unchanged, so callers can tell, for example, a
		// wrong account from a locked one.
		if (response instanceof InvalidAccountException) {
			throw (InvalidAccountException) response;
		}
		if (response instanceof DuplicateLoginException) {
			throw (DuplicateLoginException) response;
		}
		if (response instanceof PwdExpairedException) {
			throw (PwdExpairedException) response;
		}
		if (response instanceof UserLockedOutException) {
			throw (UserLockedOutException) response;
		}
		if (response instanceof InvalidVersionException) {
			throw (InvalidVersionException) response;
		}
		if (response instanceof ServerUnavailableException) {
			throw (ServerUnavailableException) response;
		}
		// Any other throwable becomes a ServerUnavailableException with it as the cause;
		// String.valueOf turns a null message into "null".
		if (response instanceof Throwable) {
			throw new ServerUnavailableException(String.valueOf(((Throwable) response).getMessage()), 1,
					(Throwable) response);
		}
		// Null is the normal reply to a credentials-only check, but a failure when a session was
		// asked for.
		if (response == null) {
			if (createSession) {
				throw new ServerUnavailableException("Provider returned no session", 1);
			}
			return null;
		}
		if (!(response instanceof CCUserSession)) {
			throw new ServerUnavailableException("Unexpected provider response " + response.getClass().getName(), 1);
		}
		// Only CCUserSession is checked here, not T; because of erasure, a session of another
		// subtype fails only where the caller uses it as T.
		return (T) response;
	}

	/**
	 * Accepts only a Collection, drops null and blank entries and trims the rest; for example ["
	 * a:8443 ", "", null] gives ["a:8443"]. A value of any other type yields an empty list.
	 */
	private List<String> getProviderHosts() {
		List<String> res = new ArrayList<>();
		Object hosts = props.get(HOSTS_PROPERTY);
		if (hosts instanceof Collection) {
			for (Object host : (Collection<?>) hosts) {
				if (host != null && !host.toString().trim().isEmpty()) {
					res.add(host.toString().trim());
				}
			}
		}
		return res;
	}

	private Object post(String host, String path, Hashtable<String, Object> request)
			throws IOException, ClassNotFoundException {
		URL url = new URL(PROVIDER_SCHEME + "://" + host + PROVIDER_CONTEXT + path);
		LOG.debug("Requesting session from " + url);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
				((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
			}
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", SERIALIZED_CONTENT_TYPE);
			// Closing the object stream completes the request body before the response code is
			// read.
			try (OutputStream os = connection.getOutputStream();
					ObjectOutputStream out = new ObjectOutputStream(os)) {
				out.writeObject(request);
			}
			// This call sends the request and waits for the reply; a non-200 code is treated like
			// an unreachable host, so the caller tries the next one.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			try (InputStream is = new BufferedInputStream(connection.getInputStream());
					ObjectInputStream in = new ObjectInputStream(is)) {
				return in.readObject();
			}
		} finally {
			// Runs on every path, including exceptions, so no connection is left open.
			connection.disconnect();
		}
	}
}
