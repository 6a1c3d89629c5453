/*
 * Checked exception signalling that no cloud service client is available.
 */
package com.syratec.cc.cloudsvc;

public class CloudServiceUnavailable extends Exception {
}
