package com.syratec.datamodel;

/**
 * Callback run after an entity has been removed.
 */
public interface PostRemoveCallback {

	/**
	 * Entity has been removed.
	 */
	public void onPostRemove(CallbackSource enityManager);
	
}
