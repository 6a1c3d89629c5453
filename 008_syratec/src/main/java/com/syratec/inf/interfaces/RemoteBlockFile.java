package com.syratec.inf.interfaces;

import com.syratec.inf.media.interfaces.RemoteFileException;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A file read or written remotely, a block at a time (recordings, prompts, uploads).
 */
public interface RemoteBlockFile extends Remote, AutoCloseable {

    /**
     * Writes the block at the offset; returns the number of bytes written.
     */
    int putBlock(long offset, byte[] block) throws RemoteFileException, RemoteException;

    /**
     * Reads the block at the offset; a shorter (or empty) block at the end of the file.
     */
    byte[] getBlock(long offset) throws RemoteFileException, RemoteException;

    int getBlockSize() throws RemoteException;

    /**
     * Declares IOException, which RemoteException extends, unlike the other methods.
     */
    long getFileSize() throws IOException;

    /**
     * The extension of the file's name.
     */
    String getExtension() throws RemoteFileException, RemoteException;

    /**
     * How many blocks may be in transfer at a time.
     */
    int getMaxRegions() throws RemoteException;

    /**
     * Redeclared from AutoCloseable with narrower exceptions, so try-with-resources has only these
     * two to handle.
     */
    void close() throws RemoteFileException, RemoteException;
}
