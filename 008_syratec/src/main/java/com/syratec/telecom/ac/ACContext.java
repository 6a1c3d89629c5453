package com.syratec.telecom.ac;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

/**
 * What the boards of a service share: the timer and the pool their timer tasks run on.
 */
public class ACContext {

    private final Timer timer;
    private final ExecutorService timerTaskPool;

    /**
     * Both are held as given; this class neither makes nor shuts down the timer or the pool.
     */
    public ACContext(Timer timer, ExecutorService timerTaskPool) {
        this.timer = timer;
        this.timerTaskPool = timerTaskPool;
    }

    public Timer getTimer() {
        return timer;
    }
}
