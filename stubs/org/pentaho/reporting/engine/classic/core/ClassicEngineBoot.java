/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core;

/**
 * Boots the engine once; the plain renderer needs no modules, so booting only records that it
 * happened.
 */
public final class ClassicEngineBoot {

    private static final ClassicEngineBoot INSTANCE = new ClassicEngineBoot();

    private volatile boolean bootDone;

    private ClassicEngineBoot() {
    }

    public static ClassicEngineBoot getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        bootDone = true;
    }

    public boolean isBootDone() {
        return bootDone;
    }
}
