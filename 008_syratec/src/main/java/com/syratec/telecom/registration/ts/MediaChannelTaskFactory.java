/*
 * Static factory for the media registration, release and reserve tasks, so that code outside this
 * package never builds these package-private classes directly.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.MediaChannel;

public class MediaChannelTaskFactory {
	public static RegistrationTask getRegistrationsUnit(MediaChannel chan, int caps) {
		return new MediaRegistrationUnit(chan, caps);
	}
	public static ReleaseTask getReleaseTask(Long id) {
		return new MediaReleaseTask(id);
	}
	public static ReserveTask getReserveTask(int boardId, boolean strict, int caps) {
		return new MediaReserveTask(boardId, strict, caps);
	}
}
