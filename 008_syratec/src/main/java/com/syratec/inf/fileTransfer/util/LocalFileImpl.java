package com.syratec.inf.fileTransfer.util;

import com.syratec.inf.fileTransfer.interfaces.LocalFile;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.jboss.logging.Logger;

/**
 * class presents local file. It may be input or output stream file
 */
public class LocalFileImpl implements LocalFile {
    /**
     * Exactly one source is set on construction: a file, or an output stream, or an input stream.
     * A stream opened later for a file is cached here.
     */
    private File file = null;

    private OutputStream ostream = null;

    private InputStream istream = null;

    /**
     * Used only for the stream constructors; a file-backed object reports the file's current
     * length from disk.
     */
    private long length = -1;

    private String filename = null;

    private static final Logger log = Logger.getLogger(LocalFileImpl.class);
    /**
     *
     * @param file - file to create from
     */
    public LocalFileImpl(File file) {
        this.file = file;
        this.filename = file.toString();
    }

    /**
     *
     * @param filename - file name to create from
     */
    public LocalFileImpl(String filename) {
        file = new File(filename);
        this.filename = filename;
    }

    /**
     *
     * @param stream - output stream to create from
     * @param name - file name
     * @param length - file length
     */
    public LocalFileImpl(OutputStream stream, String name, long length) {
        ostream = stream;
        filename = name;
        this.length = length;
    }

    /**
     *
     * @param stream - input stream to create from
     * @param name - file name
     * @param length - file length
     */
    public LocalFileImpl(InputStream stream, String name, long length) {
        istream = stream;
        filename = name;
        this.length = length;
    }

    /**
     * get input stream to read from
     * @return input stream to read from
     * @throws IllegalAccessError if it is output stream file
     * @throws FileNotFoundException if underlying file could not be found
     */
    @Override
    public InputStream getInputStream() throws IllegalAccessError, FileNotFoundException {
        // A stream-backed object only goes in its own direction; a file-backed object opens its
        // stream lazily on first request.
        if (ostream != null)
            throw new IllegalAccessError("trying to get input stream from output stream file");

        if (istream == null) {
            if (file == null) {
                throw new IllegalAccessError("trying to get input stream for <null> file");
            }
            // Opened once and cached; later calls return the same stream until reset() closes it.
            istream = new FileInputStream(file);
        }

        return istream;
    }

    /**
     * get length of file
     * @return length of the file
     */
    @Override
    public long length() {
        // For a missing file, File.length() returns 0.
        return file != null ? file.length() : length;
    }

    /**
     * get file name
     * @return file name
     */
    @Override
    public String getName( ) {
        return file != null ? file.getPath() : filename;
    }

    /**
     * get output stream to write to
     * @return output stream to write to
     * @throws IllegalAccessError if it is input stream file
     * @throws FileNotFoundException if underlying file could not be found
     */
    @Override
    public OutputStream getOutputStream() throws IllegalAccessError, FileNotFoundException {
        // Checks istream, so a file-backed object that has already opened an input stream refuses
        // an output stream until reset() is called.
        if (istream != null)
            throw new IllegalAccessError("trying to get output stream from input stream file");

        if (ostream == null) {
            if (file == null) {
                throw new IllegalAccessError("trying to get input stream for <null> file");
            }
            ostream = new FileOutputStream(file);
        }

        return ostream;
    }

    /**
     * get the string representation of object
     * @return string representation of object
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        if (file != null) {
            buf.append("File#").append(file);
        }
        else if (istream != null){
            buf.append("inputstream");
        }
        else if (ostream != null){
            buf.append("outputstream");
        }
        // Length starts at -1, so a file-backed object reports its length here even though this
        // field is never set for it.
        if (length != 0) {
            buf.append(", length=").append(length());
        }
        return buf.toString();
    }

    /**
     * close stream logging possible errors
     * @param stream - stream to close
     * @param name - text name of stream for logger
     */
    public static void closeStreamIgnoreError(Closeable stream, String name) {
        if (stream != null) {
            try {
                stream.close();
            }
            catch (Throwable e) {
                if (log.isDebugEnabled()) {
                    log.debug("error while closing " + name, e);
                }
                else {
                    log.info("error while closing " + name);
                }
            }
        }
    }

    /**
     * reset the file: close streams of a backing file, or reset a plain input stream
     */
    @Override
    public void reset() {
        //if we have file reset is exactly closing all related streams
        //so they can be recreated later  
        if (file != null) {
            if (istream != null) {
                // Set to null after closing so that the next get call opens a fresh stream at the
                // start of the file.
                closeStreamIgnoreError(istream, filename);
                istream = null;
            }
            if (ostream != null) {
                closeStreamIgnoreError(ostream, filename);
                ostream = null;
            }
        }
        // For a file this is always null by now, so this only runs for a caller-supplied input
        // stream. It succeeds only if that stream supports mark/reset.
        if (istream != null) {
            try {
                istream.reset();
            }
            catch (Throwable e) {
                if (log.isDebugEnabled()) {
                    log.debug("error while reseting " + filename);
                }
                else {
                    log.info("error while reseting " + filename, e);
                }
            }
        }
    }

    /**
     *
     * @return true if such file exists
     */
    @Override
    public boolean exists() {
        //if our file is not attached to local file system we simply say that it exists 
        return file != null ? file.exists() : istream != null || ostream != null;
    }
}
