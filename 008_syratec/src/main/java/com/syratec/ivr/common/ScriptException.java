/*
 * Checked exception that carries the script name and a list of problems, which starts empty and
 * only grows. Callers add the problems they find and use hasProblems to tell whether any were
 * found; the message is fixed at construction and does not list them.
 */
package com.syratec.ivr.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An IVR script is wrong. Validation gathers every problem it finds into one exception.
 */
public class ScriptException extends Exception {

    private static final long serialVersionUID = 1L;

    private String scriptName;
    /**
     * getProblems returns this live list, so adding through it has the same effect as addProblem;
     * duplicates and nulls are kept as given.
     */
    private final List<Exception> problems = new ArrayList<Exception>();

    public ScriptException(String message, String scriptName) {
        super(message);
        this.scriptName = scriptName;
    }

    public ScriptException(String message, Throwable cause, String scriptName) {
        super(message, cause);
        this.scriptName = scriptName;
    }

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    public List<Exception> getProblems() {
        return problems;
    }

    public boolean hasProblems() {
        return !problems.isEmpty();
    }

    public void addProblem(Exception problem) {
        problems.add(problem);
    }

    /**
     * Appends in the collection's iteration order; a null collection makes addAll throw
     * NullPointerException.
     */
    public void addProblems(Collection<Exception> newProblems) {
        problems.addAll(newProblems);
    }
}
