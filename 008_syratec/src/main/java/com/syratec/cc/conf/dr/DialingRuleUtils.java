/*
 * Translates between a weekday bitmask and java.util.Calendar weekday constants. In the mask, bit
 * 0x01 is Sunday and bits 0x02 to 0x40 run from Monday to Saturday. One method expands a mask into
 * a sorted set of days, and the other maps a single day to its bit.
 */
package com.syratec.cc.conf.dr;

import com.syratec.cc.campaign.nlm.Assert;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

public final class DialingRuleUtils {

	/**
	 * Each set bit adds one day, and bits above 0x40 are ignored. For example, 0x03 yields the set
	 * {SUNDAY, MONDAY}, which is {1, 2}.
	 */
	protected static Set<Integer> convertOwnWeekDaysToCalendarWeekDays(int ownWeekDay) {
		Set<Integer> calendarWeekDays = new TreeSet<Integer>();

		if ((ownWeekDay & 0x02) != 0) {
			calendarWeekDays.add(Calendar.MONDAY);
		}

		if ((ownWeekDay & 0x04) != 0) {
			calendarWeekDays.add(Calendar.TUESDAY);
		}

		if ((ownWeekDay & 0x08) != 0) {
			calendarWeekDays.add(Calendar.WEDNESDAY);
		}

		if ((ownWeekDay & 0x10) != 0) {
			calendarWeekDays.add(Calendar.THURSDAY);
		}

		if ((ownWeekDay & 0x20) != 0) {
			calendarWeekDays.add(Calendar.FRIDAY);
		}

		if ((ownWeekDay & 0x40) != 0) {
			calendarWeekDays.add(Calendar.SATURDAY);
		}

		if ((ownWeekDay & 0x01) != 0) {
			calendarWeekDays.add(Calendar.SUNDAY);
		}

		// A mask with none of the seven bits set, such as 0 or 0x80, ends in Assert.fail.
		if (calendarWeekDays.size() == 0) {
			Assert.fail("Illegal argument in ownWeekDayToCalendarWeekDay(): " + ownWeekDay);
		}

		return calendarWeekDays;
	}

	public static byte calendarWeekDayToOwnWeekDay(int calendarWeekDay) {
		byte ownWeekDay = 0;
		switch (calendarWeekDay) {
		case Calendar.MONDAY:
			ownWeekDay = 0x02;
			break;
		case Calendar.TUESDAY:
			ownWeekDay = 0x04;
			break;
		case Calendar.WEDNESDAY:
			ownWeekDay = 0x08;
			break;
		case Calendar.THURSDAY:
			ownWeekDay = 0x10;
			break;
		case Calendar.FRIDAY:
			ownWeekDay = 0x20;
			break;
		case Calendar.SATURDAY:
			ownWeekDay = 0x40;
			break;
		case Calendar.SUNDAY:
			ownWeekDay = 0x01;
			break;
		// If Assert.fail returns here, the method returns 0 for the unknown day.
		default:
			Assert.fail("Illegal argument in calendarWeekDayToOwnWeekDay(): " + calendarWeekDay);
		}

		return ownWeekDay;
	}
}
