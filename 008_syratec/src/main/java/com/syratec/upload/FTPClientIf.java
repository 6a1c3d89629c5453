/*
 * Declares the FTP operations the upload code calls, so that callers can work through a wrapper
 * instead of the client itself. Most signatures match those of the commons-net FTPClient, and a
 * few are additions. getClient exposes the underlying FTPClient for calls the interface does not
 * cover.
 */
package com.syratec.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public interface FTPClientIf {

    /**
     * With commons-net, the returned stream must be read and closed, and then
     * completePendingCommand must be called before the next command on the same client.
     */
    public InputStream retrieveFileStream(String pathname) throws IOException;

    public boolean completePendingCommand() throws IOException;

    public FTPFile[] listFiles() throws IOException;

    public FTPFile[] listFiles(String pathname) throws IOException;

    public boolean remoteRetrieve(String filename) throws IOException;

    public boolean remoteStore(String filename) throws IOException;

    public boolean remoteStoreUnique() throws IOException;

    public boolean remoteStoreUnique(String filename) throws IOException;

    public boolean removeDirectory(String pathname) throws IOException;

    public boolean retrieveFile(String remote, OutputStream local) throws IOException;

    public boolean storeFile(String remote, InputStream local) throws IOException;

    /**
     * viaTemporary has no counterpart in FTPClient, and the proxy implementation treats false as
     * the plain two-argument storeFile.
     */
    public boolean storeFile(String remote, InputStream local, boolean viaTemporary) throws IOException;

    public OutputStream storeFileStream(String remote) throws IOException;

    public boolean storeUniqueFile(InputStream local) throws IOException;

    public boolean storeUniqueFile(String remote, InputStream local) throws IOException;

    public OutputStream storeUniqueFileStream() throws IOException;

    public OutputStream storeUniqueFileStream(String remote) throws IOException;

    public boolean changeToParentDirectory() throws IOException;

    public boolean changeWorkingDirectory(String pathname) throws IOException;

    public void enterLocalActiveMode();

    public void enterLocalPassiveMode();

    public boolean login(String username, String password) throws IOException;

    public boolean logout() throws IOException;

    public boolean makeDirectory(String pathname) throws IOException;

    public String printWorkingDirectory() throws IOException;

    public boolean sendNoOp() throws IOException;

    public void setDataTimeout(int timeout);

    public boolean setFileType(int fileType) throws IOException;

    public int getReplyCode();

    public String getReplyString();

    /**
     * Takes a raw stream rather than a commons-net listener, so the implementation decides how
     * commands and replies are written to it.
     */
    public void addProtocolCommandListener(OutputStream os);

    public int getDefaultTimeout();

    public int getSoLinger() throws SocketException;

    public int getSoTimeout() throws SocketException;

    public boolean isConnected();

    public void setSoLinger(boolean isLinger, int time) throws SocketException;

    public void setSoTimeout(int timeout) throws SocketException;

    public void setTcpNoDelay(boolean noDelay) throws SocketException;

    public void disconnect() throws IOException;

    public boolean deleteFile(String filename) throws IOException;

    /**
     * Calls made directly on the returned client bypass whatever the implementation wraps around
     * the other methods.
     */
    public FTPClient getClient();

    public int getDataConnectionMode();
}
