/*
 * Counts licenses locally: acquire takes one unit while usage is below capacity, and release gives
 * one back. Each notifies listeners only when the count changed. audit does nothing here, so flush
 * and updateUsage just set the count.
 */
package com.syratec.tts;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalLicenseManager extends BaseLicenseManager {
    private static final Logger log = LoggerFactory.getLogger(LocalLicenseManager.class);

    /**
     * A null serverId throws NullPointerException when unboxed for the superclass.
     */
    public LocalLicenseManager(Long serverId, TtsLicenseType licenseType) {
        super(serverId, licenseType);
    }

    @Override
    public boolean acquire() {
        boolean licenseAcquired = false;

        accessLock.lock();
        try {
            // With capacity 2 and usage 2, the call returns false and fires no event.
            if (currentValue < maxValue) {
                currentValue += 1;
                licenseAcquired = true;
            }
        } finally {
            accessLock.unlock();
        }

        log.trace("{}:{}: acquire result: {}", serverId, licenseType, licenseAcquired);

        if (licenseAcquired) {
            // Listeners are notified after the lock is released.
            fireEvent(listener -> {
                listener.onLicenseAcquired(serverId, licenseType);
            });
        }

        return licenseAcquired;
    }

    @Override
    public void release() {
        boolean licenseReleased = false;

        accessLock.lock();
        try {
            // Usage never drops below zero, so a release at zero is ignored and fires nothing.
            if (currentValue > 0) {
                currentValue -= 1;
                licenseReleased = true;
            }
        } finally {
            accessLock.unlock();
        }

        log.trace("{}:{}: release result: {}", serverId, licenseType, licenseReleased);

        if (licenseReleased) {
            fireEvent(listener -> {
                listener.onLicenseReleased(serverId, licenseType);
            });
        }
    }

    @Override
    public void audit() {

    }
}
