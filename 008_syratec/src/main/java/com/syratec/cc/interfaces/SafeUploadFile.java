package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.UploadFile;

import java.rmi.RemoteException;

/**
 * An upload that writes to a temporary file first: the uploaded file replaces the target only when
 * the upload is executed, and is dropped on rollback.
 */
public interface SafeUploadFile extends UploadFile {

    /**
     * Full path of the target file.
     */
    String getFilename() throws RemoteException;

    /**
     * Removes what the upload left behind (the temporary and backup files).
     */
    void clean() throws RemoteException;

    /**
     * Puts back the target file as it was before the upload.
     */
    void rollback() throws RemoteException;
}
