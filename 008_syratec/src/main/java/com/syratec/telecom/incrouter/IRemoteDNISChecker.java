/*
 * Remote check of whether a host has a listener for a DNIS.
 */
package com.syratec.telecom.incrouter;

public interface IRemoteDNISChecker {

	boolean isAcceptable(String dnis);
}
