package com.syratec.ivr.common.media;

import com.syratec.cc.cm.RecognizeParams;
import com.syratec.cc.interfaces.RecordingParams;
import com.syratec.cc.rec.RecordingResult;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.ivr.common.speechreco.RecognizeResult;
import com.syratec.telecom.VoiceChannel;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Helper class that performs synchronous IVR operations over asynchronous interface of media player.
 * Encapsulates using and result handling of async versions of media player operations.
 * Each operation have their own Sync/Async methods. See comments to methods for more information.
 */
public interface CallMediaHelper {
    /**
     * If maxTime parameter is equal to IGNORE_MAX_TIME limit of time won't be set
     */
    public static final int IGNORE_MAX_TIME = -1;

    /**
     * If maxDigits parameter is equal to IGNORE_MAX_DIGITS it won't be limited
     */
    public static final int IGNORE_MAX_DIGITS = -1;

    /**
     * If maxSilence parameter is equal to IGNORE_MAX_SILENCE limit of silence won't be set
     */
    public static final int IGNORE_MAX_SILENCE = -1;

    /**
     * If termDigits parameter is equal to IGNORE_TERM_DIGITS then it won't be taken into account.
     * User can press any digits and it do not can't interrupt operation.
     */
    public final static char[] IGNORE_TERM_DIGITS = VoiceChannel.IGNORE_TERM_DIGITS;


    /**
     * Plays a single FlashPrompt (TTS or pre-recorded audio file). For arguments - see
     * playAsync() method.
     *
     * @param url       path to play-able recording (TTS, audio file from parameter storage etc).
     * @param maxTime   time limit of play operation
     * @param termChars the set of digits which tells us to stop playing. Any digit is acceptable if <code>termChars</code>
     *                  argument is null.
     * @param bargeIn   defines whether or not user can interrupt anything
     * @return result of the play operation
     */
    public PlayerListener.PlayerResult playSync(String url, int maxTime, char[] termChars, boolean bargeIn) throws
            CallerDisconnectedException;

    /**
     * Asynchronously plays a flash-prompt. Operation returns immediately after play request is sent to Call Manager
     * server and returned value is <code>true</code>. Result of playing is passed to {@link PlayerListener}
     * after onPlayCompleted method of {@link PlayerListener} is called. You can found out result of this operation
     * calling {@link #getPlayAsyncResult()} method after onPlayCompleted method was called.
     * You have to set the {@link PlayerListener} before invoking playAsync() method.
     *
     * @param url       path to play-able recording (TTS, audio file from parameter storage etc).
     * @param maxTime   time limit of play operation
     * @param termChars the set of digits which tells us to stop playing. Any digit is acceptable if <code>termChars</code>
     *                  argument is null.
     * @param bargeIn   defines whether or not user can interrupt anything
     * @return <code>true</code> if the operation has been successfully started or <code>false</code> otherwise
     */
    public boolean playAsync(String url, int maxTime, char[] termChars, boolean bargeIn) throws
            CallerDisconnectedException;


    /**
     * Plays a compound prompt. For arguments - see playAsync() method.
     *
     * @param mediaSequence sequence of flash-prompts (audio, TTS, local parameter storage, markers)
     * @param maxTime       time limit of play operation
     * @param termChars     the set of digits which tells us to stop playing. Any digit is acceptable if <code>termChars</code>
     *                      argument is null.
     * @param bargeIn       defines whether or not user can interrupt anything
     * @return result of the play operation
     */
    public PlayerListener.PlayerResult playSync(CompoundPrompt mediaSequence, int maxTime, char[] termChars, boolean bargeIn) throws
            CallerDisconnectedException;

    /**
     * Asynchronously plays a compound prompt. For arguments - see playAsync() method.
     */
    public PlayerListener.PlayerResult playAsync(CompoundPrompt mediaSequence, int maxTime, char[] termChars, boolean bargeIn) throws
            CallerDisconnectedException;

    /**
     *
     * @return {@linkplain java.util.concurrent.CompletableFuture CompletableFuture} containing async result which
     *          will be completed after PlayerListener.onPlayCompleted is called.
     */
    public CompletableFuture<PlayerListener.PlayerResult> playPromptAsyncFuture(
            CompoundPrompt mediaSequence,
            int maxTime,
            char[] termChars,
            boolean bargeIn
    );

    /**
     * Returns result of asynchronous playing started by playAsync (@see playAsync)
     *
     * @return result of a play operation
     */
    public PlayerListener.PlayerResult getPlayAsyncResult();

    /**
     * Stops any async operation
     */
    public void stopAsyncOperation();

    /**
     * Retrieves digits from a user synchronously. This method blocks until the result is ready.
     *
     * @param maxDigits maximum number of digits to retrieve
     * @param maxSilence maximum interval of time between digits
     * @param maxTime limit of time to the get digits operation
     * @param termChars the set of digits which tells us to stop get digits operation
     * @param bargeIn defines whether or not user can interrupt a media if he/she presses digit
     * @param flushBuffer whether the call should flush all digits left in the buffer before start getting digits
     * @throws CallerDisconnectedException
     * @return {@link com.syratec.ivr.common.media.GetDigitsListener.GetDigitsResult#GetDigitsResult(com.syratec.ivr.common.media.PlayerListener.PlayerResult, com.syratec.inf.SecureValue) GetDigitsResult}
     * containing status code of getting digits operation and grabbed digits.
     */
    GetDigitsListener.GetDigitsResult getDigitsSync(int maxDigits, int maxSilence, int maxTime, char[] termChars, boolean bargeIn, boolean flushBuffer)
                                          throws CallerDisconnectedException;

    /**
     * Plays the prompts and retrieves digits from a user synchronously. This method blocks until the result is ready.
     *
     * @param prompts the prompt sequence to play
     * @param maxDigits maximum number of digits to retrieve
     * @param maxSilence maximum interval of time between digits
     * @param maxTime limit of time to the get digits operation
     * @param termChars the set of digits which tells us to stop get digits operation
     * @param bargeIn defines whether or not user can interrupt a media if he/she presses digit
     * @throws CallerDisconnectedException
     * @return {@link com.syratec.ivr.common.media.GetDigitsListener.GetDigitsResult#GetDigitsResult(com.syratec.ivr.common.media.PlayerListener.PlayerResult, com.syratec.inf.SecureValue) GetDigitsResult}
     * containing status code of getting digits operation and grabbed digits.
     */
    GetDigitsListener.GetDigitsResult getDigitsWithPromptSync(CompoundPrompt prompts, int maxDigits, int maxSilence, int maxTime, char[] termChars, boolean bargeIn)
                                          throws CallerDisconnectedException;

    /**
     * Starts DTMF input grabbing session. Operation returns immediately after request is submitted to Call Manager
     * server and returned value is {@code true} (if the operation has been started successfully) or {@code false}.
     * Set a {@link GetDigitsListener} before invoking getDigitsAsync() method to receive results of this operation.
     *
     * @param maxDigits maximum number of digits to retrieve
     * @param maxSilence maximum interval of time between digits
     * @param maxTime limit of time to the get digits operation
     * @param termChars the set of digits which tells us to stop get digits operation
     * @param bargeIn defines whether or not user can interrupt a media if he/she presses digit
     * @param flushBuffer whether the call should flush all digits left in the buffer before start getting digits
     * @return {@code true} if the operation has been started successfully or {@code false}
     * @throws CallerDisconnectedException
     */
    boolean getDigitsAsync(int maxDigits, int maxSilence, int maxTime, char[] termChars, boolean bargeIn, boolean flushBuffer)
                                          throws CallerDisconnectedException;

    /**
     * Starts DTMF input grabbing session. This operation does the same as
     * {@link #getDigitsAsync} but instead of having {@link GetDigitsListener}
     * out-of-band it returns {@link CompletableFuture} with the only completion.
     *
     * @param maxDigits maximum number of digits to retrieve
     * @param maxSilence maximum interval of time between digits
     * @param maxTime limit of time to get digits operation
     * @param termChars the set of digits which tells us to stop get digits operation
     * @param bargeIn defines whether or not user can interrupt a media if he/she presses digit
     * @param flushBuffer whether the call should flush all digits left in the buffer before start getting digits
     * @return
     *      The returned future's completed with a completion result of this operation
     *      or with an exception if an error occurs processing the operation.
     */
    CompletableFuture<GetDigitsListener.GetDigitsResult> getDigitsAsyncFuture(
            int maxDigits,
            int maxSilence,
            int maxTime,
            char[] termChars,
            boolean bargeIn,
            boolean flushBuffer
    );

    /**
     * Retrieves pair containing status code and grabbed digits value if operation was started
     * by {@link #getDigitsAsync} method.
     *
     */
    GetDigitsListener.GetDigitsResult getDigitsAsyncResult();

    /**
     * Starts recording an audio stream of a current established voice channel to a file (asynchronous method)
     * with limiting the maximum recording time. To stop recording use stopCallRecording method.
     *
     * @throws Exception if a recorder session could not be started due to some problems
     */
    void startCallRecording(String recordingSessionName, long time) throws Exception;

    /**
     * Stops recording of an audio stream, which was started by startCallRecording method.
     */
    void stopCallRecording();

    /**
     * Creates a media/audio file and records what is spoken by the caller
     * The parameter maxLength defines the maximum time that the recording will take place.
     *
     * @param maxDigits maximum number of digits to retrieve
     * @param maxSilence maximum interval of time between digits
     * @param maxTime limit of time to get digits operation
     * @param termChars the set of digits which tells us to stop get digits operation
     * @param maxLength maximum length of audio to be recorded.
     * @param fileName name of file to be created
     * @param concatenate flag to determine if the recording will be appended to an existing one.
     * 		If false, the file will be overwritten
     * @return
     *      RecordingResult object, containing information about this recording.
     * @throws Exception
     *
     * @deprecated use {@link #recordSync(RecordingParams)} instead
     */
    @Deprecated
    RecordingResult recordSync(int maxDigits, int maxSilence, int maxTime, char[] termChars, long maxLength,
    		String fileName, boolean concatenate) throws Exception;

    /**
	 * Creates a media/audio file and records what is spoken by the caller
	 *
	 * @param params - parameters for the recording.
	 * @return
	 *      RecordingResult object, containing information about this recording.
	 * @throws Exception
	 */
	RecordingResult recordSync(RecordingParams params) throws Exception;

	/**
	 * Starts recording asynchronously. Returns a {@link CompletableFuture} that is completed with the result
	 * of the recording operation or with an exception.
	 *
	 * @param params - parameters for the recording.
	 *
	 * @return result of recording operation
	 */
	CompletableFuture<RecordingResult> recordAsyncFuture(RecordingParams params) throws Exception;

	/**
	 * Sets listener that handles get digits operation async results.
	 *
	 * @param listener Listener that handles get digits operation async results
	 */
	public void setGetDigitsListener(GetDigitsListener listener);

	/**
	 * Sets listener whose onPlayCompleted method receives play results.
	 *
	 * @param listener  PlayerListener interest in method result
	 */
	public void setMediaResultListener(PlayerListener listener);

	/**
	 * Starts speech recognition after playing the given prompts and returns a future completed
	 * with the recognition result; unlike the play and get-digits operations it has no
	 * listener-based variant, so the future is the only way to receive the outcome.
	 */
	CompletableFuture<RecognizeResult> recognizeAsyncFuture(
			RecognizeParams params,
			List<CompoundPrompt> prompts
	);

	/**
	 * Plays the provided prompts and waits for a digit to be pressed.
	 *
	 * @param prompts - prompts to play.
	 * @param timeoutParams - in ms.
	 * @param returnFirstDigitOnly - use this when you want to receive just first digit.
	 */
	CompletableFuture<SecureValue> playPromptsAndGetDigitAsyncFuture(
			List<CompoundPrompt> prompts,
			int timeoutParams,
			boolean returnFirstDigitOnly) throws Exception;

}
