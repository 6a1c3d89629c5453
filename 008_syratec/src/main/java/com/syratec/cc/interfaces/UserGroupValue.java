/*
 * Holds a user group's settings on top of the id and name kept by the key class. Description and
 * flags can change after construction; the voicemail keeping fields, minimum time and speed of
 * answer are set only by a constructor. The nullable Integer fields are copied as they are, null
 * included.
 */
package com.syratec.cc.interfaces;

/**
 * A user group (skill) with its settings: description, flags, how long its voicemails are kept
 * and its service level (minimum time, speed of answer).
 */
public class UserGroupValue extends UserGroupKeyValue {

    private static final long serialVersionUID = 1L;

    private String description;
    private long flags;
    private long keepVMailsDaysInterval;
    private long keepVMailsWeeksInterval;
    private int keepVMailsIntervalType;
    private Integer minimumTime;
    private Integer speedOfAnswer;

    public UserGroupValue() {
    }

    /**
     * Passes id and name to the key class; the other values are stored as given, with no range
     * test on the intervals or the interval type.
     */
    public UserGroupValue(Long id, String name, String description, long flags, long keepVMailsDaysInterval,
                          long keepVMailsWeeksInterval, int keepVMailsIntervalType, Integer minimumTime,
                          Integer speedOfAnswer) {
        super(id, name);
        this.description = description;
        this.flags = flags;
        this.keepVMailsDaysInterval = keepVMailsDaysInterval;
        this.keepVMailsWeeksInterval = keepVMailsWeeksInterval;
        this.keepVMailsIntervalType = keepVMailsIntervalType;
        this.minimumTime = minimumTime;
        this.speedOfAnswer = speedOfAnswer;
    }

    /**
     * super(other) goes through the key class constructor taking a named id object, which copies
     * id and name and, since other is a user group key, its attributes too.
     */
    public UserGroupValue(UserGroupValue other) {
        super(other);
        this.description = other.description;
        this.flags = other.flags;
        this.keepVMailsDaysInterval = other.keepVMailsDaysInterval;
        this.keepVMailsWeeksInterval = other.keepVMailsWeeksInterval;
        this.keepVMailsIntervalType = other.keepVMailsIntervalType;
        this.minimumTime = other.minimumTime;
        this.speedOfAnswer = other.speedOfAnswer;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public long getKeepVMailsDaysInterval() {
        return keepVMailsDaysInterval;
    }

    public long getKeepVMailsWeeksInterval() {
        return keepVMailsWeeksInterval;
    }

    public int getKeepVMailsIntervalType() {
        return keepVMailsIntervalType;
    }

    public Integer getMinimumTime() {
        return minimumTime;
    }

    public Integer getSpeedOfAnswer() {
        return speedOfAnswer;
    }
}
