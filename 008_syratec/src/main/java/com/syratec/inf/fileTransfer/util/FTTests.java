/*
 * Runs file-transfer self-tests on a shared pool of 80 threads and gathers their text reports into
 * one string. testSelect skips each test whose bit is set in an exclusion mask and hands the rest
 * to commonRun. commonRun counts started and finished jobs and appends each report to a shared
 * StringBuffer. The caller polls the two counters every 300 ms until they match or a deadline
 * passes, then shuts the pool down, so one instance serves a single run of testSelect or
 * testLoading. executeTest checks one task by blocking on a monitor until the task's listener
 * reports a status.
 */
package com.syratec.inf.fileTransfer.util;

import com.syratec.db.DatabaseException;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.FTAssistantImpl;
import com.syratec.inf.fileTransfer.core.FTCommonInterface;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId;
import com.syratec.inf.fileTransfer.core.FTTaskExecutionResult;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTTaskListener;
import com.syratec.inf.fileTransfer.database.DBAssistantImpl;
import com.syratec.upload.TransferStatus;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.jboss.logging.Logger;

public class FTTests {

    private static Logger log = Logger.getLogger(FTTests.class);
    /**
     * Shared by every test job of this instance; it is shut down at the end of each public run,
     * after which further submissions are rejected.
     */
    private ScheduledExecutorService executor;
    /**
     * Incremented in commonRun before submission and after each job's report is written; the
     * polling loops treat equal values as all jobs done.
     */
    public AtomicInteger startedCount;
    public AtomicInteger finishedCount;

    public FTTests() {
        executor = Executors.newScheduledThreadPool(80);
        startedCount = new AtomicInteger();
        finishedCount = new AtomicInteger();
    }

    private String testFlooding() throws IOException {
        return new FTTestFrame().testGeneral("testFlooding", 10, 60, 10);
    }

    private String testDispersal() throws IOException {
        return new FTTestFrame().testGeneral("testDispersal", 40, 10, 1000);
    }

    /**
     * The same frame is used for every execution, and nFiles is split in half by integer division,
     * so nFiles 7 passes 3 and 3. The default assistant's state is logged once after all
     * executions.
     */
    private String testLoading(int nFiles, int nBuffers, int nAddresses, int executions) throws IOException {
        FTTestFrame testFrame = new FTTestFrame();
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < executions; ++ i) {
            log.warn("LoadTest::...execution " + i);
            buf.append(testFrame.testWide("testLoading", nFiles / 2, nFiles / 2,
                                    80, nBuffers, nAddresses));
        }
        log.info(testFrame.getCommonInterface().getDefaultAssistant().toString());
        return buf.toString();
    }

    /**
     * Queues the task, then waits up to waitMS for onTaskExecuted to store the final status and
     * notify. If the listener fires before the wait starts, the notify is missed and the wait
     * lasts the full waitMS, but the status already stored in ref is still read.
     */
    private String executeTest(FTTask task, FTTaskBufferId taskBufferId,
                               FTCredentials credentials, long waitMS, TransferStatus expected,
                               boolean weakCompare) throws Exception {
        FTTestFrame testframe = new FTTestFrame();
        FTCommonInterface ci = testframe.getCommonInterface();
        // A negated current time, the same value FTUtil.getPriorityByTime(now, true) builds.
        Priority priority = new Priority(0, -System.currentTimeMillis());
        final Object syncObject = new Object();
        final AtomicReference<TransferStatus> ref = new AtomicReference<TransferStatus>();
        task.addListener(new FTTaskListener() {
            public void onTaskExecuted(FTTask task, FTTaskExecutionResult result) {
                synchronized (syncObject) {
                    log.debug("onTaskExecuted(" + result + ")");
                    ref.set(result.getCode());
                    syncObject.notify();
                }
            }

            @Override
            public void onTaskStateChanged(FTTask task, FTTask.TaskState oldState) {
                // Records errors seen while the task is still running, so a status is available
                // even when execution does not finish within waitMS; a later onTaskExecuted
                // overwrites it.
                if (!task.isFinished() && task.getLastError() != null) {
                    log.debug("onTaskStateChanged from " + oldState
                              + " to " + task.getTaskState() + " for " + task);
                    ref.set(task.getLastError());
                }
            }
        });
        ci.addTask(task, taskBufferId, priority, credentials);
        synchronized (syncObject) {
            syncObject.wait(waitMS);
        }
        TransferStatus real = ref.get();
        log.trace("expected " + expected + ", got " + real);
        // && binds tighter than ||: the strict mode needs the very same enum constant, while the
        // weak mode accepts any status whose getBit equals the expected one.
        if (!weakCompare && real == expected || weakCompare && real.getBit() == expected.getBit()) {
            return "Ok";
        }
        return "expected " + expected + ", got " + real + " : FAIL";
    }

    private String testUnrealTimeout() throws Exception {
        FTTask task = FTTestAssistant.createAnyTask();
        // The deadline is 5 ms ahead while the wait is 150 ms, so the exact status EXPIRED is
        // required.
        task.setDeadLine(System.currentTimeMillis() + 5);
        return executeTest(task,
                           new FTTaskBufferId(FTTaskBufferId.AccessType.MEMORY, FTTaskBufferId.GroupType.DOMAIN, 0L, "testUnrealTimeout"),
                           FTTestAssistant.okCredentials,
                           150, TransferStatus.EXPIRED, false);
    }

    private String testUnexistingHost() throws Exception {
        FTTask task = FTTestAssistant.createAnyTask();
        // failCredentials with a 12 s wait; any status sharing HOST_UNREACHABLE's bit passes.
        return executeTest(task,
                           new FTTaskBufferId(FTTaskBufferId.AccessType.MEMORY, FTTaskBufferId.GroupType.DOMAIN, 0L, "testUnrealTimeout"),
                           FTTestAssistant.failCredentials,
                           12000, TransferStatus.HOST_UNREACHABLE, true);
    }

    private String testUnexistingRemoteFile() throws Exception {
        // An upload of a local file to FTTestAssistant.failRemoteFile, expected to end with a
        // status in the REMOTE_FILE_IOERROR bit group within 850 ms.
        FTTask task = new FTTask(FTTask.TaskType.UPLOAD,
                                 new LocalFileImpl(FTTestAssistant.getAnyFile()),
                                 FTTestAssistant.failRemoteFile);
        return executeTest(task,
                           new FTTaskBufferId(FTTaskBufferId.AccessType.MEMORY, FTTaskBufferId.GroupType.DOMAIN, 0L, "testUnrealTimeout"),
                           FTTestAssistant.okCredentials,
                           850, TransferStatus.REMOTE_FILE_IOERROR, true);
    }

    /**
     * The four real-FTP checks below each build a fresh FTTestRealFTP and return the toString of
     * its result.
     */
    private String testRealFTPBadLoginHost() {
        return new FTTestRealFTP().testBadLoginHost().toString();
    }

    private String testRealFTPUnexistingHost() {
        return new FTTestRealFTP().testUnexistingHost().toString();
    }

    private String testRealFTPGeneral () {
        return new FTTestRealFTP().testGeneral().toString();
    }

    private String testRealFTPChanging() {
        return new FTTestRealFTP().testChangingFTP().toString();
    }

    /**
     * Set by testResource to the number of LockResource jobs it submits; each job decrements it
     * once after releasing its resource.
     */
    AtomicInteger resources = new AtomicInteger();

    /**
     * Holds one database resource of the given type for period ms, then releases it. The counter
     * is decremented only in the finally after a successful acquisition, so a DatabaseException
     * from getResource leaves it unchanged and the wait loop in testResource runs to its deadline.
     */
    class LockResource implements Runnable {

        private final DBAssistantImpl.OperationType type;
        private final long period;

        public LockResource(DBAssistantImpl.OperationType type, long period) {
            this.type = type;
            this.period = period;
        }

        @Override
        public void run() {
            try {
                DBAssistantImpl.getResource(type, this);
                try {
                    FTUtil.sleepIgnoreExceptions(period);
                } finally {
                    DBAssistantImpl.releaseResource(type, this);
                    resources.decrementAndGet();
                }
            } catch (DatabaseException e) {
                log.error("failed to get resource " + type, e);
            }
        }
    }

    /**
     * Submits 2 × dbConnections jobs of each of two types, 4 × dbConnections in total, each
     * holding its resource for 1000 ms. It waits until all have released or 3 × calpa ms have
     * passed. It reports "ok" only when the elapsed time lies strictly between 2 × calpa and 3 ×
     * calpa; for example, if OperationType had 2 values, calpa would be 2000 and the window (4000,
     * 6000) ms.
     */
    private String testResource() {
        LockResource suLR = new LockResource(DBAssistantImpl.OperationType.SIMPLE_UPDATE, 1000);
        LockResource scLR = new LockResource(DBAssistantImpl.OperationType.SELECT_COUNT, 1000);
        log.info("start testResource()");
        long startMoment = System.currentTimeMillis();
        resources.set(DBAssistantImpl.dbConnections * 4);
        // The same two LockResource objects are submitted repeatedly, so every acquisition of a
        // given type passes the same owner object.
        for (int i = 0; i < DBAssistantImpl.dbConnections * 2; ++ i) {
            FTAssistantImpl.getDefaultAssistant().execute(suLR, FTAssistant.TaskSource.DBQuery);
            FTAssistantImpl.getDefaultAssistant().execute(scLR, FTAssistant.TaskSource.DBQuery);
        }
        int calpa = DBAssistantImpl.OperationType.values().length * 1000;
        long endWaitingTime = startMoment + calpa * 3;
        // Elapsed time is measured with 300 ms polling granularity, so it can exceed the real
        // finish time by up to one sleep.
        while (resources.get() > 0 && System.currentTimeMillis() <= endWaitingTime) {
            FTUtil.sleepIgnoreExceptions(300);
        }
        long executionTime = System.currentTimeMillis() - startMoment;
        String res = "execution time = " + executionTime + "; it must be in [" + calpa * 2 + ","
                     + calpa * 3 + "]\n\nresult = "
                     + (executionTime > 2 * calpa && executionTime < 3 * calpa ? "ok" : "ERROR");
        log.info("testResource(): " + res);
        return res;
    }

    /**
     * Each constant names a bit in testSelect's exclusion mask; for example, exclude 5 (bits 0 and
     * 2) skips testFlooding and testUnrealTimeout, and testResource's value is 512.
     */
    public static enum Function {
        testFlooding(0),
        testDispersal(1),
        testUnrealTimeout(2),
        testUnexistingHost(3),
        testUnexistingRemoteFile(4),
        testRealFTPGeneral(5),
        testRealFTPUnexistingHost(6),
        testRealFTPBadLoginHost(7),
        testRealFTPChanging(8),
        testLoading(-1),
        testResource(9);
        private final int bit;

        Function(int bit) {
            this.bit = bit;
        }

        /**
         * The shift is done in int and then widened: bit -1 shifts by 31, giving
         * Integer.MIN_VALUE, which sign-extends to a long with all upper 33 bits set.
         */
        public long getValue() {
            return (1 << bit);
        }
    };

    /**
     * startedCount is incremented before submitting so the polling loop already sees the job as
     * pending. The finally writes the report and counts the job as finished even when the test
     * throws. Each report is built as one string and appended in one StringBuffer call, so reports
     * from concurrent jobs do not interleave.
     */
    private void commonRun(final StringBuffer buf, final Function func, final Callable<String> run) {
        startedCount.incrementAndGet();
        executor.submit(new Runnable() {
                            public void run() {
                                long start = System.currentTimeMillis();
                                String status = "";
                                try {
                                    status = "\n" + run.call();
                                } catch (Exception e) {
                                    status = " FAILED, exception: " + e.toString();
                                } finally {
                                    buf.append(func.toString() + "(start):" + status + "\n"
                                               + "executed for " + (System.currentTimeMillis() - start)
                                               + "ms\n" + func.toString() + "(end)\n\n");
                                    finishedCount.incrementAndGet();
                                }
                            }
                        });
    }

    private void runTestIfNeed(final StringBuffer buf, final long exclude,
                               final Function func, final Callable<String> call) {
        // A test runs only when its bit is clear in exclude; exclude 0 runs all of them.
        if ((exclude & func.getValue()) == 0) {
            commonRun(buf, func, call);
        }
    }

    /**
     * Reports appear in completion order, not submission order. On the 120 s timeout, TIMEOUT is
     * appended and the method returns while jobs may still be running; shutdown lets them finish
     * but accepts no new work.
     */
    public String testSelect(final long exclude) {
        final StringBuffer buf = new StringBuffer();
        startedCount.set(0);
        finishedCount.set(0);
        runTestIfNeed(buf, exclude, Function.testFlooding,
                      new Callable<String>(){    public String call() throws Exception {    return testFlooding();    }}                     );
        runTestIfNeed(buf, exclude, Function.testDispersal,
                      new Callable<String>(){    public String call() throws Exception {    return testDispersal();    }}                 );
        runTestIfNeed(buf, exclude, Function.testUnrealTimeout,
                      new Callable<String>(){    public String call() throws Exception {    return testUnrealTimeout();    }}      );
        runTestIfNeed(buf, exclude, Function.testUnexistingHost,
                      new Callable<String>(){    public String call() throws Exception {    return testUnexistingHost();    }}      );
        runTestIfNeed(buf, exclude, Function.testUnexistingRemoteFile,
                      new Callable<String>(){    public String call() throws Exception {    return testUnexistingRemoteFile();    }}  );
        runTestIfNeed(buf, exclude, Function.testRealFTPGeneral,
                      new Callable<String>(){    public String call() throws Exception {    return testRealFTPGeneral();    }}      );
        runTestIfNeed(buf, exclude, Function.testRealFTPUnexistingHost,
                      new Callable<String>(){    public String call() throws Exception {    return testRealFTPUnexistingHost();    }}  );
        runTestIfNeed(buf, exclude, Function.testRealFTPBadLoginHost,
                      new Callable<String>(){    public String call() throws Exception {    return testRealFTPBadLoginHost();    }}     );
        runTestIfNeed(buf, exclude, Function.testRealFTPChanging,
                      new Callable<String>(){    public String call() throws Exception {    return testRealFTPChanging();    }}       );
        runTestIfNeed(buf, exclude, Function.testResource,
                      new Callable<String>(){    public String call() throws Exception {    return testResource();    }}       );
        long endWaitingTime = System.currentTimeMillis() + 120 * 1000;
        while (startedCount.get() != finishedCount.get()) {
            if (System.currentTimeMillis() > endWaitingTime) {
                buf.append("TIMEOUT\n");
                break;
            }
            FTUtil.sleepIgnoreExceptions(300);
        }
        executor.shutdown();
        return buf.toString();
    }

    /**
     * nSecond is the wait limit in seconds; multiplying by 1000L keeps the product in long so
     * large values do not overflow int.
     */
    public String testLoading(final int nFiles, int nSecond,
                              final int nBuffers, final int nAddress, final int nExecutions) {
        final StringBuffer buf = new StringBuffer();
        startedCount.set(0);
        finishedCount.set(0);
        commonRun(buf, Function.testLoading, new Callable<String>() {

            public String call() throws Exception {
                return testLoading(nFiles, nBuffers, nAddress, nExecutions);
            }
        });
        long endWaitingTime = System.currentTimeMillis() + nSecond * 1000L;
        while (startedCount.get() != finishedCount.get()) {
            if (System.currentTimeMillis() > endWaitingTime) {
                buf.append("TIMEOUT\n");
                break;
            }
            FTUtil.sleepIgnoreExceptions(300);
        }
        executor.shutdown();
        return buf.toString();
    }

    public static void main(String[] args) {
        FTTests obj = new FTTests();
        try {
            // Mask 0 excludes nothing, so every test that testSelect dispatches runs.
            System.out.println(obj.testSelect(0));
        } catch (Exception e) {
            System.out.print("exception occurs while testing:\n");
            e.printStackTrace();
        }
    }

}
