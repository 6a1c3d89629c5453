package com.syratec.telecom;

public class TimeSlot implements java.io.Serializable {
}
