package com.syratec.inf.cdr.interfaces;

/**
 * Creates call detail record sessions.
 */
public interface CDRFactory {

	/**
	 * Every kind of participant is created through the returned session.
	 */
	CDRSession createSession(SessionParams params);
}
