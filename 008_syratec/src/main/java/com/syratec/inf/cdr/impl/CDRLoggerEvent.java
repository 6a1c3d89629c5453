/*
 * Event base whose run calls update and logs any Exception with its class name, so the exception
 * does not escape run.
 */
package com.syratec.inf.cdr.impl;

import org.jboss.logging.Logger;

public abstract class CDRLoggerEvent implements Runnable
{
	private static Logger log = Logger.getLogger(CDRLoggerEvent.class.getName());
	
	public abstract void update();
	
	@Override
	public void run()
	{
		try
		{
			update();
		} 
		catch(Exception e)
		{
			log.error("Exception " + e.getClass().getSimpleName() + " while processing event", e);
		}
	}

}
