/*
 * Checked exception that carries the user id and the set of report ids asked for. Its message is
 * built from both, for example "Reports [3, 7] not found for user 42". The set is stored as given.
 */
package com.syratec.inf.interfaces;

import java.util.Set;

/**
 * Reports asked for are not available to the user.
 */
public class ReportNotFoundForUserException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Long userId;
    private final Set<Long> reportIds;

    public ReportNotFoundForUserException(Long userId, Set<Long> reportIds) {
        super("Reports " + reportIds + " not found for user " + userId);
        this.userId = userId;
        this.reportIds = reportIds;
    }

    public Long getUserId() {
        return userId;
    }

    public Set<Long> getReportIds() {
        return reportIds;
    }
}
