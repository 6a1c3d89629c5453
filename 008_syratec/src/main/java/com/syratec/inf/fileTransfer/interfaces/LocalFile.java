/*
 * Abstracts a local file: byte streams to read and write, name, length, existence and reset.
 */
package com.syratec.inf.fileTransfer.interfaces;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public interface LocalFile {

    /**
     * IllegalAccessError is an Error and unchecked; only FileNotFoundException must be caught.
     */
    public InputStream getInputStream() throws IllegalAccessError, FileNotFoundException;

    public OutputStream getOutputStream() throws IllegalAccessError, FileNotFoundException;

    public String getName();
    
    public long length();

    public void reset();

    public boolean exists();
    
}
