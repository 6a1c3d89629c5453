/*
 * Reads a file from an FTP server through a Commons Net FTPClient as an InputStream, starting at a
 * given byte offset and counting bytes read in position. skip() does not read through data: it
 * ends the current retrieval and starts a new one at position plus n using the restart offset.
 * close() must be called to finish the pending FTP command. Both close() and skip() throw
 * FTPException when the server reports that the transfer failed.
 */
package com.syratec.filetransfer.common;

import com.syratec.upload.FTPException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;

public class FTPInputStream extends InputStream {

    private final FTPClient ftpClient;
    private final String filename;
    private InputStream inputStream;
    private long position = 0;


    public FTPInputStream(FTPClient ftpClient, String filename, long offset) throws IOException {
        this.ftpClient = ftpClient;
        this.filename = filename;
        // The restart offset applies to the next retrieval, so reading begins offset bytes into
        // the file.
        this.ftpClient.setRestartOffset(offset);

        inputStream = ftpClient.retrieveFileStream(filename);
        // A null stream means the server refused the retrieval; prefixing with an empty string
        // turns a null reply into text instead of a NullPointerException.
        if (inputStream == null) {
            throw new FileNotFoundException(("" + ftpClient.getReplyString()).trim());
        }
    }

    public int read() throws IOException {
        int i = inputStream.read();
        position++;
        return i;
    }

    public int read(byte b[]) throws IOException {
        int i = inputStream.read(b);
        position += i;
        return i;
    }

    public int read(byte b[], int off, int len) throws IOException {
        int i = inputStream.read(b, off, len);
        position += i;
        return i;
    }

    /**
     * Returns n without checking the file length: at position 100, skipping 50 restarts the
     * retrieval at offset 150 and sets position to 150.
     */
    public long skip(long n) throws IOException {
        inputStream.close();
        if (!ftpClient.completePendingCommand()) {
            throw new FTPException(("FTP server return: " + ftpClient.getReplyString()).trim());
        }

        ftpClient.setRestartOffset(position + n);
        inputStream = ftpClient.retrieveFileStream(filename);
        if (inputStream == null) {
            throw new IOException(("" + ftpClient.getReplyString()).trim());
        }
        position += n;
        return n;
    }

    public int available() throws IOException {
        return inputStream.available();
    }

    public void close() throws IOException {
        inputStream.close();

        // completePendingCommand reads the server's final reply for the retrieval after the data
        // stream is closed; a false result becomes an FTPException.
        if (!ftpClient.completePendingCommand()) {
            throw new FTPException(("FTP server return: " + ftpClient.getReplyString()).trim());
        }
    }

    /**
     * Mark and reset act on the current underlying stream, which skip() replaces with a new one.
     */
    public synchronized void mark(int readlimit) {
        inputStream.mark(readlimit);
    }

    public synchronized void reset() throws IOException {
        inputStream.reset();
    }

    public boolean markSupported() {
        return inputStream.markSupported();
    }

}
