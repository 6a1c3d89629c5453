/*
 * Plays a prompt file to one call's caller through a bridge IVR channel, and tracks play, pause
 * and stop as a small state machine. The public calls (playPrompt, stopPromptPlaying,
 * pausePromptPlaying) and the channel's result callback (onPlayResult) each look up the handler
 * for curState, let it act on this player, and store the state it returns. Stop and pause are
 * asynchronous: the handler sends the command and creates a condition, and the caller waits on it
 * under stopLock until the result callback signals it or a 10-second timeout passes. A paused
 * prompt keeps its offset, and a timer stops it if it is not resumed.
 */
package com.syratec.mcl;

import com.syratec.cc.app.ChannelDuplexMode;
import com.syratec.cc.app.legs.AppLegMsg;
import com.syratec.cc.app.legs.AppLegState;
import com.syratec.cc.app.ui.AppUIPlayer;
import com.syratec.cc.cm.PlayerParams;
import com.syratec.cc.utils.PrefixLoggerFactory;
import com.syratec.messenger.agent.AgentMessenger;
import com.syratec.telecom.OutOfResources;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.ResultCause;

import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

import javax.ejb.FinderException;

import org.slf4j.Logger;

/**
 * Prompt player driven by a state machine; each state has its own handler.
 */
public class MclUIPlayer extends AppUIPlayer {

  final MclTCall tCall;

  /**
   * Create AppUI If
   *
   * @param messenger AgentMessenger context
   * @param cs        Channel service
   * @param userID    Ubid of default user
   * @param logID     id for logger
   * @param tCall     call that this If will serve
   */
  public MclUIPlayer(AgentMessenger messenger, MclChannelService cs, MclTCall tCall, Long userID, String logID) {
    // The superclass gets the same values, and this class also keeps its own private copies for
    // use here.
    super(messenger, cs, tCall, userID, logID);
    this.messenger = messenger;
    this.cs = cs;
    this.userID = userID;
    // Log lines are tagged with the superclass name plus the logID prefix.
    this.log = PrefixLoggerFactory.getLogger(AppUIPlayer.class, logID);
    this.tCall = tCall;
  }

  @SuppressWarnings("serial")
  public static class PlayerException extends RuntimeException {
    public PlayerException(String msg, Throwable cause) {
      super(msg, cause);
    }

    public PlayerException(String msg) {
      super(msg);
    }
  }

  /**
   * IDLE means no prompt; PLAY means playing; PAUSE means paused at playOffset; WAIT_STOP and
   * WAIT_PAUSE mean a stop or pause was sent and the channel's result is awaited.
   */
  private enum PlayerState {
    IDLE, PLAY, PAUSE, WAIT_STOP, WAIT_PAUSE
  }

  /**
   * One stateless handler per state, shared by every player; all per-call data lives in the
   * MclUIPlayer passed in as ctx.
   */
  private static final Map<PlayerState, PlayerStateHandler> handlers = new ConcurrentHashMap<MclUIPlayer.PlayerState, MclUIPlayer.PlayerStateHandler>();

  static {
    handlers.put(PlayerState.IDLE, new IDLE_State());
    handlers.put(PlayerState.PLAY, new PLAY_State());
    handlers.put(PlayerState.PAUSE, new PAUSE_State());
    handlers.put(PlayerState.WAIT_STOP, new WAIT_STOP_State());
    handlers.put(PlayerState.WAIT_PAUSE, new WAIT_PAUSE_State());
  }

  private final AgentMessenger messenger;

  private final MclChannelService cs;

  private final Logger log;

  private final Long userID;

  /**
   * Read and written under stopLock, and every transition goes through setPlayerState.
   */
  private PlayerState curState = PlayerState.IDLE;

  /**
   * The prompt last started; it is kept after the prompt ends so that needRestartPlayer can
   * compare a new request against it.
   */
  private PlayerParams playerParams = null;
  private MclIvrChannel ivrChannel = null;
  /**
   * Position to resume from; reset to 0 for a new prompt and set from the channel result on pause.
   */
  private long playOffset = 0;
  /**
   * Non-null while a stop or pause acknowledgement is awaited; null means there is nothing to wait
   * for.
   */
  private Condition stopCond = null;
  private Timer pauseTimer = null;

  private void playDone() {
    messenger.playDone(userID, playerParams.getDbID());
  }

  private void setCurrentOffset(long offset) {
    playOffset = offset;
  }

  /**
   * Gets a bridge player channel, joins it to the call, then plays from offset 0; throws
   * OutOfResources when the channel service returns no channel.
   */
  private void startPlayPrompt(PlayerParams params) {
    ivrChannel = cs.getBridgePlayer(userID);
    if (ivrChannel == null) {
      throw new OutOfResources("Could not get ivr channel to play prompt");
    }
    setCurrentOffset(0);
    playerParams = params;
    // Transmission from ivr to caller is in current TCall
    try {
      getAppTCall().addLegForChannel(ivrChannel, ChannelDuplexMode.MUTABLE, "AppUIPlayer");
    } catch (RuntimeException ex) {
      log.error(" - Runtime exception on add player leg to tCall", ex);
      // The channel is released before the rethrow so that a failed leg add does not leave the IVR
      // channel allocated.
      releaseIvrChannel();
      throw ex;
    }
    startPlayIvr(params.getFilename(), playOffset);
  }

  private void resumePlay() {
    startPlayIvr(playerParams.getFilename(), playOffset);
  }

  private void startPlayIvr(String filename, long offset) {
    PlayParams playParams = new PlayParams();
    playParams.setFilename(filename);
    playParams.setFileOffset(offset);
    // A nonzero offset means the prompt was paused, so the channel is resumed instead of started
    // anew.
    if (offset != 0) {
      ivrChannel.resume();
    } else {
      ivrChannel.play(this, playParams);
    }
  }

  private void releaseIvrChannel() {
    // Returns the channel to the service and clears the field, so a second call does nothing.
    if (ivrChannel != null) {
      cs.releaseMediaChannel(ivrChannel);
      ivrChannel = null;
    }
  }

  private void removeIvrFromTCall() {
    getAppTCall().removeLegForChannel(ivrChannel);
  }

  private static final int STOP_TIMEOUT = 10;

  /**
   * await releases stopLock while waiting, which lets onPlayResult, which takes only stopLock, run
   * and signal. playerLock stays held, so other play, stop or pause calls queue behind this wait.
   */
  private void waitStopAck() {
    if (stopCond == null) {
      return;
    }
    try {
      boolean res = stopCond.await(STOP_TIMEOUT, TimeUnit.SECONDS);
      if (!res) {
        log.warn(" - Timeout wait stop from ivr channel in player");
      }
    } catch (Exception ex) {
      log.warn(" - Exception on wait stop from ivr channel in player", ex);
    } finally {
      // Cleared in every outcome so that a later stop or pause starts without a stale condition.
      stopCond = null;
    }
  }

  /**
   * Called from onPlayResult with stopLock held, as signalAll requires.
   */
  private void notifyStopAck() {
    if (stopCond != null) {
      stopCond.signalAll();
      stopCond = null;
    }
  }

  private void createStopCondition() {
    if (stopCond != null) {
      log.warn(" - Condition not null on create new one");
    }
    stopCond = stopLock.newCondition();
  }

  /**
   * The leg leaves the call at once; the channel itself is released only when its result arrives
   * in WAIT_STOP.
   */
  private void stopPlay() {
    ivrChannel.stop();
    removeIvrFromTCall();
    createStopCondition();
  }

  /**
   * The leg stays in the call and the channel is kept, so resume can continue on the same channel.
   */
  private void pausePlay() {
    ivrChannel.pause();
    startPauseTimer();
    createStopCondition();
  }

  /**
   * After the pause timeout of playerParams, in milliseconds, a timer thread calls
   * stopPromptPlaying, which takes both locks itself.
   */
  private void startPauseTimer() {
    pauseTimer = new Timer();
    pauseTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        stopPromptPlaying();
      }
    }, playerParams.getPauseTimeout());
  }

  /**
   * Ends the timer thread so that a resumed or stopped prompt is not stopped later when the pause
   * timeout expires.
   */
  private void cancelPauseTimer() {
    if (pauseTimer != null) {
      pauseTimer.cancel();
      pauseTimer = null;
    }
  }

  @SuppressWarnings("serial")
  private static class IncorrectPlayerStateException extends Exception {
    IncorrectPlayerStateException(String msg) {
      super(msg);
    }
  }

  /**
   * Each event fails by default with IncorrectPlayerStateException naming the event, and a state
   * overrides only the events it accepts.
   */
  private static abstract class PlayerStateHandler {
    PlayerState play(MclUIPlayer ctx, PlayerParams p) throws IncorrectPlayerStateException {
      throw new IncorrectPlayerStateException("play");
    }

    PlayerState stop(MclUIPlayer ctx) throws IncorrectPlayerStateException {
      throw new IncorrectPlayerStateException("stop");
    }

    PlayerState pause(MclUIPlayer ctx) throws IncorrectPlayerStateException {
      throw new IncorrectPlayerStateException("pause");
    }

    PlayerState resume(MclUIPlayer ctx) throws IncorrectPlayerStateException {
      throw new IncorrectPlayerStateException("resume");
    }

    PlayerState result(MclUIPlayer ctx, Long pos) throws IncorrectPlayerStateException {
      throw new IncorrectPlayerStateException("result");
    }
  }

  private void setPlayerState(PlayerState state) {
    log.debug(" - {}-->{}", curState, state);
    curState = state;
  }

  /**
   * Stop and pause are accepted here and change nothing, so callers may issue them when no prompt
   * is playing.
   */
  private static class IDLE_State extends PlayerStateHandler {

    @Override
    PlayerState play(MclUIPlayer ctx, PlayerParams p) {
      ctx.startPlayPrompt(p);
      return PlayerState.PLAY;
    }

    @Override
    PlayerState stop(MclUIPlayer ctx) {
      return PlayerState.IDLE;
    }

    @Override
    PlayerState pause(MclUIPlayer ctx) {
      return PlayerState.IDLE;
    }
  }

  private static class PLAY_State extends PlayerStateHandler {
    @Override
    PlayerState stop(MclUIPlayer ctx) {
      ctx.stopPlay();
      return PlayerState.WAIT_STOP;
    }

    @Override
    PlayerState pause(MclUIPlayer ctx) {
      ctx.pausePlay();
      return PlayerState.WAIT_PAUSE;
    }

    /**
     * The prompt reached its end on its own, so the leg is detached, the channel released and the
     * messenger told it is done.
     */
    @Override
    PlayerState result(MclUIPlayer ctx, Long pos) {
      ctx.removeIvrFromTCall();
      ctx.releaseIvrChannel();
      ctx.playDone();
      return PlayerState.IDLE;
    }
  }

  private static class PAUSE_State extends PlayerStateHandler {
    @Override
    PlayerState stop(MclUIPlayer ctx) {
      ctx.stopPlay();
      ctx.cancelPauseTimer();
      return PlayerState.WAIT_STOP;
    }

    @Override
    PlayerState resume(MclUIPlayer ctx) {
      ctx.cancelPauseTimer();
      ctx.resumePlay();
      return PlayerState.PLAY;
    }

    /**
     * A repeated pause leaves the prompt paused.
     */
    @Override
    PlayerState pause(MclUIPlayer ctx) {
      return PlayerState.PAUSE;
    }
  }

  private static class WAIT_STOP_State extends PlayerStateHandler {
    @Override
    PlayerState result(MclUIPlayer ctx, Long pos) {
      // The waiting stopper is woken first; stopPlay already removed the leg, so only the channel
      // is released here.
      ctx.notifyStopAck();
      ctx.releaseIvrChannel();
      ctx.playDone();
      return PlayerState.IDLE;
    }
  }

  private static class WAIT_PAUSE_State extends PlayerStateHandler {
    @Override
    PlayerState result(MclUIPlayer ctx, Long pos) {
      // pos is the play time the channel reported, and the old offset stays when it is missing.
      // onNetworkError passes 0, which makes a later resume start a fresh play from the beginning.
      if (pos != null) {
        ctx.setCurrentOffset(pos);
      }
      ctx.notifyStopAck();
      return PlayerState.PAUSE;
    }
  }

  private PlayerStateHandler getCurrentHandler() {
    return handlers.get(curState);
  }

  /**
   * True only when a prompt was started before and the new one differs in type or database id. For
   * example, a previous dbID 5 and a new dbID 7 give true, so the old prompt is stopped before the
   * new one starts.
   */
  private boolean needRestartPlayer(PlayerParams newParams) {
    return (playerParams != null &&
        (playerParams.getType() != newParams.getType() || !playerParams.getDbID().equals(newParams.getDbID())));
  }

  /** {@inheritDoc} */
  @Override
  public void playPrompt(final PlayerParams newParams) throws PlayerException, FileNotFoundException {
    try {
      // Both locks are held for the whole call, taken playerLock first as in stop and pause, and
      // released in reverse order.
      playerLock.lock();
      stopLock.lock();
      log.debug(" - Start play prompt {} in state {}", newParams, curState);
      if (needRestartPlayer(newParams)) {    // Another prompt requested
        stopPromptPlaying();            // Stop current prompt
        // After the stop wait, curState is IDLE if the result arrived, so the IDLE handler starts
        // the new prompt; after a timeout it is still WAIT_STOP, play is rejected and the
        // rejection ends up as a PlayerException.
        startNewPrompt(newParams);
      } else {
        // The same prompt while paused resumes at playOffset. The same prompt in any other state
        // goes to that state's play handler, and only IDLE accepts it.
        if (curState == PlayerState.PAUSE) {
          setPlayerState(getCurrentHandler().resume(this));
        } else {
          startNewPrompt(newParams);
        }
      }
    } catch (Exception ex) {
      log.warn(" - Exception start play prompt: ", ex);
      // Any failure, a rejected state transition included, is rethrown as a PlayerException.
      throw new PlayerException("Could not start play prompt: " + ex.getMessage());
    } finally {
      stopLock.unlock();
      playerLock.unlock();
    }
  }

  private void startNewPrompt(PlayerParams newParams)
      throws PlayerException, FinderException, IncorrectPlayerStateException {
    log.debug(" - Start new prompt with params: {}", newParams);
    setPlayerState(getCurrentHandler().play(this, newParams));
  }

  /** {@inheritDoc} */
  @Override
  public void stopPromptPlaying() {
    try {
      playerLock.lock();
      stopLock.lock();
      // In IDLE the handler creates no condition, so waitStopAck returns at once. A rejected
      // transition, as in WAIT_STOP, is only logged, and callers never see it.
      setPlayerState(getCurrentHandler().stop(this));
      waitStopAck();
    } catch (IncorrectPlayerStateException ex) {
      log.warn(" - Incorrect player state exception on stop", ex);
    } finally {
      stopLock.unlock();
      playerLock.unlock();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void pausePromptPlaying() {
    try {
      playerLock.lock();
      stopLock.lock();
      log.debug(" - Pause prompt in state {}", curState);
      setPlayerState(getCurrentHandler().pause(this));
      waitStopAck();
    } catch (IncorrectPlayerStateException ex) {
      log.warn(" - Incorrect player state exception on pause", ex);
    } finally {
      stopLock.unlock();
      playerLock.unlock();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void onPlayResult(Long playTime, ResultCause cause) {
    try {
      // Takes only stopLock and not playerLock, so it can run while a stop or pause call waits in
      // waitStopAck.
      stopLock.lock();
      log.debug(" - Play prompt result ({}, {}) in state {}", new Object[]{playTime, cause, curState});
      // playTime reaches the handler as the resume position used in WAIT_PAUSE.
      setPlayerState(getCurrentHandler().result(this, playTime));
    } catch (Throwable ex) {
      log.warn(" - Exception on prosess playing result", ex);
    } finally {
      stopLock.unlock();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void onNetworkError() {
    // Handled as a play result with play time 0 and an intercept cause, so the state machine moves
    // just as it does when playback ends.
    onPlayResult(0L, ResultCause.intercept());
  }

  @Override
  public void onTransmissionEnded() {
  }

  @Override
  public void onChangeAcitveTCall() {
  }

  @Override
  public void onLegMessage(AppLegMsg.Type type) {
    // Disconnect, conference leave, park, hold, transfer, consult and conference requests stop the
    // prompt, and every other message type leaves it playing.
    switch (type) {
      case DISC_IND:
      case DISC_REQ:
      case CONF_LEAVE_IND:
      case PARK_IND:
      case HOLD_IND:
      case HOLD_REQ:
      case TRANSFER_IND:
      case CONSULT_IND:
      case CONF_REQ: {
        try {
          stopPromptPlaying();
        } catch (Throwable ex) {
          log.warn(" - Exception stop player on leg message", ex);
        }
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void onLegStateChanged(AppLegState.Type legState) {
  }

}
