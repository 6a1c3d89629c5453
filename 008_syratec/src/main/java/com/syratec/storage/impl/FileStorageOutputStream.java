/*
 * Writes a file to a NAS connection under a temporary name, counts bytes and records phase
 * timestamps and the first IOException, then on close renames the temporary file to the requested
 * name, closes the connection and logs one summary line. The temporary stream is opened in the
 * constructor. Only write(int) is overridden, so array writes inherited from OutputStream pass
 * each byte through it and each is counted. The rename happens only in close, so data reaches the
 * requested name only after the stream is closed.
 */
package com.syratec.storage.impl;

import com.syratec.storage.interfaces.NasConnection;
import com.syratec.util.StrUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import org.jboss.logging.Logger;

public class FileStorageOutputStream extends OutputStream {

    private static final Logger LOG = Logger.getLogger(FileStorageOutputStream.class);
    private NasConnection conn;
    private final String filename;
    private String tmpFilename;
    private OutputStream os;
    private final String url;
    private String banner = "";
    private String warning = "";

    private long total = 0; // bytes written
    private long initTs = 0;
    private long connectStartedTs = 0;
    private long connectTs; // successful connectionTs
    private long transferFinishedTs = 0; // transfer end, set on close
    private long closeTs = 0; // stream close
    private String firstErrorMessage = null; // exception message from first IOException

    protected FileStorageOutputStream(NasConnection conn, String filename) throws IOException {
        super();
        this.conn = conn;
        this.filename = filename;
        // Adds four zero-padded digits from 0 to 9998, e.g. "a.wav" with 42 becomes
        // "a.wav.tmp0042".
        this.tmpFilename = filename+".tmp"+String.format("%04d",new Random().nextInt(9999));
        this.os = conn.write(tmpFilename);
        this.url = conn.toUrl();
        this.connectTs = System.currentTimeMillis();
    }

    protected FileStorageOutputStream(NasConnection conn, String filename, String banner, String warning, long initTs,
                                      long connectStartedTs) throws IOException {
        this(conn,filename);
        this.banner = banner;
        this.warning = warning;
        this.initTs = initTs;
        this.connectStartedTs = connectStartedTs;
    }

    @Override
    public void write(int b) throws IOException {
        try {
            os.write(b);
            // Counted only after the write returns, so a byte whose write failed is not included.
            total++;
        } catch ( IOException e ) {
            if ( firstErrorMessage == null ) firstErrorMessage = e.toString();
            throw e;
        }
    }

    public String getFilename() {return filename;}

    /**
     * Returns the bytes written so far, not a size given in advance.
     */
    public long getSize() {return total;}

    public String getUrl() { return url; }

    @Override
    public void close() throws IOException {
        // Stamped first so the rename and connection close fall in the disc phase.
        transferFinishedTs = System.currentTimeMillis();
        IOException ee = null;
        if ( os != null ) {
            try {
                os.close();
                // Runs only if the stream closed without error; a false result is turned into an
                // IOException so it is recorded and rethrown like a close failure, after the
                // connection is closed and the summary logged.
                if (!conn.rename(tmpFilename,filename)) {
                    throw new IOException("Rename return false");
                }
            } catch (IOException e) {
                if (firstErrorMessage == null) firstErrorMessage = e.toString();
                ee = e;
            }
            os = null;
        }
        if ( conn != null ) {
            try {
                conn.close();
            } catch ( IOException e ) {
                if ( firstErrorMessage == null ) firstErrorMessage = e.toString();
                // Connection close failures are recorded for the summary but never thrown.
                LOG.debug("IOException in close() conn=" + conn, e);
            }
            conn = null;
        }
        closeTs = System.currentTimeMillis();
        LOG.info(getStatMessage());
        if ( ee != null ) {
            throw ee;
        }
    }

    private String iff(boolean condition, long value, String otherwise ) {
        if ( condition ) {
            return String.valueOf(value);
        } else {
            return otherwise;
        }
    }

    /**
     * Same layout as the read stream's summary: state or first error, warning, prep/conn/tx/disc
     * times in ms, URL and final name, a byte rate when connect and finish differ, then elapsed
     * time and byte count; e.g. 2000 ms from connect to finish with 500000 bytes gives avg 250000
     * b/s.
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
        if ( transferFinishedTs > connectTs ) {
            sb.append(" avg ").append(total * 1000 / (transferFinishedTs - connectTs)).append(" b/s");
        }
        sb.append(" total ").append(System.currentTimeMillis() - (initTs > 0 ? initTs : connectTs)).append(" ms ")
                .append(total).append(" byte(s)");
        return sb.toString();
    }
}
