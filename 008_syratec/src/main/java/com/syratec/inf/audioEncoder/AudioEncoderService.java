/*
 * Exposes the shared AudioEncoder as a JMX MBean whose operations queue plain files, voicemails
 * and recordings, read queue size and statistics, and change the worker count. The encoder is
 * built with default settings in the @PostConstruct method, so every operation relies on that
 * having run first. Voicemail and recording calls turn a domain id into a CustomerInfo through the
 * domain home before queuing. Most failures are absorbed rather than thrown: encode reports them
 * in its returned text, the queueing operations log them only at debug level, and getQueueSize
 * returns -1.
 */
package com.syratec.inf.audioEncoder;

import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;

import java.io.File;
import java.util.Random;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * MBean service that queues files, voicemails and recordings for encoding
 */
public class AudioEncoderService implements AudioEncoderServiceMBean {

	public static final String SERVICE_NAME = "AudioEncoder";
	public static final String OBJECT_NAME = "five9.inf:service=" + SERVICE_NAME;
	
	@Inject
	private Logger log;

	/**
	 * Null until initializeService runs; created there and never replaced.
	 */
	private AudioEncoder audioEncoder;

	@MBeanOperation(description = "Perform encoding of .WAV into .MP3 file (debug purposes). Show error if occurs.", impactType = MBeanOperation.ImpactType.ACTION_INFO)
	public String encode(@MBeanParameter(name = "inFile", description = "file name to encode") String inFile,
			@MBeanParameter(name = "outFile", description = "output file name (encoded file)") String outFile) {

		if (log.isDebugEnabled()) {
			log.debug("function encode('" + inFile + "', '" + outFile + "')");
		}

		try {
			// Success means only that the file was queued. Encoding runs later on the encoder's
			// worker thread, and its errors reach the log, not this return value.
			audioEncoder.addFileForEncoding(inFile, outFile);
			return "queued";
		} catch (Exception ex) {
			return "failed, message: " + ex.getMessage() + "\n" + "exception: " + ex.toString() + "\n" + "stackTrace: " + ex.getStackTrace().toString()
					+ "\n" + "audioEncoder = " + audioEncoder + "\n";
		}
	}

	@MBeanOperation(description = "Add voicemail for encoding", impactType = MBeanOperation.ImpactType.ACTION_INFO)
	public void addVoicemailForEncoding(@MBeanParameter(name = "domainId", description = "Id of domain") Long domainId,
			@MBeanParameter(name = "voicemailId", description = "Id of voicemail to encode") Long voicemailId,
			@MBeanParameter(name = "timeout", description = "timeout") Long timeout) throws FinderException, InterruptedException {
		if (log.isDebugEnabled()) {
			log.debug("function addVoicemailForEncoding(" + voicemailId + ")");
		}
		// Lookup and enqueue failures, FinderException included, are caught below and logged only
		// at debug level, so the MBean caller sees a normal return either way.
		try {
			CustomerInfo custInfo = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getCustomerInfo();
			// With a positive timeout this blocks the MBean invocation while AudioEncoder waits on
			// the task's callback.
			audioEncoder.addVoicemailForEncoding(custInfo, voicemailId, timeout);
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("addVoicemailForEncoding() failed", ex);
			}
		}
	}

	@MBeanOperation(description = "Add recording for encoding", impactType = MBeanOperation.ImpactType.ACTION)
	public void addRecordingForEncoding(@MBeanParameter(name = "domainId", description = "Domain Id") Long domainId,
			@MBeanParameter(name = "recordingId", description = "Id of recording to encode") Long recordingId,
			@MBeanParameter(name = "timeout", description = "timeout") Long timeout) throws FinderException, InterruptedException {
		if (log.isDebugEnabled()) {
			log.debug("function addRecordingForEncoding(" + domainId + ", " + recordingId + ")");
		}
		try {
			// Same flow as addVoicemailForEncoding, but with the recording priority and the same
			// handling of errors.
			CustomerInfo custInfo = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getCustomerInfo();
			audioEncoder.addRecordingForEncoding(custInfo, recordingId, timeout);
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("addRecordingForEncoding() failed", ex);
			}
		}
	}

	@MBeanAttribute(description = "Size of encoding queue")
	public int getQueueSize() {
		if (log.isDebugEnabled()) {
			log.debug("function getQueueSize()");
		}
		try {
			return audioEncoder.getQueueSize();
		} catch (Exception ex) {
			// -1 marks a failure, for example a call made before initializeService created the
			// encoder.
			return -1;
		}
	}

	@PostConstruct
	private void initializeService() {
		log.debug("starting of AudioEncoderService");
		// Wires the default file generator, encoder and configuration; every MBean operation
		// depends on this field.
		audioEncoder = AudioEncoder.getDefaultEncoder();
		log.debug("Started AudioEncoder");
	}

	@PreDestroy
	public void destroyService() {
		log.debug("function stopService");
		// getStatistics never throws, so this shutdown logging cannot fail.
		log.info("statistics at service shutdown: " + getStatistics());
	}

	/* Interface getters and setters */

	@MBeanOperation(description = "Pause service (not yet implemented)", impactType = MBeanOperation.ImpactType.ACTION)
	public void pause() {
		// Only logs; the queue keeps running.
		log.debug("function pause()");
	}

	@MBeanAttribute(description = "number of files that can be encoded simultaneously")
	public void setThreadsNumber(int nThreads) {
		if (log.isDebugEnabled()) {
			log.debug("function setThreadsNumber(" + nThreads + ")");
		}
		// Sets core and maximum pool size together; values below 1 make the executor throw
		// IllegalArgumentException.
		audioEncoder.setThreadsNumber(nThreads);
	}

	@MBeanAttribute()
	public int getThreadsNumber() {
		if (log.isDebugEnabled()) {
			log.debug("function getThreadsNumber()");
		}
		return audioEncoder.getThreadsNumber();
	}

	@MBeanAttribute(description = "View current settings of encoding (not yet implemented)")
	public String getEncodingSettings() {
		// Always returns "default", whatever the encoder's configuration is.
		return "default";
	}

	@MBeanOperation(description = "Put into encoding queue number of copies " + "inputFile; encoded file has names " + "outputFile0, outputFile1 and "
			+ "so on. This " + "function was created for testing purposes.")
	public String testMultiencoding(@MBeanParameter(name = "inputFile", description = "input file (.wav file)") String inputFile,
			@MBeanParameter(name = "nCopies", description = "number of copies to produce") int nCopies, @MBeanParameter(name = "outputFileBase", description = "base of output files names") String outputFileBase) {

		// A missing or empty file has length 0, which the floor raises to 1000. The mean delay per
		// copy is length/1000 ms; for example a 48,000-byte file gives midPeriod 48 and random
		// sleeps in [0, 96) ms.
		long fs = Math.max(new File(inputFile).length(), 1000);
		int midPeriod = (int) fs / 1000;

		Random rndGen = new Random();
		long start = System.currentTimeMillis();
		for (int i = 0; i < nCopies; i++) {
			// encode returns failures as text, and that text is ignored here, so the loop goes on
			// after a copy fails to queue.
			encode(inputFile, outputFileBase + i);
			try {
				Thread.sleep(rndGen.nextInt(midPeriod * 2));
			} catch (InterruptedException e) {
				// An interrupt ends the loop early, yet the message below still reports nCopies.
				break;
			}
		}

		// Elapsed time is cut to whole seconds by integer division.
		return "Generated " + nCopies + " encodings (" + fs + " bytes each) during " + (System.currentTimeMillis() - start) / 1000 + " sec. with mid delay " + midPeriod + " ms";
	}

	@MBeanOperation(description = "View current statistics of encoding in normal representation", impactType = MBeanOperation.ImpactType.INFO)
	public String getStatistics() {
		try {
			// Catches Throwable, so it returns text even when audioEncoder is still null.
			return audioEncoder.getStatistics();
		} catch (Throwable th) {
			log.error("fail to get statictics", th);
			return "fail to get statistics, see log for details";
		}
	}

	@MBeanOperation(description = "Reset statistics", impactType = MBeanOperation.ImpactType.ACTION)
	public void resetStatistics() {
		// Starts a fresh Statistics object; the handled-files count comes from the executor and is
		// kept.
		audioEncoder.resetStatistics();
	}
}
