/*
 * Returns the text-session handler to use for a given media type.
 */
package com.syratec.cc.interaction;

import com.syratec.ivr.engine.MediaType;

public interface IvrTextSessionHandlerFactory {
	IvrTextSessionHandler createHandlerFor(MediaType covi);
}
