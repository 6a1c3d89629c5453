/*
 * Collects lists of FTP transfer jobs in a shared QCache and, on a timer, hands them to one
 * single-thread executor per ftpInfo, so transfers for the same ftpInfo run one after another.
 * initialize sets the realtime and batch mode flags and, if either is on, starts one background
 * thread that calls run() every UPLOAD_TIMER seconds. run() calls scheduleJob, which pops keys
 * from the cache's job queue, filters each job through checkExecuteStatus and passes it to
 * scheduleUpload. scheduleUpload makes sure FTPPool has a login for the ftpInfo, then submits an
 * UploadProcess or DownloadProcess, or records an error and requeues or removes the job.
 * getUploadCache must create the cache before lists are submitted or scheduled, because
 * uploadTheList and scheduleJob read the field directly.
 */
package com.syratec.upload;

import com.syratec.framework.cache.QCache;
import com.syratec.upload.interfaces.FTPDetails;
import com.syratec.upload.interfaces.UploadDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jboss.logging.Logger;

/**
 * Schedules upload and download jobs stored in a shared QCache.
 * Each ftpInfo gets its own single-thread executor; a scheduler thread
 * periodically walks the job queue and hands the jobs to those executors.
 */
public class UploadQueue implements Runnable {
    private static final Logger log = Logger.getLogger(UploadQueue.class);
    protected QCache uploadCache = null;

    /**
     * Seconds between scheduler passes, read once at class load from a system property with a
     * default of 120; a non-numeric value makes Integer.parseInt throw during class
     * initialization.
     */
    static int UPLOAD_TIMER = System.getProperty("five9.upload.timer") != null ? Integer.parseInt(System.getProperty("five9.upload.timer")) : 120;
    /**
     * Maximum number of jobs scheduled from one key in one pass, default 100: internalCounter
     * starts at 1, so after the 100th scheduled job it reaches 101 and the loop breaks.
     */
    static int UPLOAD_COUNT = System.getProperty("five9.upload.counter") != null ? Integer.parseInt(System.getProperty("five9.upload.counter")) : 100;

    private static UploadQueue uploadQueue = null;
    /**
     * One executor per ftpInfo, created on demand by getThreadPool and guarded by locking this
     * map; entries are only ever added.
     */
    protected HashMap <String, ExecutorService> uploadThreadPools = new HashMap();
    protected FTPPool ftpPool = FTPPool.getFTPPool();

    /**
     * Raw map from ftpInfo to UploadStatistics, read by the print and clear methods below.
     */
    protected HashMap uploadStatsMap = new HashMap();
    /**
     * TransferStatistics per ftpInfo, shared by every process submitted for that ftpInfo.
     */
    protected HashMap <String, TransferStatistics> transferStatsMap = new HashMap();

    protected boolean batchUpload = false;
    protected boolean realtimeUpload = false;
    /**
     * Set on the first start, so later initialize calls never start a second scheduler thread.
     */
    protected Thread jobRunner = null;

    private UploadQueue() {
    }

    /**
     * Lazy creation under the class lock means concurrent first callers all get the same instance.
     */
    public static UploadQueue getUploadQueue(){
        synchronized (UploadQueue.class) {
            if (uploadQueue == null) {
                uploadQueue = new UploadQueue();
            }
        }
        return uploadQueue;
    }

    /**
     * Can be called again to change the modes; if both flags were false at first, a later call
     * with either flag true starts the scheduler, but turning both off later only makes run() do
     * nothing.
     */
    public void initialize(boolean realTimeUpload, boolean batchUpload){
        this.realtimeUpload = realTimeUpload;
        this.batchUpload = batchUpload;

        // if we already started the job, then don't start again
       this.initiateExecution( (realTimeUpload || batchUpload) ? true : false );
    }

    public QCache getUploadCache(){
        if (uploadCache == null){
            uploadCache = new QCache();
        }
        return uploadCache;
    }

    /**
     * Called by the scheduler thread on each tick; the catch keeps an exception from leaving
     * UploadSchedulerThread's endless loop, where it would end that thread.
     */
    public void run() {
        try {
            if (isExecuteMode()) {
                scheduleJob();
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("Error while starting scheduleJob via run() ", e);
            }
        }
    }

    public boolean isBatchUploadAllowed() {
        return batchUpload;
    }

    public boolean isRealtimeUploadAllowed() {
        return realtimeUpload;
    }

    /**
     * Lookup and creation share one lock, so two threads asking for the same ftpInfo get the same
     * executor, and its single thread runs that ftpInfo's jobs in submission order.
     */
    private ExecutorService getThreadPool(String ftpInfo) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting UploadQueue::getThreadPool = " + ftpInfo );
        }

        ExecutorService threadPool = null;
        synchronized (uploadThreadPools) {
            threadPool = uploadThreadPools.get(ftpInfo);

            if (threadPool == null) {
                log.info("going to create new thread pool for " + ftpInfo);
                threadPool = java.util.concurrent.Executors.newSingleThreadExecutor();
                uploadThreadPools.put(ftpInfo, threadPool);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("returning " + threadPool + " for " + ftpInfo);
        }
        return threadPool;
    }

    // nothing can be done with the jobs in this situation, so they are only marked as failed
    private void dropList(ArrayList transferJobList, TransferStatus status, String message) {
        // Each entry is handled on its own; entries that are not FTPDetails are logged and
        // skipped, and an empty list does nothing.
        for (Object transferObj : transferJobList) {
            if (!(transferObj instanceof FTPDetails)) {
                log.warn("got non-FTPDetails (ignore): " + transferObj);
                continue;
            }
            FTPDetails ftpTransfer = (FTPDetails) transferObj;
            // The job is marked failed with the given status and never reaches the cache.
            ftpTransfer.context.unrecoverableError(status,message);
        }
    }


    /**
     * The realtime flag applies to the whole list; each job's own context.realTime is checked
     * again by checkExecuteStatus when it is scheduled, so a batch list of realtime jobs needs
     * both modes to run.
     */
    public void uploadTheList(String uploadTaskName, ArrayList uploadJobList, boolean realtime) {

        if (log.isDebugEnabled()) {
            log.debug("Attempting UploadQueue::uploadTheList = " + uploadTaskName + "::UploadType = " + realtime + "::isRealtimeAllowed = " +isRealtimeUploadAllowed() + "::isBatchUploadAllowed = "+ isBatchUploadAllowed());
        }
        // the list is accepted only if the current mode allows the requested upload type, otherwise it is dropped
        if( (realtime && isRealtimeUploadAllowed()) || (!realtime && isBatchUploadAllowed())) {
            uploadCache.addListToJobCache(uploadTaskName, uploadJobList);
        } else {
            log.debug("UploadQueue::uploadTheList - Drop the list because of current mode is incompartible with requested operation");
            dropList(uploadJobList, TransferStatus.BAD_CONFIGURATION, "current mode is incompartible with requested operation");
        }
    }

    // returns false if the job is finished with an error and further scheduling of its key is not needed
    protected boolean scheduleUpload(FTPDetails  uploadDetails) throws Exception{
        String ftpInfo = uploadDetails.ftpInfo;
        boolean moreScheduling = true;

        if (log.isDebugEnabled()) {
            log.debug("Attempting UploadQueue::scheduleUpload " + uploadDetails.toString());
        }

        ExecutorService threadPool = getThreadPool(ftpInfo);
        // Without a successful login, one connection attempt is made and the state is read again;
        // only the state it leaves behind matters, not the returned connection.
        FTPPool.LoginState loginState = ftpPool.getLoginState(ftpInfo);

        if (loginState != FTPPool.LoginState.HAS_SUCCESSFUL_LOGIN) {

            ftpPool.getFTPConnection(ftpInfo);

            loginState = ftpPool.getLoginState(ftpInfo);

            // INITIAL after an attempt means the pool recorded no outcome at all; it is still
            // treated as a failed login below.
            if (loginState == FTPPool.LoginState.INITIAL) {
                log.warn("login state doesn't change after connect attempting: " + loginState);
            }
        }

        // getThreadPool always returns an executor, so in practice the login state decides which
        // branch runs.
        if ((threadPool != null) && (loginState == FTPPool.LoginState.HAS_SUCCESSFUL_LOGIN)) {

            // An UploadDetails job is an upload; any other FTPDetails job is treated as a
            // download.
            if (uploadDetails instanceof UploadDetails) {
                threadPool.execute(new UploadProcess((UploadDetails) uploadDetails, null, uploadCache, getTransferStats(ftpInfo)));
            } else {
                threadPool.execute(new DownloadProcess(uploadDetails, null, uploadCache, getTransferStats(ftpInfo)));
            }

            if (log.isDebugEnabled()) {
                log.debug("Job Queued " + uploadDetails);
            }

        } else {
            if (loginState != FTPPool.LoginState.HAS_SUCCESSFUL_LOGIN) {

                // Any state other than a successful login, including INITIAL, marks the job with
                // CANT_LOGIN.
                uploadDetails.context.unrecoverableError(TransferStatus.CANT_LOGIN,"Bad User/Pswd or Host info for FTP Connection");

            }else {
                uploadDetails.context.recoverableError(TransferStatus.LACK_OF_RESOURCES,"Could not get thread pool for uploading");
            }

            log.warn(ftpInfo + " = " + uploadDetails.context.getRemark());

            // The error call decides whether the job is finished: an unfinished job has its
            // ftpInfo key queued again for a later pass, while a finished one is counted with a
            // zero value and removed from the cache.
            if (!uploadDetails.context.isFinished()) {

                uploadCache.addToJobQ(ftpInfo);

            } else {
                // the failed job is still counted in the transfer statistics
                getTransferStats(ftpInfo).onTransfer(uploadDetails, 0, (uploadDetails instanceof UploadDetails));

                uploadCache.removeJob(ftpInfo, uploadDetails);

                // Returning false tells scheduleJob not to requeue the key even if jobs remain.
                moreScheduling = false;
            }
        }

        return moreScheduling ;
    }

    /**
     * Get-or-create: the first call for an ftpInfo creates the statistics object, and later calls
     * return the same one.
     */
    private TransferStatistics getTransferStats(String ftpInfo) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting UploadQueue::getTransferStats " + ftpInfo);
        }
        TransferStatistics stats = transferStatsMap.get(ftpInfo);

        if (stats == null) {
            stats = new TransferStatistics(ftpInfo);
        }
        transferStatsMap.put(ftpInfo, stats);

        return stats;
    }

    /**
     * Same get-or-create pattern as getTransferStats, for the upload statistics map.
     */
    private UploadStatistics getUploadStats(String ftpInfo) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting UploadQueue::getUploadStats " + ftpInfo);
        }

        UploadStatistics stats = (UploadStatistics) uploadStatsMap.get(ftpInfo);

        if (stats == null) {
            stats = new UploadStatistics(ftpInfo);
        }

        uploadStatsMap.put(ftpInfo, stats);

        return stats;
    }

    // Takes keys from the job queue and schedules their jobs. Another key is fetched
    // (at most 100 times) while the jobs of the current key can't be logged in.
    protected void scheduleJob(){
        boolean needAnotherCircle = true;
        // Bounds the loop: the counter is decremented after each pass, so with 100 the loop stops
        // after the 100th pass even if every key keeps failing.
        int maxCircles = 100;

        do{
            try{
                // A null key means the queue is empty and ends the loop.
                String jobKey = uploadCache.retrieveFromJobQ();
                if (jobKey != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("Attempting UploadQueue::scheduleJob=" + jobKey );
                    }

                    Collection jobList = uploadCache.retrieveJob(jobKey);

                    // Works on a copy, so removeJob calls made by scheduleUpload do not change the
                    // collection being iterated; if retrieveJob returns null, the copy throws and
                    // the catch below logs it.
                    Collection jobs = new ArrayList(jobList);

                    if (jobs!= null){
                        Iterator iter = jobs.iterator();
                        int internalCounter = 1;

                        // Holds the result of the last scheduleUpload call; it stays true if no
                        // job was scheduled.
                        boolean laterScheduling = true;

                        FTPDetails uplD = null;

                        while( iter.hasNext() ){
                            uplD = null;
                            synchronized (jobs) {
                                uplD = (FTPDetails)iter.next();
                            }
                            // Only jobs whose mode is currently allowed (status 3) and that are
                            // not finished are scheduled; skipped jobs still move the iterator
                            // forward.
                            if ((uplD != null) && (checkExecuteStatus(uplD) == 3) && !uplD.context.isFinished() ) {
                                laterScheduling = scheduleUpload(uplD);
                                internalCounter++;
                                // The loop stops after UPLOAD_COUNT scheduled jobs, or right after
                                // any job that has already been retried; the rest of the list is
                                // picked up again through the requeue below.
                                if (internalCounter > UPLOAD_COUNT || uplD.context.retryCount > 0){
                                    break;
                                }
                            }
                            if ((uplD != null) && (ftpPool.getLoginState(uplD.ftpInfo) == FTPPool.LoginState.HASNT_SUCCESSFUL_LOGIN)) {
                                continue;
                            }
                            needAnotherCircle = false;
                        }
                        //if the list is not fully reviewed, then add it to queue
                        if (iter.hasNext() && laterScheduling) {
                            if (log.isDebugEnabled()) {
                                log.debug("Attempting UploadQueue::scheduleJob later scheduling of " + jobKey );
                            }
                            uploadCache.addToJobQ(jobKey);
                        }

                        // Still true here means no job in this key got past the login check.
                        if (needAnotherCircle) {
                            log.info("JobKey '"+jobKey+"' is bad - possibly bad login or server was turned off");
                        }
                    }
                }
                else{
                    //there is no more jobs in the queue
                    needAnotherCircle = false;
                }


            }catch(Exception e){
                // After a logged exception, the current value of needAnotherCircle decides whether
                // another key is fetched.
                log.error("Exception while scheduling ", e);
            }

            if (--maxCircles < 1)
            {
                needAnotherCircle = false;
            }

            if (needAnotherCircle)
            {
                log.info("going to fetch another key because of empty key");
            }
        } while(needAnotherCircle);

    }




    /**
     * Returns every key in the statistics map, each on its own line after a leading newline.
     */
    public String printUploadStatisticsKey(){
        if (log.isDebugEnabled()) {
            log.debug("Attempting UploadQueue::printUploadStatisticsKey ");
        }

        Iterator iter = uploadStatsMap.keySet().iterator();
        StringBuffer sbuf = new StringBuffer();

        while( iter.hasNext() ){
            sbuf.append( "\n" + (String)iter.next()) ;
        }
        return sbuf.toString();
        }

    protected void printUploadStatistics(){
        if (log.isDebugEnabled()) {
            log.debug("Attempting UploadQueue::printUploadStatistics ");
        }

        Iterator iter = uploadStatsMap.keySet().iterator();

        while( iter.hasNext() ){
            printUploadStatistics((String)iter.next()) ;
        }
    }

    /**
     * For a known key, returns the summary line plus the kept upload list; for an unknown key,
     * returns the key followed by a no-statistics line.
     */
    public String printUploadStatistics(String key){
        if (log.isDebugEnabled()) {
            log.debug("Attempting UploadQueue::printUploadStatistics(String) ");
        }

        StringBuffer sbuf = new StringBuffer();
        UploadStatistics uplStat = (UploadStatistics)uploadStatsMap.get(key) ;

        if( uplStat!=null ){
            sbuf.append( "\n" + uplStat.toString()) ;
            sbuf.append( "\n" + uplStat.toUploadListString()) ;
        }else{
            sbuf.append(key);
            sbuf.append( "\n No Statistics available") ;
        }

        return sbuf.toString();
    }

    public void clearUploadStatistics() {
        if (log.isDebugEnabled()) {
            log.debug("Attempting UploadQueue::clearUploadStatistics...");
        }
        if (!uploadStatsMap.isEmpty()) {
            Set set = uploadStatsMap.keySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                UploadStatistics upStats = (UploadStatistics) uploadStatsMap.remove(key);
                if (upStats != null) {
                    upStats = null;
                }
            }
            uploadStatsMap.clear();
        }
    }

    /**
     * Removes only that ftpInfo's statistics; an absent key does nothing.
     */
    public void clearUploadStatistics(String key) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting UploadQueue::clearUploadStatistics(String)...");
        }
        if (uploadStatsMap.containsKey(key)) {
            UploadStatistics upStats = (UploadStatistics) uploadStatsMap.remove(key);
            if (upStats != null) {
                upStats = null;
            }
        }
    }


    protected boolean isExecuteMode(){
        return ( isRealtimeUploadAllowed() || isBatchUploadAllowed());
    }

    // 0 - no upload mode, 1 - realtime not allowed, 2 - batch not allowed, 3 - may be executed
    protected int checkExecuteStatus(FTPDetails uploadDetails) {
        if (!isExecuteMode()) {
            return 0;
        }

        if (!uploadDetails.context.realTime) {
            if (!isBatchUploadAllowed()) {
                log.trace("Batch upload not done for = " + uploadDetails.toString());
                return 2;
            }
        } else if (!isRealtimeUploadAllowed()) {
            log.trace("Realtime upload not done for = " + uploadDetails.toString());
            return 1;
        }
        return 3;
    }

    /**
     * The decision comes from isExecuteMode and jobRunner, not from the argument.
     */
    private void initiateExecution(boolean executeMode){
        if ( (isExecuteMode()) && jobRunner == null ) {
            // The thread calls this object's run() after every UPLOAD_TIMER seconds of sleep.
            jobRunner = new Thread(new UploadSchedulerThread(UPLOAD_TIMER, this));
            jobRunner.start();
        }
    }



public String threadQueueCount() {
        StringBuffer sbuf = new StringBuffer("THREAD POOL NAME :: THREAD POOL SIZE :: THREADS CREATED :: REQUESTS TO Queue :: REQUESTS Queued\n");
        if (log.isDebugEnabled()) {
            log.debug("Attempting UploadQueue::threadQueueCount() ");
        }
        sbuf.append(" this information can't be filled because of bug fixing (replacement ThreadPool with common ExecutorService)");
        long count = 0;
        synchronized (uploadThreadPools) {
            uploadThreadPools.keySet().iterator();
            sbuf.append("\nTOTAL REQUESTS in QUEUE = " + count);
        }


        return sbuf.toString();
    }

}
