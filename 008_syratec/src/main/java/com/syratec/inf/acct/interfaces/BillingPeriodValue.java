package com.syratec.inf.acct.interfaces;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * The billing period that follows a previous statement. Accounts are billed monthly; a billing
 * month starts on the account's bill day (the last day of a shorter month if the bill day does not
 * exist in it) and ends right before the bill day of the next month.
 * <p>
 * The period starts the day after the previous period ended and ends with the billing month that
 * contains that day, or earlier when an end is given (e.g. the tenant was disabled). A period that
 * does not cover its whole billing month is partial; its charges are prorated by
 * {@link #getActualDays()} of {@link #getTotalDays()}. Dates are in the server's time zone.
 */
public class BillingPeriodValue implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Calendar referenceTime;
    private final Calendar periodStart;
    private final Calendar periodEnd;
    private final Calendar nominalEnd;
    private final Calendar actualPeriodEnd;
    private final Calendar stmtId;
    private final int totalDays;
    private final int actualDays;
    private final int skippedDays;

    /**
     * @param prevPeriodEnd end of the previous period (any time of its last day)
     * @param end optional earlier end of this period (the period ends with that day); null for
     *        the end of the billing month
     * @param billDay day of the month billing months start on
     */
    public BillingPeriodValue(Date prevPeriodEnd, Date end, int billDay) {
        // Reads the clock once, so all fields of the period agree on what now is.
        this(prevPeriodEnd, end, billDay, System.currentTimeMillis());
    }

    BillingPeriodValue(Date prevPeriodEnd, Date end, int billDay, long now) {
        // Cut to midnight, so any time on the previous period's last day gives the same start.
        Calendar prevDay = startOfDay(prevPeriodEnd.getTime());
        periodStart = (Calendar) prevDay.clone();
        periodStart.add(Calendar.DATE, 1);

        referenceTime = billDate(periodStart, billDay);
        // A start before this month's bill date belongs to the billing month that began last
        // month: with bill day 20, a start of March 10 gives February 20.
        if (referenceTime.after(periodStart)) {
            referenceTime.add(Calendar.MONTH, -1);
            setBillDay(referenceTime, billDay);
        }
        Calendar nextBillDate = (Calendar) referenceTime.clone();
        // Calendar.add clamps the day to a shorter month, so the bill day is set again: with bill
        // day 31, February 28 plus a month gives March 28, reset to March 31.
        nextBillDate.add(Calendar.MONTH, 1);
        setBillDay(nextBillDate, billDay);

        nominalEnd = (Calendar) nextBillDate.clone();
        // One millisecond before the next bill date, the last moment of the billing month.
        nominalEnd.add(Calendar.MILLISECOND, -1);

        Calendar cut = null;
        if (end != null) {
            // With an end date, the period ends at the last millisecond of that day.
            cut = startOfDay(end.getTime());
            cut.add(Calendar.DATE, 1);
            cut.add(Calendar.MILLISECOND, -1);
        }
        // An end after the billing month is ignored; an end before the start makes actualDays 0.
        periodEnd = cut != null && cut.before(nominalEnd) ? cut : (Calendar) nominalEnd.clone();

        actualPeriodEnd = (Calendar) periodEnd.clone();
        // Capped at now so that isValid can tell whether the period has ended.
        if (actualPeriodEnd.getTimeInMillis() > now) {
            actualPeriodEnd.setTimeInMillis(now);
        }
        stmtId = (Calendar) referenceTime.clone();

        totalDays = days(referenceTime.getTimeInMillis(), nextBillDate.getTimeInMillis());
        // Plus one because the end is the last millisecond: with bill day 15, March 20 through
        // April 14 gives 26 days of a totalDays of 31.
        actualDays = Math.max(0, days(periodStart.getTimeInMillis(), periodEnd.getTimeInMillis() + 1));
        skippedDays = Math.max(0, days(prevDay.getTimeInMillis(), periodStart.getTimeInMillis()) - 1);
    }

    private static Calendar startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The bill date in the month of the given day. */
    private static Calendar billDate(Calendar day, int billDay) {
        Calendar c = (Calendar) day.clone();
        setBillDay(c, billDay);
        return c;
    }

    private static void setBillDay(Calendar c, int billDay) {
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A bill day past the month's length falls on its last day, and one below 1 falls on the
        // first: 31 in April gives April 30.
        c.set(Calendar.DAY_OF_MONTH, Math.max(1, Math.min(billDay, max)));
    }

    /** Whole days between two times, rounded (days with a daylight saving change count as one). */
    private static int days(long from, long to) {
        return (int) Math.round((to - from) / (double) DAY_MS);
    }

    /** Start of the billing month of the period. */
    public Calendar getReferenceTime() {
        // Calendar is mutable, so every getter hands out a copy and the value stays fixed.
        return (Calendar) referenceTime.clone();
    }

    public Calendar getPeriodStart() {
        return (Calendar) periodStart.clone();
    }

    /** Last moment of the period. */
    public Calendar getPeriodEnd() {
        return (Calendar) periodEnd.clone();
    }

    /** The period end, or now if the period has not ended yet. */
    public Calendar getActualPeriodEnd() {
        return (Calendar) actualPeriodEnd.clone();
    }

    /** Identifies the statement: the start of its billing month. */
    public Calendar getStmtId() {
        return (Calendar) stmtId.clone();
    }

    /** Days of the billing month. */
    public int getTotalDays() {
        return totalDays;
    }

    /** Days of the billing month the period covers. */
    public int getActualDays() {
        return actualDays;
    }

    /** Days between the previous period and this one that no statement covers. */
    public int getSkippedDays() {
        return skippedDays;
    }

    /** The period covers its whole billing month. */
    public boolean isFullMonth() {
        // Calendar.equals also compares time zone and settings; every calendar here derives from
        // Calendar.getInstance, so only their times differ.
        return periodStart.equals(referenceTime) && periodEnd.equals(nominalEnd);
    }

    /** The period has ended and is not empty, so its statement can be made. */
    public boolean isValid() {
        return actualDays > 0 && !actualPeriodEnd.before(periodEnd);
    }

    @Override
    public String toString() {
        return "BillingPeriodValue [referenceTime=" + referenceTime.getTime() + ", periodStart="
                + periodStart.getTime() + ", periodEnd=" + periodEnd.getTime() + ", totalDays=" + totalDays
                + ", actualDays=" + actualDays + ", skippedDays=" + skippedDays + "]";
    }
}
