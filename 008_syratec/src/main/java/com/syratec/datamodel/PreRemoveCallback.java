package com.syratec.datamodel;

/**
 * Callback run just before an entity is removed.
 */
public interface PreRemoveCallback {

	/**
	 * About to remove entity in EntityManager.
	 */
	public void onPreRemove(CallbackSource entityManager);
	
}
