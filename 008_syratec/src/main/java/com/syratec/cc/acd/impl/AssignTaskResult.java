package com.syratec.cc.acd.impl;

/**
 * Result of attempt to assign call to Agent
 */
public interface AssignTaskResult {

	/**
	 * @return <code>true</code> if task was assigned, <code>false</code> otherwise**/
	public boolean isSuccess();

}
