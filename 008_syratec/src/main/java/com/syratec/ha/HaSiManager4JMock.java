/*
 * Public interface adding no members to the package-private HaSiManager, so code outside this
 * package can name the type.
 */
package com.syratec.ha;

public interface HaSiManager4JMock extends HaSiManager {

	String RCSID = "$Id$";
}
