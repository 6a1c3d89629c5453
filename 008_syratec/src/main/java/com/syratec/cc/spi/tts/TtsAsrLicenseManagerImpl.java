/*
 * Tracks how many paid and free TTS and ASR licenses are in use against configurable limits,
 * handing out paid licenses first and falling back to free ones. Four LicenseCounter instances
 * hold the counts but have no locking of their own. Every read or change therefore goes through
 * ttsLock for the TTS pair or asrLock for the ASR pair, so TTS and ASR requests proceed
 * independently. Callers return each acquired license through releaseLicense with the type they
 * were given.
 */
package com.syratec.cc.spi.tts;

import com.syratec.tts.interfaces.TtsException;
import com.syratec.tts.interfaces.TtsOutOfLicenseException;

import java.text.MessageFormat;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TtsAsrLicenseManagerImpl implements TtsAsrLicenseManager
{
    private static final Logger log = LoggerFactory.getLogger(TtsAsrLicenseManagerImpl.class);
    
    private LicenseCounter freeTtsLicenses;
    
    private LicenseCounter paidTtsLicenses;
    
    private LicenseCounter freeAsrLicenses;
    
    private LicenseCounter paidAsrLicenses;
    
    /**
     * Guards paidTtsLicenses and freeTtsLicenses, while asrLock below guards the ASR pair.
     */
    private Lock ttsLock = new ReentrantLock();
    
    private Lock asrLock = new ReentrantLock();
    
    public TtsAsrLicenseManagerImpl(int maxPaidTtsLicenses, 
            int maxFreeTtsLicenses,
            int maxPaidAsrLicenses,
            int maxFreeAsrLicenses)
    {
       // Parameters arrive paid first and free second, but the counters are created in the other
       // order, so check argument positions when calling.
       freeTtsLicenses = new LicenseCounter(maxFreeTtsLicenses);
       paidTtsLicenses = new LicenseCounter(maxPaidTtsLicenses);
       freeAsrLicenses = new LicenseCounter(maxFreeAsrLicenses);
       paidAsrLicenses = new LicenseCounter(maxPaidAsrLicenses);
    }

    public TtsAsrLicenseManager.LicenseType acquireTtsLicense(String ownerId)
            throws TtsException
    {
       log.debug("Request from: {}. Attempt to acquire TTS license. ", ownerId);
        ttsLock.lock();
        try {
            // With 2 paid and 1 free TTS slots, the first two calls return PAID_TTS and the third
            // returns FREE_TTS. The fourth finds both counters full and fails.
            return doAcquireLicense(paidTtsLicenses, freeTtsLicenses) ? 
                    LicenseType.PAID_TTS : LicenseType.FREE_TTS;
        } catch (TtsException ttse) {
            // The bare TtsException from doAcquireLicense is replaced, so callers see a
            // TtsOutOfLicenseException with a channel-specific message.
            throw new TtsOutOfLicenseException("Not enough licenses to open TTS Channel");
        } finally {
            ttsLock.unlock();
        }
        
    }

    public TtsAsrLicenseManager.LicenseType acquireAsrLicense(String ownerId)
            throws TtsException
    {
       log.debug("Request from: {}. Attempt to acquire ASR license. ", ownerId);
        asrLock.lock();
        try {
            return doAcquireLicense(paidAsrLicenses, freeAsrLicenses) ?
                    LicenseType.PAID_ASR : LicenseType.FREE_ASR;
        } catch (TtsException ttse) {
            throw new TtsOutOfLicenseException("Not enough licenses to open Recognizer Channel");
        } finally {
            asrLock.unlock();
        }
    }

    public void releaseLicense(TtsAsrLicenseManager.LicenseType license, String ownerId)
    {
        log.debug("Request from: {}. Attempt to release license {}. ", ownerId, license);
        // A null type is only logged above and changes no counter.
        if (license != null) {
        switch (license) {
            case PAID_TTS:
            case FREE_TTS:
               ttsLock.lock();
               try {
                  doReleaseLicense(paidTtsLicenses, freeTtsLicenses, license);
               } finally {
                  ttsLock.unlock();
               }
               break;
            case PAID_ASR:
            case FREE_ASR:
               asrLock.lock();
               try {
                  doReleaseLicense(paidAsrLicenses, freeAsrLicenses, license);
               } finally {
                  asrLock.unlock();
               }
               break;  
            default:
               break;
         }      
        }
    }
    
    /**
     * Returns true when a paid slot was taken and false for a free one. The paid counter is always
     * tried first, so free licenses go out only while all paid ones are in use. The caller must
     * hold the lock for the given pair.
     */
    private boolean doAcquireLicense(LicenseCounter paidLicenses, LicenseCounter freeLicenses) throws TtsException
    {
       if (paidLicenses.acquire()) {
          return true;
       } else if (freeLicenses.acquire()) {
          return false;
       }
       throw new TtsException();
    }
    
    private void doReleaseLicense(LicenseCounter paidLicenses, LicenseCounter freeLicenses, LicenseType licenseType)
    {
       // The counter is chosen by isPaid, so a type with the wrong paid flag would decrement the
       // other counter of the pair.
       LicenseCounter licenses = licenseType.isPaid() ? paidLicenses : freeLicenses;
       // A counter already at zero, for example after resetLicenses, rejects the release and only
       // logs, so counts never go negative.
       if (!licenses.release()) {
         log.debug("Orphan or revoked license returning attempt");
       }
    }

    public void updateMaxValues(int newMaxPaidTtsLicenses,
                                int newMaxFreeTtsLicenses,
                                int newMaxPaidAsrLicenses,
                                int newMaxFreeAsrLicenses)
    {
        // Both locks are taken in the same order, TTS then ASR, here and in resetLicenses, and
        // released in reverse, so these two methods cannot deadlock each other.
        ttsLock.lock();
        asrLock.lock();
        try {
            // Acquired counts are left as they are. A limit lowered below the current count makes
            // further acquire calls on that counter fail until releases bring the count under the
            // limit.
            paidTtsLicenses.setMaxLicenseNumber(newMaxPaidTtsLicenses);
            freeTtsLicenses.setMaxLicenseNumber(newMaxFreeTtsLicenses);
            paidAsrLicenses.setMaxLicenseNumber(newMaxPaidAsrLicenses);
            freeAsrLicenses.setMaxLicenseNumber(newMaxFreeAsrLicenses);
        } finally {
            asrLock.unlock();
            ttsLock.unlock();
        }
    }
    
    @Override
    public void resetLicenses() {
        ttsLock.lock();
        asrLock.lock();
        try { 
        
            // Licenses held when this runs are no longer counted, so their later release calls may
            // hit a zero counter and be logged as orphan returns.
            paidTtsLicenses.setAcquiredLicenses(0);
            freeTtsLicenses.setAcquiredLicenses(0);
            paidAsrLicenses.setAcquiredLicenses(0);
            freeAsrLicenses.setAcquiredLicenses(0);
            
        } finally {
            asrLock.unlock();
            ttsLock.unlock();
        }
    }

    public int getFreeTtsAcquired()
    {
        ttsLock.lock();
        try {
           return freeTtsLicenses.getAcquiredLicenses();
        } finally {
            ttsLock.unlock();
        }
    }

    public int getPaidTtsAcquired()
    {
        ttsLock.lock();
        try {
           return paidTtsLicenses.getAcquiredLicenses();
        } finally {
            ttsLock.unlock();
        }
    }

    public int getFreeAsrAcquired()
    {
        asrLock.lock();
        try {
           return freeAsrLicenses.getAcquiredLicenses();
        } finally {
           asrLock.unlock();
        }
    }

    public int getPaidAsrAcquired()
    {
        asrLock.lock();
        try {
           return paidAsrLicenses.getAcquiredLicenses();
        } finally {
           asrLock.unlock();
        }
    }

    public int getMaxPaidAsr()
    {
        asrLock.lock();
        try {
          return paidAsrLicenses.getMaxLicenseNumber();
        } finally {
          asrLock.unlock();
        }
    }
    
    public int getMaxFreeAsr()
    {
        asrLock.lock();
        try {
          return freeAsrLicenses.getMaxLicenseNumber();
        } finally {
          asrLock.unlock();
        }
    }
    
    public int getMaxPaidTts()
    {
        ttsLock.lock();
        try {
          return paidTtsLicenses.getMaxLicenseNumber();
        } finally {
            ttsLock.unlock();
        }
    }
    
    public int getMaxFreeTts()
    {
        ttsLock.lock();
        try {
           return freeTtsLicenses.getMaxLicenseNumber();
        } finally {
           ttsLock.unlock();
        }
    }
    
    /**
     * Each getter takes and drops its lock separately, so the eight numbers are not one atomic
     * snapshot and may mix states if licenses change meanwhile.
     */
    public String getTextReport()
    {
       return MessageFormat.format("Paid TTS Licenses used/total: {0}/{1}.\n" +
              "Free TTS Licenses used/total: {2}/{3}.\n" +
              "Paid ASR Licenses used/total: {4}/{5}.\n" +
              "Free ASR licenses used/total: {6}/{7}.\n",
              this.getPaidTtsAcquired(), this.getMaxPaidTts(),
              this.getFreeTtsAcquired(), this.getMaxFreeTts(),
              this.getPaidAsrAcquired(), this.getMaxPaidAsr(),
              this.getFreeAsrAcquired(), this.getMaxFreeAsr());
    }
}
