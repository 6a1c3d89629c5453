/*
 * A successful assignment result carries no data, so get() returns one shared instance to every
 * caller.
 */
package com.syratec.cc.acd.impl;

public class AssignTaskSuccess implements AssignTaskResult {

	private static AssignTaskSuccess instance = new AssignTaskSuccess();

	public static AssignTaskSuccess get() {
		return instance;
	}

	@Override
	public boolean isSuccess() {
		return true;
	}

	@Override
	public String toString() {
		return "AssignTaskSuccess";
	}
}
