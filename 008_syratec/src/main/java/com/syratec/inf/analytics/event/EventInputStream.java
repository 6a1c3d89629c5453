package com.syratec.inf.analytics.event;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Input stream of events. 
 * 
 *
 */
public interface EventInputStream<E extends Event> extends AutoCloseable {

	/**
	 * Read next event in a blocking mode.
	 * @return Blocked until {@link Event} is available.
	 * @throws InterruptedException Interrupted while waiting for {@link Event} 
	 * @implNote Return type is castable to supported Event type.  
	 */
	E read() throws InterruptedException;
	
	/**
	 * Read next event in a non-blocking mode.
	 * @return The first {@link Event} or null if are absence.
	 */
	E tryRead();
	
	/**
	 * Read next event, waiting up to the given timeout.
	 * @param timeout The timeout at which an exception is thrown 
	 * @param unit the unit of timeout
	 * @return The first {@link Event} 
	 * @throws InterruptedException Interrupted while waiting for {@link Event}
	 * @throws TimeoutException Timeout reached while waiting for {@link Event}  
	 */
	E read(int timeout, TimeUnit unit) throws InterruptedException, TimeoutException;
}
