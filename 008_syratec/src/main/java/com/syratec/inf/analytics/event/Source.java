package com.syratec.inf.analytics.event;

/**
 * Provides Identification of the source of events.
 * 
 *
 */
public interface Source {

	/**
	 * Provides name of source
	 * @return name
	 */
	String getName();

	/**
	 * Provides Version of source
	 * @return {@link Version}
	 */
	Version getVersion();
}
