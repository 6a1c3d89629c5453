/*
 * Runs a voice-path load test on the media boards. For each test series, execute builds a fresh
 * session pool and runs testThreadsNumber TestSession tasks in it. Each task allocates ten media
 * channels and sets up a customer leg and an agent leg, each with its own recorder and player. It
 * then moves the audio between the two session RTP channels using either bridges or conferences.
 * Sessions pass channel release to a second pool that execute creates before it submits any
 * session. A channel shutdown callback sets a per-session stop flag, which run checks between
 * phases.
 */
package com.syratec.telecom.ac.embeddedtest.impl;

import static com.syratec.telecom.ConferenceChannel.ConfereeRole.PUPIL_ROLE;
import static com.syratec.telecom.ConferenceChannel.ConfereeRole.REGULAR_ROLE;
import static com.syratec.telecom.ConferenceChannel.ConfereeRole.SILENT_ROLE;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.inf.SecureValue;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.MediaChannel;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.RecordParams.RecordCodecType;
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

import java.util.Random;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

public class TestVoiceBridges extends ACTestEmbedded {
	/**
	 * Reassigned for every series; sessions reach this field and releaseExecutor through the outer
	 * instance, so both must exist before the first session is submitted.
	 */
	ThreadPoolExecutor executor;
	ThreadPoolExecutor releaseExecutor;
	/**
	 * Fetched once when the test is constructed and shared by all sessions of all series.
	 */
	ConferenceChannelProvider confSrv = ACDriver.getConferenceChannelProvider();
	final int testThreadsNumber;
	final long testsNumber;
	final int testType;

	public static final Logger log = Logger.getLogger(TestVoicePath.class);

	public TestVoiceBridges(int _testThreadsNumber, int _testsNumber, int _testType) {
		super("Voice bridges test", "Tests VP between two RTP participants while bridges are changed on one of them");
		testThreadsNumber = _testThreadsNumber;
		testsNumber = _testsNumber;
		testType = _testType;
	}

	@Override
	public void execute() throws TelecomException {
		// Passes the total number of sessions the run will create; for example, 3 series of 4
		// threads gives 12.
		configureNases(testsNumber * testThreadsNumber);

		for (int j = 0; j < testsNumber; j++) {
			log.info("Running " + j + " test series");

			// A SynchronousQueue holds no tasks, so each submitted session that finds no idle
			// thread gets a new one, up to an unbounded maximum; all sessions of a series
			// therefore run concurrently.
			executor = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
					new SynchronousQueue<Runnable>(), F9ThreadFactoryFactory
					.newThreadFactory("AudioCodesService.testVoiceBridgesExecutor" + j));

			// The core size gives one thread per channel that a series releases, since each
			// session submits ten release tasks.
			releaseExecutor = new ThreadPoolExecutor(testThreadsNumber * 10, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
					new SynchronousQueue<Runnable>(), F9ThreadFactoryFactory
					.newThreadFactory("AudioCodesService.testVoiceBridgesExecutor.releaseChannels"));

			for (int i = 0; i < testThreadsNumber; i++) {
				TestSession testTask = new TestSession();
				executor.execute(testTask);
			}

			try {
				// shutdown the pool executor
				executor.shutdown();
				// The session pool is drained first because sessions submit release tasks from
				// their finally blocks; shutting down releaseExecutor earlier would reject those
				// submissions. The wait is capped at 120 seconds.
				executor.awaitTermination(120, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				log.error("Shutdown was interrupted", e);
			}

			try {
				releaseExecutor.shutdown();
				releaseExecutor.awaitTermination(120, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				log.error("releaseExcecutor shutdown was interrupted", e);
			}
		}
	}

	/**
	 * One simulated call. It registers itself as listener on every channel it allocates, so a
	 * shutdown of any one channel stops the whole session.
	 */
	class TestSession implements ChannelListener, Runnable {

		DspChannelImpl rtpC;
		DspChannelImpl remoteC;
		DspChannelImpl recordC;
		DspChannelImpl playC;

		DspChannelImpl rtpA;
		DspChannelImpl remoteA;
		DspChannelImpl recordA;
		DspChannelImpl playA;

		DspChannelImpl recordS;
		DspChannelImpl playS;

		Random rand = new Random();

		final String session;
		String sessionDescription;
		final int testId;
		private int confId;
		/**
		 * Volatile because the channel listener callback writes it while the session thread reads
		 * it between phases.
		 */
		private volatile boolean stopFlag = false;

		private String customerRecordingFileName;
		private String agentRecordingFileName;
		private String sessionRecordingFileName;

		TestSession() {
			// testCounter is shared, so its atomic increment gives each session a distinct id
			// across threads and series.
			testId = testCounter.getAndAdd(1);
			session = "VP_" + testId;

			//Created path varies depending on testId value. We need a new subfolder in every 32K tests.
			customerRecordingFileName =
					getNasMountPoint() + "/" + "VoicePathTest" + "/"
							+ testId / 32768L
							+ "/" + session + "_C.wav";
			// Example: testId 40000 gives 40000 / 32768 = 1, so the file is
			// VoicePathTest/1/VP_40000_A.wav under the NAS mount point.
			agentRecordingFileName =
					getNasMountPoint() + "/" + "VoicePathTest" + "/"
							+ testId / 32768L
							+ "/" + session + "_A.wav";
			sessionRecordingFileName =
					getNasMountPoint() + "/" + "VoicePathTest" + "/"
							+ testId / 32768L
							+ "/" + session + "_S.wav";

			sessionDescription = "Session: " + session + ":";
		}

		@Override
		public void run() {
			try {
				allocateResources();
				if (stopFlag) {
					throw new TestInterruptedException(sessionDescription + " stopped");
				}

				prepareParticipants();
				if (stopFlag) {
					throw new TestInterruptedException(sessionDescription + " stopped");
				}

				// Type 1 moves audio with direct bridges and type 2 with conferences; any other
				// value sets the stop flag, so the session ends through the interrupted path.
				switch (testType) {
					case 1:
						simulateIncomingCallToIVRwithBridges();
						break;
					case 2:
						simulateIncomingCallToIVRwithConf();
						break;
					default:
						stopFlag = true;
				}
				if (stopFlag) {
					throw new TestInterruptedException(sessionDescription + " stopped");
				}
			} catch (TestInterruptedException te) {
				// Only a stop-flag interruption records a result; other exceptions are just
				// logged. In both cases the finally block releases whatever channels were
				// allocated.
				setResult(new ACTestResult(getName(), ACTestResult.Result.TEST_INTERRUPTED,
						"Test interrupted on channel shutdown"));
				log.error("Exception: ", te);
			} catch (Exception e) {
				log.error("Exception: ", e);
			} finally {
				releaseResources();
			}
		}

		@Override
		public void onChannelShutdown(ChannelShutdownState shutdownState) {
			stopFlag = true;
		}

		/**
		 * Starts digit collection with a listener that ignores every callback, then blocks the
		 * session thread for one second.
		 */
		private void getDigits(DspChannelImpl dsp) {
			dsp.getDigits(new DigitOperationListener() {

				@Override
				public void onNetworkError() {
				}

				@Override
				public void onTransmissionEnded() {
				}

				@Override
				public void onDigitResult(SecureValue digits, ResultCause cause) {
				}
			}, new GetDigitParams());

			//wait for result to be delivered
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				log.warn(session + ": play sleep interrupted");
			}
		}

		private void playDtmf(DspChannelImpl dsp, String seq) {
			dsp.relayDigits(seq, 90);
		}


		/**
		 * Each recording disables the voicemail tone, and the caller picks the codec: the legs
		 * record with the play codec, the session recorder with the plain record codec.
		 */
		private void record(DspChannelImpl dsp, String filename, RecordCodecType codec) {
			RecordParams params = new RecordParams(new NASFile(filename), -1, -1, -1, null, true);
			params.setDisableVmTone(true);
			params.setCodecType(codec);
			dsp.record(getRecordListener(), params);
		}

		/**
		 * Bridges playS to rtpA only for the one-second tone, then stops it and breaks the bridge
		 * so that playS is free for later bridges.
		 */
		private void playAcceptanceTone() {
			playS.bridge(rtpA, false);
			playS.play(getPlayListener(), new PlayParams(getNasMountPoint() + "/sys/inbound_rt.wav"));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				log.warn(session + ": play sleep interrupted");
			}
			playS.stop();
			playS.breakBridge(rtpA, false);
		}

		private void prepareParticipants() {
			rtpC.setCodecProfile(codecProfile711);
			// An even testId gives rtpA codecProfile729 and an odd one gives codecProfile723; for
			// example, testId 7 uses codecProfile723. This splits the sessions between the two
			// profiles.
			if ((testId & 1) == 0) {
				rtpA.setCodecProfile(codecProfile729);
			} else {
				rtpA.setCodecProfile(codecProfile723);
			}

			remoteC.setCodecProfile(codecProfile711);
			remoteA.setCodecProfile(codecProfile729);

			// On each leg the recorder is started before the player's prompt, so the prompt begins
			// while recording is already running.
			playC.bridge(remoteC, false);
			remoteC.bridge(recordC, false);
			record(recordC, customerRecordingFileName, RecordCodecType.RECORD_PLAY_CODEC);
			play("/sys/echoCallEnding.wav", playC, 0, false);

			playA.bridge(remoteA, false);
			remoteA.bridge(recordA, false);
			record(recordA, agentRecordingFileName, RecordCodecType.RECORD_PLAY_CODEC);
			play("/sys/technicalDifficulties.wav", playA, 0, false);
			// The remote legs are connected to the session RTP channels only after their players
			// and recorders are running; each side is connected with its remote's codec profile.
			connectRtpChannels(remoteA, rtpA, true, codecProfile729, session, testId);
			connectRtpChannels(remoteC, rtpC, true, codecProfile711, session, testId);
		}

		/**
		 * Deletes the current conference, then bridges rtpC and rtpA in both directions so the two
		 * parties hear each other directly.
		 */
		private void stopRecordAndDeleteConference() {
			confSrv.deleteConference(confId);
			rtpC.bridge(rtpA, false);
			rtpA.bridge(rtpC, false);
		}

		private void simulateIncomingCallToIVRwithBridges() {
			// Hold music plays to the customer for 2 seconds while recordS listens to rtpC, then
			// for 2 more seconds with the recorder detached.
			record(recordS, sessionRecordingFileName, RecordCodecType.RECORD_CODEC);
			rtpC.bridge(recordS, false);
			//play hold music until we get call from agent
			// start IVR
			playS.bridge(rtpC, false);
			play("/sys/holdMusic.wav", playS, 2000, false);
			rtpC.breakBridge(recordS, false);
			delay(2000, session);
			playS.breakBridge(rtpC, false);
			//fetch new customer and create conference of rtpA, rtpC + p session
			confId = confSrv.createConference(rtpC.getBoardId(), rtpC, PUPIL_ROLE, session, false);
			confSrv.addToConference(confId, rtpA, REGULAR_ROLE);
			confSrv.addToConference(confId, recordS, SILENT_ROLE);
			confSrv.addToConference(confId, playS, REGULAR_ROLE);
			//record conversation between agent and customer
			//agent transfers customer, customer gets new agent, announce new agent, but leave callerID
			delay(3000, session);
			playS.stop();
			delay(1000, session);
			//next agent comes, and starts talking with customer
			confSrv.deleteConference(confId);
			//delete old conference
			rtpC.bridge(recordS, false);
			playS.bridge(rtpC, false);
			// Passing true stops the music after 3 seconds; the session recording is then stopped.
			play("/sys/holdMusic.wav", playS, 3000, true);
			recordS.stop();
			//agent disconnects, exit
		}

		/**
		 * Runs the same call flow as the bridge variant but only through conferences. Members are
		 * removed before each conference is deleted, and the one-second delays space out every
		 * membership change.
		 */
		private void simulateIncomingCallToIVRwithConf() {
			confId = confSrv.createConference(rtpC.getBoardId(), rtpC, PUPIL_ROLE, session, false);
			confSrv.addToConference(confId, recordS, SILENT_ROLE);
			record(recordS, sessionRecordingFileName, RecordCodecType.RECORD_CODEC);
			confSrv.addToConference(confId, playS, REGULAR_ROLE);
			play("/sys/holdMusic.wav", playS, 5000, false);
			playS.stop();
			confSrv.removeFromConference(confId, playS);
			confSrv.removeFromConference(confId, recordS);
			confSrv.removeFromConference(confId, rtpC);
			confSrv.deleteConference(confId);

			delay(1000, session);

			confId = confSrv.createConference(rtpC.getBoardId(), rtpC, PUPIL_ROLE, session, false);
			delay(1000, session);
			//fetch new customer and create conference of rtpA, rtpC + p session
			confSrv.addToConference(confId, rtpA, REGULAR_ROLE);
			delay(1000, session);
			confSrv.addToConference(confId, recordS, SILENT_ROLE);
			delay(1000, session);
			confSrv.addToConference(confId, playS, REGULAR_ROLE);
			//record conversation between agent and customer
			//agent transfers customer, customer gets new agent, announce new agent, but leave callerID
			play("/sys/holdMusic.wav", playS, 5000, false);
			playS.stop();
			delay(1000, session);
			//next agent comes, and starts talking with customer
			confSrv.removeFromConference(confId, playS);
			delay(1000, session);
			confSrv.removeFromConference(confId, recordS);
			delay(1000, session);
			confSrv.removeFromConference(confId, rtpC);
			delay(1000, session);
			confSrv.deleteConference(confId);
			//delete old conference
			rtpC.bridge(recordS, false);
			delay(1000, session);
			playS.bridge(rtpC, false);
			delay(1000, session);
			play("/sys/holdMusic.wav", playS, 3000, true);
			recordS.stop();
			//agent disconnects, exit
		}

		private void play(String filename,
				DspChannelImpl dsp, long delay, boolean stop) {
			PlayParams params = new PlayParams(getNasMountPoint() + filename);
			// Every prompt starts at offset 500 rather than at the start of the file.
			params.setFileOffset(500);
			dsp.play(getPlayListener(), params);
			// Blocks the session thread for the given time so that the prompt plays before the
			// optional stop.
			delay(delay, session);
			if (stop) {
				dsp.stop();
			}
		}

		/**
		 * Each channel goes to its own pool thread, so stops and releases run concurrently and not
		 * in the listed order. Fields left null by a failed allocation are skipped inside
		 * ReleaseChannel.
		 */
		private void releaseResources() {
			log.info("Releasing resources");
			releaseExecutor.execute(new ReleaseChannel(playA));
			releaseExecutor.execute(new ReleaseChannel(rtpA));
			releaseExecutor.execute(new ReleaseChannel(rtpC));
			releaseExecutor.execute(new ReleaseChannel(playC));
			releaseExecutor.execute(new ReleaseChannel(remoteC));
			releaseExecutor.execute(new ReleaseChannel(remoteA));
			releaseExecutor.execute(new ReleaseChannel(recordC));
			releaseExecutor.execute(new ReleaseChannel(recordA));
			releaseExecutor.execute(new ReleaseChannel(recordS));
			releaseExecutor.execute(new ReleaseChannel(playS));
		}

		private int getRandomBoardId() {
			// Keeps only the lowest bit, so rtpA's board is picked at random, independently of
			// testId.
			return rand.nextInt() & 1; //0 or 1
		}

		private void allocateResources() throws TelecomException {
			log.info("Allocating resources");
			// remoteC and rtpC come from the board chosen by testId, while remoteA is taken from
			// another board than remoteC's when tryGetOtherBoard finds one. Each IVR channel is
			// allocated against an RTP parent: recordS against rtpA and playS against rtpC.
			remoteC = (DspChannelImpl) ACDriver.getMediaChannel(getBoard(testId).getAnyBoardChannel(), false, TelecomConstants.emptyCapabilities,
					ChannelMode.RTP);
			remoteC.calldata.setCallID(session + "_C");
			remoteC.addChannelListener(this);

			recordC = (DspChannelImpl) ACDriver.getMediaChannel(remoteC, false, TelecomConstants.emptyCapabilities, ChannelMode.IVR);
			recordC.calldata.setCallID(session + "_recordC");
			recordC.addChannelListener(this);
			playC = (DspChannelImpl) ACDriver.getMediaChannel(remoteC, false, TelecomConstants.emptyCapabilities, ChannelMode.IVR);
			playC.calldata.setCallID(session + "_playC");
			playC.addChannelListener(this);

			remoteA = (DspChannelImpl) ACDriver.getMediaChannel(tryGetOtherBoard(remoteC.getBoard()).getAnyBoardChannel(), false, TelecomConstants.emptyCapabilities,
					ChannelMode.RTP);
			remoteA.calldata.setCallID(session + "_A");
			remoteA.addChannelListener(this);

			recordA = (DspChannelImpl) ACDriver.getMediaChannel(remoteA, false, TelecomConstants.emptyCapabilities, ChannelMode.IVR);
			recordA.calldata.setCallID(session + "_recordA");
			recordA.addChannelListener(this);
			playA = (DspChannelImpl) ACDriver.getMediaChannel(remoteA, false, TelecomConstants.emptyCapabilities, ChannelMode.IVR);
			playA.calldata.setCallID(session + "_playA");
			playA.addChannelListener(this);

			rtpC = (DspChannelImpl) ACDriver.getMediaChannel(getBoard(testId).getAnyBoardChannel(), false, TelecomConstants.emptyCapabilities, ChannelMode.RTP);
			rtpC.calldata.setCallID(session + "_rtpC");
			rtpC.addChannelListener(this);

			rtpA = (DspChannelImpl) ACDriver.getMediaChannel(getBoard(getRandomBoardId()).getAnyBoardChannel(), false, TelecomConstants.emptyCapabilities,
					ChannelMode.RTP);
			rtpA.calldata.setCallID(session + "_rtpA");
			rtpA.addChannelListener(this);
			recordS = (DspChannelImpl) ACDriver.getMediaChannel(rtpA, false, TelecomConstants.emptyCapabilities, ChannelMode.IVR);
			recordS.calldata.setCallID(session + "_recordS");
			recordS.addChannelListener(this);
			playS = (DspChannelImpl) ACDriver.getMediaChannel(rtpC, false, TelecomConstants.emptyCapabilities, ChannelMode.IVR);
			playS.calldata.setCallID(session + "_playS");
			playS.addChannelListener(this);
			// The log ids are appended here so that later interruption messages name every
			// allocated channel.
			sessionDescription += " Customer[ RTP:" + remoteC.getLogId()
			+ " record:" + recordC.getLogId() + " play:" + playC.getLogId()
			+ "] Agent[ RTP:" + remoteA.getLogId() + " record:" + recordA.getLogId()
			+ " play:" + playA.getLogId()
			+ "] Session[ RTP C:" + rtpC.getLogId()
			+ " RTP A:" + rtpA.getLogId()
			+ " record:" + recordS.getLogId()
			+ " play:" + playS.getLogId()
			+ "]";
			log.info("Allocated: " + sessionDescription);
		}

		/**
		 * Stops a channel and returns it to the driver; the null check covers channels never
		 * assigned because allocation threw part way through.
		 */
		class ReleaseChannel implements Runnable {

			final MediaChannel dsp;

			ReleaseChannel(MediaChannel _dsp) {
				dsp = _dsp;
			}

			@Override
			public void run() {
				if (dsp != null) {
					dsp.stop();
					ACDriver.releaseMediaChannel(dsp);
				}
			}
		}
	}

}
