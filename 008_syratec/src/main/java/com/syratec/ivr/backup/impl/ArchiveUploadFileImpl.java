/*
 * Upload target for an imported archive, built on the shared upload base class. The file name and
 * partition fixed at construction are handed back to the base class through its hook methods.
 * execute returns null, so nothing is parsed after the upload, and delete removes the stored file.
 */
package com.syratec.ivr.backup.impl;

import com.syratec.inf.interfaces.AbstractUploadFile;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.ParseException;

import javax.ejb.CreateException;

import org.jboss.logging.Logger;

public class ArchiveUploadFileImpl extends AbstractUploadFile {

    static final long serialVersionUID = 20150717L;

    private final Long partitionId;
    private final Logger logger;
    private final String fileName;

    ArchiveUploadFileImpl(String socketType, Long partId, Logger logger, String name) throws RemoteException {
        super(socketType);

        this.partitionId = partId;
        this.logger = logger;
        this.fileName = name;
    }

    @Override
    public Serializable execute() throws ParseException, RemoteException {
        return null; // no need to parse the imported file
    }

    @Override
    protected String generateFilename() throws CreateException {
        return fileName;
    }

    @Override
    protected Long getPartitionId() throws CreateException {
        return partitionId;
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }

    public void delete() {
        super.deleteFile();
    }

    /**
     * On serialization the object is replaced by its remote stub, so receivers call it remotely
     * instead of getting a copy.
     */
    private Object writeReplace() throws ObjectStreamException {
        return this.getRemoteStub();
    }
}
