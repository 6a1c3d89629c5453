/*
 * Reports an invalid maintenance group and carries the list of problems found, both in the message
 * and as a list.
 */
package com.syratec.inf.interfaces;

import java.util.List;

/**
 * A maintenance group is not valid; gives each problem found.
 */
public class MaintenanceGroupException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<String> problems;

    public MaintenanceGroupException(String msg, List<String> problems) {
        // The problems are appended using List.toString: msg "Invalid" with ["a", "b"] gives
        // "Invalid: [a, b]". A null or empty list leaves msg as it is.
        super(msg + (problems == null || problems.isEmpty() ? "" : ": " + problems));
        // Stored as given, null included, so getProblems may return null.
        this.problems = problems;
    }

    public List<String> getProblems() {
        return problems;
    }
}
