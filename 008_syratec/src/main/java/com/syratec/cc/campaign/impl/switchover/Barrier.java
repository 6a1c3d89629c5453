/*
 * Lets threads wait, per id, until that id is activated, or until everything is released at once.
 * Each id maps to a one-shot latch that is created by whichever of await or activate comes first.
 * Activating before anyone waits therefore still lets a later await pass at once. After
 * activateAll no latches are handed out, and every call returns immediately.
 */
package com.syratec.cc.campaign.impl.switchover;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

//-------------------------------------------------------------------------------
public class Barrier<T> {

    //-------------------------------------------------------------------
    private final Map<T, CountDownLatch> activationStatus =
                            new HashMap<T, CountDownLatch>();

    /**
     * Once set it is never cleared, so getActivator returns null for every later call.
     */
    private boolean activateAll = false;

    //-------------------------------------------------------------------
    private CountDownLatch getActivator(T id) {
        CountDownLatch activator = null;
        synchronized (activationStatus) {
            if (!activateAll) {
                if (activationStatus.containsKey(id)) {
                    activator = activationStatus.get(id);
                    if (activator != null) {
                        // A latch that was already released is stored back as null, so later
                        // lookups for this id return null straight away.
                        if (activator.getCount() == 0L) {
                            activator = null;
                        }
                    }
                } else {
                    activator = new CountDownLatch(1);
                    activationStatus.put(id, activator);
                }
                activationStatus.put(id, activator);
            }
        }
        return activator;
    }

    //-------------------------------------------------------------------
    public boolean await(T id, long timeout,
            TimeUnit unit) throws InterruptedException {
        CountDownLatch activator = getActivator(id);
        if (activator != null) {
            return activator.await(timeout, unit);
        } else {
            // No latch means the id was already activated, so the call passes without waiting;
            // otherwise the latch's await gives false when the timeout elapses.
            return true;
        }
    }

    //-------------------------------------------------------------------
    public void activate(T id) {
        CountDownLatch activator = getActivator(id);
        if (activator != null) {
            activator.countDown();
        }
    }

    //-------------------------------------------------------------------
    public void activateAll() {
        Collection<CountDownLatch> activators = null;
        synchronized (activationStatus) {
            activateAll = true;
            activators =
                new ArrayList<CountDownLatch>(activationStatus.values());
            activationStatus.clear();
        }
        // Counted down outside the lock; null entries stand for ids that were already released.
        for (CountDownLatch lch : activators) {
            if (lch != null) {
                lch.countDown();
            }
        }
    }
}
