/*
 * Adds nothing to TtsLicenseManagerProperties; it only gives the local variant its own type.
 */
package com.syratec.tts;

public class LocalTtsLicenseManagerProperties extends TtsLicenseManagerProperties {

}
