package com.syratec.storage.interfaces;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extends AutoCloseable so connections can be used in try-with-resources. close is narrowed to
 * throw only IOException.
 */
public interface NasConnection extends AutoCloseable
{
    /**
     * Closes the connection and releases its resources.
     */
    @Override
    void close() throws IOException;

    /**
     * Delete file.
     * @param relativePath
     */
    boolean delete(String relativePath) throws IOException;

    /**
     * Delete folders that are empty and older than threshold
     * @param relativePath
     * @param threshold timestamp in milliseconds; directories last modified before it are deleted
     * @return number of removed dirs
     * @throws IOException
     */
    int deleteEmptyFolders(String relativePath, long threshold) throws IOException;

    /**
     * Check if relative path exists as a file or folder.
     * @param relativePath
     * @return true if relative path points to existing file or folder
     */
    boolean exists(String relativePath);

    /**
     * Create folders if needed.
     * @param relativePath
     * @return true if any folder was created
     */
    boolean mkdirs(String relativePath) throws IOException;

    /**
     * Ping NAS can be local simple check of file access or read of a remote file for NFS,
     * or connect to the server and log in for FTP.
     * @return false in case of detected loss of connection
     */
    boolean ping();

    /**
     * Open existing file for read.
     * @param relativePath relative file path
     * @return input stream.
     * @throws IOException on IO error
     */
    InputStream read(String relativePath) throws IOException;

    /**
     * Open existing file for read and seek offset bytes in it.
     * @param relativePath relative file path
     * @param offset bytes to skip.
     * @return input stream.
     * @throws IOException on IO error
     */
    InputStream read(String relativePath, long offset) throws IOException;

    /**
     * Moves relativeFrom to relativeTo on the same NAS, with both paths relative to the mount
     * point. The SFTP implementation either returns true or throws IOException.
     */
    boolean rename(String relativeFrom, String relativeTo) throws IOException;

    /**
     * Get existing file size.
     * @param relativePath relative file path
     * @return positive integer number representing file size in bytes or -1 if file not exists.
     * @throws IOException on IO error
     */
    long size(String relativePath) throws IOException;

    /**
     * Open file for write.
     * Creates intermediate folders is needed.
     * Old file is overwritten.
     * @param relativePath relative file path
     * @return output stream.
     * @throws IOException on IO error
     */
    OutputStream write(String relativePath) throws IOException;
    
    /**
     * @return string from NasValue's parameters for logging. Should be printable and must not contain passwords.
     * Used for logging only.
     */
    String toUrl();

    /**
     * List files and folders in the directory
     * @param relativePath Relative path to a directory
     * @return desired list relative file or folder names
     * @throws IOException
     */
    String[] listDir(String relativePath) throws IOException;
    
}
