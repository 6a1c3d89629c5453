/*
 * Load-tests the file-transfer queue against FTTestAssistant, a fake whose counters record logins,
 * logouts and finished transfers. testGeneral and testWide reset those counters and enqueue tasks
 * through one FTCommonInterface, built on first use, whose assistant hands out proxied test
 * connections. They then poll transferCount until it reaches the expected total, a deadline passes
 * or (in testWide) the count stalls. Finally they check that every task was transferred and that
 * open sessions do not exceed the buffer count. A single lock makes runs take turns because they
 * share the counters, and testWide also fills the queue from several threads at once through the
 * Filler runnable.
 */
package com.syratec.inf.fileTransfer.util;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.FTAssistantImpl;
import com.syratec.inf.fileTransfer.core.FTCommonInterface;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionCommonImpl;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionProxy;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnection;
import com.syratec.inf.fileTransfer.database.DBAssistantImpl;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jboss.logging.Logger;

public class FTTestFrame
{
	/**
	 * Holds the shared login, logout and transfer counters that each test resets at its start and
	 * reads at its end.
	 */
	private FTTestAssistant testAssistant = new FTTestAssistant();
	/**
	 * Poll interval in milliseconds for the waiting loops.
	 */
	public static final int testPollTimeout = 300;
	private static Logger log = Logger.getLogger(FTTestFrame.class);
	/**
	 * Held for the whole of each test method so that one run cannot reset or read another run's
	 * counters mid-flight.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * Built on the first getCommonInterface call; within this class that call is only made while
	 * the lock is held.
	 */
	private FTCommonInterface commonInterface = null;
	
	private FTCommonInterface createCommonInterface()
	{
		FTCommonInterface result = new FTCommonInterface();
		// The anonymous subclass overrides getConnection() so every connection comes from
		// testAssistant, wrapped in a proxy bound to this assistant; the cast requires
		// createConnection to return an FTConnectionCommonImpl.
		FTAssistantImpl assistant = new FTAssistantImpl()
		{
			public FTConnection getConnection()
			{
				return new FTConnectionProxy((FTConnectionCommonImpl)testAssistant.createConnection(this),this);
			}
		};
		assistant.setDBAssistant(new DBAssistantImpl());
		result.setDefaultAssistant(assistant);
		return result;
	}

	public FTCommonInterface getCommonInterface()
	{
		if (commonInterface == null)
			commonInterface = createCommonInterface();
		return commonInterface;
	}
	
	/**
	 * Passes only when exactly taskCount transfers happened and logins minus logouts lies in
	 * 0..nBuffers. For example, 10 logins and 8 logouts with nBuffers 1 leave 2 sessions open, so
	 * the check fails.
	 */
	private boolean getSuccessCondition(int taskCount,int nBuffers)
	{
		if (testAssistant.transferCount.get() != taskCount)
			return false;
		int notLogouted = testAssistant.loginCount.get() - testAssistant.logoutCount.get();
		if (notLogouted < 0 || notLogouted > nBuffers)
			return false;
		return true;
	}

	/**
	 * Queues initialCount tasks with no delay, then generalCount tasks using generalTimeout, and
	 * returns a text report ending in "result: true" or "result: false".
	 */
	public String testGeneral(String name,int initialCount,int generalCount,int generalTimeout) throws IOException
	{
		StringBuilder buf = new StringBuilder();
		lock.lock();
		try
		{
			long startingMoment = System.currentTimeMillis();
			testAssistant.loginCount.set(0);
			testAssistant.logoutCount.set(0);
			testAssistant.transferCount.set(0);
			buf.append("Initializing:\n");
			buf.append(testAssistant.putGeneral(name, getCommonInterface(), initialCount, 0)).append(" ");
			buf.append(testAssistant.putGeneral(name, getCommonInterface(), generalCount, generalTimeout)).append("\n");
			// Allows 4000 ms plus 100 ms per task; for example, 10 initial and 20 general tasks
			// give a deadline 7000 ms after the start.
			long endWaitingTime = startingMoment + 500L + 100*(initialCount + generalCount) + 3500;
			boolean resultSuccess = true;
			while (testAssistant.transferCount.get() != initialCount + generalCount)
			{
				if (System.currentTimeMillis() > endWaitingTime)
				{
					buf.append("TIMEOUT\n");
					resultSuccess = false;
					break;
				}
				FTUtil.sleepIgnoreExceptions(testPollTimeout);
			}
			// If every transfer arrived but sessions are still open, wait one more poll so that
			// pending logouts can be counted before the final check.
			if (resultSuccess)
			{
				boolean isSuccess = getSuccessCondition(initialCount + generalCount,1);
				if (!isSuccess)
				{
					FTUtil.sleepIgnoreExceptions(testPollTimeout);
				}
			}
			// After a timeout resultSuccess is already false, so this check can only turn a true
			// result false.
			if (!getSuccessCondition(initialCount + generalCount,1))
				resultSuccess = false;
			buf.append(testAssistant.transferCount.get()).append(" files from ").append(initialCount + generalCount);
			buf.append(" were transferred successfully\n");
			buf.append(testAssistant.loginCount.get()).append(" login's, ").append(testAssistant.logoutCount.get()).append(" logout's\n");
			buf.append("\nresult: ").append(resultSuccess).append("\n");
			return buf.toString();
		}
		finally
		{
			lock.unlock();
		}
	}
	
	/**
	 * One instance is shared by every filling thread; nGenerated is the common tally that splits
	 * generalCount tasks among them.
	 */
	private static class Filler implements Runnable
	{
		private final String name;
		private final int generalCount;
		private final int generalTimeout;
		private final int nBuffers;
		private final int nAddress;
		private final AtomicInteger nGenerated = new AtomicInteger(0);
		private final FTCommonInterface ci;

		@Override
		public void run()
		{
			for (;;)
			{
				// Each pass claims a slot by incrementing the tally. A thread that overshoots
				// backs out and retries once under the tally's monitor, returning if it is still
				// over. A claim succeeds only when the tally was at most generalCount, so no more
				// than generalCount tasks are added across all threads.
				if (nGenerated.incrementAndGet() > generalCount)
				{
					nGenerated.decrementAndGet();
					synchronized(nGenerated)
					{
						if (nGenerated.incrementAndGet() > generalCount)
						{
							nGenerated.decrementAndGet();
							return;
						}
					}
				}
				// One random value picks the buffer, the host and the pause. For example, 0.5 with
				// nBuffers 4 and nAddress 6 gives buffer 2, okHost3 and half of generalTimeout.
				double random = Math.random();
				final FTTask task;
				try
				{
					task = FTTestAssistant.createAnyTask();
				}
				catch(IOException ex)
				{
					// A failed task creation ends this thread quietly; its share of tasks is then
					// never added, and the waiting loop ends by timeout or stall.
					return;
				}
				FTTaskBufferId bufferId = new FTTaskBufferId(FTTaskBufferId.AccessType.MEMORY,
						FTTaskBufferId.GroupType.FTLINE,(long)(random*nBuffers),"test");
				Priority priority = new Priority(0,-System.currentTimeMillis());
				FTCredentials cred = new FTTestAssistant.FTFakeCredentials(1.0,"okHost" + (int)(random*nAddress),"okUser","okPassword");
				task.setName(name + random);
				ci.addTask(task, bufferId, priority, cred);
				int tm = (int)(generalTimeout*random);
				if (tm > 0)
					FTUtil.sleepIgnoreExceptions(tm);
			}
		}

		public Filler(String name,int generalCount,int generalTimeout,int buffers,int address,FTCommonInterface ci)
		{
			this.name = name;
			this.generalCount = generalCount;
			this.generalTimeout = generalTimeout;
			this.nBuffers = buffers;
			this.nAddress = address;
			this.ci = ci;
		}
	}
	
	/**
	 * Adds initialCount tasks on the calling thread, then generalCount tasks from several threads,
	 * spread over nBuffers buffers and nAddress fake hosts.
	 */
	public String testWide(String name,int initialCount,int generalCount,int generalTimeout,int nBuffers,int nAddress) throws IOException
	{
		StringBuilder buf = new StringBuilder();
		lock.lock();
		try
		{
			long startingMoment = System.currentTimeMillis();
			testAssistant.loginCount.set(0);
			testAssistant.logoutCount.set(0);
			testAssistant.transferCount.set(0);
			
			log.info("start of initialization");
			buf.append("Initializing:\n");
			for (int i = 0; i < initialCount; i++)
			{
				double random = Math.random();
				FTTask task = FTTestAssistant.createAnyTask();
				FTTaskBufferId bufferId = new FTTaskBufferId(FTTaskBufferId.AccessType.MEMORY,
						FTTaskBufferId.GroupType.FTLINE,(long)(random*nBuffers),"test");
				// Initial tasks use priority 1, while Filler tasks use priority 0.
				Priority priority = new Priority(1,-System.currentTimeMillis());
				FTCredentials cred = new FTTestAssistant.FTFakeCredentials(1.0,"okHost" + (int)(random*nAddress),"okUser","okPassword");
				task.setName(name + random);
				getCommonInterface().addTask(task, bufferId, priority, cred);
			}
			
			log.info("start of multi-thread filling");
			FTAssistant assistant = FTAssistantImpl.getDefaultAssistant();
			Filler filler = new Filler(name, generalCount, generalTimeout, nBuffers, nAddress, getCommonInterface());
			// Submits (nAddress + nBuffers)/2 copies of the same Filler; for example, 3 addresses
			// and 4 buffers start 3 extra threads.
			for (int i = 0;i < (nAddress + nBuffers)/2;i++)
			{
				assistant.execute(filler, FTAssistant.TaskSource.DBQuery);
			}
			// The caller fills as well and returns once the tally is exhausted, while other
			// threads may still be adding tasks.
			filler.run();
			
			long endWaitingTime = startingMoment + 500L + 100*(initialCount + generalCount) + 3500;
			boolean resultSuccess = true;
			long lastTC = -1;
			int unchangedTimes = 0;
			log.info("start of waiting");
			while (testAssistant.transferCount.get() < initialCount + generalCount)
			{
				if (System.currentTimeMillis() > endWaitingTime)
				{
					buf.append("TIMEOUT\n");
					resultSuccess = false;
					break;
				}
				// Counts consecutive polls with an unchanged transfer count; after more than 110
				// of them the loop breaks without marking failure, leaving the final condition
				// check to decide.
				if (testAssistant.transferCount.get() == lastTC)
				{
					if (++unchangedTimes > 110)//about thirty seconds
					{
						buf.append(" " + unchangedTimes + " times the value " + lastTC + ": CYCLING\n");
						break;
					}
				}
				else
				{
					unchangedTimes = 0;
					lastTC = testAssistant.transferCount.get();
				}
				FTUtil.sleepIgnoreExceptions(testPollTimeout);
			}
			log.info("end of waiting");
			
			if (resultSuccess)
			{
				// Here up to nBuffers sessions may stay logged in, one per buffer.
				boolean isSuccess = getSuccessCondition(initialCount + generalCount,nBuffers);
				if (!isSuccess)
				{
					FTUtil.sleepIgnoreExceptions(testPollTimeout);
				}
			}
			if (!getSuccessCondition(initialCount + generalCount,nBuffers))
				resultSuccess = false;
			buf.append(testAssistant.transferCount.get()).append(" files from ").append(initialCount + generalCount);
			buf.append(" were transferred successfully\n");
			buf.append(testAssistant.loginCount.get()).append(" login's, ").append(testAssistant.logoutCount.get()).append(" logout's\n");
			buf.append("\nresult: ").append(resultSuccess).append("\n");
			log.info(buf.toString());
			return buf.toString();
		}
		finally
		{
			lock.unlock();
		}
	}
}
