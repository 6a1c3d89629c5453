/*
 * Static factory for the PSTN registration, release and reserve tasks, so that code outside this
 * package never builds these package-private classes directly.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.PstnChannel;

public class PstnChannelTaskFactory {
	public static RegistrationTask getRegistrationsUnit(PstnChannel chan) {
		return new PstnRegistrationTask(chan);
	}
	
	public static ReleaseTask getReleaseTask(Long id) {
		return new PstnReleaseTask(id);
	}
	
	public static ReserveTask getReserveTask(String group) {
		return new PstnReserveTask(group);
	}
}
