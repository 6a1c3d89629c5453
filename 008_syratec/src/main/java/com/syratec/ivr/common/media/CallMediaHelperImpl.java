/*
 * Runs prompt playback, digit collection, speech recognition and recording on one call, in
 * blocking, callback and CompletableFuture forms. Blocking methods pass this object as the channel
 * listener. They then wait on waitListener under internalLock until the matching callback stores
 * playResult, getDigitsResult or recogResult. Callback-style methods pass the inner
 * DigitOperationListenerImpl or MediaResultListenerImpl instead; these store currentPlayerResult
 * or currentGetDigitsResult, forward to a pluggable listener, then clear isCallBusy and signal
 * under externalLock. The play, digit and recognition entry points check isCallBusy under
 * externalLock and throw IllegalStateException when another operation holds it. The future
 * variants race the operation result against a call listener that fails on disconnect, and detach
 * that listener once settled.
 */
package com.syratec.ivr.common.media;

import com.syratec.cc.cm.RecognizeParams;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallListener;
import com.syratec.cc.interfaces.IncorrectCallStateException;
import com.syratec.cc.interfaces.MediaResultListener;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.RecognizerListener;
import com.syratec.cc.interfaces.RecordingParams;
import com.syratec.cc.rec.RecordingResult;
import com.syratec.cc.rec.RecordingType;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.TimeZoneConverterFactory;
import com.syratec.ivr.common.speechreco.RecognizeResult;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.modules.executors.ExecUtils;
import com.syratec.ivr.variables.CrmDataTypeVariable;
import com.syratec.ivr.variables.TimeValue;
import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.MediaParams;
import com.syratec.telecom.OutOfResources;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.TTSParams;
import com.syratec.telecom.VoiceChannel;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.tts.interfaces.TtsOutOfLicenseException;
import com.syratec.util.CastUtils;
import com.syratec.util.Logger;
import com.google.common.annotations.VisibleForTesting;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.bind.JAXBException;

/**
 * This class is for interface to Five9Telecom media operations.
 */
public class CallMediaHelperImpl
    implements
        CallMediaHelper,
        PlayOperationListener,
        DigitOperationListener,
        MediaResultListener,
        RecognizerListener
{
  /**
   * Channel listener handed to call.getDigits by getDigitsAsync; the GetDigitsListener it forwards
   * to is swapped through setGetDigitsListener.
   */
  private DigitOperationListenerImpl externalGetDigitsListener;

  /**
   * Channel listener handed to call.play and call.playMedia by both playAsync overloads; the
   * PlayerListener it forwards to is swapped through setMediaResultListener.
   */
  private MediaResultListenerImpl externalMediaResultListener;

  /**
   * Guards the blocking handshake: playResult, getDigitsResult and recogResult are written by
   * callbacks and read by the waiting thread only while this lock is held.
   */
  private final ReentrantLock internalLock = new ReentrantLock();
  /**
   * Guards isCallBusy, isPromptInterruptable and the two stop conditions below; the inner async
   * listeners take it in every callback.
   */
  private final ReentrantLock externalLock = new ReentrantLock();
  /**
   * Signalled by this object's own listener callbacks to wake the thread blocked in getDigitsSync
   * or one of the playSync overloads.
   */
  private Condition waitListener = internalLock.newCondition();
  /**
   * stopAsyncOperation waits here while a non-interruptible background prompt plays;
   * MediaResultListenerImpl.onMediaResult signals it when that playback ends.
   */
  private Condition interruptablePrompt = externalLock.newCondition();
  /**
   * Signalled by every inner async listener callback after it clears isCallBusy, so a thread
   * blocked in stopAsyncOperation can return.
   */
  private final Condition asyncOperationStopped = externalLock.newCondition();
  private LogWrapper logger;
  private Call call;

  private final IvrFSM fsm;

  /**
   * True while a media operation owns the channel; the play, digit and recognition entry points
   * refuse to start while it is set.
   */
  private boolean isCallBusy;
  /**
   * Reflects the prompt last started by playAsync(CompoundPrompt); false makes stopAsyncOperation
   * wait for the playback to end instead of stopping the channel.
   */
  private boolean isPromptInterruptable;

  /**
   * Error results used as the default return of the blocking methods and written back into the
   * shared result fields when each blocking operation ends.
   */
  private final GetDigitsListener.GetDigitsResult ERROR_GET_DIGITS_RESULT;
  private final PlayerListener.PlayerResult ERROR_PLAY_RESULT;

  /**
   * Latest results of callback-style operations, volatile so getPlayAsyncResult and
   * getDigitsAsyncResult can read them from other threads without a lock; null means no result yet
   * for the current operation.
   */
  private volatile PlayerListener.PlayerResult currentPlayerResult;
  private volatile GetDigitsListener.GetDigitsResult currentGetDigitsResult;

  /**
   * Results of blocking operations; each is set to null before the channel call, and the wait loop
   * treats null as "no callback yet".
   */
  private PlayerListener.PlayerResult playResult;
  private GetDigitsListener.GetDigitsResult getDigitsResult;
  private RecognizeResult recogResult;
  /**
   * Read-only variable view used by getVariables when the script asks for IVR time-zone
   * conversion; it is built once and shares the FSM.
   */
  private final Variables timeZoneConvertedVariables;

  /**
   * Starts idle and interruptible, with both async delegates created up front so the setters can
   * install listeners before any operation starts.
   */
  public CallMediaHelperImpl(IvrFSM fsm, Call call)
  {
    this.fsm = fsm;
    this.logger = fsm.getLogger();
    this.call = call;
    isCallBusy = false;
    isPromptInterruptable = true;
    externalGetDigitsListener = new DigitOperationListenerImpl();
    externalMediaResultListener = new MediaResultListenerImpl();

    // The digit error result carries a ResultCause built from -2, while the play error result is
    // PlayerResult.FAILED.
    ResultCause errorResCause = new ResultCause(-2);
    ERROR_GET_DIGITS_RESULT = new GetDigitsListener.GetDigitsResult(errorResCause, null);

    ERROR_PLAY_RESULT = PlayerListener.PlayerResult.FAILED;
    timeZoneConvertedVariables = new TimeZoneConvertedVariables(fsm);
  }

  /**
   * Completion of a single-file playSync; the result is translated and the one waiting thread is
   * woken, and a single signal is enough because isCallBusy admits one operation at a time.
   */
  @Override
  public void onPlayResult(Long playTime, ResultCause cause)
  {
    internalLock.lock();
    try
    {
      playResult = PlayerListener.PlayerResult.translate(cause);
      waitListener.signal();
    }
    finally
    {
      internalLock.unlock();
    }
  }

  /**
   * Fills both the play and digit result fields, so whichever blocking play or digit wait is
   * pending leaves its null-check loop.
   */
  @Override
  public void onNetworkError()
  {
    internalLock.lock();
    try
    {
      playResult = ERROR_PLAY_RESULT;
      getDigitsResult = ERROR_GET_DIGITS_RESULT;
      waitListener.signal();
    }
    finally
    {
      internalLock.unlock();
    }
  }

  /**
   * Intentionally empty; completion is reported only through the result callbacks.
   */
  @Override
  public void onTransmissionEnded()
  {
  }

  /**
   * Completion of getDigitsSync; the digits and cause are paired in one result object before the
   * waiter is woken.
   */
  @Override
  public void onDigitResult(SecureValue digits, ResultCause cause)
  {
    internalLock.lock();
    try
    {
      getDigitsResult = new GetDigitsListener.GetDigitsResult(cause, digits);
      waitListener.signal();
    }
    finally
    {
      internalLock.unlock();
    }
  }

  /**
   * Completion of the queued playback started by playSync(CompoundPrompt); it shares playResult
   * with onPlayResult.
   */
  @Override
  public void onMediaResult(ResultCause cause)
  {
    internalLock.lock();
    try
    {
      playResult = PlayerListener.PlayerResult.translate(cause);
      waitListener.signal();
    }
    finally
    {
      internalLock.unlock();
    }
  }

  /**
   * Stores the recognizer outcome in recogResult and wakes any waiter; getRecogResult exposes it.
   */
  @Override
  public void onRecognizeResult(SecureValue result, String completionCause, ResultCause cause)
  {
    internalLock.lock();
    try
    {
      recogResult = new RecognizeResult(result, cause, completionCause);
      waitListener.signal();
    }
    finally
    {
      internalLock.unlock();
    }
  }

  /**
   * A failed recognition is stored with a null value and an OK cause, so callers tell it apart
   * from success by the null value and the completion cause.
   */
  @Override
  public void onRecognizeFailed(String completionCause)
  {
    internalLock.lock();
    try
    {
      recogResult = new RecognizeResult(null, ResultCause.OK(), completionCause);
      waitListener.signal();
    }
    finally
    {
      internalLock.unlock();
    }
  }

  /**
   * Reads recogResult without taking internalLock.
   */
  public RecognizeResult getRecogResult()
  {
    return this.recogResult;
  }

  @Override
  public PlayerListener.PlayerResult getPlayAsyncResult()
  {
    return currentPlayerResult;
  }

  @Override
  public GetDigitsListener.GetDigitsResult getDigitsAsyncResult()
  {
    return currentGetDigitsResult;
  }

  /**
   * Called under externalLock at the start of every entry point, so a result left over from an
   * earlier operation is not read as the result of the new one.
   */
  private void dropAsyncResults()
  {
    currentPlayerResult = null;
    currentGetDigitsResult = null;
  }

  /**
   * Claims the channel, then starts digit collection with externalGetDigitsListener and returns
   * immediately. The result later arrives through getDigitsAsyncResult and the installed
   * GetDigitsListener. The return is false when the channel refuses the request or a non-fatal
   * exception occurs, and isCallBusy is released in both cases.
   */
  @Override
  public boolean getDigitsAsync(int maxDigits, int maxSilenceSecs, int maxTimeSecs, char [] termDigits,
                                boolean clearDigitBuffer, boolean isSecure)
      throws CallerDisconnectedException
  {
    checkAlive();

    externalLock.lock();
    try
    {
      dropAsyncResults();

      if (isCallBusy)
      {
        throw new IllegalStateException("getDigitsAsync can not be executed. Call is busy now");
      }
      else
      {
        isCallBusy = true;
      }
    }
    finally
    {
      externalLock.unlock();
    }

    try
    {
      // Seconds become milliseconds for the channel while -1 passes through unchanged; for
      // example, maxSilenceSecs 5 becomes 5000 and -1 stays -1.
      boolean result = call.getDigits(
          externalGetDigitsListener,
          maxDigits,
          maxSilenceSecs == -1 ? maxSilenceSecs : maxSilenceSecs * 1000, // -1 means infinity
          maxTimeSecs == -1 ? maxTimeSecs : maxTimeSecs * 1000, // -1 means infinity
          termDigits,
          clearDigitBuffer,
          isSecure);
      if (!result)
      {
        isCallBusy = false;
      }
      return result;
    }
    catch (Exception e)
    {
      isCallBusy = false;
      // Either throws CallerDisconnectedException, IncorrectCallStateException or
      // IvrExecutionException, or returns FAILED, which is dropped here in favour of returning
      // false.
      handleOperationResult(e);
      return false;
    }
  }

  /**
   * Installs the completing listener before starting, so a result that arrives at once is not
   * lost. An INTERCEPT result is ignored while the far end is not connected, leaving the
   * disconnect listener to fail the future. A false start surfaces as a thrown
   * IllegalStateException rather than as a failed future.
   */
  @Override
  public CompletableFuture<GetDigitsListener.GetDigitsResult> getDigitsAsyncFuture(int maxDigits, int maxSilenceSecs, int maxTimeSecs, char[] termDigits,
      boolean clearDigitBuffer, boolean isSecure)
  {
    final CompletableFuture<GetDigitsListener.GetDigitsResult> getDigitsFuture = new CompletableFuture<>();
    setGetDigitsListener(digitsResult -> {
      if (PlayerListener.PlayerResult.INTERCEPT != digitsResult.cause
          || call.isFarEndConnected())
      {
        getDigitsFuture.complete(digitsResult);
      }
    });
    try
    {
      if (!getDigitsAsync(maxDigits, maxSilenceSecs, maxTimeSecs, termDigits, clearDigitBuffer, isSecure))
      {
        String message = "Some error occurred during attempt to get digits. Internal error.";
        logger.error(message);
        throw new IllegalStateException(message);
      }
    }
    catch (CallerDisconnectedException e)
    {
      // A caller already gone is reported as a failed future instead of a thrown exception.
      return CompletableFutureUtil.failedFuture(e);
    }

    // This future only ever completes exceptionally, so in the anyOf race below any normal value
    // comes from getDigitsFuture and the cast is valid.
    final CompletableFuture<Void> callerDisconnectedFuture = new CompletableFuture<>();
    CallListener callListener = c -> callerDisconnectedFuture.completeExceptionally(new CallerDisconnectedException());
    call.addCallListener(callListener);
    CompletableFuture<GetDigitsListener.GetDigitsResult> resultFuture =
        CompletableFuture.anyOf(callerDisconnectedFuture, getDigitsFuture)
            .thenApply(GetDigitsListener.GetDigitsResult.class::cast);
    // whenComplete runs the cleanup on success and on failure alike, so the disconnect listener is
    // always detached.
    return CompletableFutureUtil.completeAsync(resultFuture, fsm.getExecutorService())
        .whenComplete((ignored, throwable) -> this.onAsyncOperationCompleted(callListener));
  }

  /**
   * Detaches the disconnect listener and then calls stopAsyncOperation, which returns at once when
   * the callback has already cleared isCallBusy. It finally removes both forwarding listeners so a
   * late callback cannot reach a settled future.
   */
  private void onAsyncOperationCompleted(CallListener callListener)
  {
    call.removeCallListener(callListener);
    stopAsyncOperation();
    setGetDigitsListener(null);
  }

  /**
   * Claims the channel, starts digit collection with this object as listener, and blocks until
   * onDigitResult or onNetworkError fills getDigitsResult. A call refused by the channel yields
   * ERROR_GET_DIGITS_RESULT. A disconnect always wins over the digits received.
   */
  @Override
  public GetDigitsListener.GetDigitsResult getDigitsSync(int maxDigits, int maxSilenceSecs, int maxTimeSecs,
      char [] termDigits, boolean clearDigitBuffer, boolean secure)
      throws CallerDisconnectedException
  {
    checkAlive();

    externalLock.lock();
    try
    {
      dropAsyncResults();

      if (isCallBusy)
      {
        throw new IllegalStateException("getDigitsSync can not be executed. Call is busy now");
      }
      else
      {
        isCallBusy = true;
      }
    }
    finally
    {
      externalLock.unlock();
    }

    GetDigitsListener.GetDigitsResult result = ERROR_GET_DIGITS_RESULT;
    internalLock.lock();
    try
    {
      // Cleared while internalLock is held; a callback must take the same lock to write and
      // signal, so it cannot run before await releases the lock, and no signal is lost.
      getDigitsResult = null;
      if (call.getDigits(this,
               maxDigits,
               maxSilenceSecs == -1 ? maxSilenceSecs : maxSilenceSecs * 1000, // -1 means infinity
               maxTimeSecs == -1 ? maxTimeSecs : maxTimeSecs * 1000, // -1 means infinity
               termDigits, clearDigitBuffer, secure))
      {
        try
        {
          do
          {
            // The loop absorbs spurious wakeups and any signal that left this field unset, such as
            // onPlayResult, which only sets playResult.
            waitListener.await();
          } while (getDigitsResult == null);
        }
        catch(InterruptedException e)
        {
        }

        // Checked after waking because a disconnect may have ended the operation; in that case
        // CallerDisconnectedException is thrown rather than returning the digits.
        checkAlive();
        result = getDigitsResult;
      }
    }
    catch (Exception e)
    {

      // Disconnect takes precedence over whatever exception the channel raised.
      checkAlive();

      // Non-fatal failures become a digits result with the FAILED cause and no digits; fatal ones
      // are thrown out of handleOperationResult.
      result = new GetDigitsListener.GetDigitsResult(handleOperationResult(e), null);
    }
    finally
    {
      // Restoring the error value and then unlocking before clearing isCallBusy happens on every
      // exit path, including thrown exceptions.
      getDigitsResult = ERROR_GET_DIGITS_RESULT;
      internalLock.unlock();
      isCallBusy = false;
    }

    if (logger.isDebugEnabled())
      logger.debug("GetDigits operation completed, digits: " + result.digits +
                        " cause is " + result.cause);

    return result;
  }

  /**
   * An interruptible prompt is played with maxDigits 1, so a single key ends it, while a
   * non-interruptible one uses -1. Digits are then collected without clearing the buffer, so the
   * key that cut the prompt short counts toward the input. For example, pressing 4 during an
   * interruptible prompt ends playback, and 4 is the first digit read.
   */
  @Override
  public GetDigitsListener.GetDigitsResult getDigitsWithPromptSync(CompoundPrompt prompt, int maxDigits,
      int maxSilenceSecs, int maxTimeSecs, char [] termDigits, boolean clearDigitBuffer)
      throws CallerDisconnectedException
  {
    PlayerListener.PlayerResult plResult = playSync(prompt, prompt.isInterruptible() ? 1 : -1, termDigits,
        clearDigitBuffer);
    // A failed playback skips collection and returns its play cause with null digits.
    if (!plResult.isSuccessful())
    {
      logger.error("Play completed with result FAILED, skipping getDigits operation");
      return new GetDigitsListener.GetDigitsResult(plResult, null);
    }

    return getDigitsSync(maxDigits, maxSilenceSecs, maxTimeSecs, termDigits,
        false, false);
  }

  /**
   * Claims the channel and starts a single-file playback with externalMediaResultListener,
   * returning whether the channel accepted it. Completion is reported through getPlayAsyncResult
   * and the PlayerListener set by setMediaResultListener.
   */
  @Override
  public boolean playAsync(String filename, int maxDigits, char [] termDigits, boolean clearDigitBuffer)
      throws CallerDisconnectedException
  {
    checkAlive();

    externalLock.lock();
    try
    {
      dropAsyncResults();

      if (isCallBusy)
      {
        throw new IllegalStateException("playAsync can not be executed. Call is busy now");
      }
      else
      {
        isCallBusy = true;
      }
    }
    finally
    {
      externalLock.unlock();
    }

    try
    {
      boolean result = call.play(externalMediaResultListener, filename, maxDigits, termDigits, clearDigitBuffer);
      // Runs whenever call.play returns without throwing, before the boolean result is checked.
      fsm.registerPlayOperation();
      if (!result)
      {
        isCallBusy = false;
      }
      return result;
    }
    catch (Exception e)
    {
      isCallBusy = false;
      handleOperationResult(e);
      return false;
    }
  }

  /**
   * Blocking single-file playback using the same null-marker and await handshake as getDigitsSync,
   * waiting for onPlayResult, onMediaResult or onNetworkError to fill playResult. A play refused
   * by the channel returns FAILED.
   */
  @Override
  public PlayerListener.PlayerResult playSync(String filename, int maxDigits, char [] termDigits, boolean clearDigitBuffer)
      throws CallerDisconnectedException
  {
    checkAlive();

    externalLock.lock();
    try
    {
      dropAsyncResults();

      if (isCallBusy)
      {
        throw new IllegalStateException("playSync can not be executed. Call is busy now");
      }
      else
      {
        isCallBusy = true;
      }
    }
    finally
    {
      externalLock.unlock();
    }

    PlayerListener.PlayerResult result = ERROR_PLAY_RESULT;
    internalLock.lock();
    try
    {
      playResult = null;
      if (call.play(this,
               filename,
               maxDigits,
               termDigits, clearDigitBuffer))
      {
        // Registered only once the channel has accepted the play.
        fsm.registerPlayOperation();
        try
        {
          do
          {
            waitListener.await();
          } while (playResult == null);
        }
        catch(InterruptedException e)
        {
        }

        checkAlive();
        result = playResult;
      }
    }
    catch (Exception e)
    {
      result = handleOperationResult(e);
    }
    finally
    {
      playResult = ERROR_PLAY_RESULT;
      internalLock.unlock();
      isCallBusy = false;
    }

    if (logger.isDebugEnabled())
      logger.debug("Play operation completed, cause is " + result);

    return result;
  }

  /**
   * Converts the prompt items into one media queue and plays it with playMedia, blocking until
   * onMediaResult fills playResult. A null prompt or an empty queue returns OK without touching
   * the channel. The disconnect check runs after both branches, so a dropped call throws even when
   * nothing was played.
   */
  @Override
  public PlayerListener.PlayerResult playSync(CompoundPrompt prompt, int maxDigits, char [] termDigits, boolean clearDigitBuffer)
      throws CallerDisconnectedException
  {
    checkAlive();

    externalLock.lock();
    try
    {
      dropAsyncResults();

      if (isCallBusy)
      {
        throw new IllegalStateException("playSync can not be executed. Call is busy now");
      }
      else
      {
        isCallBusy = true;
      }
    }
    finally
    {
      externalLock.unlock();
    }

    PlayerListener.PlayerResult result = ERROR_PLAY_RESULT;
    internalLock.lock();
    try
    {
      if (prompt != null)
      {
        // Conversion can throw FileNotFoundException, TtsException, VariableException or
        // MultiLanguagesException, which handleOperationResult below maps to fatal errors or
        // FAILED.
        Queue<MediaParams> queue = promptsToMediaParams(prompt.getItems(), maxDigits, termDigits, clearDigitBuffer, fsm.getScriptDefaultVoice());
        if (!queue.isEmpty())
        {
          playResult = null;
          call.playMedia(this, queue);
          fsm.registerPlayOperation();
          try
          {
            do
            {
              waitListener.await();
            }
            while (playResult == null);
          }
          catch (InterruptedException e)
          {
          }
          result = playResult;
        }
        else
        {
          result = PlayerListener.PlayerResult.OK;
        }
      }
      else
      {
        result = PlayerListener.PlayerResult.OK;
      }

      checkAlive();
    }
    catch (Exception e)
    {
      result = handleOperationResult(e);
    }
    finally
    {
      playResult = ERROR_PLAY_RESULT;
      internalLock.unlock();
      isCallBusy = false;
    }

    if (logger.isDebugEnabled())
      logger.debug("Play operation completed, cause is " + result);

    return result;
  }

  /**
   * Maps a failed media operation to an outcome. A disconnect throws first;
   * IncorrectCallStateException is rethrown as is; TTS license, TTS and missing-file errors become
   * IvrExecutionException with their module error; anything else, including OutOfResources, is
   * logged and returns FAILED. The license case is tested before the general TTS case so that, as
   * a subtype, it keeps its own error code.
   */
  private PlayerListener.PlayerResult handleOperationResult(Exception e) throws CallerDisconnectedException
  {
    // if the caller has disconnected, CallerDisconnectedException takes precedence over the others
    checkAlive();

    // log the exception, then either rethrow it as a fatal error or return the corresponding PlayerResult
    // the log level may be different for different exceptions
    if (e instanceof IncorrectCallStateException)
    {
      logger.info("Operation failed due to incorrect call state: " + e.getMessage());
      throw (IncorrectCallStateException) e;
    }
    else if (e instanceof TtsOutOfLicenseException)
    {
      logger.info("Operation failed due to TTS out of license");
      throw new IvrExecutionException(IvrModuleSystemError.TTS_OUT_OF_LICENSE, e);
    }
    else if (e instanceof TtsException)
    {
      logger.info("Operation failed due to TTS error", e);
      throw new IvrExecutionException(IvrModuleSystemError.TTS_ERROR, e);
    }
    else if (e instanceof FileNotFoundException)
    {
      logger.info("File to play does not exist");
      throw new IvrExecutionException(IvrModuleSystemError.PROMPT_DOESNOT_EXIST, e);
    }
    else if (e instanceof OutOfResources)
    {
      // Resource exhaustion is treated as recoverable: the caller receives FAILED instead of an
      // exception.
      logger.error("Operation failed due to out of resources: " + e.getMessage());
      return PlayerListener.PlayerResult.FAILED;
    }
    else
    {
      logger.error("Error occurred during media operation", e);
      return PlayerListener.PlayerResult.FAILED;
    }
  }

  /**
   * Unlike the other entry points, the whole start runs under externalLock, and isCallBusy is
   * claimed only after playMedia accepts a non-empty queue. Setting isPromptInterruptable before
   * unlocking ensures a completion callback on another thread, which must take the same lock,
   * reads the new value. A null prompt returns OK without claiming the channel or firing any
   * callback.
   */
  @Override
  public PlayerListener.PlayerResult playAsync(CompoundPrompt prompt, int maxDigits, char [] termDigits, boolean clearDigitBuffer)
      throws CallerDisconnectedException
  {
    checkAlive();
    externalLock.lock();
    try
    {
      dropAsyncResults();
      if (isCallBusy)
      {
        throw new IllegalStateException("playAsync can not be executed. Call is busy now");
      }
      try
      {
        if (prompt != null)
        {
          Queue<MediaParams> queue = promptsToMediaParams(prompt.getItems(), maxDigits, termDigits, clearDigitBuffer, fsm.getScriptDefaultVoice());
          if (!queue.isEmpty())
          {
            call.playMedia(externalMediaResultListener, queue);
            fsm.registerPlayOperation();
            isPromptInterruptable = prompt.isInterruptible();
            isCallBusy = true;
            if (fsm.getLogger().isDebugEnabled()) fsm.getLogger().debug("Background playing started successfully");
          }
          else
          {
            // An empty queue is reported as an immediate OK through the same listener path, so
            // installed listeners and futures still complete; the nested lock is taken again
            // without blocking because ReentrantLock allows reentry.
            externalMediaResultListener.onMediaResult(ResultCause.OK());
          }
        }
      }
      catch (Exception e)
      {
        isCallBusy = false;
        // Either throws for fatal errors or returns FAILED to the caller.
        return handleOperationResult(e);
      }
    }
    finally
    {
      externalLock.unlock();
    }

    return PlayerListener.PlayerResult.OK;
  }

  /**
   * Future form of playAsync(CompoundPrompt), with the same structure as getDigitsAsyncFuture. The
   * completing listener is installed first, and an INTERCEPT result is ignored while the far end
   * is disconnected. A FAILED start is thrown as an IvrExecutionException instead of being
   * returned in the future.
   */
  @Override
  public CompletableFuture<PlayerListener.PlayerResult> playPromptAsyncFuture(CompoundPrompt prompt, int maxDigits,
      char[] termDigits, boolean clearDigitBuffer)
  {
    final CompletableFuture<PlayerListener.PlayerResult> playResultFuture = new CompletableFuture<>();
    setMediaResultListener(playerResult -> {
      if (PlayerListener.PlayerResult.INTERCEPT != playerResult
          || call.isFarEndConnected())
      {
        playResultFuture.complete(playerResult);
      }
    });
    try
    {
      if (playAsync(prompt, maxDigits, termDigits, clearDigitBuffer) == PlayerListener.PlayerResult.FAILED)
      {
        String message = "Some error occurred during attempt to play async.";
        logger.error(message);
        throw new IvrExecutionException(IvrModuleSystemError.SYSTEM_ERR, message);
      }
    }
    catch (CallerDisconnectedException e)
    {
      return CompletableFutureUtil.failedFuture(e);
    }
    final CompletableFuture<Void> callerDisconnectedFuture = new CompletableFuture<>();
    CallListener callListener = c -> callerDisconnectedFuture.completeExceptionally(new CallerDisconnectedException());
    call.addCallListener(callListener);
    CompletableFuture<PlayerListener.PlayerResult> resultFuture =
        CompletableFuture.anyOf(callerDisconnectedFuture, playResultFuture)
            .thenApply(PlayerListener.PlayerResult.class::cast);
    return CompletableFutureUtil.completeAsync(resultFuture, fsm.getExecutorService())
        .whenComplete((ignored, throwable) -> this.onAsyncOperationCompleted(callListener));
  }

  /**
   * Plays the leading run of non-interruptible prompts one at a time and stops at the first
   * interruptible one. If one of them fails, its non-null error result is returned. Otherwise the
   * channel is claimed and the remaining prompts go out together with the recognition request. For
   * example, with prompts [A non-interruptible, B interruptible, C], A is played alone and B and C
   * are queued with the recognizer.
   */
  @Override
  public CompletableFuture<RecognizeResult> recognizeAsyncFuture(RecognizeParams params,
                                                                 List<CompoundPrompt> prompts)
  {
    try
    {
      checkAlive();
    }
    catch (CallerDisconnectedException e)
    {
      return CompletableFutureUtil.failedFuture(e);
    }

    // Shared with the recursive playback stages, which advance it past every prompt played, so the
    // recognition step knows where the queued prompts start.
    final AtomicInteger promptIndex = new AtomicInteger(0);
    return this.playPromptsBeforeRecognition(prompts, promptIndex)
        .thenCompose(result -> {
          if (result != null)
          {
            return CompletableFuture.completedFuture(result);
          }

          // Claimed only after the pre-play futures have released the channel; when it is still
          // busy, the IllegalStateException fails the returned future.
          acquireCallLock("recognizeAsyncFuture");

          int currentPromptIndex = promptIndex.get();
          return this.recognizeAfterPromptPlayed(params, prompts, currentPromptIndex);
        })
        .whenComplete((result, throwable) -> {
          // Runs on every completion path, clearing isCallBusy.
          releaseCallLock();
        });
  }

  /**
   * Same busy check as the blocking entry points, with the operation name used in the exception
   * message.
   */
  @VisibleForTesting
  void acquireCallLock(String operation)
  {
    externalLock.lock();
    try
    {
      if (isCallBusy)
      {
        throw new IllegalStateException(operation + " can not be executed. Call is busy now");
      }
      else
      {
        isCallBusy = true;
      }
    }
    finally
    {
      externalLock.unlock();
    }
  }

  /**
   * Clears isCallBusy under externalLock; it does not wait for or stop any channel operation.
   */
  @VisibleForTesting
  void releaseCallLock()
  {
    externalLock.lock();
    try
    {
      isCallBusy = false;
    }
    finally
    {
      externalLock.unlock();
    }
  }

  /**
   * Each remaining prompt is converted with maxDigits -1, IGNORE_TERM_DIGITS and buffer clearing
   * for its first item, and appended to the recognition request. The default MRCP headers are
   * applied next, and recognition starts with a listener local to this call. The result then races
   * a disconnect listener.
   */
  private CompletionStage<RecognizeResult> recognizeAfterPromptPlayed(RecognizeParams params,
                                                                      List<CompoundPrompt> prompts,
                                                                      int promptIndex)
  {
    final RecognizeParams.RecognizeParamsBuilder extendedRecogParamsBuilder = RecognizeParams.getBuilder(params);
    try
    {
      for (int i = promptIndex; i < prompts.size(); i++)
      {
        CompoundPrompt prompt = prompts.get(i);
        // remaining prompts are not played here, just collected into the recognition queue
        extendedRecogParamsBuilder.addMediaParams(promptsToMediaParams(prompt.getItems(), -1,
            IGNORE_TERM_DIGITS, true, fsm.getScriptDefaultVoice()));
      }
    }
    catch (Exception e)
    {
      // Fatal conversion errors escape as unchecked IvrExecutionException or
      // IncorrectCallStateException, a disconnect becomes a failed future, and any other error
      // yields a hardware-error result without starting recognition.
      try
      {
        this.handleOperationResult(e);
      }
      catch (CallerDisconnectedException cde)
      {
        return CompletableFutureUtil.failedFuture(cde);
      }
      return CompletableFuture.completedFuture(new RecognizeResult(null, ResultCause.hardwareError(), null));
    }
    extendedRecogParamsBuilder.applyDefaults(fsm.getIvrExecutor().getDefaultMrcpHeaders());
    final CompletableFuture<RecognizeResult> recognizeResultFuture = new CompletableFuture<>();
    // Completes the future directly instead of writing the shared recogResult field, so it does
    // not take internalLock.
    RecognizerListener recognizerListener = new RecognizerListener()
    {
      @Override
      public void onRecognizeResult(SecureValue result, String completionCause, ResultCause cause)
      {
        recognizeResultFuture.complete(new RecognizeResult(result, cause, completionCause));
      }

      @Override
      public void onRecognizeFailed(String completionCause)
      {
        recognizeResultFuture.complete(new RecognizeResult(null, ResultCause.OK(), completionCause));
      }
    };
    try
    {
      call.recognize(recognizerListener, extendedRecogParamsBuilder.build());
    }
    catch (Exception e)
    {
      // A failure to start recognition is classified by getRecognizeErrorResult, which may throw a
      // wrapped exception instead of returning.
      return CompletableFuture.completedFuture(getRecognizeErrorResult(e));
    }
    final CompletableFuture<Void> callerDisconnectedFuture = new CompletableFuture<>();
    CallListener callListener = c -> callerDisconnectedFuture.completeExceptionally(new CallerDisconnectedException());
    call.addCallListener(callListener);
    CompletableFuture<RecognizeResult> resultFuture =
        CompletableFuture.anyOf(callerDisconnectedFuture, recognizeResultFuture)
            .thenApply(RecognizeResult.class::cast);
    // handle rather than whenComplete lets a failed race be turned into an ordinary
    // RecognizeResult where possible.
    return CompletableFutureUtil.completeAsync(resultFuture, fsm.getExecutorService())
        .handle((result, throwable) -> processRecognizeResult(callListener, result, throwable));
  }

  /**
   * Always detaches the disconnect listener before inspecting the outcome.
   */
  private RecognizeResult processRecognizeResult(CallListener callListener,
                                                 RecognizeResult result,
                                                 Throwable throwable)
  {
    call.removeCallListener(callListener);
    if (throwable != null)
    {
      return getRecognizeErrorResult(throwable);
    }

    if (logger.isDebugEnabled())
    {
      logger.debug("Recognition result = " + result);
    }
    return result;
  }

  /**
   * Exceptions are classified by handleOperationResult: a disconnect is rethrown wrapped, fatal
   * errors propagate, and anything else becomes a hardware-error result with no value. A Throwable
   * that is not an Exception is always rethrown wrapped.
   */
  private RecognizeResult getRecognizeErrorResult(Throwable e)
  {
    if (e instanceof Exception)
    {
      try
      {
        this.handleOperationResult((Exception) CastUtils.cast(e));
      }
      catch (CallerDisconnectedException cde)
      {
        throw CompletableFutureUtil.wrap(cde);
      }
      return new RecognizeResult(null, ResultCause.hardwareError(), null);
    }
    else
    {
      throw CompletableFutureUtil.wrap(e);
    }
  }

  /**
   * Recursively plays prompts from promptIndex while they are non-interruptible, each with
   * maxDigits -1, IGNORE_TERM_DIGITS and no buffer clearing. It completes with null to mean "go on
   * to recognition" and with a hardware-error result when a playback is unsuccessful. For example,
   * [A, B] both non-interruptible are played in order, leaving promptIndex at 2.
   */
  private CompletableFuture<RecognizeResult> playPromptsBeforeRecognition(
      List<CompoundPrompt> prompts, AtomicInteger promptIndex)
  {
    int currIndex = promptIndex.get();
    if (currIndex < prompts.size() && !prompts.get(currIndex).isInterruptible())
    {
      return this.playPromptAsyncFuture(prompts.get(currIndex), -1,
          VoiceChannel.IGNORE_TERM_DIGITS, false)
          .thenCompose(result -> {
            if (result.isSuccessful())
            {
              promptIndex.incrementAndGet();
              return this.playPromptsBeforeRecognition(prompts, promptIndex);
            }
            else
            {
              fsm.getLogger().info("Pre-recognize play has been failed! Returning " + result);
              return CompletableFuture.completedFuture(new RecognizeResult(null, ResultCause.hardwareError(), null));
            }
          });
    }
    else
    {
      return CompletableFutureUtil.nullFuture();
    }
  }

  /**
   * Replaces the forwarding target of the async digits delegate without taking any lock; null
   * stops forwarding.
   */
  @Override
  public void setGetDigitsListener(GetDigitsListener listener)
  {
    externalGetDigitsListener.setListener(listener);
  }

  /**
   * Replaces the forwarding target of the async play delegate; null stops forwarding.
   */
  @Override
  public void setMediaResultListener(PlayerListener listener)
  {
    externalMediaResultListener.setListener(listener);
  }

  /**
   * When an operation is running, an interruptible one is stopped on the channel and the thread
   * waits for the async callback to signal asyncOperationStopped. A non-interruptible prompt is
   * left to finish and the thread waits on interruptablePrompt. await releases externalLock so the
   * callback can take it. isCallBusy is cleared on every exit, including interruption.
   */
  @Override
  public void stopAsyncOperation()
  {
    externalLock.lock();
    try
    {
      if (isCallBusy)
      {
        if (isPromptInterruptable)
        {
          call.stopChannelOperations();
          asyncOperationStopped.await();
        }
        else
        {
          interruptablePrompt.await();
        }
      }
    }
    catch (InterruptedException e)
    {
      logger.warn("stopAsyncOperation is interrupted", e);
    }
    finally
    {
      isCallBusy = false;
      externalLock.unlock();
    }
  }

  @Override
  public void startCallRecording(String moduleName, long moduleId) throws Exception
  {
    checkAlive();
    // Recording is delegated to the recording manager and does not claim isCallBusy.
    fsm.getIvrExecutor().getRecordingManager().startRecordingCall(call,
                                                                  moduleName,
                                                                  moduleId,
                                                                  true);
  }

  @Override
  public void stopCallRecording()
  {
    // No disconnect check, so recording can be stopped after the caller hangs up; the session is
    // identified by the call session id.
    fsm.getIvrExecutor().getRecordingManager().stopRecordingCall(call.getCallSessionID());
  }

  @Override
  public RecordingResult recordSync(int maxDigits,
                                    int maxSilence,
                                    int maxTime,
                                    char [] termDigits,
                                    long moduleId,
                                    String moduleName,
                                    boolean suppressDtmf) throws Exception
  {
    // Builds the request with the buffer cleared, word counting on, the module id and name, and a
    // base name taken from the CDR session id. The term digits are turned into a String, and the
    // type and codec are fixed to RECORDING and RECORD_PLAY_CODEC.
    RecordingParams recordingParams =
        RecordingParams.builder()
            .maxDigits(maxDigits)
            .maxSilence(maxSilence)
            .maxTime(maxTime)
            .termDigits(new String(termDigits))
            .clearDigitBuffer(true)
            .ivrModuleId(moduleId)
            .recordingName(moduleName)
            .baseName(String.valueOf(call.getCDRSession().getId()))
            .suppressDtmf(suppressDtmf)
            .wordCountEnabled(true)
            .recordingType(RecordingType.RECORDING)
            .recordCodecType(RecordParams.RecordCodecType.RECORD_PLAY_CODEC)
            .build();

    return recordSync(recordingParams);
  }

  @Override
  public RecordingResult recordSync(RecordingParams recordingParams) throws Exception
  {
    checkAlive();
    // Blocks inside the recording manager; isCallBusy is not consulted.
    return fsm.getIvrExecutor().getRecordingManager()
        .recordInputSync(call, recordingParams);
  }

  @Override
  public CompletableFuture<RecordingResult> recordAsyncFuture(RecordingParams recordingParams) throws Exception
  {
    checkAlive();
    CompletableFuture<RecordingResult> resultFuture = fsm.getIvrExecutor().getRecordingManager()
      .recordInputAsync(call, recordingParams);

    // The manager's future is passed through CompletableFutureUtil.completeAsync with the FSM
    // executor service, as the other future methods do.
    return CompletableFutureUtil.completeAsync(resultFuture, fsm.getExecutorService());
  }

  private void checkAlive() throws CallerDisconnectedException
  {
    // Disconnect check used at every entry point and again after each blocking wait.
    if(call.isDisconnected()) throw new CallerDisconnectedException();
  }

  /**
   * Flattens prompt items into channel media steps in order, dispatching on the item type and
   * recursing for multi-language items. Only the first item gets the caller's clearDigitBuffer;
   * for example, [file, pause, tts] with true yields true, false, false. A TTS item whose XML
   * cannot be read is logged and skipped, and an unknown type throws IllegalArgumentException.
   */
  LinkedList<MediaParams> promptsToMediaParams(List<PromptItem> prompts, int maxDigits, char [] termDigits, boolean clearDigitBuffer, String defaultVoice)
      throws FileNotFoundException, TtsException, VariableException, MultiLanguagesException
  {
    LinkedList<MediaParams> result = new LinkedList<>();
    for (PromptItem prompt : prompts)
    {
      if (prompt instanceof FilePrompt)
      {
        result.addAll(
            filePromptToMediaParams((FilePrompt) prompt, maxDigits, termDigits, clearDigitBuffer));
      }
      else if (prompt instanceof PausePrompt)
      {
        result.add(pauseToMediaParam((PausePrompt) prompt, maxDigits, termDigits, clearDigitBuffer));
      }
      else if (prompt instanceof TTSPrompt)
      {
        try
        {
          result.add(ttsToMediaParam((TTSPrompt) prompt, maxDigits, termDigits, clearDigitBuffer, defaultVoice));
        }
        catch (JAXBException e)
        {
          fsm.getLogger().error("Failed to read TTS prompt, trying to skip it " + prompt, e);
        }
      }
      else if (prompt instanceof MultiLanguagesPromptItem)
      {
        result.addAll(multiLanguagesToMediaParam((MultiLanguagesPromptItem) prompt, maxDigits,
            termDigits, clearDigitBuffer));
      }
      else
      {
        throw new IllegalArgumentException("Unsupported prompt type detected: " + prompt);
      }
      // Runs after skipped TTS items as well, so a skipped first item still stops later items from
      // clearing the buffer.
      clearDigitBuffer = false;
    }
    return result;
  }

  /**
   * Resolves a file prompt from one of three sources: a direct file, a selected prompt looked up
   * by id for the current language, or file names read from a variable. A selected prompt that is
   * unknown, has no file for the language, or is flagged with missing data throws
   * FileNotFoundException. A variable can give several files, and only the first may clear the
   * buffer.
   */
  List<? extends MediaParams> filePromptToMediaParams(FilePrompt prompt, int maxDigits, char [] termDigits, boolean clearDigitBuffer) throws FileNotFoundException
  {
    if (prompt.getNasFile() != null)
    {
      String fileName = prompt.getNasFile().toString();
      return Arrays.asList(new PlayParams(fileName, maxDigits, termDigits, clearDigitBuffer));
    }
    else
    {
      String lang = ExecUtils.getCurrentLanguage(fsm);
      if (prompt.getPromptData().isPromptSelected())
      {
        PromptValue pv = fsm.getIvrExecutor().getObjectCache().getPrompts().findById(prompt.getPromptId());
        if (pv == null || pv.getFilename(lang) == null || fsm.getIvrExecutor().hasPromptMissedData(pv.getId()))
        {
          throw new FileNotFoundException();
        }

        String fileName = fsm.getIvrExecutor().getPromptSupport().getNasFileName(pv, lang);
        return Arrays.asList(new PlayParams(fileName, maxDigits, termDigits, clearDigitBuffer));
      }
      else
      {
        // Get filename from variable
        List<PlayParams> result = new ArrayList<>();
        for (String s : ExecUtils.getFileNameFromVariable(fsm, prompt.getPromptData().getPromptVariableName(), lang))
        {
          result.add(new PlayParams(s, maxDigits, termDigits, clearDigitBuffer));
          clearDigitBuffer = false;
        }
        return result;
      }
    }
  }

  /**
   * Looks up the multi-language prompt by id and throws MultiLanguagesException when it is absent.
   * The voice defaults to the script's default; when the prompt has the current language, each
   * script language whose code matches overwrites it, so the last match wins. The one-element
   * array is a mutable holder the lambda can write. The items for the language, or the default
   * items, are converted recursively with that voice.
   */
  List<? extends MediaParams> multiLanguagesToMediaParam(MultiLanguagesPromptItem promptItem, int maxDigits, char [] termDigits,
      boolean clearDigitBuffer) throws FileNotFoundException, VariableException, TtsException, MultiLanguagesException
  {
    String language = ExecUtils.getCurrentLanguage(fsm);
    MultiLanguagesPrompt prompt = fsm.getIvrExecutor().getScript().getMultiLanguagesPrompt(promptItem.getPromptId());
    if(prompt == null)
    {
      throw new MultiLanguagesException("Multi language prompt with name " + promptItem.getPromptId() + "was not found");
    }

    String[] defaultVoice = new String[]{fsm.getScriptDefaultVoice()};

    if(prompt.hasLanguage(language))
    {
      fsm.getIvrExecutor().getScript().getLanguages().forEach(domainLanguage -> {
        if(domainLanguage.getLang().equals(language))
        {
          defaultVoice[0] = domainLanguage.getLanguageAndVoice();
        }
      });
    }

    return promptsToMediaParams(prompt.getForLanguageOrDefault(language), maxDigits, termDigits, clearDigitBuffer, defaultVoice[0]);
  }

  MediaParams pauseToMediaParam(PausePrompt prompt, int maxDigits, char [] termDigits, boolean clearDigitBuffer)
  {
    // A pause is sent as a digit-collection step whose wait is the prompt timeout, so it honours
    // the same maxDigits, termDigits and buffer flag as the surrounding prompts.
    return new GetDigitParams(maxDigits, -1, prompt.getTimeout(), termDigits, clearDigitBuffer, true);
  }

  /**
   * Builds the speech XML from the variable view chosen by getVariables. A static prompt with a
   * pre-rendered file is played as a file, and otherwise the XML is synthesized; dynamic prompts
   * are always synthesized.
   */
  MediaParams ttsToMediaParam(TTSPrompt prompt, int maxDigits, char [] termDigits, boolean clearDigitBuffer, String defaultVoice)
      throws TtsException, JAXBException
  {
    SecureValue speechXml = prompt
        .getSpeechXml(getVariables(), fsm.getProperties(), defaultVoice, fsm.getDefaultDomainTtsVoices());
    if (prompt.isStatic())
    {
      String preCreatedFileName = fsm.getIvrExecutor().getStaticTtsFileName(speechXml);
      if (preCreatedFileName != null)
      {
        if (fsm.getLogger().isDebugEnabled())
          fsm.getLogger().debug("Pre-created file prompt exists for static TTS: " + preCreatedFileName);
        return new PlayParams(preCreatedFileName, maxDigits, termDigits, clearDigitBuffer);
      }
      else
      {
        fsm.getLogger().debug("No pre-created file found for static TTS, speaking it");
        return new TTSParams(speechXml, maxDigits, termDigits, clearDigitBuffer);
      }
    }
    else
    {
      fsm.getLogger().debug("TTS is dynamic");
      return new TTSParams(speechXml, maxDigits, termDigits, clearDigitBuffer);
    }
  }

  /**
   * Chooses the time-zone converting view when the script enables IVR time zone in assignment, and
   * otherwise the FSM's own variables.
   */
  @VisibleForTesting
  Variables getVariables()
  {
    if (fsm.getIvrExecutor().getScript().isUseIvrTimeZoneInAssignment())
    {
      return timeZoneConvertedVariables;
    }
    else
    {
      return fsm.getVariables();
    }
  }

  /**
   * Completion handler for getDigitsAsync. Under externalLock it records currentGetDigitsResult,
   * forwards it, then always clears isCallBusy and signals asyncOperationStopped, even when the
   * forwarded listener throws. The forwarded listener runs while externalLock is held.
   */
  private class DigitOperationListenerImpl implements DigitOperationListener
  {
    private GetDigitsListener listener;

    @Override
    public void onDigitResult(SecureValue digits, ResultCause cause)
    {
      externalLock.lock();
      try
      {
        currentGetDigitsResult = new GetDigitsListener.GetDigitsResult(cause, digits);
        if (listener != null)
          listener.onGetDigitsCompleted(currentGetDigitsResult);
      }
      finally
      {
        try
        {
          isCallBusy = false;

          // now it is not interruptable - but we do not check it since we want to release waiting threads in stopAsyncOperation()
          asyncOperationStopped.signal();
        }
        finally
        {
          externalLock.unlock();
        }
      }
    }

    @Override
    public void onNetworkError()
    {
      externalLock.lock();
      try
      {
        // A network error is reported as FAILED with no digits.
        currentGetDigitsResult = new GetDigitsListener.GetDigitsResult(PlayerListener.PlayerResult.FAILED, null);
        if (listener != null)
          listener.onGetDigitsCompleted(currentGetDigitsResult);
      }
      finally
      {
        try
        {
          isCallBusy = false;

          asyncOperationStopped.signal();
        }
        finally
        {
          externalLock.unlock();
        }
      }
    }

    @Override
    public void onTransmissionEnded()
    {
    }

    public void setListener(GetDigitsListener listener)
    {
      this.listener = listener;
    }
  }

  /**
   * Completion handler for both playAsync overloads, in the same locked store-forward-release
   * pattern. onMediaResult, which ends queued playback, also releases a stopAsyncOperation blocked
   * on a non-interruptible prompt and restores the interruptible default. onPlayResult, used by
   * single-file playback, leaves that flag untouched.
   */
  private class MediaResultListenerImpl implements MediaResultListener, PlayOperationListener
  {
    private PlayerListener listener;

    @Override
    public void onMediaResult(ResultCause cause)
    {
      externalLock.lock();
      try
      {
        currentPlayerResult = PlayerListener.PlayerResult.translate(cause);
        if (listener != null)
          listener.onPlayCompleted(currentPlayerResult);
      }
      finally
      {
        try
        {
          isCallBusy = false;
          if (!isPromptInterruptable)
          {
            interruptablePrompt.signal();
            isPromptInterruptable = true;
          }
          asyncOperationStopped.signal();
        }
        finally
        {
          externalLock.unlock();
        }
      }
    }

    public void setListener(PlayerListener listener)
    {
      this.listener = listener;
    }

    @Override
    public void onPlayResult(Long playTime, ResultCause cause)
    {
      externalLock.lock();
      try
      {
        currentPlayerResult = PlayerListener.PlayerResult.translate(cause);
        if (listener != null)
          listener.onPlayCompleted(currentPlayerResult);
      }
      finally
      {
        try
        {
          isCallBusy = false;
          asyncOperationStopped.signal();
        }
        finally
        {
          externalLock.unlock();
        }
      }
    }

    @Override
    public void onNetworkError()
    {
      externalLock.lock();
      try
      {
        currentPlayerResult = PlayerListener.PlayerResult.FAILED;
        if (listener != null)
          listener.onPlayCompleted(currentPlayerResult);
      }
      finally
      {
        try
        {
          isCallBusy = false;
          asyncOperationStopped.signal();
        }
        finally
        {
          externalLock.unlock();
        }
      }
    }

    @Override
    public void onTransmissionEnded()
    {
    }
  }

  /**
   * Read-only variable view for TTS: only getValue is supported, and every other method throws
   * IvrExecutionException. A CRM variable of type TIME with a value is converted from UTC to the
   * FSM time zone; any other value is returned as stored.
   */
  @VisibleForTesting
  static class TimeZoneConvertedVariables implements Variables
  {
    public static final String OPERATION_IS_NOT_ALLOWED = "Operation is not allowed";
    private final IvrFSM fsm;

    public TimeZoneConvertedVariables(IvrFSM fsm)
    {
      this.fsm = fsm;
    }

    @Override
    public Value getValue(String varName) throws VariableException
    {

      // here we search for variable, not value
      // this allows to convert time only to CRM variables
      Variable var = fsm.getVariables().getVariable(varName);

      // The variable itself is fetched, not only its value, so the CRM check can be made; non-CRM
      // TIME variables are not converted.
      if (var instanceof CrmDataTypeVariable && var.getValue() != null && var.getType() == Type.TIME)
      {
        return TimeZoneConverterFactory.get(TimeZone.getTimeZone("UTC"), fsm.getTimezone())
            .convert((TimeValue)var.getValue());
      }
      else
      {
        return var.getValue();
      }
    }

    @Override
    public Type getType(String varName)
    {
      throw new IvrExecutionException(IvrModuleSystemError.SYSTEM_ERR, OPERATION_IS_NOT_ALLOWED);
    }

    @Override
    public void setValue(String varName, Value newValue)
    {
      throw new IvrExecutionException(IvrModuleSystemError.SYSTEM_ERR, OPERATION_IS_NOT_ALLOWED);
    }

    @Override
    public Map<String, Value> getValues(int attributes)
    {
      throw new IvrExecutionException(IvrModuleSystemError.SYSTEM_ERR, OPERATION_IS_NOT_ALLOWED);
    }

    @Override
    public Variable getVariable(String name)
    {
      throw new IvrExecutionException(IvrModuleSystemError.SYSTEM_ERR, OPERATION_IS_NOT_ALLOWED);
    }

    @Override
    public void setFromSecureValue(String varName, SecureValue newValue)
    {
      throw new IvrExecutionException(IvrModuleSystemError.SYSTEM_ERR, OPERATION_IS_NOT_ALLOWED);
    }

    @Override
    public Logger getLogger()
    {
      throw new IvrExecutionException(IvrModuleSystemError.SYSTEM_ERR, OPERATION_IS_NOT_ALLOWED);
    }
  }

  /**
   * Plays the prompts in order until an interruptible one is cut short by a key, then reads one
   * digit with noInputTimeout as both the silence and total limit. The buffer is cleared only if
   * no prompt was interrupted, so the interrupting key is the digit returned. For example, with [A
   * non-interruptible, B interruptible], pressing 7 during B ends play with MAX_DIGITS and 7 is
   * read.
   */
  @Override
  public CompletableFuture<SecureValue> playPromptsAndGetDigitAsyncFuture(List<CompoundPrompt> prompts,
      int noInputTimeout, boolean secure)
  {
    AtomicBoolean clearDigit = new AtomicBoolean(true);
    return this.playPromptBeforeGetDigits(prompts, 0, clearDigit)
        .thenCompose(ignored -> getDigitsAsyncFuture(1, noInputTimeout, noInputTimeout,
            IGNORE_TERM_DIGITS, clearDigit.get(), secure))
        .thenApply(gdRes -> {
          logger.info("Digit entered, after prompt playing: " + gdRes.digits);
          return gdRes.digits;
        });
  }

  /**
   * Recursive step that plays the prompt at promptIndex and either stops, when an interruptible
   * prompt returns MAX_DIGITS, or moves on to the next index. An unsuccessful playback fails the
   * chain with a wrapped IvrExecutionException.
   */
  private CompletableFuture<Void> playPromptBeforeGetDigits(
      List<CompoundPrompt> prompts, int promptIndex, AtomicBoolean clearDigit)
  {
    if (promptIndex < prompts.size())
    {
      CompoundPrompt prompt = prompts.get(promptIndex);
      if (logger.isDebugEnabled()) {
        logger.debug("Attempting to play prompt " + promptIndex
            + " from " + prompts.size() + ": " + prompt);
      }
      // One key interrupts an interruptible prompt, while -1 lets a non-interruptible one play to
      // the end.
      int maxDigits = prompt.isInterruptible() ? 1 : -1;
      return this.playPromptAsyncFuture(prompt, maxDigits,
          IGNORE_TERM_DIGITS, true)
          .thenCompose(plResult -> {
            if (!plResult.isSuccessful())
            {
              logger.info("Prompt playing failed: " + plResult);
              throw CompletableFutureUtil.wrap(new IvrExecutionException(IvrModuleSystemError.SYSTEM_ERR,
                  "Error occured during playing prompt, cause is " + plResult));
            }
            // MAX_DIGITS from a non-interruptible prompt does not stop the sequence; only an
            // interruptible prompt keeps its key for the digit read.
            if (plResult == PlayerListener.PlayerResult.MAX_DIGITS
                && prompt.isInterruptible())
            {
              clearDigit.set(false);
              return CompletableFutureUtil.nullFuture();
            }
            else
            {
              return this.playPromptBeforeGetDigits(prompts, promptIndex + 1, clearDigit);
            }
          });
    }
    else
    {
      return CompletableFutureUtil.nullFuture();
    }
  }
}
