/*
 * Serves an exported archive file to a remote caller block by block. Block, size and extension
 * calls are forwarded to a RemoteBlockFileImpl created over the file, and close closes that
 * delegate and then deletes the archive. On serialization the object is replaced by its remote
 * stub.
 */
package com.syratec.ivr.backup.impl;

import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.media.RemoteBlockFileImpl;
import com.syratec.inf.media.interfaces.RemoteFileException;
import com.syratec.net.Five9RemoteObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.rmi.RemoteException;

public class BackupCallbackImpl extends Five9RemoteObject implements RemoteBlockFile {

    private static final long serialVersionUID = 20150723L;

    private final RemoteBlockFileImpl impl;
    private final File ivrArchive;

    public BackupCallbackImpl(File file, long partitionId) throws FileNotFoundException, RemoteException {
        this.ivrArchive = file;
        impl = RemoteBlockFileImpl.create(file, (byte) 0x0, partitionId);
    }

    @Override
    public int putBlock(long blockIndex, byte[] data) throws RemoteFileException, RemoteException {
        return impl.putBlock(blockIndex, data);
    }

    @Override
    public byte[] getBlock(long blockIndex) throws RemoteFileException, RemoteException {
        return impl.getBlock(blockIndex);
    }
    
    @Override
    public int getBlockSize() throws RemoteException {
        return impl.getBlockSize();
    }

    @Override
    public long getFileSize() throws RemoteException, IOException {
        return impl.getFileSize();
    }

    @Override
    public int getMaxRegions() throws RemoteException {
        // Always reports zero regions, without asking the delegate.
        return 0;
    }

    @Override
    public String getExtension() throws RemoteFileException, RemoteException {
        return impl.getExtension();
    }

    @Override
    public void close() throws RemoteFileException, RemoteException {
        // The finally block deletes the archive even when closing the delegate throws, so a failed
        // close still removes the file.
        try {
            impl.close();

        } finally {
            cleanup();
        }
    }

    private void cleanup() {
        // The exists check lets a repeated close skip a file that is already gone; the boolean
        // result of delete is ignored.
        if (ivrArchive.exists()) {
            ivrArchive.delete();
        }
    }

    /**
     * Sends the remote stub in place of this object, so callers reach the file through remote
     * calls.
     */
    private Object writeReplace() throws ObjectStreamException {
        return this.getRemoteStub();
    }
}
