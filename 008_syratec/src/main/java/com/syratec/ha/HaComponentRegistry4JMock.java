/*
 * Adds no members to HaComponentRegistry; it only restates the RCSID constant.
 */
package com.syratec.ha;

public interface HaComponentRegistry4JMock extends HaComponentRegistry 
{
	String RCSID = "$Id$";
}
