/*
 * A checked exception that ties a failure message to the `ScheduleInfo` it concerns. `SumRD` error
 * methods turn its message into a status reason.
 */
package com.syratec.scheduler.sum;

class ScheduleInterruptedException extends Exception {

    private static final long serialVersionUID = 1L;

    protected final ScheduleInfo relatedSchedule;

    public ScheduleInterruptedException(ScheduleInfo relatedSchedule, String reason, Object... fmt) {
        super(formatReason(reason, fmt));
        this.relatedSchedule = relatedSchedule;
    }

    public boolean manuallyInterrupted() {
        return false;
    }

    public ScheduleInfo relatedSchedule() {
        return relatedSchedule;
    }

    /**
     * Formats only when arguments are given, so a reason containing "%" with no arguments is used
     * verbatim. A formatting failure is logged and the message becomes "<error>".
     */
    private static String formatReason(String reason, Object... fmt) {
        try {
            return fmt.length == 0 ? reason : String.format(reason, fmt);
        } catch (Exception e) {
            SumUtils.handleLogException(e);
        }
        return "<error>";
    }
}
