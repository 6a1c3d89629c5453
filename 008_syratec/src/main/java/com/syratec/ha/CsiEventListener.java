/*
 * Listener told when a CSI assignment is removed, given that assignment.
 */
package com.syratec.ha;

import java.util.EventListener;

interface CsiEventListener extends EventListener {
	final static String RCSID = "$Id$";

	void csiRemoved(CsiAssignment assignment) ;
}
