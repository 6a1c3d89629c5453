package com.syratec.inf.wfm.interfaces;

/**
 * Resolves the name of a queue (skill or campaign) by its id.
 */
public interface QueueNameResolver {

	/**
	 * VerintWfm uses the id as text when no resolver is set.
	 */
	String getName(Long id);
}
