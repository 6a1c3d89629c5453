/*
 * Wraps the cause of a failed chunk write; five such failures in a row put the cache manager into
 * its error state.
 */
package com.syratec.cc.campaign.nlm.cm;

public class WritingCachedObjectsException extends Exception {

	private static final long serialVersionUID = -4226710890463148535L;

	public WritingCachedObjectsException(Throwable causedBy){
		super(causedBy);
	}
}
