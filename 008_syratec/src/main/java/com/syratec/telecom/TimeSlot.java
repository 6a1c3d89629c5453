/*
 * Holds the fixed number of one bus time slot; it is serializable and prints as TimeSlot#n, so
 * slot 12 prints as TimeSlot#12.
 */
package com.syratec.telecom;

import java.io.Serializable;

/**
 * A time slot of the H.110 bus.
 */
public class TimeSlot implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int timeSlotNumber;

    public TimeSlot(int timeSlotNumber) {
        this.timeSlotNumber = timeSlotNumber;
    }

    public int getTimeSlotNumber() {
        return timeSlotNumber;
    }

    @Override
    public String toString() {
        return "TimeSlot#" + timeSlotNumber;
    }
}
