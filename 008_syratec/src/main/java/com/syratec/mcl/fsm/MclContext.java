package com.syratec.mcl.fsm;

import java.util.concurrent.locks.Lock;

/**
 * Supplies the lock that serialises all state-machine transitions for one context.
 */
public interface MclContext {
    /**
     * @return a lock which is used by some infrastructure components such as MclFsm while processing scheduled events.
     * This lock also must be locked by clients when they process asynchronously some actions (such as processing results
     * of associated WS messages). These asynchronously invoked actions may call onEvent().
     */
    Lock lock();
}
