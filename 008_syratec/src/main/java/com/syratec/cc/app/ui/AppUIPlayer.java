/*
 * Plays one voice prompt at a time into a tCall through an IVR channel, and lets callers stop,
 * pause and resume it. Public calls and channel callbacks go through a five-state machine: each
 * state's handler performs the media actions and returns the next state, which the caller stores.
 * Public methods hold playerLock and then stopLock. onPlayResult takes only stopLock, so while a
 * stop or pause waits on stopCond for the channel's acknowledgement, the result callback can still
 * get in and signal it. A play that ends, or is stopped from PLAY, PAUSE or WAIT_STOP, releases
 * the channel and reports playDone to the messenger.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.ChannelDuplexMode;
import com.syratec.cc.app.legs.AppLegMsg;
import com.syratec.cc.app.legs.AppLegState;
import com.syratec.cc.cm.PlayerParams;
import com.syratec.cc.utils.PrefixLoggerFactory;
import com.syratec.concurrent.locks.ReentrantPriorityLock;
import com.syratec.messenger.agent.AgentMessenger;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.IvrChannel;
import com.syratec.telecom.OutOfResources;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.interfaces.PlayOperationListener;

import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import javax.ejb.FinderException;

import org.slf4j.Logger;

public class AppUIPlayer extends AppUIBase implements PlayOperationListener {
    /**
     * Milliseconds that waitStopAck blocks for the channel's result after a stop or pause request.
     */
    private static final int STOP_TIMEOUT = 10000;

    /**
     * WAIT_STOP and WAIT_PAUSE mean stop() has been sent to the channel and its onPlayResult has
     * not arrived yet.
     */
    private enum PlayerState {
        IDLE,
        PLAY,
        PAUSE,
        WAIT_STOP,
        WAIT_PAUSE
    }

    private static class IncorrectPlayerStateException extends Exception {
        IncorrectPlayerStateException(String msg) {
            super(msg);
        }
    }

    ////////////////////////////////////////
    // Player states handlers
    private abstract static class PlayerStateHandler {
        /**
         * These defaults reject every event, and each state overrides only the events it accepts;
         * for example, resume in PLAY or play in WAIT_STOP throws IncorrectPlayerStateException.
         */
        PlayerState play(AppUIPlayer ctx, PlayerParams params) throws IncorrectPlayerStateException {
            throw new IncorrectPlayerStateException("play");
        }
        PlayerState stop(AppUIPlayer ctx) throws IncorrectPlayerStateException {
            throw new IncorrectPlayerStateException("stop");
        }
        PlayerState pause(AppUIPlayer ctx) throws IncorrectPlayerStateException {
            throw new IncorrectPlayerStateException("pause");
        }
        PlayerState resume(AppUIPlayer ctx) throws IncorrectPlayerStateException {
            throw new IncorrectPlayerStateException("resume");
        }
        PlayerState result(AppUIPlayer ctx, Long playTime) throws IncorrectPlayerStateException {
            throw new IncorrectPlayerStateException("result");
        }
    }

    /**
     * Handlers never set the state themselves; callers pass each handler's return value here, and
     * each transition is logged.
     */
    private void setPlayerState(PlayerState state) {
        log.debug(" - {}-->{}", curState, state);
        curState = state;
    }

    /**
     * In IDLE, stop and pause are accepted without action, while result and resume throw.
     */
    private static class IDLE_State extends PlayerStateHandler {
        @Override
        PlayerState play(AppUIPlayer ctx, PlayerParams params) {
            // If startPlayPrompt throws, this return is never reached and the state stays IDLE.
            ctx.startPlayPrompt(params);
            return PlayerState.PLAY;
        }

        @Override
        PlayerState stop(AppUIPlayer ctx) {
            return PlayerState.IDLE;
        }

        @Override
        PlayerState pause(AppUIPlayer ctx) {
            return PlayerState.IDLE;
        }
    }

    /**
     * A second play in PLAY is rejected; playPrompt only gets here when the same prompt is
     * requested again, and the caller then sees a PlayerException.
     */
    private static class PLAY_State extends PlayerStateHandler {
        @Override
        PlayerState stop(AppUIPlayer ctx) {
            ctx.stopPlay();
            return PlayerState.WAIT_STOP;
        }

        @Override
        PlayerState pause(AppUIPlayer ctx) {
            ctx.pausePlay();
            return PlayerState.WAIT_PAUSE;
        }

        /**
         * A result in PLAY means the prompt ended with no stop or pause pending, so this path
         * itself removes the leg, frees the channel and reports completion.
         */
        @Override
        PlayerState result(AppUIPlayer ctx, Long offset) {
            ctx.removeIvrFromTCall();
            ctx.releaseIvrChannel();
            ctx.playDone();
            return PlayerState.IDLE;
        }
    }

    /**
     * PAUSE still holds the channel and its tCall leg, with the pause timer running; a repeated
     * pause is accepted without action.
     */
    private static class PAUSE_State extends PlayerStateHandler {
        @Override
        PlayerState stop(AppUIPlayer ctx) {
            // The timer is cancelled first so it cannot later call stopPromptPlaying on a player
            // that is already idle or playing again.
            ctx.cancelPauseTimer();
            ctx.removeIvrFromTCall();
            ctx.releaseIvrChannel();
            ctx.playDone();
            return PlayerState.IDLE;
        }

        @Override
        PlayerState resume(AppUIPlayer ctx) {
            ctx.cancelPauseTimer();
            // Replays the same file from playOffset, the position recorded when the pause was
            // acknowledged.
            ctx.resumePlay();
            return PlayerState.PLAY;
        }

        @Override
        PlayerState pause(AppUIPlayer ctx) {
            return PlayerState.PAUSE;
        }
    }

    /**
     * Only a result is accepted here; a stop or pause during WAIT_STOP throws, and the public
     * methods log it.
     */
    private static class WAIT_STOP_State extends PlayerStateHandler {

        @Override
        PlayerState result(AppUIPlayer ctx, Long playTime) {
            // Wakes the thread blocked in waitStopAck; stopPlay already removed the leg, so only
            // the channel is left to release.
            ctx.notifyStopAck();
            ctx.releaseIvrChannel();
            ctx.playDone();
            return PlayerState.IDLE;
        }
    }

    private static class WAIT_PAUSE_State extends PlayerStateHandler {
        @Override
        PlayerState result(AppUIPlayer ctx, Long playTime) {
            // The reported play time becomes the resume offset: a pause acknowledged with 4200
            // makes resumePlay start the file at offset 4200, and null keeps the previous offset.
            // onNetworkError passes 0, so a pause ended that way resumes from the start.
            if(playTime != null) {
                ctx.setCurrentOffset(playTime);
            }
            ctx.notifyStopAck();
            return PlayerState.PAUSE;
        }

    }

    /**
     * Handlers hold no state of their own, so one instance per state is shared by all players, and
     * each call receives its player as ctx. Every PlayerState has an entry, so getCurrentHandler
     * never returns null.
     */
    private static final Map<PlayerState, PlayerStateHandler> handlers = new ConcurrentHashMap<PlayerState, PlayerStateHandler>();

    static {
        handlers.put(PlayerState.IDLE, new IDLE_State());
        handlers.put(PlayerState.PLAY, new PLAY_State());
        handlers.put(PlayerState.PAUSE, new PAUSE_State());
        handlers.put(PlayerState.WAIT_STOP, new WAIT_STOP_State());
        handlers.put(PlayerState.WAIT_PAUSE, new WAIT_PAUSE_State());
    }


    /**
     * playerLock serialises the public operations; stopLock also guards the state against
     * onPlayResult and is the lock that stopCond belongs to.
     */
    protected final Lock playerLock = new ReentrantPriorityLock(2061);
    protected final Lock stopLock = new ReentrantPriorityLock(2062);

    private final AgentMessenger messenger;
    private final ChannelService cs;
    private final Logger log;
    private final Long userID;

    /**
     * Changed only while stopLock is held.
     */
    private PlayerState curState = PlayerState.IDLE;
    /**
     * Kept after the prompt ends, so needRestartPlayer compares against the last prompt and
     * playDone can report its dbID.
     */
    private PlayerParams playerParams = null;
    /**
     * Non-null from startPlayPrompt until releaseIvrChannel.
     */
    private IvrChannel ivrChannel = null;
    private long playOffset = 0;
    /**
     * Non-null only from a stop or pause request until its acknowledgement or the end of the wait.
     */
    private Condition stopCond = null;
    private Timer pauseTimer = null;

    public AppUIPlayer(AgentMessenger messenger, ChannelService cs, AppTCall tCall, Long userID, String logID) {
        super(tCall);
        this.messenger = messenger;
        this.cs = cs;
        this.userID = userID;
        this.log = PrefixLoggerFactory.getLogger(AppUIPlayer.class, logID);
    }

    public static class PlayerException extends RuntimeException {
        public PlayerException(String msg, Throwable cause) {
            super(msg, cause);
        }

        public PlayerException(String msg) {
            super(msg);
        }
    }

    /**
     * Reports the finished prompt's dbID for this user; it runs on every move into IDLE except the
     * no-op stop and pause in IDLE.
     */
    private void playDone() {
        messenger.playDone(userID, playerParams.getDbID());
    }

    private void setCurrentOffset(long offset) {
        playOffset = offset;
    }

    private void startPlayPrompt(PlayerParams params) {
        // A channel is taken from the tCall for each new prompt and handed back in
        // releaseIvrChannel.
        ivrChannel = getAppTCall().getIvrChannel();
        if (ivrChannel == null) {
            throw new OutOfResources("Could not get ivr channel to play prompt");
        }
        // The offset is reset so a new prompt starts from the beginning of its file.
        setCurrentOffset(0);
        playerParams = params;
        try {
            // The channel joins the call as a MUTABLE leg. If that fails, the channel is handed
            // back before rethrowing, so none is held while the state stays IDLE.
            getAppTCall().addLegForChannel(ivrChannel, ChannelDuplexMode.MUTABLE, "AppUIPlayer");
        } catch (RuntimeException ex) {
            log.error(" - Runtime exception on add player leg to tCall", ex);
            releaseIvrChannel();
            throw ex;
        }
        startPlayIvr(params.getFilename(), playOffset);
    }

    private void resumePlay() {
        startPlayIvr(playerParams.getFilename(), playOffset);
    }

    /**
     * Passes this player as the listener, so the channel reports the end of play through
     * onPlayResult.
     */
    private void startPlayIvr(String filename, long offset) {
        PlayParams playParams = new PlayParams();
        playParams.setFilename(filename);
        playParams.setFileOffset(offset);
        ivrChannel.play(this, playParams);
    }

    /**
     * The null check makes a repeated release do nothing.
     */
    private void releaseIvrChannel() {
        if (ivrChannel != null) {
            cs.releaseMediaChannel(ivrChannel);
            ivrChannel = null;
        }
    }

    /**
     * Acts on the current tCall, which is why onChangeAcitveTCall stops the player before
     * switching calls.
     */
    private void removeIvrFromTCall() {
        getAppTCall().removeLegForChannel(ivrChannel);
    }

    /**
     * Blocks the caller, which holds stopLock, for up to STOP_TIMEOUT. Under the Condition
     * contract, await gives up stopLock meanwhile, letting onPlayResult run the WAIT_ handler and
     * call notifyStopAck. With no pending condition, as after a stop in IDLE or PAUSE, it returns
     * at once.
     */
    private void waitStopAck() {
        if (stopCond == null) {
            return;
        }
        boolean timeout = false;
        try {
            timeout = !stopCond.await(STOP_TIMEOUT, TimeUnit.MILLISECONDS);
            if (timeout) {
                log.warn(" - Timeout wait stop from ivr channel in player");
            }
        }
        catch (Exception ex) {
            log.warn(" - Exception on wait stop from ivr channel in player", ex);
        }
        finally {
            // Cleared even on timeout; the state then stays WAIT_STOP or WAIT_PAUSE until a late
            // result arrives, and play, stop or pause in that state throw.
            stopCond = null;
        }
    }

    /**
     * Runs inside onPlayResult while stopLock, the lock stopCond was created from, is held.
     */
    private void notifyStopAck() {
        if (stopCond != null) {
            stopCond.signalAll();
            stopCond = null;
        }
    }

    /**
     * Called under stopLock after stop() has been sent, so the result callback from another thread
     * blocks on the lock until waitStopAck starts awaiting, and its signal cannot come too early.
     */
    private void createStopCondition() {
        if (stopCond != null) {
            log.warn(" - Condition not null on create new one");
        }
        stopCond = stopLock.newCondition();
    }

    /**
     * The leg is removed at request time, so the later WAIT_STOP result only has to release the
     * channel.
     */
    private void stopPlay() {
        ivrChannel.stop();
        removeIvrFromTCall();
        createStopCondition();
    }

    /**
     * Unlike stopPlay, this keeps the leg in the call because the same channel plays again on
     * resume; the timer bounds how long the pause may last.
     */
    private void pausePlay() {
        ivrChannel.stop();
        startPauseTimer();
        createStopCondition();
    }

    /**
     * Creates a new Timer per pause; after getPauseTimeout milliseconds it calls
     * stopPromptPlaying, which in PAUSE ends the prompt and frees the channel.
     */
    private void startPauseTimer() {
        pauseTimer = new Timer();
        pauseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AppUIPlayer.this.stopPromptPlaying();
            }
        }, playerParams.getPauseTimeout());
    }
    private void cancelPauseTimer() {
        if (pauseTimer != null) {
            pauseTimer.cancel();
            pauseTimer = null;
        }
    }

    private PlayerStateHandler getCurrentHandler() {
        return handlers.get(curState);
    }

    /**
     * Checks incoming parameters on differences from current playing parameters
     */
    private boolean needRestartPlayer(PlayerParams newParams) {
        // True only when an earlier prompt exists and the new one differs in type or dbID; with no
        // earlier prompt it is false.
        return playerParams != null && (playerParams.getType() != newParams.getType() ||
                                        !playerParams.getDbID().equals(newParams.getDbID()));
    }

    ////////////////////////////////////////
    // Public player API
    public void playPrompt(PlayerParams newParams) throws PlayerException, FileNotFoundException {
        // There are three cases: a different prompt stops the old one and starts the new one, the
        // same prompt while PAUSE resumes from the saved offset, and anything else tries play,
        // which only IDLE accepts. Any exception, including OutOfResources, is logged and rethrown
        // as PlayerException carrying only the message.
        try {
            // we need to have playerLock and stopLock on see about some state changed on event
            // from phone
            playerLock.lock();
            stopLock.lock();

            log.debug(" - Start play prompt {} in state {}", newParams, curState);
            if (needRestartPlayer(newParams)) {
                // stopPromptPlaying takes both locks again, so this nesting relies on them being
                // reentrant; it waits for the stop acknowledgement, so the play below normally
                // runs from IDLE.
                stopPromptPlaying();
                startNewPrompt(newParams);
            }
            else if (curState == PlayerState.PAUSE) {
                setPlayerState(getCurrentHandler().resume(this));
            }
            else {
                startNewPrompt(newParams);
            }
        } catch (Exception ex) {
            log.warn(" - Exception start play prompt: ", ex);
            throw new PlayerException("Could not start play prompt: " + ex.getMessage());
        } finally {
            stopLock.unlock();
            playerLock.unlock();
        }
    }

    private void startNewPrompt(PlayerParams newParams) throws PlayerException, FinderException, IncorrectPlayerStateException {
        log.debug(" - Start new prompt with params: {}", newParams);
        setPlayerState(getCurrentHandler().play(this, newParams));
    }

    /**
     * Also called by the pause timer and by leg messages. A state that rejects stop is only
     * logged, so callers never see an exception from it.
     */
    public void stopPromptPlaying() {
        try {
            playerLock.lock();
            stopLock.lock();

            setPlayerState(getCurrentHandler().stop(this));
            waitStopAck();
        } catch (IncorrectPlayerStateException ex) {
            log.warn(" - Incorrect player state exception on stop", ex);
        } finally {
            stopLock.unlock();
            playerLock.unlock();
        }
    }

    /**
     * Resumes only from PAUSE; in any other state the rejection is logged, not thrown.
     */
    public void resumePromptPlaying() {
        try {
            playerLock.lock();
            stopLock.lock();

            if(log.isDebugEnabled()){
                log.debug("Resume prompt in state " + curState);
            }
            setPlayerState(getCurrentHandler().resume(this));
        } catch (IncorrectPlayerStateException ex) {
            log.warn("Incorrect player state exception on resume", ex);
        } finally {
            stopLock.unlock();
            playerLock.unlock();
        }
    }

    /**
     * From PLAY it stops the channel and waits until the result records the offset and moves to
     * PAUSE; in IDLE or PAUSE it does nothing.
     */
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

    ///////////////////////////////////////
    // PlayOperationListener
    @Override
    public void onPlayResult(Long playTime, ResultCause cause) {
        // Takes only stopLock because a public method may hold playerLock while waiting for
        // exactly this callback. cause is ignored, and the state decides the outcome: a natural
        // end in PLAY, an acknowledgement in WAIT_STOP or WAIT_PAUSE, and a logged rejection in
        // IDLE or PAUSE. Everything thrown is caught so the channel's callback thread gets no
        // exception.
        try {
            stopLock.lock();
            log.debug(" - Play prompt result ({}, {}) in state {}", new Object[]{playTime, cause, curState});
            setPlayerState(getCurrentHandler().result(this, playTime));
        }
        catch(Throwable ex) {
            log.warn(" - Exception on prosess playing result", ex);
        }
        finally {
            stopLock.unlock();
        }
    }

    @Override
    public void onNetworkError() {
        // Handled as a result with play time 0, which also releases any stop or pause that is
        // waiting.
        onPlayResult(0L, ResultCause.intercept());
    }

    @Override
    public void onTransmissionEnded() {
    }

    ////////////////////////////////////
    // AppUIBase
    @Override
    public void onChangeAcitveTCall() {
    }

    @Override
    public void onLegMessage(AppLegMsg.Type type) {
        // Disconnect, hold, park, transfer, consult and conference messages stop the prompt, and
        // other types are ignored; a failure is logged so leg message handling goes on.
        switch (type) {
            case DISC_IND:
            case DISC_REQ:
            case CONF_LEAVE_IND:
            case PARK_IND:
            case HOLD_IND:
            case HOLD_REQ:
            case TRANSFER_IND:
            case CONSULT_IND:
            case CONF_REQ:
                try {
                    stopPromptPlaying();
                }
                catch(Throwable ex) {
                    log.warn(" - Exception stop player on leg message", ex);
                }
        }

    }

    @Override
    public void onLegStateChanged(AppLegState.Type legState) {
    }

    @Override
    public void onChangeAcitveTCall(AppTCall tCall, AppLegState.Type legState) {
        log.debug(" - onChangeActiveTCall in player state {}", curState);
        try {
            playerLock.lock();
            stopLock.lock();
            // Stopping before switching removes the leg from the call it was added to, since
            // removeIvrFromTCall uses getAppTCall.
            if(getAppTCall() != tCall) {
                stopPromptPlaying();
                setAppTCall(tCall);
            }
        } finally {
            stopLock.unlock();
            playerLock.unlock();
        }
    }
}
