/*
 * Obtains a domain's DBInfo and DSInfo by domain id, reporting any failure as
 * DbInfoProviderException.
 */
package com.syratec.ha;

import com.syratec.inf.DBInfo;
import com.syratec.inf.DSInfo;

public interface DbInfoProvider
{
	static final String RCSID = "$Id: //releases/winter14/mainframe/zion/source/java/com/syratec/ha/DbInfoProvider.java#1 $";

	DBInfo getDomainDbInfo(Long domainId) throws DbInfoProviderException;

	DSInfo getDomainDsInfo(Long domainId) throws DbInfoProviderException;
}
