/*
 * Passes the given SQL strings to MainDBQueryUpdater, then clears isGlobal.
 */
package com.syratec.inf.ejb.updates;

public class CustomerDBQueryUpdater extends MainDBQueryUpdater
{

	public CustomerDBQueryUpdater( String... query )
	{
		super( query );
		this.isGlobal = false;
	}
	
}
