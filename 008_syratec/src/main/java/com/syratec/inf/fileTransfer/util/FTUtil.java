/*
 * Static helpers shared by the file-transfer code. They cover min, max and average accumulators,
 * common-prefix length of path arrays, time-based priorities, conversion between FTP info strings
 * and credentials, sleeps that swallow interrupts, and human-readable dumps of remote paths.
 * finishTask and domainSync move work off the caller's thread, through an FTAssistant or an
 * optional Executor. stringToByteArrayU8 produces exact-length UTF-8 bytes.
 */
package com.syratec.inf.fileTransfer.util;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTaskExecutionResult;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteDir;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;
import com.syratec.inf.fileTransfer.interfaces.FilesExchange;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.jmx.MBeanUtils;
import com.syratec.upload.FTPUtilities;
import com.syratec.upload.TransferStatus;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jboss.logging.Logger;

public class FTUtil {

    /**
     * A new SimpleDateFormat is built per call because SimpleDateFormat instances are not
     * thread-safe; the pattern gives text such as 9:05:03.042.
     */
    private static DateFormat getFmtTimeWithMS() {
        return new SimpleDateFormat("H:mm:ss.SSS");
    }
    private static Logger log = Logger.getLogger(FTUtil.class);
    /**
     * Read once at class load from a system property, with false passed as the default.
     */
    public static final boolean minimizeNumberOfLoggers = PropUtil.getSystemPropertyBoolean(
        "com.syratec.fileTransfer.minimizeNumberOfLoggers", false, log);

    /**
     * The base class tracks only count and sum; min and max change only through the subclasses'
     * addValue overrides. With count 0, getAvg divides 0.0 by 0 and returns NaN.
     */
    public static class StatisticValue<T extends Number> {

        /**
         * A sentinel compared by identity, so the first added value replaces min and max even if
         * it equals 0; until then getMin and getMax return that 0.
         */
        protected T dummy = null;
        protected T min = null;
        protected T max = null;
        private double sum = 0;
        private long count = 0;

        public void addValue(T value) {
            ++ count;
            sum += value.doubleValue();
        }

        public T getMax() {
            return max;
        }

        public T getMin() {
            return min;
        }

        public long getCount() {
            return count;
        }

        public double getAvg() {
            return sum / count;
        }

        public double getSum() {
            return sum;
        }

        @Override
        public String toString() {
            return "min=" + getMin() + ", max=" + getMax() + ", avg=" + getAvg() + ", count = " + getCount();
        }
    }

    public static class StatisticValueInt extends StatisticValue<Integer> {

        public StatisticValueInt() {
            // new Integer(0) makes an object distinct from the cached autoboxed zero, so a later
            // added 0 is never mistaken for the sentinel.
            Integer integer = new Integer(0);
            dummy = integer;
            max = integer;
            min = integer;
        }

        public void addValue(Integer value) {
            super.addValue(value);
            // Adding 5 then 3: the first call replaces both sentinels with 5, and the second
            // lowers min to 3 while max stays 5.
            if (min == dummy || value.intValue() < min.intValue()) {
                min = value;
            }
            if (max == dummy || value.intValue() > max.intValue()) {
                max = value;
            }
        }
    }

    public static class StatisticValueLong extends StatisticValue<Long> {

        public StatisticValueLong() {
            Long l = new Long(0);
            dummy = l;
            max = l;
            min = l;
        }

        public void addValue(Long value) {
            super.addValue(value);
            // The same sentinel logic as StatisticValueInt, comparing unboxed long values.
            if (min == dummy || value < min.longValue()) {
                min = value;
            }
            if (max == dummy || value > max.longValue()) {
                max = value;
            }
        }
    }

    /**
     * Counts matching leading elements, treating two nulls at the same position as equal; for
     * example ["a","b","c"] and ["a","b","d"] give 2, and a null array gives 0.
     */
    public static int getLengthOfCommonPart(String[] path1, String[] path2) {
        if (path1 == null || path2 == null) {
            return 0;
        }
        int lengthOfCommonPart = 0;
        while (path1.length > lengthOfCommonPart
               && path2.length > lengthOfCommonPart
               && (path1[lengthOfCommonPart] == path2[lengthOfCommonPart]
                   || path1[lengthOfCommonPart] != null
                   && path2[lengthOfCommonPart] != null
                   && path1[lengthOfCommonPart].equals(path2[lengthOfCommonPart]))) {
            ++ lengthOfCommonPart;
        }
        return lengthOfCommonPart;
    }

    public static Priority getPriorityByTime(long moment, boolean lastMomentHasLesserPriority) {
        // Negating the moment gives a later moment a smaller second component; moment 1000 yields
        // Priority(0, -1000).
        if (lastMomentHasLesserPriority) {
            return new Priority(0, -moment);
        }
        return new Priority(0, moment);
    }

    public static FTCredentials getCredentialsByInfo(String ftpInfo) {
        // FTPUtilities extracts the host, user and password from the info string;
        // getInfoByCredentials builds a key from the same three parts.
        return new FTCredentials(FTPUtilities.getFTPHostname(ftpInfo),
                                 FTPUtilities.getFTPUsername(ftpInfo), FTPUtilities.getFTPPassword(ftpInfo));
    }

    public static String getInfoByCredentials(FTCredentials credentials) {
        if (credentials == null) {
            return "<not set>";
        }
        // The first argument to constructFTPKey is an empty string.
        return FTPUtilities.constructFTPKey("",
                                            credentials.getHost(),
                                            credentials.getUser(),
                                            credentials.getPassword());
    }

    /**
     * An interrupt ends the sleep early. Thread.sleep clears the interrupt status when it throws,
     * and it is not restored here, so loops that call this keep running.
     */
    public static void sleepIgnoreExceptions(int sleepMS) {
        try {
            Thread.sleep(sleepMS);
        } catch (InterruptedException ex) {
        }
    }

    public static void sleepIgnoreExceptions(long sleepMS) {
        try {
            Thread.sleep(sleepMS);
        } catch (InterruptedException ex) {
        }
    }

    public static boolean isEmtpyDir(FTRemoteDir dir) {
        if (dir == null) {
            return true;
        }
        // A directory counts as empty when it is null, has no segments, or has a single null or
        // zero-length segment.
        if (dir.getDirs().length == 0) {
            return true;
        }
        if (dir.getDirs().length == 1 && (dir.getDirs()[0] == null || dir.getDirs()[0].length() == 0)) {
            return true;
        }
        return false;
    }

    public static String getDayTimeWithMS(long ms) {
        // 0 stands for an unset moment and is not formatted as the epoch.
        if (ms == 0) {
            return "not set";
        }
        return getFmtTimeWithMS().format(new Date(ms));
    }

    public static void finishTask(FTAssistant assistant, final FTTask task, TransferStatus status) {
        // A null status is completed as FAIL; the second argument is passed as 0.
        finishTask(assistant, task, new FTTaskExecutionResult(status != null ? status
                    : TransferStatus.FAIL, 0));
    }

    /**
     * taskFinished runs on the assistant's DBQuery source instead of the caller's thread. The
     * caller's thread name is captured first so a failure logged later still names the thread that
     * asked. Catching Throwable keeps a failing listener from escaping into the assistant's
     * worker.
     */
    public static void finishTask(FTAssistant assistant, final FTTask task, FTTaskExecutionResult result) {
        final FTTaskExecutionResult resultFinal = result != null ? result
            : new FTTaskExecutionResult(TransferStatus.FAIL, 0);
        final String threadName = Thread.currentThread().getName();
        assistant.execute(new Runnable() {
                              public void run() {
                                  log.debug("started runnable finishTask");
                                  try {
                                      task.taskFinished(resultFinal);
                                  } catch (Throwable t) {
                                      log.error("onbehalf thread " + threadName
                                                + ": taskFinished() failed for task " + task, t);
                                  }
                                  log.debug("finished runnable finishTask");
                              }
                          }, FTAssistant.TaskSource.DBQuery);
    }

    private static void notifyFTPHostDomainSync(String ftpHostname) {
        // Makes up to retriesOnJMXFail attempts and stops at the first success. It sleeps
        // retryTimeoutAfterJMXFail between failed attempts but not after the last, and makes no
        // attempt at all if the retry count is 0 or less.
        for (int i = 0; i < FTPUtilities.retriesOnJMXFail.intValue(); ++ i) {
            try {
                FilesExchange fe = MBeanUtils.getInterface(ftpHostname, "five9.inf:service=FilesExchange", FilesExchange.class);
                fe.domainSync();
                break;
            } catch (Throwable th) {
                log.info("failed to invoke FilesExchange::domainSync on '"
                         + ftpHostname + "': " + th.toString());
                if (i + 1 < FTPUtilities.retriesOnJMXFail.intValue()) {
                    FTUtil.sleepIgnoreExceptions(FTPUtilities.retryTimeoutAfterJMXFail.longValue());
                }
            }
        }
    }
    
    /**
     * The pause in milliseconds that domainSync takes after dispatching each host.
     */
    public static final int delayBetweenTaskExecution = 50;

    /**
     * With an executor, the host loop itself runs as one executor job and each host's notification
     * is a further job, so the caller returns at once. With a null executor, every host is
     * notified in turn on the caller's thread, with a 50 ms pause after each.
     */
    public static void domainSync(final Set<String> ftpHosts, final Executor executor) {
        Runnable operations = new Runnable() {
            public void run() {
                log.debug("started runnable domainSync");
                try {
                    for (final String ftpHostname : ftpHosts) {
                        Runnable operation = new Runnable() {
                            public void run() {
                                try {
                                    log.info("going to sync FTP host ='" + ftpHostname + "'");
                                    notifyFTPHostDomainSync(ftpHostname);
                                    log.info("synced FTP host '" + ftpHostname + "'");
                                } catch (Throwable th) {
                                    String message = "failed to notify FTPHost '" + ftpHostname + "'";
                                    // The stack trace is logged only when debug logging is
                                    // enabled; otherwise only the message is written.
                                    if (log.isDebugEnabled()) {
                                        log.warn(message, th);
                                    } else {
                                        log.warn(message);
                                    }
                                }
                            }
                        };
                        if (executor != null) {
                            executor.execute(operation);
                        } else {
                            operation.run();
                        }
                        FTUtil.sleepIgnoreExceptions(FTUtil.delayBetweenTaskExecution);
                    }
                } catch (Throwable th) {
                    log.warn("The whole ftpHost notification failed");
                }
                log.debug("finished runnable domainSync");
            }
        };
        if (executor != null) {
            executor.execute(operations);
        } else {
            operations.run();
        }
    }

    public static boolean isCredentialNonEmpty(FTCredentials credentials) {
        // A host is always required, but a user is required only for the FTP protocol; && binds
        // tighter than ||, so the user check applies only to that case.
        if (credentials == null || credentials.getHost() == null
            || credentials.getHost().length() == 0
            || credentials.getProtocol() == FTCredentials.Protocol.FTP
               && (credentials.getUser() == null || credentials.getUser().length() == 0)) {
            return false;
        }
        return true;
    }

    /**
    * Dumps directory information in human-readable style.
    **/
    public static String dump(FTRemoteDir remoteDir) {
        String[] dirs = remoteDir.getDirs();
        // A null or empty segment array dumps as ''; otherwise dirs {"a","b"} become 'a' , 'b'.
        if (dirs == null || dirs.length == 0) {
            return "''";
        }
        StringBuilder buf = new StringBuilder(120);
        buf.append('\'').append(dirs[0]).append('\'');
        for (int i = 1; i < dirs.length; ++ i) {
            buf.append(" , '").append(dirs[i]).append('\'');
        }
        return buf.toString();
    }

    /**
     * Dumps remote file information in human-readable style.
     **/
    public static String dump(FTRemoteFile remoteFile) {
        // Appends the file name to the directory dump; directory {"a","b"} with name f gives 'a' ,
        // 'b' , 'f'.
        return dump(remoteFile.getDirectory()) + " , '" + remoteFile.getName() + "'";
    }

    public static byte[] stringToByteArrayU8(String str) {
        // Charset.encode replaces malformed or unmappable input with the charset's replacement
        // bytes instead of throwing.
        ByteBuffer encoded = Charset.forName("UTF-8").encode(str);
        // the backing array may be larger than the encoded content
        return Arrays.copyOf(encoded.array(), encoded.limit());
    }
}
