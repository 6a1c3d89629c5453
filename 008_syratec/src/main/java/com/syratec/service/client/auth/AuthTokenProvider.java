package com.syratec.service.client.auth;

import java.io.IOException;

/**
 * Gives the token a service client authenticates its requests with.
 */
public interface AuthTokenProvider {

	/** @return a valid token, fetched anew when the last one expired */
	String getAuthToken() throws IOException;
}
