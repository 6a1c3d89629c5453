package com.syratec.inf.interfaces;

import com.syratec.cc.objects.ObjectType;
import com.syratec.ivr.backup.IvrRestoreException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.CreateException;

/**
 * Restores an IVR script from a backup archive the client uploads: upload, unpack, check which
 * objects would be overwritten, then restore.
 */
public interface IvrRestoreCallback extends Remote {

    /**
     * Where the client writes the archive.
     */
    RemoteBlockFile getUploadInterface() throws CreateException, RemoteException;

    /**
     * The step after the upload through getUploadInterface has finished; check and restore come
     * after it.
     */
    void unzip() throws IvrRestoreException, RemoteException;

    /**
     * Called instead of unzip when the client could not finish writing the archive.
     */
    void uploadFailed() throws RemoteException;

    /**
     * The objects of the archive that already exist, by type.
     */
    Map<ObjectType, String[]> check() throws IvrRestoreException, RemoteException;

    /**
     * Restores the archive, overwriting the given existing objects; the restored root script.
     */
    IvrScriptData restore(Map<ObjectType, String[]> toOverwrite) throws IvrRestoreException, RemoteException;
}
