package com.syratec.service.client.config;

/**
 * Where the requests of a service client go; a cloud service is reached over HTTPS.
 */
public enum RequestDestination {
	/**
	 * Its scheme is put before base URLs that have no "://".
	 */
	CLOUD("https://");

	private final String scheme;

	RequestDestination(String scheme) {
		this.scheme = scheme;
	}

	/** @return the URL scheme (with "://") of the requests to this destination */
	public String getScheme() {
		return scheme;
	}
}
