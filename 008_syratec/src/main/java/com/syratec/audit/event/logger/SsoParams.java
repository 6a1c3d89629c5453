package com.syratec.audit.event.logger;

import lombok.Data;
import lombok.NoArgsConstructor;

/** One SAML single sign-on configuration of a domain, without its certificates. */
@Data
@NoArgsConstructor
public class SsoParams {
	private String aliasName;
	private String issuer;
	private String postUrl;
	private String redirectUrl;
	/**
	 * Boxed, so unlike the strings' neighbours it may also be null.
	 */
	private Long validUntil;
	private String nameIdFormat;
}
