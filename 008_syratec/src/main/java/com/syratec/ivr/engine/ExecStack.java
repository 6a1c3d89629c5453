package com.syratec.ivr.engine;

import com.syratec.util.Pair;

import java.util.Stack;

/**
 * This class stores information about current script steps and execution stack.
 *
 */
public interface ExecStack<TProc, TStep> {
    /**
     * Executes one step, return id of executed step.
     */
    public int step(TStep step) throws ExecStackException;

    /**
     * Enter in subroutine (i.e. CallForeignScript)
     */
    public void call(TProc step);

    /**
     * Return from subroutine. Returns the step the subroutine was called from, or null.
     */
    public Pair<TProc, TStep> ret();

    /**
     * Returns current step and procedure.
     */
    public Pair<TProc, TStep> getCurrent();

    /**
     * Move to exact step. Fails with ExecStackException if id is out of
     * internal steps array.
     */
    public void moveTo(int idx) throws ExecStackException;

    /**
     * Number of recorded steps in the executed path.
     */
    public int getStepsSize();

    /**
     * Depth of entered procedures, including the outermost script.
     */
    public int getStackSize();

    /**
     * Procedures from outermost (bottom) to innermost (top).
     */
    public Stack<TProc> getCurrentStack();
}
