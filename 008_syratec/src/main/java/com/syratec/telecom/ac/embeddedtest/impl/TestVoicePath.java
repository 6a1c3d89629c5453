/*
 * Runs a concurrent voice-path test over DSP media channels obtained from ACDriver, repeated for a
 * number of series. Each series starts one TestSession per thread. A session allocates eight
 * channels and wires two RTP legs to each other and to playback channels. It exchanges DTMF and
 * hold music first over a direct bridge, then inside a recorded conference, and finally checks the
 * recording for silence. Sessions share the outer executors and conference provider, report
 * failures through setResult and submitError, and hand channel release to a separate executor.
 */
package com.syratec.telecom.ac.embeddedtest.impl;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.inf.SecureValue;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.MediaChannel;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.ac.ACDriver;
import com.syratec.telecom.ac.DspChannelImpl;
import com.syratec.telecom.ac.embeddedtest.ACTestEmbedded;
import com.syratec.telecom.ac.embeddedtest.ACTestResult;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.ConferenceChannelProvider;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.TelecomConstants;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.util.NASFile;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

public class TestVoicePath extends ACTestEmbedded {

	/**
	 * Replaced by a new pool at the start of each series; it runs that series' TestSession tasks.
	 */
	ThreadPoolExecutor executor;
	/**
	 * Also recreated per series. Because execute waits for the session pool to terminate before
	 * moving on, each session normally submits its releases to the pool of its own series.
	 */
	ThreadPoolExecutor releaseExecutor;
	ConferenceChannelProvider confSrv;

	/**
	 * Number of sessions started concurrently in each series.
	 */
	final int testThreadsNumber;
	/**
	 * Number of series run one after another by execute.
	 */
	final int testsNumber;

	static final org.jboss.logging.Logger log = org.jboss.logging.Logger
			.getLogger(TestVoicePath.class);

	/**
	 * this is an embedded test (unit test) which runs in many threads
	 * concurrently
	 */

	public TestVoicePath(int threadsNumber, int seriesNumber) {
		super("Voice path test", "Tests VP between two RTP participants recorded with conference, RTP get prompts played from bridged IVR channels");
		this.confSrv = ACDriver.getConferenceChannelProvider();
		this.testThreadsNumber = threadsNumber;
		this.testsNumber = seriesNumber;
	}

	public void execute() throws TelecomException {
		// Sized for the total number of sessions across all series, e.g. 3 series of 4 threads
		// gives 12.
		this.configureNases(testsNumber * testThreadsNumber);
		for (int j = 0; j < testsNumber; j++) {
			log.info("Running " + j + " test series");
			// With a SynchronousQueue and an unbounded maximum, each execute call hands the task
			// straight to a thread, creating one if none is idle. All sessions of a series
			// therefore run at once instead of queuing behind the single core thread.
			executor = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 60L,
			                                  TimeUnit.SECONDS,
			                                  new SynchronousQueue<Runnable>(),
			                                  F9ThreadFactoryFactory
			                                          .newThreadFactory("AudioCodesService.testVoicePathExecutor" + j));
			// Core size is eight per session, matching the eight ReleaseChannel tasks each session
			// submits, e.g. 4 threads gives 32 core threads.
			releaseExecutor = new ThreadPoolExecutor(testThreadsNumber * 8,
			                                         Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
			                                         new SynchronousQueue<Runnable>(),
			                                         F9ThreadFactoryFactory
			                                                 .newThreadFactory("AudioCodesService.testVoicePathExecutor.releaseChannels"));
			for (int i = 0; i < testThreadsNumber; i++) {
				TestSession testTask = new TestSession();
				executor.execute(testTask);
			}
			try {
				executor.shutdown();
				// Waits in 120-second steps until every session has finished, so the release
				// executor below is shut down only after all sessions have submitted their releases.
				while (!executor.awaitTermination(120, TimeUnit.SECONDS)) {
					log.warn("Test sessions still running");
				}
			} catch (InterruptedException e) {
				log.error("Shutdown was interrupted", e);
			}
			try {
				releaseExecutor.shutdown();
				// Waits once for up to 120 seconds and ignores the result, so the next series can
				// start while releases are still running.
				releaseExecutor.awaitTermination(120, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				log.error("releaseExcecutor shutdown was interrupted", e);
			}
		}
	}

	/**
	 * One end-to-end test run. It owns its eight channels and listens for shutdown on the RTP,
	 * remote and IVR channels, but not on play1 or play2.
	 */
	class TestSession implements ChannelListener, Runnable {

		DspChannelImpl rtp1, rtp2, remote1, remote2, ivr1, ivr2, play1, play2;
		final String session;
		String sessionDescription;
		final int testId;
		private int confId; // conference id
		/**
		 * Written by onChannelShutdown on a callback thread and polled by the session thread
		 * between steps, hence volatile.
		 */
		private volatile boolean stopFlag = false;

		private String recordingFileName;
		private String recordingFileNameGsm;

		TestSession() {
			// Drawn from a counter shared by all sessions, so ids are unique across threads and
			// series and also pick the board and the codec parity.
			testId = ACTestEmbedded.testCounter.getAndAdd(1);
			session = "VP_" + testId;
			// Recordings are bucketed by testId / 32768. For example, ids 0 to 32767 go to folder
			// 0 and id 40000 goes to folder 1.
			recordingFileName = ACTestEmbedded.getNasMountPoint() + "/" +
			                    "VoicePathTest" + "/" + (testId / 32768L) +
			                    "/" + session + ".wav";
			recordingFileNameGsm = ACTestEmbedded.getNasMountPoint() + "/" +
			                       "VoicePathTest" + "/" +
			                       (testId / 32768L) +
			                       "/" + session + "_gsm.wav";

			sessionDescription = "Session: " + session + ":";
		}

		/**
		 * Runs the stages in a fixed order. The setup must finish before media flows, and analysis
		 * must wait until the conference recording has been stopped. A shutdown seen between
		 * stages becomes a TestInterruptedException.
		 */
		public void run() {
			try {
				allocateResources();
				if (stopFlag)
					throw new TestInterruptedException(sessionDescription +
					                                   " stopped");
				makeBridges();
				if (stopFlag)
					throw new TestInterruptedException(sessionDescription +
					                                   " stopped");
				runVoicePathTest();
				if (stopFlag)
					throw new TestInterruptedException(sessionDescription +
					                                   " stopped");
				analyzeRecording(recordingFileName);
			} catch (TestInterruptedException te) {
				setResult(new ACTestResult(getName(),
				                           ACTestResult.Result.TEST_INTERRUPTED,
				                           "Test interrupted on channel shutdown"));
				log.error("Exception: ", te);
			} catch (Exception e) {
				log.error("Exception: ", e);
				setResult(new ACTestResult(getName(), ACTestResult.Result.TEST_ERROR, sessionDescription));
				submitError();
			} finally {
				// Runs on every path, including a failed allocation that left some channel fields
				// null.
				releaseResources();
			}
		}

		/**
		 * Only sets the flag; the session thread notices it at its next stopFlag check, not at
		 * once.
		 */
		public void onChannelShutdown(ChannelShutdownState shutdownState) {
			stopFlag = true;
		}

		/**
		 * Reads the file recorded by ivr1 in the conference. Detected silence is reported as
		 * TEST_ERROR.
		 */
		private void analyzeRecording(String filename) {

			SamplesArray analyze = new SamplesArray(filename);
			boolean testResult = false;
			try {
				// An analysis exception is only logged. testResult then stays false, and the else
				// branch logs a pass.
				testResult = analyze.isSilenceDetected();
			} catch (Exception e) {
				log.error(session + " VP test error", e);
			}
			if (testResult) {
				log.error(session + " VP test failed");
				setResult(new ACTestResult(getName(), ACTestResult.Result.TEST_ERROR, sessionDescription));
				submitError();
			} else {
				log.info(session + " VP test passed");
			}
		}

		/**
		 * The media chain is play1 to remote1 to rtp1, bridged to rtp2, to remote2 to play2.
		 * Digits relayed on one play channel are collected on the other, in both directions. The
		 * chain is used first over a direct bridge, then in a conference, then over the restored
		 * bridge.
		 */
		private void runVoicePathTest() throws TestInterruptedException {
			log.info(sessionDescription +
			         " - starting VP test - bridge, play, send DTMF");

			// Both directions are bridged so that audio and digits flow each way between the two
			// RTP legs.
			rtp1.bridge(rtp2, false);
			rtp2.bridge(rtp1, false);

			playDtmf(play1, "12");
			getDigits(play2);
			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			playDtmf(play2, "34");
			getDigits(play1);
			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			// Hold music is played from each side in turn while the other side is silent.
			play3sec(play1, 4000, true);
			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			play3sec(play2, 4000, true);
			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			playDtmf(play1, "12");
			getDigits(play2);
			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			playDtmf(play2, "34");
			getDigits(play1);
			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			// The direct bridge is removed before the RTP legs join the conference.
			rtp1.breakBridge(rtp2, false);
			rtp2.breakBridge(rtp1, false);

			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			log.info(sessionDescription + " - create conference");
			createConferenceAndStartRecord();

			log.info(sessionDescription + " - DTMF test in conference");
			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			playDtmf(play1, "12");
			getDigits(play2);
			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			playDtmf(play2, "34");
			getDigits(play1);

			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			log.info(sessionDescription +
			         " - Play DTMF play test in conference");
			play3sec(play1, 4000, true);
			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			playDtmf(play1, "12");
			getDigits(play2);
			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			playDtmf(play2, "34");
			getDigits(play1);
			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			play3sec(play2, 4000, true);
			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			// This also restores the direct rtp1/rtp2 bridge for the two final plays below.
			stopRecordAndDeleteConference();

			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			// These final plays are not stopped and keep running until the channels are released.
			play3sec(play1, 1000, false);
			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

			play3sec(play2, 1000, false);
			if (stopFlag)
				throw new TestInterruptedException(sessionDescription +
				                                   " stopped");

		}

		/**
		 * The listener ignores every callback, so collected digits are never checked. The call
		 * only starts collection and then sleeps one second so the relayed digits can arrive.
		 */
		private void getDigits(DspChannelImpl dsp) {
			dsp.getDigits(new DigitOperationListener() {
				public void onNetworkError() {
				}

				public void onTransmissionEnded() {
				}

				public void onDigitResult(SecureValue digits, ResultCause cause) {
				}

			}, new GetDigitParams());

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				log.warn(session + ": play sleep interrupted");
			}
		}

		private void playDtmf(DspChannelImpl dsp, String seq) {
			dsp.relayDigits(seq, 90);

		}

		@SuppressWarnings("unused")
		private void playAcceptanceTone() {
			ivr1.bridge(rtp2, false);
			ivr1.play(getPlayListener(), new PlayParams(getNasMountPoint() +
			                                            "/sys/inbound_rt.wav"));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				log.warn(session + ": play sleep interrupted");
			}
			ivr1.stop();
			ivr1.breakBridge(rtp2, false);
		}

		/**
		 * Sets codecs and wires each remote leg to its play channel, then connects each RTP leg to
		 * its remote leg.
		 */
		private void makeBridges() {

			rtp1.setCodecProfile(codecProfile711);

			// Even ids use G.729 on rtp2 and odd ids use G.723, e.g. testId 6 gives 729 and testId
			// 7 gives 723. rtp2 is still connected with codecProfile729 below.
			if ((testId & 1) == 0)
				rtp2.setCodecProfile(codecProfile729);
			else
				rtp2.setCodecProfile(codecProfile723);

			remote1.setCodecProfile(codecProfile711);
			remote2.setCodecProfile(codecProfile729);

			remote1.bridge(play1);
			remote2.bridge(play2);

			connectRtpChannels(rtp1, remote1, true, codecProfile711, session,
			                   testId);
			connectRtpChannels(rtp2, remote2, true, codecProfile729, session,
			                   testId);
		}

		/**
		 * Both recorders are stopped before the conference is deleted.
		 */
		private void stopRecordAndDeleteConference() {

			ivr1.stop();
			ivr2.stop();
			confSrv.deleteConference(confId);

			rtp1.bridge(rtp2, false);
			rtp2.bridge(rtp1, false);

		}

		/**
		 * rtp1 creates the conference as PUPIL and rtp2 joins as REGULAR. Two silent IVR members
		 * record it: ivr1 writes the file that analyzeRecording reads, and ivr2 writes the GSM
		 * copy. confId is kept for deletion.
		 */
		private void createConferenceAndStartRecord() {
			confId = confSrv.createConference(
			        rtp1.getBoardId(),
			        rtp1,
			        ConferenceChannel.ConfereeRole.PUPIL_ROLE,
			        session, false);
			confSrv.addToConference(confId, rtp2,
			                        ConferenceChannel.ConfereeRole.REGULAR_ROLE);

			confSrv.addToConference(confId, ivr1,
			                        ConferenceChannel.ConfereeRole.SILENT_ROLE);
			// Records in the play codec with the voicemail tone disabled; the numeric arguments
			// are passed as given.
			RecordParams params = new RecordParams(new NASFile(
					recordingFileName), -1, -1, -1, null, true);
			params.setDisableVmTone(true);
			params.setCodecType(RecordParams.RecordCodecType.RECORD_PLAY_CODEC);
			ivr1.record(getRecordListener(), params);

			confSrv.addToConference(confId, ivr2,
			                        ConferenceChannel.ConfereeRole.SILENT_ROLE);

			// Same settings except RECORD_CODEC, writing to the separate _gsm file.
			params = new RecordParams(
					new NASFile(recordingFileNameGsm), -1, -1, -1, null, true);
			params.setCodecType(RecordParams.RecordCodecType.RECORD_CODEC);
			params.setDisableVmTone(true);

			ivr2.record(getRecordListener(), params);

		}

		/**
		 * Plays hold music from a fixed file offset. How long it runs is set by the delay argument
		 * passed to delay(), for example 4000 in the bridge and conference steps and 1000 at the
		 * end. It is stopped only when stop is true.
		 */
		private void play3sec(DspChannelImpl dsp, long delay,
		                      boolean stop) {
			PlayParams params = new PlayParams(ACTestEmbedded.getNasMountPoint() +
			                                   "/sys/holdMusic.wav");
			params.setFileOffset(1500);
			dsp.play(getPlayListener(), params);

			delay(delay, session);

			if (stop)
				dsp.stop();
		}

		
		/**
		 * Submits one task per channel and returns without waiting. Null channels are skipped by
		 * ReleaseChannel.
		 */
		private void releaseResources() {
			log.info("Releasing resources");
			releaseExecutor.execute(new ReleaseChannel(ivr1));
			releaseExecutor.execute(new ReleaseChannel(rtp2));
			releaseExecutor.execute(new ReleaseChannel(rtp1));
			
			releaseExecutor.execute(new ReleaseChannel(ivr2));
			releaseExecutor.execute(new ReleaseChannel(remote1));
			releaseExecutor.execute(new ReleaseChannel(remote2));
			releaseExecutor.execute(new ReleaseChannel(play1));
			releaseExecutor.execute(new ReleaseChannel(play2));
		}

		/**
		 * rtp1 uses the board chosen by testId, and each remote leg uses the board from
		 * tryGetOtherBoard for its RTP leg. play1 and ivr1 are requested against remote1 and rtp1.
		 * Any failure is wrapped in a TelecomException, which run treats as TEST_ERROR.
		 */
		private void allocateResources() throws TelecomException {
			log.info("Allocating resources");
			try {
				rtp1 = (DspChannelImpl) ACDriver
						.getMediaChannel(getBoard(testId)
								.getAnyBoardChannel(), false,
								TelecomConstants.emptyCapabilities,
								ChannelMode.RTP);
				rtp1.calldata.setCallID(session);
				rtp1.addChannelListener(this);

				remote1 = (DspChannelImpl) ACDriver
						.getMediaChannel(tryGetOtherBoard(rtp1.getBoard())
								.getAnyBoardChannel(), false,
								TelecomConstants.emptyCapabilities,
								ChannelMode.RTP);
				remote1.calldata.setCallID(session);
				remote1.addChannelListener(this);
				// Neither play channel registers this session as a listener, so their shutdown
				// does not set stopFlag.
				play1 = (DspChannelImpl) ACDriver
						.getMediaChannel(remote1,
								false, TelecomConstants.emptyCapabilities,
								ChannelMode.IVR);
				play1.calldata.setCallID(session);
				// rtp2, play2 and ivr2 each use a randomly chosen board.
				rtp2 = (DspChannelImpl) ACDriver
						.getMediaChannel(getBoard(getRandomBoardId())
								.getAnyBoardChannel(), false,
								TelecomConstants.emptyCapabilities,
								ChannelMode.RTP);

				rtp2.calldata.setCallID(session);
				rtp2.addChannelListener(this);

				remote2 = (DspChannelImpl) ACDriver
						.getMediaChannel(tryGetOtherBoard(rtp2.getBoard())
								.getAnyBoardChannel(), false,
								TelecomConstants.emptyCapabilities,
								ChannelMode.RTP);
				remote2.calldata.setCallID(session);
				remote2.addChannelListener(this);
				play2 = (DspChannelImpl) ACDriver
						.getMediaChannel(getBoard(getRandomBoardId())
								.getAnyBoardChannel(), false,
								TelecomConstants.emptyCapabilities,
								ChannelMode.IVR);
				play2.calldata.setCallID(session);

				ivr1 = (DspChannelImpl) ACDriver
						.getMediaChannel(rtp1,
								false, TelecomConstants.emptyCapabilities,
								ChannelMode.IVR);
				ivr1.calldata.setCallID(session);
				ivr1.addChannelListener(this);
				ivr2 = (DspChannelImpl) ACDriver
						.getMediaChannel(getBoard(getRandomBoardId())
								.getAnyBoardChannel(), false,
								TelecomConstants.emptyCapabilities,
								ChannelMode.IVR);
				ivr2.calldata.setCallID(session);
				ivr2.addChannelListener(this);
				// Appended only after every channel is allocated, so later logs and results name
				// all eight channels.
				sessionDescription += " rtp1:" + rtp1.getLogId() + " ivr1:" +
				                      ivr1.getLogId() + " rtp2:" +
				                      rtp2.getLogId() + " ivr2:" +
				                      ivr2.getLogId() + " and " + " remote1:" +
				                      remote1.getLogId() + " play1:" +
				                      play1.getLogId() + " remote2:" +
				                      remote2.getLogId() + " play2:" +
				                      play2.getLogId();
				log.info("Allocated: " + sessionDescription);
			} catch (Exception e) {
				throw new TelecomException(
						"Error allocating resources", e);
			}

		}

		/**
		 * Releases one channel on the release pool, away from the session thread.
		 */
		class ReleaseChannel implements Runnable {

			final MediaChannel dsp;

			ReleaseChannel(MediaChannel dsp) {
				this.dsp = dsp;
			}

			public void run() {
				// A field stays null when allocation failed before it was assigned.
				if (dsp != null)
					ACDriver.releaseMediaChannel(dsp);
			}

		}

	}

}
