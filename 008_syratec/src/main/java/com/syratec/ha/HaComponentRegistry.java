package com.syratec.ha;

import java.util.Collection;

import org.saforum.ais.amf.ReadinessState;

/**
 * Registry of active HA-enabled components, organized by SA service unit 
 * configurations
 * 
 */
interface HaComponentRegistry 
{
	/**
	 * RCS identification string
	 */
	String RCSID = "$Id$";
		
	/**
	 * Registers {@link HaServiceHandle} for some component in scope of some SA 
	 * service unit. Component state after adding the component as 
	 * {@link ReadinessState#OUT_OF_SERVICE}.<br>
	 * Component can be registered for many service units, but duplicate 
	 * registration of the same component (the same serviceUnitName and 
	 * serviceHandle) are not allowed.   
	 * 
	 * @param handle
	 */
	void registerHandle(HaServiceHandle handle);
	
	/**
	 * Called from HA-enabled component when it's ready to work
	 * @param handle Component handle
	 */
	void componentRegistered(HaServiceHandle handle);
	
	/**
	 * Returns true if given service component handle already registered.
	 * This method also returns true if only registerHandle was called and 
	 * componentRegistered was not after that
	 * 
	 * @param handle service component handle to check.
	 * @return whether handle is registered or not
	 */
	boolean isRegistered(HaServiceHandle handle);
	
	/**
	 * Returns component with the given name and corresponding ServiceHandle
	 * 
	 * @param componentName name of component
	 * @return corresponding Component object
	 */
	HaServiceHandle getComponent(String componentName);
	
	/**
	 * Returns collection of registered components for particular service unit 
	 * configuration name.
	 * 
	 * @param suName SA Service Unit configuration name
	 * @return collection of registered components for particular service unit 
	 * configuration name
	 */
	Collection<HaServiceHandle> getServiceUnitComponents(String suName);
		
	/**
	 * Returns service unit readiness state by readiness states of it's components.
	 * 
	 * @param suName SA Service Unit configuration name
	 * @return service unit readiness state
	 */
	ReadinessState getServiceUnitReadinessState(String suName);	
	
}
