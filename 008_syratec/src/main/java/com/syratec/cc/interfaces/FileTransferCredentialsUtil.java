/*
 * Hands out the file transfer credentials entity home for one domain id, built by the shared home
 * factory.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.FileTransferCredentialsLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class FileTransferCredentialsUtil {

	public static FileTransferCredentialsLocalHome getLocalHome(Long domainId) {
		return EntityHomeObject.createHomeObject(FileTransferCredentialsLocalHomeImpl.class, FileTransferCredentialsLocalHome.class, domainId);
	}
}
