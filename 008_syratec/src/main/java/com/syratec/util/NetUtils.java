package com.syratec.util;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/**
 * Network helpers: IPv4 addresses packed in longs, URL and e-mail checks.
 */
public final class NetUtils {

	/** A URL is malformed or not of the kind required. */
	public static class InvalidURLException extends Exception {

		private static final long serialVersionUID = 1L;

		public InvalidURLException(String message) {
			super(message);
		}

		public InvalidURLException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private static final Pattern EMAIL = Pattern.compile(
			"^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
					+ "@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)+$");

	private NetUtils() {
	}

	/** The IPv4 address as an unsigned 32-bit number (a.b.c.d is a*2^24 + b*2^16 + c*2^8 + d). */
	public static long toLong(InetAddress address) {
		byte[] bytes = address.getAddress();
		if (bytes.length != 4) {
			throw new IllegalArgumentException("Not an IPv4 address: " + address);
		}
		long result = 0;
		for (byte b : bytes) {
			result = (result << 8) | (b & 0xFF);
		}
		return result;
	}

	/** The IPv4 address of a number made by {@link #toLong(InetAddress)}. */
	public static InetAddress toIPAddress(long packed) {
		if (packed < 0 || packed > 0xFFFFFFFFL) {
			throw new IllegalArgumentException("Not an IPv4 address: " + packed);
		}
		byte[] bytes = { (byte) (packed >>> 24), (byte) (packed >>> 16), (byte) (packed >>> 8), (byte) packed };
		try {
			return InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {
			// getByAddress fails only for an array of illegal length, and four bytes always fit.
			throw new IllegalStateException(e);
		}
	}

	/** The text form of the address ("" for null). */
	public static String inetAddressToString(InetAddress address) {
		return address == null ? "" : address.getHostAddress();
	}

	public static boolean isEMailValid(String email) {
		// Blanks around the address are ignored. The domain needs at least one dot, so
		// user@localhost fails.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/** Checks that the text is an absolute URL with a host. */
	public static void checkURL(String url) throws InvalidURLException {
		if (StrUtils.isBlank(url)) {
			throw new InvalidURLException("Empty URL");
		}
		try {
			// toURL throws IllegalArgumentException for a URI that is not absolute, so the catch
			// below covers that case too.
			URI uri = new URI(url.trim());
			URL parsed = uri.toURL();
			if (StrUtils.isEmpty(parsed.getHost())) {
				throw new InvalidURLException("No host in URL " + url);
			}
		} catch (URISyntaxException | MalformedURLException | IllegalArgumentException e) {
			throw new InvalidURLException("Invalid URL " + url, e);
		}
	}

	/** Checks that the URL is a valid https URL. */
	public static void checkIfHttpsProtocol(String url) throws InvalidURLException {
		checkURL(url);
		// checkURL has already refused null and blank text. The scheme test ignores case.
		if (!url.trim().toLowerCase().startsWith("https://")) {
			throw new InvalidURLException("Not an https URL: " + url);
		}
	}
}
