package com.syratec.tts;

/**
 * Tracks concurrent license usage against a configurable maximum shared across all license types.
 */
public interface TtsLicenseManager 
{
	/** Acquires a license and checks that the number of concurrent usages of all licenses doesn't exceed maxValue
	 * 
	 * @return false if acquiring a license would lead to usage of all licenses to grow above maxValue. Otherwise true.
	 */
	public boolean acquire();
	
	/** Releases a license */ 
	public void release();
	
	public void audit();
	
	/** Updates the maximum allowed number of concurrently acquired licenses, all acquires will fail if their acquisition leads 
	 * to exceeding that value.
	 */
	public void updateMaxValue(long maxValue);

	/** Updates usage count, all acquires will fail if their acquisition leads 
	 * to exceeding that value.
	 */
	public void updateUsage(long count);
	
	/** Returns currently used number of licenses (mostly used for statistics). .*/ 
	public long getCurrentUsage();

	/**Provides the defined maximum allowed number of concurrent licenses*/
	public long getCapacity();
	
	public void flush();

	/** Adds a listener to events of acquiring of releasing of licences.
	 * 
	 * @param listener
	 */
	public void addListener(TtsLicenseManagerListener listener);
	
	/** Removes a listener to events of acquiring of releasing of licences. 
	 * 
	 * @param listener
	 */
	public void removeListener(TtsLicenseManagerListener listener);
}
