/*
 * Abstract MainDBUpdater base that clears isGlobal and sets runOnDomainSync.
 */
package com.syratec.inf.ejb.updates;

public abstract class CustomerDBUpdater extends MainDBUpdater
{

	public CustomerDBUpdater()
	{
		this.isGlobal = false;
		this.runOnDomainSync = true;
	} 

}
