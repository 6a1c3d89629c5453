/*
 * Plays a wave file on the call's IVR channel as an acceptance tone and blocks until the play
 * result arrives or 60 seconds pass. playImpl starts the play with this object as listener;
 * onPlayResult stores the cause and releases a one-shot latch that waitAndProcessResult waits on.
 * The latch counts down only once, so a later play on the same instance returns without waiting.
 */
package com.syratec.cc.cm;

import com.syratec.cc.app.AppTCall;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.interfaces.PlayOperationListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

class WavTonePlayer extends AcceptanceTonePlayerBase implements PlayOperationListener {

    private static final int PLAY_TIMEOUT_SEC = 60;
    private final String pathToPlay;
    private final CountDownLatch latch = new CountDownLatch(1);
    private final AtomicReference<ResultCause> playCause = new AtomicReference<>();

    public WavTonePlayer(AppTCall tCall, String path, Long userId) throws AcceptanceToneException {
        super(tCall, userId);
        this.pathToPlay = path;
    }

    /**
     * Only the play result matters here; network and transmission events are ignored.
     */
    @Override
    public void onNetworkError() {

    }

    @Override
    public void onTransmissionEnded() {

    }

    @Override
    public void onPlayResult(Long playTime, ResultCause cause) {
        playCause.set(cause);
        latch.countDown();
    }

    private void waitAndProcessResult() throws AcceptanceToneException {
        try {
            if(!latch.await(PLAY_TIMEOUT_SEC, TimeUnit.SECONDS)) {
                throw new AcceptanceToneException("Play timeout");
            }
            // Cause codes below -1 count as failure; -1 and above are accepted.
            if (playCause.get().getCause() < -1)  {
                throw new AcceptanceToneException("Play failed: " + playCause.get());
            }
        } catch (InterruptedException e) {
            // An interrupt restores the thread's flag and returns normally, without raising a
            // failure.
            Thread.currentThread().interrupt();
        }
    }
    
    @Override
    protected void playImpl() throws AcceptanceToneException {
        PlayParams params = new PlayParams(pathToPlay);
        ivrChan().play(this, params);

        waitAndProcessResult();
    }
    
}
