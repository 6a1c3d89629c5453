/*
 * Creates component handles. It looks up the HA manager service and wraps the service's CSI
 * manager, request dispatcher and component registry in a new HaServiceHandle. The handle is
 * registered with the registry only when a component name is given. A failed lookup is logged as
 * fatal and rethrown as AisLibraryException.
 */
package com.syratec.ha;

import com.syratec.inf.interfaces.ServiceUtil;

import org.apache.log4j.Logger;
import org.saforum.ais.AisLibraryException;
import org.saforum.ais.Version;
import org.saforum.ais.amf.AmfHandle;

public class HaServiceInitializer {
	private static final String RCSID = "$Id$";
	
	public static AmfHandle initializeHandle(AmfHandle.Callbacks callbacks, Version version, String serviceObjectName) throws AisLibraryException {
		if ( log.isDebugEnabled() )
			log.debug("initializeHandle callbacks hashCode= "+callbacks.hashCode()+", version="+version);
		HaManagerService ham;
		try {
			ham = ServiceUtil.getHaManagerService();
		} catch (Exception e) {
			log.fatal(e.getMessage(), e);
			throw new AisLibraryException(e.getMessage(),e);
		}
		String componentName = serviceObjectName;
		
		HaServiceHandle handle = new HaServiceHandle(callbacks, componentName, ham.getCsiManager(), ham.getRequestDispatcher(), ham.getHaComponentRegistry());
		
		// A null name still yields a handle, but that handle is not registered with the registry.
		if ( componentName != null ) {
			ham.getHaComponentRegistry().registerHandle(handle);
		}
		if ( log.isDebugEnabled() )
			log.debug("returned handle "+handle);
		
		return handle;
	}

	private static final Logger log = Logger.getLogger(HaServiceInitializer.class);
}
