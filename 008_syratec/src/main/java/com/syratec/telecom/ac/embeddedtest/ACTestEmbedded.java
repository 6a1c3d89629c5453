/*
 * Base for embedded board tests. Each test holds its name, its latest ACTestResult and an error
 * count; subclasses implement execute, and runTest calls it and logs a TelecomException instead of
 * throwing. Static helpers pick boards from ACDriver, create numbered directories under the main
 * NAS mount point, and build SDP that points one DSP channel at another. A single listener serves
 * both play and record callbacks and turns a hardware error into an error result.
 */
package com.syratec.telecom.ac.embeddedtest;

import com.syratec.telecom.CodecProfile;
import com.syratec.telecom.RecordResultCause;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.RtpCodec;
import com.syratec.telecom.ac.ACBoard;
import com.syratec.telecom.ac.ACDriver;
import com.syratec.telecom.ac.DspChannelImpl;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.telecom.sdp.Sdp;
import com.syratec.telecom.sdp.SdpFactory;
import com.syratec.telecom.sdp.SdpMedia;
import com.syratec.telecom.sdp.impl.SdpFactoryImpl;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.jboss.logging.Logger;

/**
 * Base class for embedded tests.
 * 
 * The result is reported as "testName: result: comment",
 * followed by the number of errors if any were submitted.
 */
public abstract class ACTestEmbedded
{
	private final String testName;
	private final String testDescription;
	/**
	 * Starts as TEST_OK "Initial value", so a test that never replaces it reports success.
	 */
	private ACTestResult result;
	private RecordPlayListener listener = new RecordPlayListener();
	private AtomicLong errorCounter = new AtomicLong(0);
	
	/**
	 * Shared by all tests; configureNases adds its current value to the planned test count when
	 * sizing directories.
	 */
	public final static AtomicInteger testCounter = new AtomicInteger(); 
	
	public final static String PROMPT_C = "/sys/echoCallEnding.wav";
	public final static String PROMPT_A = "/sys/technicalDifficulties.wav";
	public final static String PROMPT_S = "/sys/holdMusic.wav";
	
	/**
	 * Filled on first use of configureNases from board 0's system configuration and kept for later
	 * calls.
	 */
	private static String mainNasMountPoint = null;
	
	private static Random rand = new Random();
	
	public final static String BASE_DIRECTORY_NAME = "VoicePathTest";
	public final static long FILES_PER_DIRECTORY = 32768;
	
	public final static SdpFactory sdpFactory = new SdpFactoryImpl();
	public final static CodecProfile codecProfile711 = new CodecProfile("ulaw", 20, 1);
	public final static CodecProfile codecProfile729 = new CodecProfile("g729", 20, 1);
	public final static CodecProfile codecProfile723 = new CodecProfile("g723", 20, 1);
	public final static CodecProfile codecProfile711NoNat = new CodecProfile("ulaw", 20, 257);
	
	static final Logger log = Logger.getLogger(ACTestEmbedded.class);
	

	
	protected ACTestEmbedded(String name, String descr)
	{
		testName = name;	
		testDescription = descr;
		// testName must be assigned before this, because getName supplies the result's name.
		setResult(new ACTestResult(getName(), ACTestResult.Result.TEST_OK, "Initial value"));
	}
	
	public String getName()
	{
		return testName;
	}
	
	public String getTestDescription()
	{
		return testDescription;
	}
	
	/**
	 * Only TelecomException is caught; unchecked exceptions from execute reach the caller.
	 */
	public void runTest()
	{
		try {
			execute();
		} catch (TelecomException te) {
			log.error("Test error", te);
		}
	}
	
	abstract public void execute() throws TelecomException;
	
	public String getResult()
	{
		// A result "T: TEST_OK: Initial value" with two submitted errors prints as that text
		// followed by a blank line and "Number of errors=2".
		return (result == null ? "Result: NULL" : result.toString())+ (errorCounter.get() != 0 ? "\n\nNumber of errors=" + errorCounter.get() : "");
	}
	
	public ACTestResult.Result getResultCode()
	{
		return result != null ? result.getResult() : ACTestResult.Result.TEST_RESULT_UNKNOWN;
	}
	
	public void setResult(ACTestResult result)
	{
		log.info("Adding " + result.toString());
		this.result = result;
	}
	
	public void submitError()
	{
		errorCounter.getAndAdd(1);
	}
	
	public Logger getLog()
	{
		return log;
	}

	/**
	 * try geting other board than provided
	 * if failed to get other board - return the first board
	 * 
	 * @param thisBoard
	 * @return another board that provided one
	 * @throws TelecomException
	 */
	public static ACBoard tryGetOtherBoard(ACBoard thisBoard) throws TelecomException 
	{
		List<ACBoard> boards = ACDriver.getBoards();
		if(boards.isEmpty())
		{
			throw new TelecomException("No boards are active");

		}
		// Boards are compared by reference; with one board, which is thisBoard, the loop finds
		// nothing and that same board is returned.
		Iterator<ACBoard> brd = boards.iterator();
		while (brd.hasNext()) {
			ACBoard board = brd.next();
			if(board != thisBoard)
			{
				return board;
			}
		}
		
		return boards.get(0);
	}
	
	public static ACBoard getBoard(int testId) throws TelecomException 
	{
		List<ACBoard> boards = ACDriver.getBoards();
		if(boards.isEmpty())
		{
			throw new TelecomException("No boards available for test");
		}
		// The low bit picks the board: testId 6 gives 0, 7 gives 1, and with a single board 1
		// falls back to 0.
		int boardId = testId & 1;
		if(boardId < boards.size())
		{
			return boards.get(boardId);
		}
		return boards.get(0);
	}

	private static void checkCreateDirectory(File dir) throws TelecomException
	{
		if(dir.exists())
			return;
		// mkdir creates only the last path element, which is why the base directory is made before
		// the numbered ones.
		if(!dir.mkdir())
		{
			throw new TelecomException("Cannot create direcory " + dir.getPath());
		}
	}
	
	public static void configureNases(long testsNumber) throws TelecomException
	{
		try {
			// The mount point is looked up only while it is unset or empty.
			if(getNasMountPoint() == null || getNasMountPoint().isEmpty())
				mainNasMountPoint = getBoard(0).getBoardParams().getSysCfg().getMainNas().getNasMountPoint();
			File baseDir = new File(getNasMountPoint() + "/" + BASE_DIRECTORY_NAME);
			checkCreateDirectory(baseDir);
			
			// Inclusive long division: 40000 tests plus a counter of 30000 give 70000 / 32768 = 2,
			// creating directories 0, 1 and 2; directory 0 always exists.
			for (int i = 0; i <= (testsNumber + testCounter.get()) / FILES_PER_DIRECTORY; i++) 
			{
				baseDir = new File(getNasMountPoint() + "/" + BASE_DIRECTORY_NAME + "/" + i);
				checkCreateDirectory(baseDir);
			}
		} catch (Exception e) {
			// Directory-creation failures are wrapped with this same message as well.
			throw new TelecomException("can not get main NAS", e);
		}
	}
	
	public static int getRandomBoardId()
	{
		// Returns 0 or 1 with even odds.
		return rand.nextInt(65536) & 1;
	}
	
	public void connectRtpChannels(DspChannelImpl ch1, DspChannelImpl ch2, boolean duplex, CodecProfile profile, String session, int testId)
	{
		// Each channel accepts SDP that carries the other channel's address, so ch1 sends toward
		// ch2; duplex adds the reverse direction.
		ch1.accept(createSdpForChannels(ch1, ch2, profile, session, testId));
		
		if(duplex)
		{
			ch2.accept(createSdpForChannels(ch2, ch1, profile, session, testId));
		}
	}

	public Sdp createSdpForChannels(DspChannelImpl local, DspChannelImpl remote, CodecProfile profile, String session, int testId)
	{
		Sdp acceptSdp = sdpFactory.createSdp();
		SdpMedia acceptMedia = sdpFactory.createMedia();

		// Port and connection address come from the remote channel, while the origin uses the
		// local address, with session as the name and testId as the session id.
		acceptMedia.setPort(remote.getLocalAddress().getPort());

		for (RtpCodec c : profile.codecs) {
			acceptMedia.addFormat(String.valueOf(c.getPayloadType()), c.getName(), c.getRate(), String.valueOf(c.getNumChannels()));
		}
		// Payload 101 is always offered as telephone-event at 8000 Hz after the profile's codecs.
		acceptMedia.addFormat("101", "telephone-event", 8000, null);
		acceptMedia.addAttribute("ptime", String.valueOf(profile.ptime));

		acceptSdp.getMedias().add(acceptMedia);
		acceptSdp.setConnection(sdpFactory.createConnection(remote.getLocalAddress().getAddress().getHostAddress()));
		acceptSdp.setOrigin(sdpFactory.createOrigin(session, testId, 1, local.getLocalAddress().getAddress().getHostAddress()));

		return acceptSdp;
	}
	
	public RecordOperationListener getRecordListener()
	{
		return listener;
	}

	public PlayOperationListener getPlayListener()
	{
		return listener;
	}
	
	/**
	 * An inner class, so its callbacks set the enclosing test's result; both getters return this
	 * same instance.
	 */
	class RecordPlayListener implements RecordOperationListener, PlayOperationListener
	{
		@Override
		public void onNetworkError() 
		{
			log.error("Network Error");
		}

		@Override
		public void onTransmissionEnded() 
		{
			log.error("Ended");
		}

		@Override
		public void onPlayResult(Long playTime, ResultCause cause) 
		{
			// Reference comparison: only the exact object hardwareError() returns counts, and any
			// other cause leaves the result unchanged.
			if(cause == ResultCause.hardwareError())
				setResult(new ACTestResult(getName(), ACTestResult.Result.TEST_ERROR, "PLAY ERROR"));
		}

		@Override
		public void onRecordResult(RecordResultCause cause) 
		{
			if(cause == ResultCause.hardwareError())
				setResult(new ACTestResult(getName(), ACTestResult.Result.TEST_ERROR, "RECORD ERROR"));
		}		
	}
	
	/**
	 * An interrupt ends the wait early and is logged instead of being rethrown.
	 */
	public void delay(long millis, String info)
	{
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			log.warn("Sleep interrupted: " + (info != null ? info : "no info"));
		}
	}

	public static String getNasMountPoint() {
		return mainNasMountPoint;
	}

	
}
