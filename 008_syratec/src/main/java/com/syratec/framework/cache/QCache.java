package com.syratec.framework.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.jboss.logging.Logger;

/**
 * Maintains a queue of job keys and a cache of the jobs stored under each key.
 *
 */
public class QCache {

	private static final Logger log = Logger.getLogger(QCache.class);
    static QCache qCache = null;
	
    // Maintains a Map of Job keys and lists of Job Objects
    HashMap jobCache = new HashMap();
    // Queue to maintain the Job keys which are ready for manipulation
    Collection jobQ = new ArrayList();
    
    public QCache(){
    }

    /**
     * Method to retrieve the String representation of Job Queue indexes.
     * Digs up the entire Queue and returns the String representation of 
     * the Job keys
     * @return String representation of the Job Queue
     */
    public String toStringJobQ(){
		if (log.isDebugEnabled()){
			log.debug("Attempting QCache::toStringJobQ...");
		}  
        StringBuffer sbuf = new StringBuffer("Jobs Queued::");
        
        // Retrieve the details of the queue one at a time & append 
        Iterator iter = jobQ.iterator();
        while (iter.hasNext()){
            String key = (String) iter.next();
            sbuf.append("\n" + key);
        }

        return sbuf.toString();
    }

    /**
     * Based on the given key, get the String representation of Details of the
     * Job. The key is used to retrieve the Job Info from the jobCache and prepare 
     * the details. 
     * @param key
     * @return String representation of Job Details
     */
    public String toStringJobCache(String key) {
		if (log.isDebugEnabled()){
			log.debug("Attempting QCache::toStringJobCache(String)...");
		}   
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("\n" + key + " :::: ");

    	if (jobCache.containsKey(key)) {
			Collection jobList = (Collection)jobCache.get(key);
			Iterator i = jobList.iterator();
			while (i.hasNext()) {
				sbuf.append("\n" + i.next());
			}
		} else {
			sbuf.append("\n No Job available");
		}
		return sbuf.toString();
    }

    /**
     * Digs up all the details of the jobs one at a time from job cache & 
     * coverts them into string representation. 
     * @return String representation of all cached Jobs
     */
    public String toStringJobCache(){
		if (log.isDebugEnabled()){
			log.debug("Attempting QCache::toStringJobCache...");
		}
		StringBuffer sbuf =  new StringBuffer("\n Job Cache...");

		// An empty cache prints a fixed message instead of an empty key list.
		if (jobCache.size() > 0 ){
			Iterator iter = jobCache.keySet().iterator();
			while (iter.hasNext()){
				String key = (String) iter.next();
				sbuf.append(toStringJobCache(key));
			}
		}else {
			sbuf.append("\n No Jobs available");
		}
		return sbuf.toString();
    }

    /**
     * Retrieve all the Job keys currently in the Job Cache.
     * Digs up the entire list of Job Cache and converts them to 
     * String representation.
     * @return String representation of Job Cache
     */
    public String toStringJobCacheKey(){
		if (log.isDebugEnabled()){
			log.debug("Attempting QCache::toStringJobCacheKey...");
		}   
		StringBuffer sbuf =  new StringBuffer("\nJob Keys:::");

    	// Retrieve all the Job Cache one at a time & append to the StringBuffer
    	if (jobCache.size() > 0){
			Iterator iter = jobCache.keySet().iterator();
			while (iter.hasNext()){
				String key = (String) iter.next();
				sbuf.append("\n" + key);
			}
		}else {
			sbuf.append("\n No Job Keys available");
		}

		return sbuf.toString();
    }

    /**
     * Returns the live map with no copy and no lock, so changes made through it bypass the
     * synchronization used by the add and remove methods.
     */
    public HashMap getjobCache() {
        return this.jobCache;
    }

	public Collection retrieveJob(String jobUrl){
		// The lock is on the cache, the same lock the writers hold.
		synchronized(jobCache) {
			return retrieveJob(jobUrl, jobCache);
		}
	}
	
    public void setJobCache(HashMap jobCache) {
        this.jobCache = jobCache;
    }

    /**
     * Add the Job Entry details to the Job Cache. Adds the job details object
     * to the already existing job in the Job Cache or a new List if no Job is
     * found in the Job Cache. This will then put the key to the Job Queue. 
     * @param key String representation of Job key
     * @param job
     */
    public void addToJobCache(String key, Object job){
    	// The cache lock is released before the key is queued, so a consumer can take the key from
    	// the queue only after its job is already stored.
    	synchronized(jobCache){
    		addJob(key, job, jobCache);
    	}
    	addToJobQ(key);
    }

    /**
     * Add(insert) the list of Job details to the existing list of Jobs stored in
     * the Job Cache. This will not make sure if the object being added is 
     * duplicate or not. Hence this has to be ensured before doing this operation.
     * After adding the jobs to the cache it will add the key to the Job Queue.
     * @param key
     * @param job
     */
	public void addListToJobCache(String key, Collection job){
		synchronized(jobCache){
			addJobs(key, job, jobCache);
		}
		addToJobQ(key);
	}
	
	public Collection getJobQ() {
		return this.jobQ;
	}

	public void setJobQ(Collection jobQ) {
		this.jobQ = jobQ;
	}

	public void addToJobQ(String jobUrl){
		synchronized(jobQ){
			addToQueue(jobUrl, jobQ);
		}
	}

	/**
	 * Returns null on an empty queue. The cast needs jobQ to be an ArrayList, so setJobQ with any
	 * other Collection makes this throw ClassCastException.
	 */
	public String retrieveFromJobQ(){
		synchronized(jobQ){
			return retrieveFromQueue((ArrayList) jobQ);
		}
	}

    /**
     * Method to add the Job entry to the Job Cache with the given key. 
     * If a job list already exists for the key, the new job details are
     * added to it; otherwise a new list is created. 
     * @param key
     * @param job
     * @param whichJob
     */
    protected void addJob (String key, Object job, HashMap whichJob) {
		if (log.isDebugEnabled()){
			log.debug("Attempting QCache::addJob...");
		}
		
		// The stored list is reused and changed in place, so callers holding it from retrieveJob
		// see the new job. The cast fails if addJobs stored a list that is not an ArrayList.
		ArrayList jobList = (ArrayList)whichJob.get(key);
		
		if (jobList == null) {
			jobList = new ArrayList();
		}
		
    	jobList.add(job);
    	whichJob.put(key, jobList);
    }

    /**
     * Add the entire job List to the existing list of Jobs identified
     * by the given key, creating the list if needed. 
     * @param key
     * @param job
     * @param whichJob
     */
    protected void addJobs(String key, Collection job, HashMap whichJob) {
		if (log.isDebugEnabled()){
			log.debug("Attempting QCache::addJobs...");
		}
		Collection jobList = (Collection)whichJob.get(key);
		
		if (jobList == null) {
			jobList = new ArrayList();
		}
		
		// Duplicates are kept, and a null collection throws NullPointerException. The caller's
		// collection is copied into the stored list, not stored itself.
		jobList.addAll(job);
		whichJob.put(key, jobList);
    }

    /**
     * Method to add the given job key to the Queue maintained. This 
     * will be added to the Queue unless it is already queued. 
     * @param jobUrl
     * @param queue
     */
    protected void addToQueue(String jobUrl, Collection queue){
		// Add the key only if it is not already queued
		if (!queue.contains(jobUrl)) {
			queue.add(jobUrl);
		}
    }

    /**
     * Method to retrieve and remove the first key of the queue (FIFO order).
     * @param queue
     * @return the first key, or null if the queue is empty
     */
    protected String retrieveFromQueue(ArrayList queue){
		String val = null;
		if (!queue.isEmpty()) {
			val = (String) queue.get(0);
			// Removing from the front of an ArrayList shifts every remaining element, so each take
			// costs O(n).
			queue.remove(0);
		}
		return val;
    }

    /**
     * Method to retrieve the Job objects from the Job Cache
     * using the given key
     * @param jobUrl
     * @param jobMap
     * @return the jobs stored under the key, or null
     */
    protected Collection retrieveJob(String jobUrl, HashMap jobMap){
    	return (Collection) jobMap.get(jobUrl);
    }
    
    /**
     * Method to remove job from a job list maintained by the job key
     * @param url
     * @param job
     */
	public boolean removeJob(String url, Object job) {
		if (log.isDebugEnabled()){
			log.debug("Attempting QCache::removeJob...");
		}   
		
		synchronized (jobCache) {
			Collection col = retrieveJob(url, jobCache);
			if (col != null) {
				synchronized (col) {
					if (!col.contains(job)) {
						return false;		
					}
					// The job list is locked as well as the cache, but other code reading that
					// list through retrieveJob does not hold this lock.
					col.remove(job);
					
					// Once the last job goes, the key is dropped from both the queue and the
					// cache, so an empty list is never left behind. The queue is changed here
					// while holding the jobQ lock.
					if (col.isEmpty()) {
						synchronized (jobQ) {
							jobQ.remove(url);
						}
						jobCache.remove(url);
					}
				}
			} else {
				log.warn("can't find collection by key " + url);
				return false;							
			}
		}	
		
		return true;
	}
}
