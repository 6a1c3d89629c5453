/*
 * Keeps one ResourceSemaphore per resource name, creates each one lazily with the current limit,
 * and passes acquire on to it. setLimit updates the stored default and every existing semaphore.
 * getStats and toString walk over all the semaphores.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.ReportExecutionCancelledException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceSemaphores
{
	@SuppressWarnings("unused")
	private static final String RCSID = "$Id: $";

	/**
	 * Used for semaphores created after it changes; setLimit also pushes the new value to existing
	 * ones.
	 */
	private int limit;

	public ResourceSemaphores( int limit ) { this.limit = limit; }

	/**
	 * Acquires semaphore handle per resource name.
	 * @param resourceName
	 * @return semaphore handle
	 * @throws ReportExecutionCancelledException if cancelled
	 */
	public ResourceSemaphore.SemaphoreHandle acquire( String resourceName ) throws ReportExecutionCancelledException
	{
		ResourceSemaphore s = semaphores.get( resourceName );
		if ( s == null ) {
			s = new ResourceSemaphore( resourceName, limit );
			// If two threads race, putIfAbsent keeps the first instance, and the second lookup
			// makes both threads use that instance.
			semaphores.putIfAbsent( resourceName, s );
			s = semaphores.get( resourceName ); // get -- again b/c putIfAbsent may not return instance on contention
		}
		return s.acquire();
	}

	public int getLimit()
	{
		return limit;
	}

	public void setLimit( int limit )
	{
		this.limit = limit;
		for(ResourceSemaphore s : semaphores.values())
			s.setLimit( limit );
	}

	public Collection<ResourceSemaphore.SemaphoreStats> getStats(){
		Collection<ResourceSemaphore.SemaphoreStats> res = new ArrayList<ResourceSemaphore.SemaphoreStats>();

		for(ResourceSemaphore s : semaphores.values())
			res.add( s.getStats() );

		return res;
	}

	@Override
	public String toString(){
		StringBuilder buf=new StringBuilder();
		for(ResourceSemaphore s : semaphores.values())
			buf.append( s.toString() ).append( '\n' );
		return buf.toString();
	}

	private final ConcurrentHashMap<String,ResourceSemaphore> semaphores =
			new ConcurrentHashMap<String,ResourceSemaphore>();
}
