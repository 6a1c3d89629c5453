/*
 * Runs audio encoding jobs on a thread pool whose work queue is a PriorityBlockingQueue, so
 * waiting jobs are taken in the order defined by EncodingTask.compareTo. Voicemails, recordings
 * and plain file pairs all become EncodingTask objects. Each is recorded in the current
 * Statistics, then wrapped in an EncodingRunnableTask and handed to the executor. A worker calls
 * encode, which uses the shared encoder, configuration and file generator, and reports fetch and
 * finish times back to Statistics. Encoder, configuration and generator must be set before any
 * task runs, and getDefaultEncoder does this. A caller that passes a positive timeout blocks on a
 * callback that encode signals when it ends.
 */
package com.syratec.inf.audioEncoder;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.audioEncoder.formats.AudioEncoderBase;
import com.syratec.inf.audioEncoder.interfaces.EncodedFileGenerator;
import com.syratec.util.ObjectPlus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.ejb.FinderException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.jboss.logging.Logger;

/**
 * Service that encodes audio files through a prioritized queue.
 * The encoder, the encoding configuration and the file generator
 * that names the encoded files can be replaced.
 */
public class AudioEncoder {

	/**
	 * Task priorities.
	 */
	private final static int VOICEMAIL_PRIORITY = 0;
	/**
	 * Priority values are only stored in the task; which task is taken first is decided by
	 * EncodingTask.compareTo.
	 */
	private final static int RECORDING_PRIORITY = 1;
	private final static int OUTER_FILE_PRIORITY = 2;	// called outside of environment	
	
	private static Logger log = Logger.getLogger(AudioEncoder.class);
	/**
	 * Set by setEncoder; encode calls it and also asks it for the extension of generated output
	 * names, so it must be set before the first task runs.
	 */
	private AudioEncoderBase encoder = null;
	/**
	 * Names the output file in encode when a task carries none.
	 */
	private EncodedFileGenerator fileGenerator = null;
	private ThreadPoolExecutor executor = null;

	/**
	 * Read through getConfiguration at encode time, so a replacement applies to tasks that start
	 * afterwards.
	 */
	private EncodingConfiguration config;

	// Replaced as a whole by resetStatistics.
	private Statistics statistics = new Statistics();

	/** constructor */
	public AudioEncoder() {

		if (log.isDebugEnabled()) {
			log.debug("constructor");
		}
		// The PriorityBlockingQueue is unbounded, so ThreadPoolExecutor never starts threads
		// beyond the core size. Since execute queues the Runnable itself rather than a wrapper,
		// every queued object must be Comparable, which EncodingRunnableTask provides.
		executor = new ThreadPoolExecutor(CoreThreads, MaxNumberOfSimultaneouslyTasks, 60, TimeUnit.SECONDS, new PriorityBlockingQueue(),
				F9ThreadFactoryFactory.newThreadFactory("AudioEncoder.executor"));
	}

	/** Returns number of files in encoding queue. */
	public int getQueueSize() {
		// Example with counts taken at one moment: taskCount 5, activeCount 1 and
		// completedTaskCount 2 give 5 + 1 - 2 = 4.
		return (int) (executor.getTaskCount() + executor.getActiveCount() - executor.getCompletedTaskCount()); // last 2 parameters may be inconsistent,
		// e.g. they changed by the time of
		// calculation
	}

	/** Adds the voicemail to encoding queue */
	public void addVoicemailForEncoding(CustomerInfo custInfo, Long voicemailId, Long timeout) throws FinderException, InterruptedException {
		addToEncodingQueue(custInfo, voicemailId, VOICEMAIL_PRIORITY, timeout);
	}

	/** Adds the recording to encoding queue */
	public void addRecordingForEncoding(CustomerInfo custInfo, Long recordingId, Long timeout) throws FinderException, InterruptedException {
		addToEncodingQueue(custInfo, recordingId, RECORDING_PRIORITY, timeout);
	}

	/** Adds file to encoding queue. */
	public void addFileForEncoding(String inFile, String outFile) throws FinderException, InterruptedException {
		// outFile must not be null. An empty name becomes null, so encode asks the file generator
		// for the output name instead.
		if (outFile.equals(""))
			outFile = null;
		// Files queued here skip the record lookup and never block the caller, because the task
		// gets no callback; the enqueue time in milliseconds is passed as the order value.
		addToEncodingQueue(new EncodeFileTask(inFile, outFile, OUTER_FILE_PRIORITY, System.currentTimeMillis(), null));
		if (log.isInfoEnabled()) {
			log.info("queue file '" + inFile + "' for encoding " + (outFile != null ? " into file '" + outFile + "'" : ""));
		}
	}

	/** Creates service and sets default file generator and encoder */
	public static AudioEncoder getDefaultEncoder() {
		if (log.isDebugEnabled()) {
			log.debug("function getDefaultEncoder()");
		}
		// A bare constructor leaves encoder, generator and configuration null, and encode would
		// then throw; this factory fills all three.
		AudioEncoder result = new AudioEncoder();
		result.setFileGenerator(new SimpleFileGenerator());
		result.setEncoder(AudioEncoderBase.getDefault());
		result.setConfiguration(EncodingConfiguration.getDefault());
		return result;
	}

	/**
	 * Adds recording to encoding queue.
	 * 
	 * @throws FinderException
	 */
	private void addToEncodingQueue(CustomerInfo custInfo, Long recordId, int priority, Long timeout) throws FinderException, InterruptedException {
		// lookup voicemail or recording
		try {
			// The result is discarded, so the call only checks that the id resolves. Any Throwable
			// from it, runtime errors included, is logged and turned into a FinderException before
			// anything is queued.
			custInfo.getRecordingTable().findById(recordId);
		} catch (Throwable e) {
			log.error("error while looking up recording " + recordId, e);
			throw new FinderException("Could not locate voicemail or recording: " + recordId);
		}
		// timeout is unboxed, so it must not be null; zero or a negative value queues the task and
		// returns at once.
		if (timeout > 0) { // waiting in current thread needed
			ObjectPlus callback = new ObjectPlus();
			// The monitor is held from enqueue through waitSignal, and encode's finally block
			// signals under the same monitor, so the worker cannot signal before this thread is
			// inside waitSignal.
			synchronized (callback) {
				addToEncodingQueue(new EncodeRecordingTask(custInfo, recordId, priority, System.currentTimeMillis(), callback));
				// encode signals this callback in its finally block whether encoding succeeded or
				// failed.
				callback.waitSignal(timeout);
			}
		} else {
			addToEncodingQueue(new EncodeRecordingTask(custInfo, recordId, priority, System.currentTimeMillis(), null));
		}
		if (log.isInfoEnabled()) {
			log.info("queue recording " + recordId.toString() + " for encoding");
		}
	}

	/** Changes number of threads that can be used to encoding. */
	public void setThreadsNumber(int nThreads) {
		// The order of the two setters matters because ThreadPoolExecutor rejects a maximum below
		// the core size. Shrinking from 4 to 2 lowers core first, then max; growing from 1 to 4
		// raises max first, then core. Any nThreads below 1 makes one of these setters throw
		// IllegalArgumentException.
		if (executor.getCorePoolSize() > nThreads) {
			executor.setCorePoolSize(nThreads);
			executor.setMaximumPoolSize(nThreads);
		} else {
			executor.setMaximumPoolSize(nThreads);
			executor.setCorePoolSize(nThreads);
		}
	}

	/** Returns maximal number of threads that can be used to encoding. */
	public int getThreadsNumber() {
		// Equals the core size, since setThreadsNumber always sets both together and both start at
		// 1.
		return executor.getMaximumPoolSize();
	}

	private void addToEncodingQueue(final EncodingTask task) {
		// Recorded before execute, so the enqueue time already exists when a worker fetches the
		// task, and the queue size sampled there does not yet count this task.
		getStatisticsObject().onInsertIntoQueue(task);
		// When all threads are busy the wrapper waits in the PriorityBlockingQueue, ordered by its
		// compareTo.
		executor.execute(new EncodingRunnableTask(task));
	}

	/*
	 * Encodes the task's input file with the current encoder and configuration.
	 * If the task has no output file, the file generator names it. The task's
	 * callback, if any, is signalled when encoding ends.
	 * 
	 * @param encodingTask is a task to encode
	 * 
	 * @throws FinderException @throws UnsupportedAudioFileException @throws FileNotFoundException @throws IOException
	 */
	void encode(EncodingTask encodingTask) throws FinderException, UnsupportedAudioFileException, FileNotFoundException, IOException {
		File file = encodingTask.getInputFile();
		File outFile = encodingTask.getOutputFile();
		Properties tags = encodingTask.getFileTags();
		if (outFile == null) {
			// The generated name stays local and does not change the task's getOutputFile, which
			// is what onFinishEncoding later reads.
			outFile = getFileGenerator().getFile(file, encoder.getExtension());
		}
		ObjectPlus callback = encodingTask.getCallback();

		// encode
		try {
			if (log.isDebugEnabled()) {
				log.debug("Going to encode file \"" + file + "\" to \"" + outFile + "\"");
			}

			// A false return from the encoder becomes an UnsupportedAudioFileException, which the
			// handler below logs and rethrows.
			if (!encoder.encode(file, outFile, getConfiguration(), tags)) {
				throw new UnsupportedAudioFileException("encoder can't encode file " + file);
			}

			if (log.isInfoEnabled()) {
				log.info("File \"" + file + "\" has been encoded to \"" + outFile + "\"");
			}
			// Reached only after a successful encode; the task receives the final output path as a
			// string.
			encodingTask.onComplete(outFile.toString());
		}
		catch (FileNotFoundException e) {
			log.error("File not found: ", e);
			throw e;
		} catch (UnsupportedAudioFileException e) {
			log.error("UnsupportedAudioFileException: ", e);
			throw e;
		} catch (IOException e) {
			log.error("IOException: ", e);
			throw e;
		} catch (Exception e) {
			// Any other exception, runtime ones included, is logged and rethrown as an IOException
			// naming the file, so callers see only the declared exception types.
			log.error("can't encode file", e);
			throw new IOException("file \"" + file + "\": " + e.toString());
		} finally {
			// Runs on success and on failure, so a caller waiting in addToEncodingQueue wakes as
			// soon as encoding ends rather than at its timeout.
			if (callback != null)
				synchronized (callback) {
					callback.sendSignalAll();
				}
		}
	}

	/**
	 * Comparable is required because the pool's PriorityBlockingQueue has no comparator and orders
	 * its elements by their natural order.
	 */
	class EncodingRunnableTask implements Runnable, Comparable {
		EncodingRunnableTask(EncodingTask task) {
			this.task = task;
		}

		public void run() {
			// Stays false if encode throws, so onFinishEncoding adds the time but does not count a
			// successful file.
			boolean success = false;
			getStatisticsObject().onFetchFromQueue(task);
			try {
				encode(task);
				success = true;
			} catch (Exception ex) {
				// Exceptions are logged and swallowed so the pool thread stays alive for the next
				// task.
				log.error("Fail to encode file", ex);
			} finally {
				// Runs after both outcomes, and also removes the task's entry from the statistics
				// map.
				getStatisticsObject().onFinishEncoding(task, success);
			}
		}

		EncodingTask task = null;

		/**
		 * execute is only given EncodingRunnableTask objects here, so the cast holds; the ordering
		 * is entirely that of the wrapped EncodingTask.
		 */
		public int compareTo(Object other) {
			EncodingRunnableTask runnableTask = (EncodingRunnableTask) other;
			return task.compareTo(runnableTask.task);
		}
	}

	public EncodedFileGenerator getFileGenerator() {
		return fileGenerator;
	}

	public void setFileGenerator(EncodedFileGenerator fileGenerator) {
		this.fileGenerator = fileGenerator;
	}

	public AudioEncoderBase getEncoder() {
		return encoder;
	}

	public void setEncoder(AudioEncoderBase encoder) {
		this.encoder = encoder;
	}

	public EncodingConfiguration getConfiguration() {
		return config;
	}

	public void setConfiguration(EncodingConfiguration config) {
		this.config = config;
	}

	/* statistics functions */

	public String getStatistics() {
		return statistics.toString();
	}

	public void resetStatistics() {
		// The object is replaced rather than cleared, so tasks already queued or running have no
		// entry in the new map. Their later statistics calls meet a null entry, which the
		// catch-all handlers in Statistics log.
		statistics = new Statistics();
	}

	Statistics getStatisticsObject() {
		return statistics;
	}

	/**
	 * Class that holds statistics and working with it
	 */
	class Statistics {

		private long totalInputLength = 0; // total length of input files
		private long totalOutputLength = 0; // total length of output files
		private int successFiles = 0; // number of files were encoded
		private long startGathering = System.currentTimeMillis(); // time of last statistics resetting
		/**
		 * Sum in milliseconds of fetch-to-finish times of all finished tasks, failed ones
		 * included.
		 */
		private long encodingTime = 0;
		private long maxEncodingTime = 0;
		/**
		 * Largest enqueue-to-fetch or enqueue-to-finish span seen, in milliseconds.
		 */
		private long maxPeriodInQueue = 0;
		/**
		 * Largest getQueueSize value sampled at insert time.
		 */
		private int maxFilesInQueue = 0;

		/**
		 * Millisecond timestamps for one task; zero means that step has not been recorded.
		 */
		private class TaskStatistic {
			TaskStatistic(long enqueued) {
				this.enqueued = enqueued;
			}

			long enqueued = 0;
			long fetched = 0;
			long finished = 0;
		}

		/**
		 * One entry per task, from onInsertIntoQueue until onFinishEncoding removes it.
		 */
		private HashMap<EncodingTask, TaskStatistic> tasksStatistics = new HashMap<EncodingTask, TaskStatistic>();

		/**
		 * Synchronized with the on* methods, so the counters are read with no update in between.
		 */
		public synchronized String toString() {

			StringBuffer buf = new StringBuffer();

			buf.append("version: $Id$\n");
			buf.append("\nOverall\ngathering statistics " + periodToString(System.currentTimeMillis() - startGathering));
			buf.append("\n\nmaximal encoding time = " + periodToString(maxEncodingTime));
			buf.append("\nmaximal period in queue = " + periodToString(maxPeriodInQueue));
			buf.append("\nmaximal queue size = " + maxFilesInQueue);

			if (successFiles > 0) {
				// Total time, which includes failed tasks, is divided by successful files only;
				// for example 3000 ms over 2 successes gives 1.5 sec.
				buf.append("\n\naverage encoding time = " + periodToString(encodingTime / successFiles));
			}
			if (encodingTime > 0) {
				// Bytes divided by milliseconds times 1000 gives decimal megabytes per second; for
				// example 2,000,000 bytes in 1000 ms gives 2.0 MBps.
				buf.append("\naverage encoding speed (by input file length) = " + (totalInputLength / (encodingTime * 1000.0)) + " MBps");
			}

			buf.append("\n\ntotal input files length = " + (totalInputLength));
			buf.append("\ntotal output files length = " + (totalOutputLength));
			buf.append("\ntotal encoding time = " + periodToString(encodingTime));
			buf.append("\ntotal number of files were successfully encoded = " + successFiles);
			// Read from the executor, so resetStatistics does not zero it.
			buf.append("\ntotal number of files were handled(this value doesn't resetted) = " + executor.getCompletedTaskCount());

			return buf.toString();
		}

		String periodToString(long period) {
			// For example 1500 ms becomes "1.5 sec".
			return "" + ((float) period / 1000.0) + " sec";
		}

		public synchronized void onInsertIntoQueue(EncodingTask task) {
			try {
				log.debug("onInsertIntoQueue()");
				int queueSize = getQueueSize();
				if (maxFilesInQueue < queueSize) {
					maxFilesInQueue = queueSize;
				}
				tasksStatistics.put(task, new TaskStatistic(System.currentTimeMillis()));
			} catch (Throwable th) {
				// Errors here, including runtime errors from logging itself, are swallowed, so a
				// statistics failure never keeps a task from being queued.
				try {
					log.error(task, th);
				} catch (RuntimeException e) { // noop
				} // If logging failed, don't check it errors.
			}
		}

		public synchronized void onFetchFromQueue(EncodingTask task) {
			try {
				log.debug("onFetchFromQueue()");
				// Null when the task has no entry, for example after resetStatistics; the
				// resulting NullPointerException is caught below.
				TaskStatistic taskStatistic = tasksStatistics.get(task);
				taskStatistic.fetched = System.currentTimeMillis();
				long thisTimeInQueue = taskStatistic.fetched - taskStatistic.enqueued;
				if (maxPeriodInQueue < thisTimeInQueue) {
					maxPeriodInQueue = thisTimeInQueue;
				}
			} catch (Throwable th) {
				try {
					log.error(task, th);
				} catch (RuntimeException e) { // noop
				} // If logging failed, don't check it errors.
			}
		}

		public synchronized void onFinishEncoding(EncodingTask task, boolean success) {
			try {
				log.debug("onFinishEncoding()");
				TaskStatistic taskStatistic = tasksStatistics.get(task);
				taskStatistic.finished = System.currentTimeMillis();
				long thisEncodingTime = taskStatistic.finished - taskStatistic.fetched;
				// This span runs to finish, not to fetch, so it includes encoding time and can
				// raise maxPeriodInQueue above any pure waiting time.
				long thisTimeInQueue = taskStatistic.finished - taskStatistic.enqueued;

				encodingTime += thisEncodingTime;
				if (success) {
					successFiles++;
				}
				if (maxEncodingTime < thisEncodingTime) {
					maxEncodingTime = thisEncodingTime;
				}
				if (maxPeriodInQueue < thisTimeInQueue) {
					maxPeriodInQueue = thisTimeInQueue;
				}

				// File.length returns 0 for a missing file, so a moved or deleted input adds
				// nothing.
				totalInputLength += task.getInputFile().length();
				log.debug("File " + task.getInputFile() + " has length " + task.getInputFile().length());
				// A file task whose output name was generated in encode still returns null here,
				// so only the warning below is logged for it.
				if (task.getOutputFile() != null) {
					try {
						totalOutputLength += task.getOutputFile().length();
						log.debug("File " + task.getOutputFile() + " has length " + task.getOutputFile().length());
					} catch (Exception e) {
						log.error("can't determine length of output file " + task.getOutputFile().toString(), e);
					}
				} else {
					log.warn("don't know output filename after encoding?!");
				}
			} catch (Throwable th) {
				try {
					log.error(task, th);
				} catch (RuntimeException e) { // noop
				} // If logging failed, don't check it errors.
			} finally {
				// Removal in finally keeps the map from growing with each finished task, whatever
				// happened above.
				try {
					tasksStatistics.remove(task);
				} catch (Throwable th) {
					log.error("fail to deleting from queue (statistics inner error)", th);
				}
			}
		}
	}



	/* Internal constant */
	
	private final static int CoreThreads = 1;
	/**
	 * With the unbounded queue only the core size limits concurrency, so one file is encoded at a
	 * time until setThreadsNumber changes it.
	 */
	private final static int MaxNumberOfSimultaneouslyTasks = 1;
}
