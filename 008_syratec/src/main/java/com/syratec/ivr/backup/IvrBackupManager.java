package com.syratec.ivr.backup;

import com.syratec.inf.interfaces.RemoteBlockFile;

import java.rmi.RemoteException;

/**
 * Provides the export function.
 */
public interface IvrBackupManager {

    /**
     * This method exports the script, its descendants and prompts to zipped archive.
     * 
     * @param name
     *            the name of script
     * @return the clusterCallback which returns the exported archive
     * @throws RemoteException
     *             other exceptions
     * @throws IvrBackupException
     *             the general export exception
     */
    RemoteBlockFile backup(String name) throws RemoteException, IvrBackupException;
}
