/*
 * Alternates a background value from row to row: every itemsAdvanced call flips state, and
 * getValue maps state to one of the two configured strings. reportInitialized, and groupStarted
 * when resetOnGroupStart is set, put state at the negation of initialState, so the next row flips
 * it back and the band starts on initialState.
 */
package com.syratec.inf.report.pentahofunction;

import org.pentaho.reporting.engine.classic.core.event.ReportEvent;
import org.pentaho.reporting.engine.classic.core.function.AbstractFunction;

/**
 * Alternates the row background: every row flips the state, starting from the initial state;
 * the value is the visible background while the state is on and the invisible one otherwise.
 */
public class RowBandingFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;
    private boolean initialState;
    private boolean resetOnPageStart;
    private boolean resetOnGroupStart;
    private String visibleBackground;
    private String invisibleBackground;
    /**
     * Transient, so it is not serialized; reportInitialized sets it again.
     */
    private transient boolean state;

    public RowBandingFunction() {
    }

    public RowBandingFunction(String name) {
        this();
        setName(name);
    }

    public boolean isInitialState() {
        return initialState;
    }

    public void setInitialState(boolean initialState) {
        this.initialState = initialState;
    }

    public boolean isResetOnPageStart() {
        return resetOnPageStart;
    }

    public void setResetOnPageStart(boolean resetOnPageStart) {
        this.resetOnPageStart = resetOnPageStart;
    }

    public boolean isResetOnGroupStart() {
        return resetOnGroupStart;
    }

    public void setResetOnGroupStart(boolean resetOnGroupStart) {
        this.resetOnGroupStart = resetOnGroupStart;
    }

    public String getVisibleBackground() {
        return visibleBackground;
    }

    public void setVisibleBackground(String visibleBackground) {
        this.visibleBackground = visibleBackground;
    }

    public String getInvisibleBackground() {
        return invisibleBackground;
    }

    public void setInvisibleBackground(String invisibleBackground) {
        this.invisibleBackground = invisibleBackground;
    }

    @Override
    public void reportInitialized(final ReportEvent event) {
        // the first row flips to the initial state
        state = !initialState;
    }

    @Override
    public void groupStarted(final ReportEvent event) {
        // A start of any group resets the banding, since no group name is checked here.
        if (resetOnGroupStart) {
            state = !initialState;
        }
    }

    @Override
    public void itemsAdvanced(final ReportEvent event) {
        state = !state;
    }

    @Override
    public Object getValue() {
        // With initialState true, rows one, two and three get visible, invisible and visible.
        return state ? visibleBackground : invisibleBackground;
    }
}
