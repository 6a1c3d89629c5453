/*
 * Serves a remote upload: each getUploadInterface call takes a file name from the subclass, opens
 * a block-file writer on that file in the subclass's partition and returns the writer to the
 * remote caller. The last file and writer opened are kept in shared fields. If the upload fails,
 * uploadFailed calls deleteFile, which closes the writer and removes the partly written file.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.media.RemoteBlockFileImpl;
import com.syratec.net.Five9RemoteObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;

import javax.ejb.CreateException;

import org.jboss.logging.Logger;

/**
 * Remote upload endpoint that hands out a block file interface for writing
 * an uploaded file and removes that file again if the upload fails.
 */
abstract public class AbstractUploadFile extends Five9RemoteObject implements UploadFile, Unreferenced {
    /**
     * socketType goes to the remote-object superclass and is also kept, so each block file created
     * later uses the same socket type.
     */
    protected AbstractUploadFile(String socketType) throws RemoteException {
        super(socketType);
        this.socketType = socketType;
    }

    abstract protected String generateFilename() throws CreateException;
    abstract protected Long getPartitionId() throws CreateException;

    @Override
    public RemoteBlockFile getUploadInterface() throws CreateException, RemoteException {
        String filename = generateFilename();
        // Overwrites the file from any earlier call, so deleteFile only cleans up the newest
        // upload.
        file = new File(filename);
        try {
            remoteBlockFile = RemoteBlockFileImpl.create(file, (byte) 1, getPartitionId(), socketType);
        } catch (FileNotFoundException e) {
            // A missing file reaches the caller as a CreateException with the
            // FileNotFoundException attached as its cause; the file name appears only in the log.
            CreateException ex = new CreateException("internal error");
            getLogger().error("error creating file " + filename, e);
            ex.initCause(e);
            throw ex;
        }
        return remoteBlockFile;
    }

    @Override
    public void unreferenced() {
        // do nothing
    }

    public void uploadFailed() throws RemoteException {
        deleteFile();
    }

    /**
     * Synchronized so concurrent calls run one at a time, and the second call finds the writer
     * already null. The file is deleted only when a writer was open. Any error from close or
     * delete is logged, and the writer reference is still cleared.
     */
    protected synchronized void deleteFile() {
        if (remoteBlockFile != null) {
            try {
                remoteBlockFile.close();
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                getLogger().warn("error while cleaning up file " + file, e);
            }
            remoteBlockFile = null;
        }
        file = null;
    }

    protected abstract Logger getLogger();

    protected final File getFile() {
        return file;
    }

    private File file = null;
    private RemoteBlockFile remoteBlockFile = null;
    private String socketType = null;
}
