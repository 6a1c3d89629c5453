package com.syratec.service.client.auth;

/**
 * How a service client shows its token: BEARER sends "Authorization: Bearer TOKEN".
 */
public enum AuthType {
	/**
	 * The only type; with no auth type set, the builder adds no Authorization header.
	 */
	BEARER
}
