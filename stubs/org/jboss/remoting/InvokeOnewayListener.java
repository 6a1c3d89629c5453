/*
 * Stand-in for the one-way invocation listener of JBoss Remoting (org.jboss.remoting): no
 * registry serves a version of JBoss Remoting that has it (the 2.5.4 jar on the classpath lacks
 * it). Only the members the project calls.
 */
package org.jboss.remoting;

/**
 * Told how a one-way invocation ended: its response, or the exception that stopped it.
 */
public interface InvokeOnewayListener {

    void onResponse(Object response);

    void onException(Throwable throwable);
}
