package com.syratec.ha;

/**
 * This interface is for the sake of allowing JMock to create inline mocks of the HaCsiManager.
 */
public interface HaCsiManager4JMock extends HaCsiManager {
	
	static final String RCSID = "$Id$";
}
