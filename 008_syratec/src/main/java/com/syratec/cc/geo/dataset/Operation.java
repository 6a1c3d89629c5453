/*
 * A runnable step that is also AutoCloseable, so callers can close it with try-with-resources.
 */
package com.syratec.cc.geo.dataset;

public interface Operation extends AutoCloseable
{
    void execute() throws Exception;
}
