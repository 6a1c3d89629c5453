package com.syratec.service.client;

/**
 * The HTTP client library that a service client uses.
 */
public enum HttpClientType {
	/**
	 * The only type; ServiceClientBuilder.build() and the token factory reject any other.
	 */
	OKHTTP
}
