package com.syratec.cc.interfaces;

/**
 * The statistics asked for are not available.
 */
public class WsStatisticsException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * This is checked, so callers must catch or declare it.
	 */
	public WsStatisticsException(String message) {
		super(message);
	}
}
