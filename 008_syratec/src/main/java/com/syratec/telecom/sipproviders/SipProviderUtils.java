/*
 * Holds one shared AmpProcessorImpl, created at class load, and hands it to every caller.
 */
package com.syratec.telecom.sipproviders;

import com.syratec.telecom.sipproviders.impl.AmpProcessorImpl;

public class SipProviderUtils {
	
	private static AmpProcessor ampProcessorInstance = new AmpProcessorImpl();
	
	public static AmpProcessor getAmpProcessor() {
		return ampProcessorInstance;
	}

}
