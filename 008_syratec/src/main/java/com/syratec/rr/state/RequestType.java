/*
 * Request kinds; ExportRequest and ImportRequest always pass their own to the superclass.
 */
package com.syratec.rr.state;

public enum RequestType {EXPORT, IMPORT, CLEANUP}
