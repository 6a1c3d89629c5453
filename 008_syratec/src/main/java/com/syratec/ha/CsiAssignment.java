package com.syratec.ha;

import org.saforum.ais.amf.HaState;

/**
 * One CSI assignment to a component. It carries both the requested HA state and the HA state that
 * has been acknowledged, which may differ while a transition is pending.
 */
interface CsiAssignment {
	final static String RCSID = "$Id$";

	/**
	 * @return	the CSI name
	 */
	String getCsiName();
	/**
	 * @return	the component name
	 */
	String getComponentName();
	/**
	 * @return	the HA state
	 */
	HaState getHaState();
	/**
	 * @return	the acknowledged HA state
	 */
	HaState getAcknowledgedHaState();
}
