/*
 * Wraps the stream returned by a NAS connection's read so that every byte delivered, the first
 * IOException from any operation and the time of each phase are recorded, and logs one summary
 * line on close. The constructors open the remote file at once and stamp connectTs. Reads, skip
 * and available delegate to that stream, counting bytes and keeping the first error text. Close
 * shuts the stream and then the connection, stamps the finish and close times, and logs
 * getStatMessage. The connection belongs to this object and is released only in close.
 */
package com.syratec.storage.impl;

import com.syratec.storage.interfaces.NasConnection;
import com.syratec.util.StrUtils;

import java.io.IOException;
import java.io.InputStream;

import org.jboss.logging.Logger;

public class FileStorageInputStream extends InputStream {
    private static final Logger LOG = Logger.getLogger(FileStorageInputStream.class);
    /**
     * Owned by this stream: close closes it and then sets it to null.
     */
    private NasConnection conn;

    private final String filename;
    /**
     * Stays -1 when no size was passed to a constructor.
     */
    private long size = -1;
    private InputStream is;
    private final String url;

    private String banner = "";
    private String warning = "";
    private long total = 0; // bytes read
    /**
     * Zero means the caller gave no preparation start, so getStatMessage prints "-" for the prep
     * phase and measures the total from connectTs instead.
     */
    private long initTs = 0;
    private long connectStartedTs = 0;
    private long connectTs; // successful connectionTs
    private long transferFinishedTs = 0; // transfer end, set on close
    private long closeTs = 0; // stream close
    /**
     * Only the first failure is kept, so a later error during close does not hide the one that
     * caused it; once set, the summary reports ERROR instead of a state.
     */
    @SuppressWarnings("squid:S1948")
    private String firstErrorMessage = null; // exception message from first IOException

    protected FileStorageInputStream(NasConnection conn, String filename) throws IOException {
        super();
        this.conn = conn;
        this.filename = filename;
        // The remote file is opened before connectTs is taken, so connectTs marks when the stream
        // became readable; if read throws, no object exists and this class does not close the
        // connection.
        this.is = conn.read(filename);
        this.url = conn.toUrl();
        this.connectTs = System.currentTimeMillis();
    }

    protected FileStorageInputStream(NasConnection conn, String filename, long size) throws IOException {
        this(conn, filename);
        this.size = size;
    }

    protected FileStorageInputStream(NasConnection conn, String filename, long size, String banner, String warning,
                                     long initTs, long connectStartedTs) throws IOException {
        this(conn, filename, size);
        this.banner = banner;
        this.warning = warning;
        this.initTs = initTs;
        this.connectStartedTs = connectStartedTs;
    }

    @Override
    public int read() throws IOException {
        try {
            int i = is.read();
            // A return of -1 means end of stream, so only real bytes are counted.
            if (i >= 0) total++;
            return i;
        } catch (IOException e) {
            if (firstErrorMessage == null) firstErrorMessage = e.toString();
            throw e;
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        try {
            int i = is.read(b, 0, b.length);
            // A return of -1 at end of stream or 0 for an empty request adds nothing to total.
            if (i > 0) total += i;
            return i;
        } catch (IOException e) {
            if (firstErrorMessage == null) firstErrorMessage = e.toString();
            throw e;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            int i = is.read(b, off, len);
            if (i > 0) total += i;
            return i;
        } catch (IOException e) {
            if (firstErrorMessage == null) firstErrorMessage = e.toString();
            throw e;
        }
    }

    @Override
    public long skip(long n) throws IOException {
        try {
            // Skipped bytes are not added to total, so the byte count and rate cover only bytes
            // actually read.
            return is.skip(n);
        } catch (IOException e) {
            if (firstErrorMessage == null) firstErrorMessage = e.toString();
            throw e;
        }
    }

    @Override
    public int available() throws IOException {
        try {
            return is.available();
        } catch (IOException e) {
            if (firstErrorMessage == null) firstErrorMessage = e.toString();
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        // Stamped before anything is closed, so the transfer phase excludes shutdown time.
        transferFinishedTs = System.currentTimeMillis();
        IOException ee = null;
        if ( is != null ) {
            try {
                // A failure here is held in ee and rethrown only after the connection is also
                // closed and the summary logged.
                is.close();
            } catch (IOException e) {
                if (firstErrorMessage == null) firstErrorMessage = e.toString();
                ee = e;
            }
            is = null;
        }
            if ( conn != null ) {
            try {
                // A failure closing the connection is recorded and logged at debug level but never
                // thrown.
                conn.close();
            } catch ( IOException e ) {
                if ( firstErrorMessage == null ) firstErrorMessage = e.toString();
                LOG.debug("IOException in close() conn=" + conn,e);
            }
            conn = null;
        }
        // Set before the summary is built, so a clean close logs CLOSED with all four phase times;
        // a second close finds both fields null, restamps the times and logs again.
        closeTs = System.currentTimeMillis();
        LOG.info(getStatMessage());
        if ( ee != null ) {
            throw ee;
        }
    }

    @Override
    public  synchronized void mark(int readlimit) {
        is.mark(readlimit);
    }

    @Override
    public  synchronized void reset() throws IOException {
        is.reset();
    }

    @Override
    public boolean markSupported() {
        return is.markSupported();
    }

    public long getSize() {
        return size;
    }

    protected void setSize(long size) {
        this.size = size;
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the value when the condition holds, otherwise the placeholder, so a phase with a
     * missing timestamp shows as "-".
     */
    private String iff(boolean condition, long value, String otherwise ) {
        if ( condition ) {
            return String.valueOf(value);
        } else {
            return otherwise;
        }
    }

    /**
     * Example: initTs 1000, connectStartedTs 1200, connectTs 1500, transferFinishedTs 3500,
     * closeTs 3600 and 4000 bytes give "200/300/2000/100 ms", avg 4000*1000/2000 = 2000 b/s, and a
     * total of the current time minus 1000.
     */
    protected String getStatMessage() {
        StringBuilder sb = new StringBuilder( banner ).append(" : ");
        if ( firstErrorMessage != null ) {
            sb.append("ERROR \"").append(firstErrorMessage).append('"');
        } else {
            if ( closeTs > 0 ) {
                sb.append("CLOSED");
            } else if ( transferFinishedTs > 0 ) {
                sb.append("FINISHED");
            } else {
                sb.append("TRANSFER");
            }
        }
        if ( StrUtils.isEmpty(warning) == false ) {
            sb.append(" with warning(s) ").append(warning).append(" ");
        }
        sb.append(" (prep/conn/tx/disc) ").append(iff(initTs > 0 && connectStartedTs > 0, connectStartedTs - initTs, "-" ) ).append('/')
                .append(iff(connectStartedTs>0,connectTs - connectStartedTs,"-")).append('/')
                .append(iff(transferFinishedTs>0,transferFinishedTs - connectTs,"-")).append('/')
                .append(iff(closeTs>0,closeTs - transferFinishedTs,"-")).append(" ms");
        sb.append(" \"[").append(url).append("]").append(filename).append("\"");
        // The strict comparison prevents a division by zero when close comes in the same
        // millisecond as the connect.
        if ( transferFinishedTs > connectTs ) {
            sb.append(" avg ").append(total * 1000 / (transferFinishedTs - connectTs)).append(" b/s");
        }
        sb.append(" total ").append(System.currentTimeMillis() - (initTs > 0 ? initTs : connectTs)).append(" ms ")
                .append(total).append(" byte(s)");
        return sb.toString();
    }
}
