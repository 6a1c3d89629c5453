package com.syratec.cc.spi.tts;

import com.syratec.tts.interfaces.TtsException;

/**
 * Hands out TTS and ASR licenses, preferring paid ones, and tracks per-type use against
 * configurable limits.
 */
public interface TtsAsrLicenseManager
{
    /**
     * The paid flag decides which counter a release goes back to.
     */
    enum LicenseType {
        PAID_TTS(true),
        FREE_TTS(false),
        PAID_ASR(true),
        FREE_ASR(false);
        
        private final boolean paid;
        
        private LicenseType(boolean paid)
        {
            this.paid = paid;
        }
        
        public boolean isPaid()
        {
            return paid;
        }
    };    
    
    /**
     * @param ownerId Id of owner.
     * 
     * @return a TTS License type. 
     * 
     * @throws TtsException in case TTS license can't be allocated.
     */
    public LicenseType acquireTtsLicense(String ownerId) throws TtsException;
    
    /**
     * @param ownerId Id of owner.
     * 
     * @return an ASR License type. 
     * 
     * @throws TtsException in case ASR license can't be allocated.
     */
    public LicenseType acquireAsrLicense(String ownerId) throws TtsException;
    
    /**
     * Return a license. 
     * 
     * @param ttsLicense type of the license being returned
     * @param ownerId Id of owner.
     */
    public void releaseLicense(TtsAsrLicenseManager.LicenseType ttsLicense, String ownerId);
    
    /**
     * Update Maximum License numbers.
     * 
     * @param maxPaidTtsLicense Number of Paid TTS Licenses
     * @param maxFreeTtsLicense Number of Free TTS Licenses
     * @param maxPaidAsrLicense Number of Paid ASR Licenses
     * @param maxFreeAsrLicense Number of Free ASR Licenses
     */
    public void updateMaxValues(int maxPaidTtsLicense, int maxFreeTtsLicense, int maxPaidAsrLicense, int maxFreeAsrLicense);
    
    /**
     * Reset licenses count to zero.
     */
    public void resetLicenses();
    
    // getters
    public int getFreeTtsAcquired();

    public int getPaidTtsAcquired();
    
    public int getFreeAsrAcquired();

    public int getPaidAsrAcquired();
    
    public int getMaxPaidTts();

    public int getMaxFreeTts();    
    
    public int getMaxPaidAsr();
    
    public int getMaxFreeAsr();
    
    public String getTextReport();
}
