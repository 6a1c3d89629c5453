package com.syratec.dccom.impl.jgroups;

/**
 * Represents the abstraction of a messaging communication member.
 * Group membership is not implied here.
 */
interface AbstractDCComMember {
	public static final String RCSID = "$Id$";
	
	/**
	 * Interface fields are implicitly public static final, so this is a constant and is not the
	 * state reported by isStarted().
	 */
	boolean started = false;
	
	/**
	 * Opens the communication channel in the communication layer.
	 * Returns true only if it's the first success on channel opening.
	 */
	public boolean start();
	
	/**
	 * Closes the communication channel in the communication layer.
	 * Returns true only if it's the first success on channel closing.
	 */
	public boolean stop();
	
	/**
	 * Check if the channel is opened = already started and not yet stopped.
	 */
	public boolean isStarted();
}
