/*
 * Creates an engine-side debug session for a given request id.
 */
package com.syratec.ivr.debug;

public interface CoreDebugService {
    CoreDebugSession registerDebugRequest(String id);
}
