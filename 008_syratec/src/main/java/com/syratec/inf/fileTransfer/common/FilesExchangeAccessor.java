/*
 * Background task that keeps polling one domain's files exchange until it is shut down. init
 * clears the shutdown flag and submits the task to an executor. run calls
 * FTNotification.getFilesExchange, then waits half the mandate period. shutdown sets the flag and
 * wakes the waiting thread.
 */
package com.syratec.inf.fileTransfer.common;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilesExchangeAccessor implements Runnable {
	private final Long domainId;
	private final Logger log;
	private boolean isShutdown = false;
	private Object isShutdownLock = new Object();

	
	public FilesExchangeAccessor(long domainId, String loggerPrefix) {
		this.domainId = domainId;
		log = LoggerFactory.getLogger(loggerPrefix +'.' +getClass().getSimpleName());
	}
	
	/**
	 * Polls the files exchange of the domain, sleeping half of the mandate period
	 * between polls, until {@link #shutdown()} is called.
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		long sleep = 10000;
		while(true){
			// The flag is checked under the lock both before polling and again before waiting.
			synchronized (isShutdownLock) {
				if(isShutdown)
					break;
			}
			log.debug("run() awoke, domainId="+domainId);
			FTNotification.getFilesExchange(domainId, "FilesExchangeAccessor.run()");		
			log.debug("run() sleep, domainId="+domainId);
			sleep = FTNotification.getMandatePeriod();
			// Because shutdown takes the same lock, its notifyAll cannot slip in between this
			// check and the wait.
			synchronized (isShutdownLock) {
				if(isShutdown)
					break;
				try {
					// Waits half the period: a 10000 ms mandate period gives a 5000 ms pause. An
					// interrupt only ends the wait early; the loop goes on.
					isShutdownLock.wait(sleep/2);
				} catch (InterruptedException e) {}			
			}
		}
		log.debug("run() shutdown, domainId="+domainId);
	}
	
	public void shutdown(){
		synchronized (isShutdownLock) {
			isShutdown = true;
			isShutdownLock.notifyAll();
		}
	}
	
	public void init(ExecutorService executor){
		synchronized (isShutdownLock) {
			isShutdown = false; 
		}
		executor.submit(this);
	}
}
