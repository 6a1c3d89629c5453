/*
 * Declares a public class with no fields or methods.
 */
package com.syratec.filerepl;

public class FileReplicationTask {
}
