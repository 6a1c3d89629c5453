/*
 * Obtains the FTP destination entity home bound to one partition id, built by the shared home
 * factory from the implementation class.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.FTPDestinationLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class FTPDestinationUtil {

	private FTPDestinationUtil() {

	}

	public static FTPDestinationLocalHome getLocalHome(Long partitionId) {
		return EntityHomeObject.createHomeObject(FTPDestinationLocalHomeImpl.class, FTPDestinationLocalHome.class, partitionId);
	}

}
