package com.syratec.inf.provider.interfaces;

/**
 * Names shared by the provider clients and the session provider web application they call.
 */
public interface ProviderSessionConstants {

	/** Context root of the session provider web application (vcc-session-provider.war). */
	String PROVIDER_CONTEXT = "/vcc-session-provider";

	/** Scheme used to reach the provider hosts. */
	String PROVIDER_SCHEME = "https";

	/** Content type of the request and response bodies: one Java-serialized object each. */
	String SERIALIZED_CONTENT_TYPE = "application/x-java-serialized-object";

	/**
	 * Login property telling the provider whether to open a session (true) or only check the
	 * credentials (false).
	 */
	String CREATE_SESSION_PROPERTY = "createSession";

	/** Login property holding the provider hosts the client tries, in order. */
	String HOSTS_PROPERTY = "hosts";
}
