package com.syratec.cc.interfaces;

/**
 * The domain went into maintenance mode.
 */
public class MaintenanceModeStartedException extends Exception {
	private static final long serialVersionUID = 1L;

	public MaintenanceModeStartedException() {
		super("Maintenance mode has been started");
	}
}
