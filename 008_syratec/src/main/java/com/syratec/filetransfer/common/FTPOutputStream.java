package com.syratec.filetransfer.common;

import com.syratec.upload.FTPException;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Writes a remote file over an open FTPClient. Until close() is called, the data transfer holds the
 * control connection, and close() then finishes the pending store command.
 */
public class FTPOutputStream extends OutputStream {

    private final FTPClient ftpClient;
    private final OutputStream outputStream;

    /**
     * outputStream is the data stream of a pending store command on this same client; close()
     * closes it.
     */
    public FTPOutputStream(FTPClient ftpClient, OutputStream outputStream) {
        this.ftpClient = ftpClient;
        this.outputStream = outputStream;
    }

    public void write(int b) throws IOException {
        outputStream.write(b);
    }

    /**
     * Array writes are passed on whole, not sent byte by byte through write(int).
     */
    public void write(byte b[]) throws IOException {
        outputStream.write(b);
    }

    public void write(byte b[], int off, int len) throws IOException {
        outputStream.write(b, off, len);
    }

    public void flush() throws IOException {
        outputStream.flush();
    }

    public void close() throws IOException {
        // The data stream has to be closed before completePendingCommand, or the server's final
        // reply will not arrive.
        outputStream.close();

        // false means the server's final reply was negative; the reply text becomes the message.
        if (!ftpClient.completePendingCommand()) {
            throw new FTPException(("FTP server return: " + ftpClient.getReplyString()).trim());
        }
    }

}
