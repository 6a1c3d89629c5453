package com.syratec.telecom;

import com.syratec.cc.CallProcessingException;

// Выброс, когда не нашлись свободные каналы.
public class OutOfResources extends CallProcessingException {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message. Thrown when no free channels are found.
	 */
	public OutOfResources(String msg){
		super(msg);
	}
}
