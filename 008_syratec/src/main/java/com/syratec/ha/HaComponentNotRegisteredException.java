package com.syratec.ha;

/**
 * HaComponentNotRegisteredException represents exception during working with 
 * registered HA enabled components
 */
class HaComponentNotRegisteredException extends HaException 
{
	private static final long serialVersionUID = -852590402487731601L;
	/**
	 * RCS identification string.
	 */
	private static final String RCSID = "$Id$";

	
	/**
	 * Creates new exception object for absent/not registered component
	 * @param componentName
	 */
	public HaComponentNotRegisteredException(String componentName)
	{
		// The message carries the name of the component that was not found.
		super("Component not registered: " + componentName);
	}
}
