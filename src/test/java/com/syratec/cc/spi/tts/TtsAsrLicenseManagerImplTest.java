/*
 * Checks the TTS/ASR licence pools: the constructor counts fix how many licences each pool holds,
 * paid TTS licences are handed out before free ones, and an empty pool throws
 * TtsOutOfLicenseException.
 */
package com.syratec.cc.spi.tts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.tts.interfaces.TtsOutOfLicenseException;

import org.junit.jupiter.api.Test;

class TtsAsrLicenseManagerImplTest {

    @Test
    void paidLicencesGoFirstThenFreeOnesThenNone() throws Exception {
        // Counts (1, 1, 0, 0) give one paid and one free TTS licence and no ASR licence.
        TtsAsrLicenseManagerImpl manager = new TtsAsrLicenseManagerImpl(1, 1, 0, 0);
        assertEquals(TtsAsrLicenseManager.LicenseType.PAID_TTS, manager.acquireTtsLicense("a"));
        assertEquals(TtsAsrLicenseManager.LicenseType.FREE_TTS, manager.acquireTtsLicense("b"));
        assertThrows(TtsOutOfLicenseException.class, () -> manager.acquireTtsLicense("c"));
        // The ASR pool is empty here, so an ASR request fails regardless of the TTS pool.
        assertThrows(TtsOutOfLicenseException.class, () -> manager.acquireAsrLicense("d"));
    }

    @Test
    void aReleasedLicenceCanBeTakenAgain() throws Exception {
        TtsAsrLicenseManagerImpl manager = new TtsAsrLicenseManagerImpl(0, 0, 1, 0);
        TtsAsrLicenseManager.LicenseType licence = manager.acquireAsrLicense("a");
        assertEquals(TtsAsrLicenseManager.LicenseType.PAID_ASR, licence);
        assertThrows(TtsOutOfLicenseException.class, () -> manager.acquireAsrLicense("b"));
        // Release takes the licence type and the id it was acquired under, which returns it to the
        // pool for "b".
        manager.releaseLicense(licence, "a");
        assertEquals(TtsAsrLicenseManager.LicenseType.PAID_ASR, manager.acquireAsrLicense("b"));
    }
}
