package com.syratec.tts;

/** A listener of events of acquiring and releasing of licences.
 */
public interface TtsLicenseManagerListener 
{
	/** Is called when a license of a given type is released
	 * 
	 * @param cmid channel manager id that released the license
	 * @param type type of license that was released
	 */
	public void onLicenseReleased(Long cmid, TtsLicenseType type);
	
	/** Is called when a license of a given type is acquired
	 * 
	 * @param cmid channel manager id that acquired the license
	 * @param type type of license that was acquired
	 */
	public void onLicenseAcquired(Long cmid, TtsLicenseType type);
}
