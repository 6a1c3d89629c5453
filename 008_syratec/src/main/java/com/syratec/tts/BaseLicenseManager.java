/*
 * Keeps a capacity and a usage count for one server and license type behind a single lock, and
 * fans events out to registered listeners. flush and updateUsage set the count under the lock and
 * then call the subclass's audit after releasing it. Subclasses such as LocalLicenseManager change
 * the count through the same lock.
 */
package com.syratec.tts;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

public abstract class BaseLicenseManager implements TtsLicenseManager {

    protected final long serverId;
    protected final TtsLicenseType licenseType;
    /**
     * Neither value is clamped: lowering maxValue below currentValue leaves currentValue as it is.
     */
    protected long maxValue = 0L;
    protected long currentValue = 0L;
    protected final Lock accessLock = new ReentrantLock();

    /**
     * Copy-on-write set: adding a listener twice keeps one entry, and fireEvent iterates a
     * snapshot, so a listener may add or remove listeners while being notified.
     */
    private final Set<TtsLicenseManagerListener> listeners = new CopyOnWriteArraySet<>();

    @Override
    public void flush() {
        accessLock.lock();
        try {
            currentValue = 0L;
        } finally {
            accessLock.unlock();
        }
        // Called after the lock is released, so audit runs without the lock held.
        audit();
    }

    @Override
    public void updateMaxValue(long newValue) {
        accessLock.lock();
        try {
            maxValue = newValue;
        } finally {
            accessLock.unlock();
        }
    }

    @Override
    public void updateUsage(long newValue) {
        accessLock.lock();
        try {
            currentValue = newValue;
        } finally {
            accessLock.unlock();
        }
        audit();
    }

    @Override
    public long getCurrentUsage() {
        accessLock.lock();
        try {
            return currentValue;
        } finally {
            accessLock.unlock();
        }
    }

    @Override
    public long getCapacity() {
        accessLock.lock();
        try {
            return maxValue;
        } finally {
            accessLock.unlock();
        }
    }

    @Override
    public void addListener(TtsLicenseManagerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(TtsLicenseManagerListener listener) {
        listeners.remove(listener);
    }

    protected void fireEvent(Consumer<TtsLicenseManagerListener> notificationFunction) {
        listeners.forEach(notificationFunction);
    }

    public BaseLicenseManager(long serverId, TtsLicenseType licenseType) {
        this.serverId = serverId;
        this.licenseType = licenseType;
    }
}
