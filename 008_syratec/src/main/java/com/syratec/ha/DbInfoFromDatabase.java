/*
 * Looks up the domain by id through the local domain home and returns its DBInfo or DSInfo. A
 * FinderException from the lookup becomes a DbInfoProviderException carrying the domain id.
 */
package com.syratec.ha;

import com.syratec.inf.DBInfo;
import com.syratec.inf.DSInfo;
import com.syratec.inf.ejb.LocalHomes;

import javax.ejb.FinderException;

final class DbInfoFromDatabase implements DbInfoProvider
{
	@SuppressWarnings("unused")
	private static final String RCSID = "$Id: //releases/winter14/mainframe/zion/source/java/com/syratec/ha/DbInfoFromDatabase.java#1 $";

	@Override
	public DBInfo getDomainDbInfo(Long domainId) throws DbInfoProviderException
	{
		try
		{
			// Only FinderException is translated. Runtime failures from the home or the entity
			// pass through unwrapped.
			return LocalHomes.getDomainHome(false).findById(domainId).getDBInfo();
		}
		catch (FinderException e)
		{
			throw new DbInfoProviderException("Error getting DBInfo for domain " + domainId, e);
		}
	}

	@Override
	public DSInfo getDomainDsInfo(Long domainId) throws DbInfoProviderException
	{
		try
		{
			return LocalHomes.getDomainHome(false).findById(domainId).getDSInfo();
		}
		catch (FinderException e)
		{
			throw new DbInfoProviderException("Error getting DBInfo for domain " + domainId, e);
		}
	}
}
