package com.syratec.scheduler;

import com.syratec.util.DayOfWeek;
import com.syratec.util.DocManager;
import com.syratec.util.PeriodType;

/**
 * Common application data convertor.
 *
 * @param <AppAuxEntity> application's aux entity class
 * @param <AppTask> application's task class
 * @param <AppSchedule> application's schedule class
 */
public abstract class CommonAppConvertor
        <AppAuxEntity extends CommonAppClasses.CommonAuxEntity,
        AppTask extends CommonAppClasses.CommonTask<AppAuxEntity>,
        AppSchedule extends CommonAppClasses.CommonSchedule<AppAuxEntity, AppTask>>
        extends XmlAppConvertor<AppAuxEntity, AppTask, AppSchedule> {

    /**
     * The aux entity, task and schedule data each parse and save under their own root tag name;
     * these four are handed to XmlAppConvertor.
     */
    private static final String AUX_DATA_ROOT = "mapping";
    private static final String TASK_DATA_ROOT = "task";
    private static final String SCHED_DATA_ROOT = "schedule";
    /**
     * The schedule parameters share the root tag name with the schedule data, yet they are read
     * and written through separate calls.
     */
    private static final String SCHED_PARAMS_ROOT = "schedule";

    private static final String SCHED_PARAMS_ENABLED = "enabled";
    private static final String SCHED_PARAMS_DAYS_OF_WEEK = "daysOfWeek";
    private static final String SCHED_PARAMS_START_DATE = "startDate";
    private static final String SCHED_PARAMS_END_DATE = "endDate";
    private static final String SCHED_PARAMS_PERIOD_TYPE = "periodType";
    private static final String SCHED_PARAMS_CUSTOMER_IP = "customerIp";

    public CommonAppConvertor(AppType appType) {
        super(appType, AUX_DATA_ROOT, TASK_DATA_ROOT, SCHED_DATA_ROOT, SCHED_PARAMS_ROOT);
    }

    /**
     * Load the schedule parameters from the source XML representation. The dest schedule object is
     * partially filled.
     *
     * @param source the source XML representation
     * @param dest the schedule object filling in process
     */
    @Override
    protected void loadScheduleParams(DocManager source, AppSchedule dest) {
        // A missing enabled flag loads as false, so an absent value leaves the schedule disabled.
        dest.setEnabled(source.getBoolean(SCHED_PARAMS_ENABLED, false));
        // Passing true makes unknown day names get dropped from the set instead of nulling out the
        // whole set.
        dest.setDaysOfWeek(source.getEnumSet(DayOfWeek.class, SCHED_PARAMS_DAYS_OF_WEEK, true));
        // With no period type given, the schedule falls back to WEEKLY.
        dest.setPeriodType(source.getEnum(PeriodType.class, SCHED_PARAMS_PERIOD_TYPE, PeriodType.WEEKLY));
        dest.setCustomerIp(source.getString(SCHED_PARAMS_CUSTOMER_IP));
        dest.setStartDate(source.getDate(SCHED_PARAMS_START_DATE));
        dest.setEndDate(source.getDate(SCHED_PARAMS_END_DATE));
    }

    /**
     * Save the schedule parameters into the dest XML representation.
     *
     * @param dest the dest XML representation
     * @param source the source object to be saved
     */
    @Override
    protected void saveScheduleParams(DocManager dest, AppSchedule source) {
        // The write order here need not follow the load order, because every value is stored under
        // its own key.
        dest.setBoolean(SCHED_PARAMS_ENABLED, source.getEnabled());
        dest.setEnumSet(SCHED_PARAMS_DAYS_OF_WEEK, source.getDaysOfWeek());
        dest.setEnum(SCHED_PARAMS_PERIOD_TYPE, source.getPeriodType());
        dest.setString(SCHED_PARAMS_CUSTOMER_IP, source.getCustomerIp());
        dest.setDate(SCHED_PARAMS_START_DATE, source.getStartDate());
        dest.setDate(SCHED_PARAMS_END_DATE, source.getEndDate());
    }

}
