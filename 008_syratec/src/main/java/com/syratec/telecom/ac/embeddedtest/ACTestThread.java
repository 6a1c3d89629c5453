package com.syratec.telecom.ac.embeddedtest;

/**
 * invokes given test after given delay
 * just a wrapper
 * 
 *
 */
public class ACTestThread implements Runnable
{
	private final String testName;
	private final long executionDelay;
	
	public ACTestThread(String testName, long delay)
	{
		this.testName = testName;
		executionDelay = delay;
	}
	
	@Override
	public void run() 
	{
		try {
			// The delay is in milliseconds, and an interrupt only shortens it.
			Thread.sleep(executionDelay);
		} catch (InterruptedException e) {
			//anyway execute the test
		}
		// Runs with all numeric parameters set to zero and overwrites the singleton's shared
		// values.
		ACEmbeddedTestManagerImpl.getInstance().runTest(testName, 0, 0, 0);
	}

}
