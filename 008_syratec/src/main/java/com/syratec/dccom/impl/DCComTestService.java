/*
 * Runs data-center communication tests over JMX: sending one greeting, and a load test that times
 * sends and round trips. On startup the service registers itself with the injected DCComProvider
 * as a message listener, and it unregisters on shutdown. startLoadTest builds a fixed pool whose
 * workers are released together through two latches. Each worker sends its messages to all data
 * centers and hosts, then copies its timings into the shared loadStats map, which a read-write
 * lock guards. onDCComMessage stamps receive times into the same map and ends the run when the
 * received count reaches the expected total. showLoadTestStatistics summarizes a copy of the map,
 * and stopLoadTestAndResetStatistics clears everything.
 */
package com.syratec.dccom.impl;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.concurrent.NamedThreadPoolExecutor;
import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name = DCComTestService.SERVICE_NAME, roles = "testing", dependsOn = "DCComRmq")
@MBean(objectName = DCComTestService.OBJECT_NAME, description = "DataCenter communication testing.")
public class DCComTestService implements DCComMessageListener {

    public static final String SERVICE_NAME = "DCComTest";
    /**
     * Built from SERVICE_NAME, so renaming the service also changes the JMX object name under
     * which these operations appear.
     */
    public static final String OBJECT_NAME = "five9.dccom:service=" + SERVICE_NAME;

    @Inject
    private Logger log;

    @Inject
    private DCComProvider dccomProvider;

    /**
     * Initialize DCComTestService service.
     */
    @PostConstruct
    private void initializeService() {
        log.info("Starting DCComTestService.");
        // From here on, onDCComMessage receives every message the provider delivers, not only test
        // messages.
        dccomProvider.addListener(this);
        log.info("Started DCComTestService.");
    }

    /**
     * Tear down DCComTestService service.
     */
    @PreDestroy
    private void destroyService() {
        log.info("Stopping DCComTestService.");
        dccomProvider.removeListener(this);
        log.info("Stopped DCComTestService.");
    }

    @MBeanOperation(description = "Sends message.", impactType = MBeanOperation.ImpactType.ACTION)
    public void sendMessage(
            @MBeanParameter(name = "dataCenterName", description = "name of data center name or empty for all data centers") String dataCenterName,
            @MBeanParameter(name = "hostname", description = "host name or empty for all hosts") String hostname,
            @MBeanParameter(name = "greeting", description = "greeting that will appear at the remote host") String greeting
    ) throws DCComException {
        // The greeting string itself is the payload, so a listener like onDCComMessage only logs
        // it at debug, because it is not a TestMessage.
        dccomProvider.sendMessage(dataCenterName, hostname, greeting);
    }

    /**
     * Recreated by every startLoadTest; volatile so stopLoadTestAndResetStatistics sees the
     * current pool.
     */
    private volatile ThreadPoolExecutor loadExecutor = null;
    /**
     * Guards structural access (get and put) to loadStats; the fields of each Stat are written
     * without it.
     */
    private final ReadWriteLock loadStatsLock = new ReentrantReadWriteLock();
    /**
     * Read by listener threads to decide whether a TestMessage counts; true only between a
     * successful start and the last expected delivery or a stop.
     */
    private volatile boolean loadStarted = false;
    /**
     * Keyed by message id such as "thread2-15"; null before any test, after a reset, or after a
     * failed start.
     */
    private Map<String, Stat> loadStats = null;
    private int loadNumThreads;
    private int loadNumMessages;
    /**
     * Start and end stamps are System.nanoTime values, only meaningful as differences.
     */
    private long loadStartTime;
    private long loadEndTime;
    /**
     * Counts deliveries, not distinct ids, so a message received twice is counted twice.
     */
    private final AtomicInteger loadReceivedMessages = new AtomicInteger();

    @MBeanOperation(description = "Start load test.", impactType = MBeanOperation.ImpactType.ACTION)
    public String startLoadTest(@MBeanParameter(name = "numThreads", description = "Number of Threads")
                                final int numThreads,
                                @MBeanParameter(name = "numMessages", description = "Number of messages which will send in each thread")
                                final int numMessages) {
        // A run that finished on its own has already cleared loadStarted, so a new test can start
        // without a reset.
        if (loadStarted)
            return "Error: load test is already started";
        if (numThreads <= 0)
            return "Error: wrong number of threads: " + numThreads;
        if (numMessages <= 0)
            return "Error: wrong number of messages: " + numMessages;

        ThreadFactory threadFactory = F9ThreadFactoryFactory.newThreadFactory(SERVICE_NAME, "LoadTestThread-");
        // Core and maximum size both equal numThreads, so each submitted task gets its own thread
        // and none waits in the queue.
        loadExecutor = new NamedThreadPoolExecutor(
                numThreads, numThreads, 3, TimeUnit.MINUTES,
                new LinkedBlockingQueue<Runnable>(),
                threadFactory);
        // On normal completion the pool is never shut down, so idle workers are reclaimed only by
        // this three-minute timeout.
        loadExecutor.allowCoreThreadTimeOut(true);

        // Sized for every expected entry, e.g. 4 threads × 100 messages = 400.
        loadStats = new HashMap<>(numThreads * numMessages);
        loadReceivedMessages.set(0);
        loadNumThreads = numThreads;
        loadNumMessages = numMessages;
        loadStartTime = System.nanoTime();
        // Set last: the volatile write publishes the map, counters and parameters above to any
        // listener thread that then reads loadStarted as true.
        loadStarted = true;

        try {
            // latch1 counts workers that have reached the start line; latch2 is one gate they all
            // wait on, so every thread begins sending at about the same time.
            final CountDownLatch latch1 = new CountDownLatch(numThreads);
            final CountDownLatch latch2 = new CountDownLatch(1);

            for (int i = 0; i < numThreads; i++) {
                // The 1-based id gives prefixes "thread1", "thread2", and so on, which become the
                // front of every message id.
                final int id = i + 1;
                loadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final String prefix = "thread" + id;
                        latch1.countDown();
                        try {
                            latch2.await();
                        } catch (InterruptedException e) {
                            // An interrupt while waiting, such as shutdownNow from a stop, ends
                            // this worker before it sends anything.
                            throw new RuntimeException(e);
                        }
                        loadTest(prefix, numMessages);
                    }

                    // Gives the task a short readable form, its 1-based id.
                    public String toString() {
                        return String.valueOf(id);
                    }
                });
            }
            // Wait all threads are started
            try {
                latch1.await();
            } catch (InterruptedException e) {
                // do nothing
            }
            // After all threads started, allow them to proceed
            latch2.countDown();
        } catch (RuntimeException e) {
            // On a runtime failure such as a rejected task, the service returns to the not-started
            // state and stops the pool, waiting up to 120 seconds, before it rethrows to the JMX
            // caller.
            loadStarted = false;
            loadStats = null;
            loadExecutor.shutdownNow();
            try {
                loadExecutor.awaitTermination(120, TimeUnit.SECONDS);
            } catch (InterruptedException e2) {
                // do nothing
            }
            throw e;
        }

        // Returns once the gate is open; sending continues in the background and progress is read
        // with showLoadTestStatistics.
        return "Done: " + numThreads + " threads started, each will send " + numMessages + " messages";
    }

    @MBeanOperation(description = "Show load test statistics.", impactType = MBeanOperation.ImpactType.INFO)
    public String showLoadTestStatistics(@MBeanParameter(name = "showFullList", description = "SHow full statistics list")
                                         boolean showFullList) {
        StringBuilder out = new StringBuilder(2048);

        if (loadStats == null) {
            return "Statistics does not exist - please start test";
        }

        long endTime;
        // With stats present but loadStarted false, the run finished, and loadEndTime was set by
        // the last counted delivery. Otherwise the current time is used, e.g. 400 messages after
        // 2.0 s gives 200 messages per second.
        if (!loadStarted) {
            out.append("Load test was successfully is completed - ");
            endTime = loadEndTime;
        } else {
            out.append("Load test is still in progress - ");
            endTime = System.nanoTime();
        }
        int recvMsgs = loadReceivedMessages.get();
        out.append("got ").append(recvMsgs).append(" messages.\n");
        out.append(String.format("Total test time: %.05f secs\n", (endTime - loadStartTime) / 1000000000d));
        out.append(String.format("Messages per second: %.05f\n\n", recvMsgs / ((endTime - loadStartTime) / 1000000000d)));
        out.append("Number of threads: ").append(loadNumThreads).append("\n");
        out.append("Number of messages: ").append(loadNumMessages).append("\n");
        out.append("Total number of expected messages: ").append(loadNumThreads * loadNumMessages).append("\n");
        out.append("\n");

        Collection<Stat> stats;
        loadStatsLock.readLock().lock();
        try {
            // The values are copied under the read lock so iteration cannot race a put in
            // getSharedStat; the Stat fields are still read live, so the figures are a snapshot.
            stats = new ArrayList<>(loadStats.values());
        } finally {
            loadStatsLock.readLock().unlock();
        }
        long sentMessages = 0;
        long sentWithExceptionsMessages = 0;
        long recvMessages = 0;
        long maxSendTime = 0;
        long maxSendRecvTime = 0;
        // Each entry is classified twice, by send outcome and by whether a receive time exists;
        // maximum send time uses only error-free sends, and maximum round trip uses only received
        // messages.
        for (Stat s : stats) {
            if (s.sendException == null)
                sentMessages++;
            else
                sentWithExceptionsMessages++;
            if (s.recvTime > 0)
                recvMessages++;
            if (s.sendException == null) {
                long sendTime = s.sendEndTime - s.sendStartTime;
                if (sendTime > maxSendTime)
                    maxSendTime = sendTime;
            }
            if (s.recvTime > 0) {
                long sendRecvTime = s.recvTime - s.sendStartTime;
                if (sendRecvTime > maxSendRecvTime)
                    maxSendRecvTime = sendRecvTime;
            }
        }
        out.append("Number of sent messages: " + sentMessages).append("\n");
        out.append("Number of messages sent with exceptions: " + sentWithExceptionsMessages).append("\n");
        out.append("Number of received messages: " + recvMessages).append("\n");
        out.append("Number of sent but not yet received messages: " + (sentMessages - recvMessages)).append("\n");
        // Entries appear only when a sender copies its finished batch or a delivery arrives, e.g.
        // 2×50 expected with one batch copied gives 100 − 50 = 50.
        out.append("Number of not sent yet messages: " + (loadNumThreads * loadNumMessages - stats.size())).append("\n");
        // Nanoseconds divided by 1,000,000 gives milliseconds.
        out.append(String.format("Max send time: %.05f ms\n", maxSendTime / 1000000d));
        out.append(String.format("Max send-receive time: %.05f ms\n", maxSendRecvTime / 1000000d));
        out.append("\n");

        if (showFullList) {
            out.append("Full list (").append(stats.size()).append(" records):\n");
            for (Stat s : stats) {
                out.append("    - ").append(s).append("\n");
            }
        }

        return out.toString();
    }

    @MBeanOperation(description = "Stop and reset load test statistics.", impactType = MBeanOperation.ImpactType.ACTION)
    public void stopLoadTestAndResetStatistics() {
        // Waits up to 120 seconds for workers interrupted by shutdownNow; if a run already
        // finished, the idle pool is left to its core-thread timeout.
        if (loadStarted) {
            ThreadPoolExecutor e = loadExecutor;
            if (e != null) {
                e.shutdownNow();
                try {
                    e.awaitTermination(120, TimeUnit.SECONDS);
                } catch (InterruptedException e2) {
                    // do nothing
                }
                loadExecutor = null;
            }
            loadStarted = false;
        }
        loadStats = null;
        loadNumThreads = 0;
        loadNumMessages = 0;
        loadReceivedMessages.set(0);
    }


    /**
     * The load-test payload; its id, "prefix-count", is the key that joins the sender's Stat with
     * the receive in onDCComMessage.
     */
    static class TestMessage implements Serializable {
        final String id;
        final long count;
        final String content;

        TestMessage(String prefix, long count, String content) {
            this.id = prefix + "-" + count;
            this.count = count;
            this.content = content;
        }

        public String toString() {
            return "TestMessage[id=" + id + ", count=" + count + ", content='" + content + "']";
        }
    }

    /**
     * Timing record for one message id, in nanoTime units; zero means not recorded, and both
     * toString and the statistics rely on that.
     */
    static class Stat {
        final String id;
        long sendStartTime = 0;
        long sendEndTime = 0;
        Throwable sendException = null;
        long recvTime = 0;

        Stat(String id) {
            this.id = id;
        }

        public String toString() {
            StringBuilder out = new StringBuilder(512);
            out.append("Stat[id=").append(id);
            if (sendException != null) {
                out.append(", sendException=\"").append(sendException).append("\"");
            }
            // A send time is printed only when both stamps were set.
            if (sendStartTime > 0 && sendEndTime > 0)
                out.append(String.format(", sendTime=%.05fms", (sendEndTime - sendStartTime) / 1000000d));
            if (recvTime > 0) {
                out.append(String.format(", sendRecvTime=%.05fms", (recvTime - sendStartTime) / 1000000d));
            }
            out.append("]");
            return out.toString();
        }
    }

    /**
     * Get-or-create with a fast path under the read lock. The map is checked again under the write
     * lock because another thread may insert the same id between the two locks, and a blind put
     * would replace a Stat that thread already updated. loadStats must be non-null.
     */
    private Stat getSharedStat(String id) {
        Stat s;
        loadStatsLock.readLock().lock();
        try {
            s = loadStats.get(id);
        } finally {
            loadStatsLock.readLock().unlock();
        }
        if (s == null) {
            loadStatsLock.writeLock().lock();
            try {
                s = loadStats.get(id);
                if (s == null) {
                    s = new Stat(id);
                    loadStats.put(id, s);
                }
            } finally {
                loadStatsLock.writeLock().unlock();
            }
        }
        return s;
    }

    private void loadTest(String prefix, final int numMessages) {
        // Timings are kept locally so that the send loop takes no locks; the shared map is touched
        // only after the whole batch.
        Collection<Stat> stats = new ArrayList<Stat>(numMessages);
        // Send all messages and collect statistics locally
        for (int i = 0; i < numMessages; i++) {
            String content = "This is test message for " + prefix + ", number " + (i + 1);
            TestMessage msg = new TestMessage(prefix, i + 1, content);
            Stat stat = new Stat(msg.id);

            // The end stamp is also written in finally, so a failed send still gets an end time
            // next to its exception.
            stat.sendStartTime = System.nanoTime();
            try {
                dccomProvider.sendMessage(DCComProvider.DATACENTER_ALL, DCComProvider.HOST_ALL, msg);
                stat.sendEndTime = System.nanoTime();
            } catch (Throwable e) {
                stat.sendException = e;
            } finally {
                stat.sendEndTime = System.nanoTime();
            }
            stats.add(stat);
        }
        // Copy statistics to shared location
        for (Stat s : stats) {
            // Fields are copied into the shared entry rather than putting the local one, because a
            // delivery may already have created it and set recvTime, which a replacement would
            // lose.
            Stat shared = getSharedStat(s.id);
            shared.sendStartTime = s.sendStartTime;
            shared.sendEndTime = s.sendEndTime;
            shared.sendException = s.sendException;
        }
    }

    @Override
    public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
        // TestMessages arriving outside a run fall through to the debug log like any other
        // message.
        if (loadStarted && message instanceof TestMessage) {
            long recvTime = System.nanoTime();
            TestMessage msg = (TestMessage) message;
            Stat stat = getSharedStat(msg.id);
            // A repeated delivery of the same id overwrites the earlier receive time.
            stat.recvTime = recvTime;
            int v = loadReceivedMessages.incrementAndGet();
            // The delivery that reaches the expected total, e.g. the 400th for 4×100, stamps the
            // end time and clears the flag; later deliveries are only logged.
            if (v >= loadNumThreads * loadNumMessages) {
                loadEndTime = System.nanoTime();
                loadStarted = false;
            }
        } else {
            log.debugf("We got message from data center %s, host %s: %s", dataCenterName, hostname, message);
        }
    }

}
