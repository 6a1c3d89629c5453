/*
 * Declares the package-private contract for adding and removing CSI assignments by SI, CSI and
 * component name, plus two callbacks taking a CsiProcessor for removal and activation
 * acknowledgements.
 */
package com.syratec.ha;

import java.util.Collection;

import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;

interface HaCsiManager {
	
	public CsiAssignment addCsi(String siName, String csiName, HaState haState, CsiDescriptor csiDescriptor) throws Exception;
	public void removeCsi(String siName, String csiName, String compName);
	public Collection<? extends CsiAssignment> getComponentAssignments(String compName);
	public void removeCsiAcknowledged(CsiProcessor processor);
	public void csiActiveAcknowledged(CsiProcessor processor);

	static final String RCSID = "$Id$";
}
