package com.syratec.cc.spi.tts;

/**
 * Counts licenses in use against a limit. It has no locking of its own, so callers must serialise
 * access.
 */
public class LicenseCounter
{
    
    private int maxLicenseNumber;
    
    private int acquiredLicenses;
    
    /**
     * Constructor
     * 
     * @param maxLicenseNumber number of licenses to be available
     */
    public LicenseCounter(int maxLicenseNumber)
    {
        this.maxLicenseNumber = maxLicenseNumber;
    }
    
    /**
     * Acquire one license. Returns true if success, and false otherwise.
     */
    public boolean acquire()
    {
       // A limit of zero or less makes every acquire fail.
       if (acquiredLicenses < maxLicenseNumber) {
          acquiredLicenses++;
          return true;
       } else {
          return false;
       }
    }
    
    /**
     * Return one license. Returns true if success, and false otherwise.
     */
    public boolean release()
    {
        // Release never drops the count below zero; a surplus release returns false and changes
        // nothing.
        if (acquiredLicenses > 0) {
            acquiredLicenses--;
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Verifies if has any available licenses. 
     */
    public boolean hasLicenses()
    {
        // After the limit is lowered below the acquired count this returns false until enough
        // licenses are released.
        return maxLicenseNumber > acquiredLicenses;
    }
    
    // getters and setters
    
    public void setMaxLicenseNumber(int maxLicenseNumber)
    {
        // Does not touch the acquired count, so the count may now exceed the new limit.
        this.maxLicenseNumber = maxLicenseNumber;
    }
    public int getMaxLicenseNumber()
    {
        return maxLicenseNumber;
    }
    
    public int getAcquiredLicenses()
    {
        return acquiredLicenses;
    }
    
    public void setAcquiredLicenses(int acquired)
    {
        this.acquiredLicenses = acquired;
    }
}
