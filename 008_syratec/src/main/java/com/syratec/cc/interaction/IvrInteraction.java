package com.syratec.cc.interaction;

/**
 * Text session handler factories are registered under a DNIS, that is a domain and campaign pair.
 */
public interface IvrInteraction {

	/*
	 * IVR Services
	 */
	public final static String SERVICE_NAME = "Interaction";

	/**
	 * Registers ivr text session handler factory for a given DNIS.
	 */
	public void registerTextSessionHandlerFactory(
			InteractionDnis dnis,
			IvrTextSessionHandlerFactory ivrHandlerFactory);

	public void unregisterTextSessionHandlerFactory(
			InteractionDnis dnis);
}
