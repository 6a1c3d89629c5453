/*
 * Checks whether a NAS can reach a relative path. It tries each NasInterface value in declaration
 * order until one connection reports that the path exists, or, when mkdirs is set, that its parent
 * directory exists or can be created. The FileStorageProcess methods serve only status reporting.
 * checkNas runs on the caller's thread and records the thread name, the URL being tried and a
 * timestamped status string, which showProcess formats. run is empty, so the work happens only
 * when checkNas is invoked directly.
 */
package com.syratec.storage.impl;

import com.syratec.storage.interfaces.FileStorageProcess;
import com.syratec.storage.interfaces.NasConnection;
import com.syratec.storage.interfaces.NasInterface;

import java.util.concurrent.Future;

import org.jboss.logging.Logger;

public class CheckNasProcessImpl implements FileStorageProcess {
    private static final Logger log = Logger.getLogger(CheckNasProcessImpl.class);
    private final FileStorageService fileStorageService;
    private final long domainId;
    private final long nasId;
    private boolean isDone = false;
    private boolean isCancelled = false;
    private int timeout = 20000;
    private Long thisDatacenterId = null;

    protected String executorThreadName;
    protected long startTs;
    protected String status;
    protected long statusTs;
    protected String url;
    protected boolean mkdirs;


    /**
     * The status and start time are set here so that showProcess has values to print before
     * checkNas is ever called.
     */
    public CheckNasProcessImpl(FileStorageService fileStorageService, long domainId, long nasId) {
        this.fileStorageService = fileStorageService;
        this.domainId = domainId;
        this.nasId = nasId;
        setStatus("-");
        startTs = System.currentTimeMillis();
    }


    /** FileStorageProcess */

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // This only records the flag and always reports success; isCancelled returns the flag.
        isCancelled = true;
        return true;
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public boolean isDone() {
        return isDone;
    }

    @Override
    public void run() {}

    @Override
    public Future<?> getFuture() {
        return null;
    }

    @Override
    public void setFuture(Future<?> future) {}

    @Override
    public String showProcess() {
        long ts = System.currentTimeMillis();
        // Durations use integer division, so 4999 ms shows as 4 sec. The url and mkdirs part
        // appears only once url is non-null, which depends on checkNas having run with a non-null
        // path.
        return CheckNasProcessImpl.class.getSimpleName() + " ("+executorThreadName+") ["+getStatus()+"]" +
            " domainId="+domainId+", nasId="+nasId +
            (url!=null ? ", url="+url+", mkdirs="+mkdirs : "") +
            ", started " + (ts - startTs )/1000+" sec ago" +
            ", last status changed "  + (ts - statusTs )/1000+" sec ago";
    }

    public String getStatus() {
        return status;
    }

    /**
     * Stamping statusTs on every change makes "last status changed" measure time since the most
     * recent status, not since the start.
     */
    protected void setStatus(String status) {
        this.status = status;
        this.statusTs = System.currentTimeMillis();
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public Long getThisDatacenterId() {
        return thisDatacenterId;
    }

    public void setThisDatacenterId(Long thisDatacenterId) {
        this.thisDatacenterId = thisDatacenterId;
    }

    /**
     * Returns true as soon as any interface confirms the path. A failing interface is logged at
     * debug level and the next one is tried. Returns false when every interface yields no
     * connection, a negative answer or an exception.
     */
    public boolean checkNas(String relativePath, boolean mkdirs) {
        if (log.isDebugEnabled()) {
            log.debug("checkNas(relativePath=" + relativePath + ", mkdirs=" + mkdirs +") domainId="+domainId+ ", nasId="+nasId+" entering");
        }
        setStatus("initializing");
        // dir stays empty unless mkdirs is set and the last slash sits after index 0. For example,
        // "a/b/x.wav" gives "a/b", while "/x.wav" (slash at index 0) or "x.wav" leaves "", so the
        // check runs against "/".
        String dir = "";
        url = relativePath;
        this.mkdirs = mkdirs;
        try {
            executorThreadName = Thread.currentThread().getName();
            if (mkdirs && null != relativePath) {
                int i = relativePath.lastIndexOf("/");
                if (i > 0) {
                    dir = relativePath.substring(0, i);
                }
            }
            // The enum's declaration order decides which interface is tried first.
            for (NasInterface nasInterface : NasInterface.values()) {
                setStatus("checking interface " + nasInterface);
                // try-with-resources closes each connection before the next interface is tried; a
                // null connection is simply skipped.
                try (NasConnection nasConn = fileStorageService.getNasConnection(nasId, nasInterface)) {
                    if (null != nasConn) {
                        if (mkdirs) {
                            // url is overwritten for every interface, so showProcess shows the
                            // last one attempted.
                            url = nasConn.toUrl() + "/" + dir;
                            // The directory is checked with a trailing slash first; mkdirs is
                            // attempted only when it does not already exist.
                            if (nasConn.exists(dir + "/")) {
                                setStatus("returned true");
                                return true;
                            } else if (nasConn.mkdirs(dir)) {
                                setStatus("returned true");
                                return true;
                            }
                        } else {
                            url = nasConn.toUrl() + "/" + relativePath;
                            if (nasConn.exists(relativePath)) {
                                setStatus("returned true");
                                return true;
                            }
                        }
                    }
                } catch (Exception ex) {
                    if (log.isDebugEnabled()) {
                        log.debug("checkNas(relativePath=" + relativePath + ", mkdirs=" + mkdirs + ") " + " domainId=" + domainId + ", nasId=" + nasId + " Exception while checking remote NAS: " + ex.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            log.error("Exception in checkNas(relativePath=" + relativePath + ", mkdirs=" + mkdirs + ") " + " domainId=" + domainId + ", nasId=" + nasId, e);
        }
        if (log.isDebugEnabled()) {
            log.debug("checkNas(relativePath=" + relativePath + ", mkdirs=" + mkdirs + ") domainId="+domainId+ ", nasId="+nasId+" return false");
        }
        // Reached only when no interface returned true, including after the outer catch.
        setStatus("returned false");
        return false;
    }

    @Override
    public String toString() {
        return CheckNasProcessImpl.class.getSimpleName() + " domainId=" + domainId + ", nasId="
                + nasId + ", " + super.toString();
    }
}
