/*
 * Hands out sequential ids starting at 1, one caller at a time under the class lock.
 */
package com.syratec.telecom.registration.ts;

public class RegIdGenerator {
	private static long nextId = 1;
	
	public static synchronized Long createId(){
		return new Long(nextId++);
	}
}
