package com.syratec.cc.geo.validation;

import com.google.common.base.Preconditions;

/**
 * Generated when timezone information is missing in Java or in the main DB.
 */
public class TimeZoneMissingCause extends Cause {
    private final String timeZoneName;

    private TimeZoneMissingCause(Category category, String description, String timeZoneName) {
        super(category, description);

        // The name must be non-null since equals and hashCode use it directly.
        this.timeZoneName = Preconditions.checkNotNull(timeZoneName);
    }

    /**
     * Creates an instance of this class for timezone not defined in Java.
     *
     * @param category     a category of the cause.
     * @param timeZoneName name of the missing time zone.
     * @return an instance of newly created cause.
     */
    public static TimeZoneMissingCause notInJava(Category category, String timeZoneName) {
        // The description is a fixed tag, so causes differ only by category and time zone name.
        return new TimeZoneMissingCause(category, "NotInJava", timeZoneName);
    }

    /**
     * Creates an instance of this class for timezone not defined in the main DB.
     *
     * @param category     a category of the cause.
     * @param timeZoneName name of the missing time zone.
     * @return an instance of newly created cause.
     */
    public static TimeZoneMissingCause notInDb(Category category, String timeZoneName) {
        return new TimeZoneMissingCause(category, "NotInMainDB", timeZoneName);
    }


    public String getTimeZoneName() {
        return timeZoneName;
    }

    @Override
    public void accept(CauseVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TimeZoneMissingCause that = (TimeZoneMissingCause) o;

        return timeZoneName.equals(that.timeZoneName);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + timeZoneName.hashCode();
        return result;
    }
}
