/*
 * Records executed steps as (procedure, step) pairs and keeps a call stack of procedures, each
 * paired with the index of the step it was called from. call pushes a procedure and must be
 * followed by step before another call, ret or moveTo. step tags the new step with the procedure
 * on top of the stack. moveTo truncates the path and rebuilds the stack from the remaining steps.
 */
package com.syratec.ivr.engine;

import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Implements ExecStack. Point ids starts from 0.
 *
 */
public class ExecStackImpl<TProc, TStep> implements ExecStack<TProc, TStep> {

    /**
     * Path of executed steps.
     */
    private final List<Pair<TProc, TStep>> steps =
        new ArrayList<>();
    /**
     * Each entry pairs a procedure with the index in steps of its calling step, or -1 when entered
     * before any step.
     */
    private Stack<Pair<TProc, Integer>> stack =
        new Stack<>();
    /**
     * Set by call and cleared by step; it guards against call, ret or moveTo between a call and
     * its first step.
     */
    private boolean enteringNewProc = false;

    public int step(TStep step)
        throws ExecStackException {
        if (step == null)
            throw new NullPointerException();

        if (stack.size() == 0)
            throw new ExecStackException("Not entered in script: cannot step");

        enteringNewProc = false;
        steps.add(new Pair<TProc, TStep>(stack.peek().getA(), step));
        // Returns the new size, so the first step returns 1; these ids match moveTo's accepted
        // range of 1 to steps.size().
        return steps.size();
    }

    public void call(TProc step) {
        if (step == null)
            throw new NullPointerException();

        if (enteringNewProc)
            throw new IllegalStateException("You must step after call before call next");

        // With two recorded steps the stored caller index is 1; with none it is -1, which ret
        // turns into null.
        stack.push(new Pair<TProc, Integer>(step, steps.size() - 1));
        enteringNewProc = true;
    }

    public Pair<TProc, TStep> ret() {
        if (steps.isEmpty() || stack.isEmpty())
            throw new IllegalStateException("Cannot return before call");

        if (enteringNewProc)
            throw new IllegalStateException("You must step after call before return");

        // Only the stack is popped; the recorded steps stay in place.
        int idxCalledFrom = stack.pop().getB();
        if (idxCalledFrom == -1)
            return null;

        return steps.get(idxCalledFrom);
    }

    public Pair<TProc, TStep> getCurrent() {
        return steps.isEmpty() ? null : steps.get(steps.size() - 1);
    }

    public Stack<TProc> getCurrentStack() {
        Stack<TProc> result = new Stack<>();
        // Copies from bottom to top, so the returned stack has the same order as the internal one.
        for (int i = 0; i < stack.size(); ++i)
            result.push(stack.get(i).getA());
        return result;
    }

    @Override
    public int getStackSize() {
        return stack.size();
    }

    @Override
    public int getStepsSize() {
        return steps.size();
    }

    @Override
    public void moveTo(final int idx) throws ExecStackException {
        // idx equal to steps.size() is accepted; 0 is rejected here because buildStack needs at
        // least one step.
        if (idx < 1 || idx > steps.size())
            throw new ExecStackException("Unknow point id: " + idx);

        if (enteringNewProc)
            throw new IllegalStateException("You must step after call before moving around");

        // The stack is rebuilt before truncation because buildStack reads steps; moveTo(2) keeps
        // steps 0 and 1.
        stack = buildStack(idx);
        steps.subList(idx, steps.size()).clear();
    }

    Stack<Pair<TProc, Integer>> buildStack(final int idx) {
        if (idx > steps.size() || idx < 1)
            throw new ArrayIndexOutOfBoundsException(idx);

        Stack<Pair<TProc, Integer>> result = new Stack<>();
        // The bottom entry comes from the first step's procedure, with caller index -1.
        result.push(new Pair<TProc, Integer>(steps.get(0).getA(), -1));
        for (int i = 1; i < idx; ++i) {
            // Procedures are compared by reference, not equals().
            boolean has = result.peek().getA() == steps.get(i).getA();
            if (!has) {
                // A return is a step whose procedure matches the entry below the top. Trace for
                // procedures A, A, B, A: i=1 matches the top, i=2 pushes (B,1), and i=3 matches
                // the A below B so B is popped, leaving [(A,-1)].
                has = result.size() > 1 && result.get(result.size() - 2).getA() == steps.get(i).getA();
                if (has)
                    result.pop();
                else
                    result.push(new Pair<TProc, Integer>(steps.get(i).getA(), i - 1));
            }
        }
        return result;
    }
}
