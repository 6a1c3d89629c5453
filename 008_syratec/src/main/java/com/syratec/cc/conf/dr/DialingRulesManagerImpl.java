/*
 * Keeps the in-memory set of dialing rules and persists changes through four abstract storage
 * methods that a subclass supplies. It also answers whether a call may be placed at a given moment
 * and when it next may be. init loads stored values into the rules map and must run first.
 * saveDialingRules validates the new set, persists it, swaps in a new map and notifies listeners,
 * while the restriction queries filter the rules and run each one through doesRuleConform under
 * the same lock. A rule's enums and weekday mask are packed into one long type for storage, and an
 * inner adapter turns each enabled rule into restrictive time intervals over a period, cut at
 * daylight-saving end instants.
 */
package com.syratec.cc.conf.dr;

import com.syratec.cc.campaign.interfaces.RestrictiveTimeInterval;
import com.syratec.cc.campaign.interfaces.RestrictiveTimeIntervalsSource;
import com.syratec.cc.campaign.interfaces.RestrictiveTimeIntervalsSourceListener;
import com.syratec.cc.campaign.interfaces.TimeZoneProvider;
import com.syratec.cc.conf.dr.DialingRule.DateRestriction;
import com.syratec.cc.conf.dr.DialingRule.TimeRestriction;
import com.syratec.cc.interfaces.DialingRuleValue;
import com.syratec.inf.dc.Resource;
import com.syratec.inf.dc.ResourceFactory;
import com.syratec.inf.dc.ResourceType;
import com.syratec.util.BasicLogger;
import com.syratec.util.StateProvince;
import com.google.common.base.Verify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

/**
 * @apiviz.hidden
 */
public abstract class DialingRulesManagerImpl extends BasicLogger implements DialingRulesManager
{
	/**
	 * The persisted type long packs a rule: bits 0 to 15 hold the state id, bits 32 to 38 hold the
	 * seven-day mask, bit 60 marks a disabled rule, bit 61 a day-of-week restriction and bit 62 an
	 * all-day time restriction. Example: state id 5, days Sunday and Monday (mask 3), day-of-week,
	 * enabled and a time range give 5 | 3 << 32 | bit 61 = 0x2000000300000005.
	 */
	private static final long TYPE_STATE_MASK = 0xffffL;
	private static final long TYPE_ALL_DAY_BIT = 0x4000000000000000L;
	private static final long TYPE_DOW_BIT = 0x2000000000000000L;
	private static final long TYPE_DISABLED_BIT = 0x1000000000000000L;
	private static final long TYPE_DOW_MASK = 0x7f;
	private static final long TYPE_DOW_SHIFT = 32;

	/**
	 * One Calendar per time-zone id, created on first use and then reused and mutated by
	 * doesRuleConform. Every caller shown reaches it while holding lock, since each check
	 * overwrites the instance's fields.
	 */
	private final Map<String, Calendar> calendars = new HashMap<>();

	/**
	 * Maps rule id to rule. It stays null until init runs, so the query and save methods need init
	 * first; saveDialingRules replaces the whole map rather than editing it.
	 */
	private Map<Long, DialingRule> rules = null;

	/**
	 * Guards rules, anyStateRestriction and the calendars cache; the two listener fields are set
	 * without it.
	 */
	private final Lock lock = new ReentrantLock();

	/**
	 * Builds the two change events once. Each wraps a one-item resource list for the dialing-rules
	 * type with id -1; the absolute one carries Boolean.FALSE and the state one Boolean.TRUE.
	 * saveDialingRules compares events by identity, so these instances must stay the same for the
	 * object's life.
	 */
	public DialingRulesManagerImpl()
	{
		absoluteDialingRulesResources = new ArrayList<>();
		absoluteDialingRulesResources.add(ResourceFactory.construct(ResourceType.DIALING_RULES, Long.valueOf(-1), Boolean.FALSE));

		absoluteDialingRulesEvent = new RestrictiveTimeIntervalsSourceListener.TimeIntervalsChangedEvent()
		{
			@Override
			public List<Resource> getResources()
			{
				return absoluteDialingRulesResources;
			}
		};

		stateDialingRulesResources = new ArrayList<>();
		stateDialingRulesResources.add(ResourceFactory.construct(ResourceType.DIALING_RULES, Long.valueOf(-1), Boolean.TRUE));

		stateDialingRulesEvent = new RestrictiveTimeIntervalsSourceListener.TimeIntervalsChangedEvent()
		{
			@Override
			public List<Resource> getResources()
			{
				return stateDialingRulesResources;
			}
		};
	}

	/**
	 * Returns the cached Calendar for tzId and asks tzProvider for the zone only on the first
	 * request for that id; later calls do not consult tzProvider at all.
	 */
	private Calendar getCalendar(TimeZoneProvider tzProvider, String tzId)
	{
		Calendar calendar = calendars.get(tzId);
		if (calendar == null)
		{
			calendar = Calendar.getInstance(tzProvider.getTimeZone(tzId));
			calendars.put(tzId, calendar);
		}
		return calendar;
	}

	/**
	 * Tells whether the calendar's day falls in the rule's days: for a weekday rule it uses the
	 * mask, otherwise the month-day span with both ends included. Months are shifted to Calendar's
	 * zero base. A span whose start is after its end wraps the new year, so either side is enough:
	 * for day 20 of month 12 to day 5 of month 1, day 3 of month 1 gives isGreaterThanStart false
	 * but isLessThanEnd true, so the day is prohibited.
	 */
	private boolean isDayProhibited(DialingRule dr, Calendar tagretDate)
	{
		if (dr.getDateRestriction() == DateRestriction.DAY_OF_WEEK)
			return isCalendarDowProhibited(dr.getDaysOfWeek(), tagretDate.get(Calendar.DAY_OF_WEEK));

		int startMonth = dr.getStartMonth() - 1;
		int endMonth = dr.getEndMonth() - 1;
		int startDay = dr.getStartDay();
		int endDay = dr.getEndDay();
		boolean inversedDates = ((startMonth > endMonth) || ((startMonth == endMonth) && (startDay > endDay)));
		int targetMonth = tagretDate.get(Calendar.MONTH);
		int targetDay = tagretDate.get(Calendar.DAY_OF_MONTH);

		boolean isGreaterThanStart = (startMonth < targetMonth) || (startMonth == targetMonth && startDay <= targetDay);
		boolean isLessThanEnd = (targetMonth < endMonth) || (targetMonth == endMonth && targetDay <= endDay);

		if (!inversedDates)
			return isGreaterThanStart && isLessThanEnd;

		return isGreaterThanStart || isLessThanEnd;
	}

	/**
	 * Maps a Calendar weekday to the rule's own numbering and tests that bit; Calendar.WEDNESDAY
	 * becomes 3, which is tested against mask bit 8.
	 */
	private boolean isCalendarDowProhibited(int drDowMask, int calendarDow)
	{
		int dow = fromCalendarToOwnDow(calendarDow);
		return (drDowMask & (1 << dow)) != 0;
	}

	/**
	 * Determines whether the provided day of week is prohibited by the provided mask
	 *
	 * @param drDowMask mask of the days of week. May be taken for instance from {@link DialingRule#getDaysOfWeek()}
	 * @param dow the day of week which needs to be checked
	 *
	 * @return true if the day of week is prohibited by the mask
	 */
	private boolean isOwnDowProhibited(int drDowMask, int dow)
	{
		return (drDowMask & (1 << dow)) != 0;
	}

	/**
	 * @param dow the own-dow which follows the previous one
	 * @return the next own-dow after the provided one
	 */
	private int nextOwnDow(int dow)
	{
		// Wraps Saturday (6) back to Sunday (0).
		return (dow + 1) % 7;
	}

	/**
	 * Own weekday numbering runs from Sunday 0 to Saturday 6, one less than Calendar's constants.
	 * Any other input fails Verify.verify, which throws VerifyException, so -1 is never returned.
	 */
	private int fromCalendarToOwnDow(int calendarDow)
	{
		int shift = -1;
		switch (calendarDow)
		{
		case Calendar.SUNDAY: shift = 0; break;
		case Calendar.MONDAY: shift = 1; break;
		case Calendar.TUESDAY: shift = 2; break;
		case Calendar.WEDNESDAY: shift = 3; break;
		case Calendar.THURSDAY: shift = 4; break;
		case Calendar.FRIDAY: shift = 5; break;
		case Calendar.SATURDAY: shift = 6; break;

		default: Verify.verify(false, "Illegal arg: " + calendarDow);
		}
		return shift;
	}

	private void moveToBeginningOfTheCurrentDay(Calendar calendar)
	{
		moveToBeginningOfADay(calendar, 0);
	}

	private void moveToBeginningOfTheNextDay(Calendar calendar)
	{
		moveToBeginningOfADay(calendar, 1);
	}

	/**
	 * Sets 00:00 of the current day and then steps offset days forward, with month and year
	 * rolling as needed. Seconds and milliseconds are left as they are; doesRuleConform has
	 * already zeroed them.
	 */
	private void moveToBeginningOfADay(Calendar calendar, int offset)
	{
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		if (offset != 0)
			calendar.add(Calendar.DAY_OF_MONTH, offset);
	}

	/**
	 * Only the hour and minute change; the date and the zeroed seconds stay as the caller left
	 * them.
	 */
	private void setEndHoursAndMinutes(Calendar calendar, DialingRule dr)
	{
		calendar.set(Calendar.HOUR_OF_DAY, dr.getEndHour());
		calendar.set(Calendar.MINUTE, dr.getEndMinute());
	}

	private void setStartHoursAndMinutes(Calendar calendar, DialingRule dr)
	{
		calendar.set(Calendar.HOUR_OF_DAY, dr.getStartHour());
		calendar.set(Calendar.MINUTE, dr.getStartMinute());
	}

	/**
	 * Returns -1 when the rule does not restrict calcTime, otherwise the instant at which the
	 * restriction lifts; a full prohibition gives Long.MAX_VALUE without looking at the time.
	 * Callers pass the value to DialingRuleRestrictionResult.doesRestrict. calcTime is read in the
	 * tzId zone and truncated to the minute, so all later arithmetic works on whole minutes, and
	 * the shared calendar is left at that minute for the branch method to move.
	 */
	private long doesRuleConform(DialingRule dr, TimeZoneProvider tzProvider, String tzId, long calcTime)
	{
		// Checking for full prohibition
		if (dr.isFullProhibition()) return Long.MAX_VALUE;

		Calendar calendar = getCalendar(tzProvider, tzId);
		calendar.setTimeInMillis(calcTime);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long alignedCalcTime = calendar.getTimeInMillis();

		// DialingRule is looking for nearest "open" moment on an dialing rule timeline.
		// In other words, it seeks no less then two moments:
		// the latest moment which is prohibited on a dialing rule timeline;
		// the nearest moment which is permitted on a dialing rule timeline.
		long result;
		// Day-of-week rules repeat their time window every day. Date-range rules form one
		// continuous span from the start date and time to the end date and time.
		if (dr.getDateRestriction() == DateRestriction.DAY_OF_WEEK)
			result = doesRuleConformForDayOfWeek(dr, calendar, alignedCalcTime);
		else
			result = doesRuleConformForDateRange(dr, calendar, alignedCalcTime);

		return result;
	}

	/**
	 * entireDay also covers equal start and end times, which would otherwise give an empty window.
	 * Example for 09:00 to 17:00 on a prohibited day: at 10:30, minute 630 lies in [540, 1020), so
	 * the result is 17:00 that day; at 18:00 the result is -1.
	 */
	private long doesRuleConformForDayOfWeek(DialingRule dr, Calendar calendar, long alignedCalcTime)
	{
		long result;
		boolean entireDay = (dr.getTimeRestriction() == TimeRestriction.ALL_DAY) ||
				((dr.getStartHour() == dr.getEndHour()) && (dr.getStartMinute() == dr.getEndMinute()));
		boolean isCurrentDayProhibited = isCalendarDowProhibited(dr.getDaysOfWeek(), calendar.get(Calendar.DAY_OF_WEEK));
		// An allowed weekday never restricts, whatever the time.
		if (!isCurrentDayProhibited)
		{
			result = -1L;
		}
		else if (entireDay)
		{
			// Let's find the nearest not prohibited day of week
			int currentDow = fromCalendarToOwnDow(calendar.get(Calendar.DAY_OF_WEEK));
			// Searches up to six following days for the first allowed one and moves to its
			// midnight. For example, Saturday with Saturday and Sunday in the mask gives Monday
			// 00:00. When all seven days are in the mask, no day is found, the calendar keeps the
			// aligned check time, and that time is returned.
			int dow = currentDow;
			for (int i = 1; i < 7; i++)
			{
				dow = nextOwnDow(dow);
				if (!isOwnDowProhibited(dr.getDaysOfWeek(), dow))
				{
					moveToBeginningOfADay(calendar, i);
					break;
				}
			}
			result = calendar.getTimeInMillis();
		}
		else
		{
			// Inverted hours mean a window that crosses midnight, such as 21:00 to 08:00.
			boolean inversedHours = dr.getStartHour() > dr.getEndHour()
								||	(dr.getStartHour() == dr.getEndHour() && dr.getStartMinute() > dr.getEndMinute());

			if(inversedHours)
			{
				// It doesn't matter what the weekday is - just get the next day
				// and see if it is prohibited. if so - the day is prohibited for this moment.
				int currentMinuteOfDay = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
				// Example for 21:00 to 08:00: at 22:00 (minute 1320, start 1260) the window runs
				// into tomorrow, so the result is tomorrow 08:00 when tomorrow is also prohibited,
				// otherwise tomorrow 00:00. At 07:00 (420, below the end at 480) the result is
				// today 08:00, and at 12:00 it is -1.
				if(currentMinuteOfDay >= (dr.getStartHour() * 60 + dr.getStartMinute()))
				{
					moveToBeginningOfTheNextDay(calendar);
					if (isCalendarDowProhibited(dr.getDaysOfWeek(), calendar.get(Calendar.DAY_OF_WEEK)))
					{
						setEndHoursAndMinutes(calendar, dr);
						result = calendar.getTimeInMillis();
					}
					else
					{
						result = calendar.getTimeInMillis();
					}
				}
				else
				{
					if (currentMinuteOfDay < (dr.getEndHour() * 60 + dr.getEndMinute()))
					{
						setEndHoursAndMinutes(calendar, dr);
						result = calendar.getTimeInMillis();
					}
					else
					{
						result = -1L;
					}
				}
			}
			else
			{
				// The window is half-open: the start minute is restricted, and the end minute is
				// already allowed.
				int currentMinuteOfDay = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
				if ((currentMinuteOfDay >= (dr.getStartHour() * 60 + dr.getStartMinute())) &&
					(currentMinuteOfDay < (dr.getEndHour() * 60 + dr.getEndMinute())))
				{
					setEndHoursAndMinutes(calendar, dr);
					result = calendar.getTimeInMillis();
				}
				else
				{
					result = -1L;
				}
			}
		}
		return result;
	}

	/**
	 * Treats the rule as one yearly span from the start date and time to the end date and time,
	 * not as a daily window. Both ends are set in calcTime's year; start moves back a year if it
	 * lies after calcTime, and end moves forward a year if it precedes start. Example, all day
	 * from day 20 of month 12 to day 5 of month 1, checked on day 3 of month 1: start becomes last
	 * year's month 12 day 20, end becomes 00:00 of day 6, first in last year and then in this
	 * year, so the result is this year's day 6 00:00.
	 */
	private long doesRuleConformForDateRange(DialingRule dr, Calendar calendar, long alignedCalcTime)
	{
		// Here entireDay needs the start and end dates as well as the times to match, unlike the
		// weekday branch.
		boolean entireDay = (dr.getTimeRestriction() == TimeRestriction.ALL_DAY) || ((dr.getStartMonth() == dr.getEndMonth()) && (dr.getStartDay() == dr.getEndDay()) && (dr.getStartHour() == dr.getEndHour()) && (dr.getStartMinute() == dr.getEndMinute()));

		calendar.set(Calendar.MONTH, dr.getStartMonth() - 1);
		calendar.set(Calendar.DAY_OF_MONTH, dr.getStartDay());

		if (entireDay)
			moveToBeginningOfTheCurrentDay(calendar);
		else
			setStartHoursAndMinutes(calendar, dr);

		// Ensures the span found is the latest one that starts at or before calcTime.
		if (calendar.getTimeInMillis() > alignedCalcTime)
			calendar.add(Calendar.YEAR, -1);

		long startTime = calendar.getTimeInMillis();

		calendar.set(Calendar.MONTH, dr.getEndMonth() - 1);
		calendar.set(Calendar.DAY_OF_MONTH, dr.getEndDay());

		if (entireDay)
			moveToBeginningOfTheNextDay(calendar);
		else
			setEndHoursAndMinutes(calendar, dr);

		if (calendar.getTimeInMillis() < startTime)
			calendar.add(Calendar.YEAR, 1);

		long endTime = calendar.getTimeInMillis();

		long result;
		// The end is exclusive: at exactly endTime the rule no longer restricts.
		if (alignedCalcTime >= startTime && alignedCalcTime < endTime)
			result = endTime;
		else
			result = -1L;
		return result;
	}

	/**
	 * A variant that treats the date range as a set of days and applies the time window on each of
	 * those days, as the weekday branch does. Verify.verify throws VerifyException when it is
	 * called for a weekday rule or a full prohibition. isDayProhibited decides whether the
	 * calendar's day is inside the span, and the entire-day case then rebuilds the span to return
	 * its end.
	 */
	private long doesRuleConformForImprovedDateRangeAndTimeRangeBehavior(DialingRule dr, Calendar calendar, long alignedCalcTime)
	{
		Verify.verify(dr.getDateRestriction() == DateRestriction.DATE_RANGE);
		Verify.verify(!dr.isFullProhibition());

		long result;
		boolean isCurrentDayProhibited = isDayProhibited(dr, calendar);
		boolean entireDay = (dr.getTimeRestriction() == TimeRestriction.ALL_DAY) || ((dr.getStartHour() == dr.getEndHour()) && (dr.getStartMinute() == dr.getEndMinute()));
		if (!isCurrentDayProhibited)
		{
			result = -1L;
		}
		else if (entireDay)
		{
			// Doesn't take daylight saving time change into account
			calendar.set(Calendar.MONTH, dr.getStartMonth() - 1);
			calendar.set(Calendar.DAY_OF_MONTH, dr.getStartDay());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			// Start is taken in calcTime's year or the one before, and end lies one day past the
			// end date, a year later if needed. The following verify restates that isDayProhibited
			// already placed the day inside.
			if (calendar.getTimeInMillis() > alignedCalcTime) calendar.add(Calendar.YEAR, -1);
			long startTime = calendar.getTimeInMillis();
			calendar.set(Calendar.MONTH, dr.getEndMonth() - 1);
			calendar.set(Calendar.DAY_OF_MONTH, dr.getEndDay());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			if (calendar.getTimeInMillis() < startTime) calendar.add(Calendar.YEAR, 1);
			long endTime = calendar.getTimeInMillis();
			Verify.verify((alignedCalcTime >= startTime) && (alignedCalcTime < endTime));
			result = endTime;
		}
		else
		{
			boolean inversedHours = dr.getStartHour() > dr.getEndHour()
								||	(dr.getStartHour() == dr.getEndHour() && dr.getStartMinute() > dr.getEndMinute());

			if(inversedHours)
			{
				// It doesn't matter what the day is - just get the next day
				// and see if it is prohibited. if so - the day is prohibited for this moment.
				int currentMinuteOfDay = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
				if(currentMinuteOfDay >= (dr.getStartHour() * 60 + dr.getStartMinute()))
				{
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					// Uses the date-range test on tomorrow in place of the weekday mask.
					if (isDayProhibited(dr, calendar))
					{
						calendar.set(Calendar.HOUR_OF_DAY, dr.getEndHour());
						calendar.set(Calendar.MINUTE, dr.getEndMinute());
						result = calendar.getTimeInMillis();
					}
					else
					{
						result = calendar.getTimeInMillis();
					}
				}
				else
				{
					if (currentMinuteOfDay < (dr.getEndHour() * 60 + dr.getEndMinute()))
					{
						calendar.set(Calendar.HOUR_OF_DAY, dr.getEndHour());
						calendar.set(Calendar.MINUTE, dr.getEndMinute());
						result = calendar.getTimeInMillis();
					}
					else
					{
						result = -1L;
					}
				}
			}
			else
			{
				int currentMinuteOfDay = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
				if ((currentMinuteOfDay >= (dr.getStartHour() * 60 + dr.getStartMinute())) &&
					(currentMinuteOfDay < (dr.getEndHour() * 60 + dr.getEndMinute())))
				{
					calendar.set(Calendar.HOUR_OF_DAY, dr.getEndHour());
					calendar.set(Calendar.MINUTE, dr.getEndMinute());
					result = calendar.getTimeInMillis();
				}
				else
				{
					result = -1L;
				}
			}
		}
		return result;
	}

	/**
	 * With check true the rule is validated first, and InvalidDialingRuleException stops the
	 * conversion; with false, a failed marshal is only logged.
	 */
	public static DialingRuleValue createByDialingRule(DialingRule dr, boolean check, Logger logger) throws InvalidDialingRuleException
	{
		if (check) checkDialingRule(dr);
		return createByDialingRule(dr, logger);
	}

	/**
	 * Rejects a rule whose state is null or UNKNOWN, and a rule whose values, manual-call flag and
	 * fixed zone id cannot be marshalled. The marshalled text is discarded; this step only tests
	 * that it can be built. Both errors carry the rule id.
	 */
	private static void checkDialingRule(DialingRule dr) throws InvalidDialingRuleException
	{
		if (dr.state == null || dr.state.equals(StateProvince.UNKNOWN))
			throw new InvalidDialingRuleException(
					"Rule " + dr.name + " has incorrect state value: " + dr.state, dr.getId());

		DialingRuleSubValue drsv = new DialingRuleSubValue(
				dr.getValues(),
				dr.isManualCallsRestricted(),
				dr.isFixedTimeZoneSet() ? dr.getTimeZone().getID() : null);
		try
		{
			drsv.marshall();
		}
		catch (Exception ex)
		{
			throw new InvalidDialingRuleException(
					"Rule " + dr.name + " has wrong list of state values.", dr.getId());
		}
	}

	/**
	 * Builds the stored form. The sub-value text holds the values, the manual-call flag and the
	 * fixed zone id (null without a fixed zone), and the type long packs the remaining settings by
	 * the bit layout above. A marshalling failure leaves the text null and is logged only when a
	 * logger is given, so a value is still produced.
	 */
	private static DialingRuleValue createByDialingRule(DialingRule dr, Logger logger)
	{
		DialingRuleSubValue drsv = new DialingRuleSubValue(
				dr.getValues(),
				dr.isManualCallsRestricted(),
				dr.isFixedTimeZoneSet() ? dr.getTimeZone().getID() : null);
		String vals = null;
		try
		{
			vals = drsv.marshall();
		}
		catch (Exception ex)
		{
			if (logger != null)
				logger.error("Looks like marshaling exception ", ex);
		}

		// The state id is cut to 16 bits and the mask to 7 bits, so neither can spill into the
		// flag bits.
		long type = (((long) dr.getState().getStateId() & TYPE_STATE_MASK)
				   | ((dr.getDaysOfWeek() & TYPE_DOW_MASK) << TYPE_DOW_SHIFT));

		if (!dr.getEnabled())
			type |= TYPE_DISABLED_BIT;
		if (dr.getTimeRestriction().equals(TimeRestriction.ALL_DAY))
			type |= TYPE_ALL_DAY_BIT;

		if (dr.getDateRestriction().equals(DateRestriction.DAY_OF_WEEK))
			type |= TYPE_DOW_BIT;

		return new DialingRuleValue(
				Long.valueOf(dr.getId()),
				dr.name,
				Long.valueOf(type),
				vals,
				Long.valueOf(dr.startDateTime),
				Long.valueOf(dr.endDateTime));
	}

	/**
	 * Reverses createByDialingRule. Empty or null field text leaves values null, manual calls
	 * unrestricted and no fixed zone. Example: type 0x2000000300000005 gives state id 5, days mask
	 * 3, DAY_OF_WEEK, TIME_RANGE and enabled. Unset start and end date times get a fixed default
	 * from DialingRule.convertDateTime, and unmarshalling errors propagate as Exception.
	 */
	protected static DialingRule createByDialingRuleValue(DialingRuleValue drv) throws Exception
	{
		String value = drv.getFieldValues();
		List<String> values = null;
		boolean isManualCallsRestricted = false;
		String timeZoneId = null;

		if (value != null && (value.length() > 0))
		{
			DialingRuleSubValue drsv = new DialingRuleSubValue();
			drsv.unmarshall(value);
			values = drsv.getValues();
			isManualCallsRestricted = drsv.isManualCallsRestricted();
			timeZoneId = drsv.getTimeZoneId();
		}

		long type;
		StateProvince state;
		if (drv.getType() == null)
		{
			type = 1; // make All state
			state = StateProvince.ANY;
		}
		else
		{
			type = drv.getType();
			state = StateProvince.getState((int) (type & TYPE_STATE_MASK));
		}

		// With type 1 from a missing type, no bit above the state field is set, so the rule is an
		// enabled date range with a time range and an empty weekday mask.
		int dow = (int) ((type >> TYPE_DOW_SHIFT) & TYPE_DOW_MASK);
		DateRestriction dateRestriction = DateRestriction.DATE_RANGE;
		TimeRestriction timeRestriction = TimeRestriction.TIME_RANGE;
		if ((type & TYPE_ALL_DAY_BIT) != 0)
			timeRestriction = TimeRestriction.ALL_DAY;

		if ((type & TYPE_DOW_BIT) != 0)
			dateRestriction = DateRestriction.DAY_OF_WEEK;

		boolean enabled = ((type & TYPE_DISABLED_BIT) == 0);

		DialingRule dr = new DialingRule();
		dr.id = drv.getId();
		dr.name = drv.getName();
		dr.startDateTime = drv.getStartDateTime() == null ? DialingRule.convertDateTime(2008, 1, 1, 0, 0) : drv.getStartDateTime();
		dr.endDateTime = drv.getEndDateTime() == null ? DialingRule.convertDateTime(2008, 1, 1, 0, 0) : drv.getEndDateTime();
		dr.setValues(values);
		dr.setTimeZone(timeZoneId == null ? null : TimeZone.getTimeZone(timeZoneId));
		dr.setManualCallsRestricted(isManualCallsRestricted);
		dr.setState(state);
		dr.setDateRestriction(dateRestriction);
		dr.setTimeRestriction(timeRestriction);
		dr.setEnabled(enabled);
		dr.daysOfWeek = dow;
		return dr;
	}

	/**
	 * Storage operations implemented by a subclass, each called only while lock is held.
	 * addDialingRule must leave the generated id in drv, because saveDialingRules reads it back
	 * into the rule.
	 */
	protected abstract void removeDialingRule(DialingRuleValue drv) throws RemoveException;

	protected abstract Collection<DialingRuleValue> loadDialingRules() throws FinderException;

	protected abstract void updateDialingRule(DialingRuleValue drv) throws FinderException;

	protected abstract void addDialingRule(DialingRuleValue drv) throws CreateException;

	/**
	 * Converts every stored value into a fresh map that replaces any previous one, and when at
	 * least one rule exists it tells the registered listener, with a null event, that intervals
	 * changed. A later value with a duplicate id overwrites the earlier one. A value that fails to
	 * convert aborts init with its exception and leaves rules holding only the values converted
	 * before it.
	 */
	public void init() throws Exception
	{
		lock.lock();
		try
		{
			info(" Initialization");

			Collection<DialingRuleValue> drvs = loadDialingRules();
			rules = new HashMap<Long, DialingRule>();
			if (drvs != null)
			{
				for (DialingRuleValue drv : drvs)
				{
					DialingRule dr = createByDialingRuleValue(drv);
					rules.put(dr.getId(), dr);
				}
			}
			if (restrictiveTimesListener != null && rules.size() > 0)
			{
				restrictiveTimesListener.onTimeIntervalsChanged(null);
			}
			info(" List of rules: ", rules);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Returns an unsaved rule with id 0 and the defaults that createByDialingRuleValue gives an
	 * empty value; saveDialingRules treats id 0 as a new rule.
	 */
	public DialingRule createDialingRule() throws Exception
	{
		lock.lock();
		try
		{
			DialingRuleValue drv = new DialingRuleValue();
			drv.setId(Long.valueOf(0));
			return createByDialingRuleValue(drv);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Returns a new list, but the rule objects in it are the same instances held in rules.
	 */
	public Collection<DialingRule> getDialingRules()
	{
		lock.lock();
		try
		{
			return new ArrayList<DialingRule>(rules.values());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Treats the given collection as the full new rule set. A first pass checks every rule, so an
	 * unknown non-zero id or an invalid rule throws before any storage call. Then id 0 rules are
	 * added, changed rules are updated, and stored rules missing from the input are removed, each
	 * step possibly firing a DialingRuleChangedEvent. Finally rules is swapped and at most one
	 * interval event is sent. If a storage call throws partway, the earlier storage calls have run
	 * but rules keeps the old map.
	 */
	public void saveDialingRules(Collection<DialingRule> dialingRules) throws RemoveException, InvalidDialingRuleException, CreateException, FinderException
	{
		lock.lock();
		try
		{
			debug("Try to save new list of rules: ", dialingRules);
			DialingRuleValue drv;
			for (DialingRule rule : dialingRules)
			{
				if ((rule.getId() != 0) && (rules.get(rule.getId()) == null))
				{
					throw new InvalidDialingRuleException("The rule was not found: ", rule.getId());
				}
				checkDialingRule(rule);
			}

			HashMap<Long, DialingRule> tmpRules = new HashMap<Long, DialingRule>();

			// At most one event is sent: absoluteDialingRulesEvent once any ANY-state rule is
			// touched, and later state-only changes never downgrade it; otherwise
			// stateDialingRulesEvent, or nothing.
			RestrictiveTimeIntervalsSourceListener.TimeIntervalsChangedEvent event = null;

			// Read once, so every rule event of this save goes to the listener registered when the
			// save began.
			DialingRuleChangedEventListener drChangedListener = this.drChangedEventListener;

			for (DialingRule rule : dialingRules)
			{
				if (rule.getId() == 0)
				{
					drv = createByDialingRule(rule, getLogger());
					addDialingRule(drv);
					// The id assigned by the store is copied back into the caller's rule object.
					rule.id = drv.getId().longValue();
					tmpRules.put(rule.getId(),rule);
					if (rule.getState() == StateProvince.ANY)
					{
						event = absoluteDialingRulesEvent;
					}
					else
					{
						if (event != absoluteDialingRulesEvent) event = stateDialingRulesEvent;
					}

					info(" Rule ", rule, " is added to list");

					if (Objects.nonNull(drChangedListener)) {
						drChangedListener.onEvent(new DialingRuleChangedEvent(rule.id, DialingRuleChangedEvent.Operation.ADDED));
					}
				}
				else
				{
					DialingRule old = rules.get(rule.getId());
					// old is never null here, because the first pass rejected unknown ids.
					// Unchanged rules are neither stored nor announced, but the incoming object
					// still replaces the old one in the new map.
					if(!areDialingRulesEqual(old, rule))
					{
						drv = createByDialingRule(rule, getLogger());
						updateDialingRule(drv);

						// For an update, either the old or the new state being ANY makes the
						// change absolute, so moving a rule to or from ANY counts as absolute.
						if ((old.getState() == StateProvince.ANY) || (rule.getState() == StateProvince.ANY))
						{
							event = absoluteDialingRulesEvent;
						}
						else
						{
							if (event != absoluteDialingRulesEvent) event = stateDialingRulesEvent;
						}

						info(" Rule ", rule, " is updated");

						if (Objects.nonNull(drChangedListener)) {
							drChangedListener.onEvent(new DialingRuleChangedEvent(rule.id, DialingRuleChangedEvent.Operation.UPDATED));
						}
					}
					tmpRules.put(rule.getId(),rule);
				}
			}

			// Stored rules whose ids are missing from the saved ones are deleted; a duplicate id
			// in the input keeps only its last rule.
			Map<Long, DialingRule> removedRules = new HashMap<Long, DialingRule>(rules);
			removedRules.keySet().removeAll(tmpRules.keySet());

			for (DialingRule dr : removedRules.values())
			{
				drv = null;
				drv = createByDialingRule(dr, getLogger());
				removeDialingRule(drv);

				if (dr.getState() == StateProvince.ANY)
				{
					event = absoluteDialingRulesEvent;
				}
				else
				{
					if (event != absoluteDialingRulesEvent) event = stateDialingRulesEvent;
				}

				info(" Rule ", dr, " is removed from list");

				if (Objects.nonNull(drChangedListener)) {
					drChangedListener.onEvent(new DialingRuleChangedEvent(dr.id, DialingRuleChangedEvent.Operation.REMOVED));
				}
			}
			rules = tmpRules;
			if (restrictiveTimesListener != null && event != null)
			{
				restrictiveTimesListener.onTimeIntervalsChanged(event);
			}
			// Dropping the cached ANY-state result makes the next getRestrictionResult call
			// recompute.
			if (event == absoluteDialingRulesEvent)
				anyStateRestriction.reset();

			debug("Final list of rules: ", rules);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Cache for getRestrictionResult: the last computed available time and the moment it was
	 * computed. With both at zero, the 25-second check always triggers a recompute.
	 */
	private static class AnyStateRestriction
	{
		private long lastCalculationTime;
		private long time;

		public void reset()
		{
			lastCalculationTime = 0;
			time = 0;
		}
	}

	private AnyStateRestriction anyStateRestriction = new AnyStateRestriction();

	/**
	 * Returns the available time from enabled ANY-state rules that have a fixed zone, recomputing
	 * at most once per 25 seconds unless forceCalc is set. The cached value is returned for any
	 * checkTime within that span, so callers with different check times share one answer.
	 */
	public long getRestrictionResult(long checkTime, boolean forceCalc, TimeZoneProvider tzProvider)
	{
		lock.lock();
		try
		{
			if (forceCalc || ((anyStateRestriction.lastCalculationTime + 25000L) < System.currentTimeMillis()))
			{
				Collection<DialingRule> appropriateRules = new LinkedList<DialingRule>();
				for (DialingRule rule : rules.values())
				{
					// Only fixed-zone rules qualify, because no number zone is passed to
					// findRestrictiveDialingRule.
					if (rule.getEnabled() && (rule.getState() == StateProvince.ANY) && rule.isFixedTimeZoneSet())
					{
						appropriateRules.add(rule);
					}
				}
				DialingRuleRestrictionResult result = findRestrictiveDialingRule(appropriateRules, tzProvider, null, checkTime);
				anyStateRestriction.time = result.getAvailableTime();
				anyStateRestriction.lastCalculationTime = System.currentTimeMillis();
			}
			return anyStateRestriction.time;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Checks only enabled ANY-state rules, and for a manual call only those that also restrict
	 * manual calls. Rules without a fixed zone are judged in numberTimeZone.
	 */
	public DialingRuleRestrictionResult getRestrictionResultOfRulesWithAnyRegion(TimeZoneProvider tzProvider, String numberTimeZone, boolean isManualCall, long checkTime)
	{
		lock.lock();
		try
		{
			Collection<DialingRule> appropriateRules = new LinkedList<DialingRule>();
			for (DialingRule rule : rules.values())
			{
				// find all enabled rules with state ANY
				if (rule.getEnabled() && (rule.getState() == StateProvince.ANY) && (!isManualCall || rule.isManualCallsRestricted()))
				{
					appropriateRules.add(rule);
				}
			}
			DialingRuleRestrictionResult result = findRestrictiveDialingRule(appropriateRules, tzProvider, numberTimeZone, checkTime);
			if (result.doesRestrict())
			{
				debug("Record with number with TimeZone=", numberTimeZone, " restricted by ", result.getDialingRuleInfo());
			}
			return result;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Picks enabled rules that apply to the call: ANY-state rules, or rules listing stateValue
	 * among their values, compared by English upper case so that ca matches CA. A null stateValue
	 * is compared as an empty string. For manual calls only manual-restricting rules count, and
	 * the first restricting rule found wins.
	 */
	public DialingRuleRestrictionResult getRestrictionResult(TimeZoneProvider tzProvider, String numberTimeZone, String stateValue, boolean isManualCall, long checkTime)
	{
		lock.lock();
		try
		{
			if (stateValue == null)
			{
				stateValue = "";
			}
			else
			{
				stateValue = stateValue.toUpperCase(Locale.ENGLISH);
			}
			Collection<DialingRule> appropriateRules = new LinkedList<DialingRule>();
			for (DialingRule rule : rules.values())
			{
				if (rule.getEnabled() && (!isManualCall || rule.isManualCallsRestricted()))
				{
					// find all enabled rules with state ANY
					if (rule.getState() == StateProvince.ANY)
					{
						appropriateRules.add(rule);
						continue;
					}
					// if is not match to ANY then we check provided by client values
					Collection<String> ruleValues = rule.getValues();
					// A state rule with no values matches no state.
					if (ruleValues != null && ruleValues.size() > 0)
					{
						for (String ruleValue : ruleValues)
						{
							// if value is matched by dialing rules - rule is appropriate
							if (ruleValue.toUpperCase(Locale.ENGLISH).equals(stateValue))
							{
								appropriateRules.add(rule);
								break;
							}
						}
					}
				}
			}
			DialingRuleRestrictionResult result = findRestrictiveDialingRule(appropriateRules, tzProvider, numberTimeZone, checkTime);
			if (result.doesRestrict())
			{
				debug("Record with state=", stateValue, " restricted by ", result.getDialingRuleInfo());
			}
			return result;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Collects one result per restricting state rule, plus at most one ANY-state result: the ANY
	 * rule whose restriction lasts longest. State results that lift no later than that ANY result
	 * are dropped, since it already covers them. Example: ANY lifts at 18:00, state A at 17:00 and
	 * B at 20:00; A is dropped, and B plus the ANY result are returned.
	 */
	public Collection<DialingRuleRestrictionResult> getAllRestrictionResultsForManualCalls(TimeZoneProvider tzProvider, String numberTimeZone, long checkTime)
	{
		lock.lock();
		try
		{
			Collection<DialingRuleRestrictionResult> restrictions = new ArrayList<DialingRuleRestrictionResult>();
			DialingRuleRestrictionResult maxAnyStateRestrcition = DialingRuleRestrictionResult.noRestriction();
			for (DialingRule rule : rules.values())
			{
				if (rule.getEnabled() && rule.isManualCallsRestricted())
				{
					long ndt;
					// A fixed rule zone overrides the number's zone.
					String tz = rule.isFixedTimeZoneSet() ? rule.getTimeZone().getID() : numberTimeZone;

					ndt = doesRuleConform(rule, tzProvider, tz, checkTime);

					if (DialingRuleRestrictionResult.doesRestrict(ndt) == false)
						continue;

					if (rule.getState() == StateProvince.ANY)
					{
						if (ndt > maxAnyStateRestrcition.getAvailableTime())
							maxAnyStateRestrcition = new DialingRuleRestrictionResult(rule, ndt);
						continue;
					}

					restrictions.add(new DialingRuleRestrictionResult(rule, ndt));
				}
			}
			// When no ANY-state rule restricts, this is the available time of noRestriction, and
			// state results not later than it are dropped as well.
			long maxAnyStateNdt = maxAnyStateRestrcition.getAvailableTime();

			restrictions.removeIf(new FilterWeakRestrciton(maxAnyStateNdt));

			if (maxAnyStateRestrcition.doesRestrict())
				restrictions.add(maxAnyStateRestrcition);
			if (restrictions.isEmpty() == false)
				debug("Found restrictions amount: ", restrictions.size());

			return restrictions;
		}
		finally
		{
			lock.unlock();
		}
	}


	/**
	 * Predicate for removeIf: it returns true, meaning drop, when a result becomes available no
	 * later than maxNdt.
	 */
	private static final class FilterWeakRestrciton implements Predicate<DialingRuleRestrictionResult>
	{
		private final long maxNdt;

		FilterWeakRestrciton(long maxNdt)
		{
			this.maxNdt = maxNdt;
		}

		@Override
		public boolean test(DialingRuleRestrictionResult t)
		{
			return t.getAvailableTime() <= maxNdt;
		}
	}

	/**
	 * Field-by-field comparison that saveDialingRules uses to skip unchanged rules. The long and
	 * boolean fields are compared directly, while name, state, restrictions, time zone and values
	 * use equals, with null on both sides counting as equal.
	 */
	private  boolean areDialingRulesEqual(DialingRule one, DialingRule other)
	{
		if(one == other) return true;

		if(other == null) return false;

		if(one.id != other.id) return false;

		if(one.getDateRestriction() == null)
		{
			if(other.getDateRestriction() != null) return false;
		}
		else if(!one.getDateRestriction().equals(other.getDateRestriction())) return false;

		if(one.daysOfWeek != other.daysOfWeek) return false;

		if(one.enabled != other.enabled) return false;

		if(one.endDateTime != other.endDateTime) return false;

		if(one.isManualCallsRestricted() != other.isManualCallsRestricted()) return false;

		if(one.name == null)
		{
			if(other.name != null) return false;
		}
		else if(!one.name.equals(other.name)) return false;

		if(one.startDateTime != other.startDateTime) return false;

		if(one.state == null)
		{
			if(other.state != null) return false;
		}
		else if(!one.state.equals(other.state)) return false;

		if(one.getTimeRestriction() == null)
		{
			if(other.getTimeRestriction() != null) return false;
		}
		else if(!one.getTimeRestriction().equals(other.getTimeRestriction())) return false;

		if(one.getTimeZone() == null)
		{
			if(other.getTimeZone() != null) return false;
		}
		else if(!one.getTimeZone().equals(other.getTimeZone())) return false;

		if(one.values == null)
		{
			if(other.values != null) return false;
		}
		else if(!one.values.equals(other.values)) return false;

		return true;
	}

	/**
	 * Returns the first rule in iteration order that restricts checkTime, or noRestriction. The
	 * order comes from a collection built from a HashMap's values, so when several rules restrict,
	 * the one reported is not picked by any priority.
	 */
	private DialingRuleRestrictionResult findRestrictiveDialingRule(Collection<DialingRule> appropriateRules, TimeZoneProvider tzProvider, String numberTimeZone, long checkTime)
	{
		for (DialingRule rule : appropriateRules)
		{
			long ndt;
			String tz = rule.isFixedTimeZoneSet() ? rule.getTimeZone().getID() : numberTimeZone;

			ndt = doesRuleConform(rule, tzProvider, tz, checkTime);

			if (DialingRuleRestrictionResult.doesRestrict(ndt))
				return  new DialingRuleRestrictionResult(rule, ndt);
		}
		return DialingRuleRestrictionResult.noRestriction();
	}

	private RestrictiveTimeIntervalsSourceListener restrictiveTimesListener;
	private final List<Resource> absoluteDialingRulesResources;
	private final List<Resource> stateDialingRulesResources;
	private final RestrictiveTimeIntervalsSourceListener.TimeIntervalsChangedEvent absoluteDialingRulesEvent;
	private final RestrictiveTimeIntervalsSourceListener.TimeIntervalsChangedEvent stateDialingRulesEvent;
	private DialingRuleChangedEventListener drChangedEventListener;

	/**
	 * Keeps a single listener: a new call replaces the previous one, and null stops notifications.
	 */
	public void registryListener(RestrictiveTimeIntervalsSourceListener listener)
	{
		restrictiveTimesListener = listener;
	}

	public void registryDialingRuleChangedEventListener(DialingRuleChangedEventListener listener)
	{
		drChangedEventListener = listener;
	}

	/**
	 * Collects intervals from every enabled rule for the period, with a new adapter per rule on
	 * each call; intervals from different rules are not merged.
	 */
	public List<RestrictiveTimeInterval> getTimeIntervals(long startTime, long endTime)
	{
		lock.lock();
		try
		{
			List<RestrictiveTimeInterval> list = new LinkedList<RestrictiveTimeInterval>();
			for (DialingRule rule : rules.values())
			{
				if (!rule.getEnabled())
					continue;
				DialingRuleRestrictiveTimeIntervalsSourceAdapter dialingRuleAdapter = new DialingRuleRestrictiveTimeIntervalsSourceAdapter(rule);
				list.addAll(dialingRuleAdapter.getTimeIntervals(startTime, endTime));
			}
			return list;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Per zone, the daylight-saving bounds computed so far, one entry per year; guarded by its own
	 * monitor, not by lock.
	 */
	private final HashMap<TimeZone, List<DSTBound>> dstBounds = new HashMap<TimeZone, List<DSTBound>>();

	/**
	 * Returns the bound for tz and year, computing it and remembering it on the first request.
	 */
	DSTBound getDST(TimeZone tz, int year)
	{
		synchronized (dstBounds)
		{
			List<DSTBound> bounds = dstBounds.get(tz);
			DSTBound bound = null;
			if (bounds == null)
			{
				bounds = new LinkedList<DSTBound>();
				dstBounds.put(tz, bounds);
			}
			for (DSTBound bnd : bounds)
			{
				if (bnd.year != year)
					continue;
				bound = bnd;
				break;
			}
			if (bound == null)
			{
				bound = calcDSTBound(tz, year);
				bounds.add(bound);
			}
			return bound;
		}
	}

	/**
	 * Daylight-saving start and end of one year in one zone, each held as a UTC instant and as
	 * local month, day, hour and minute, with months in Calendar's zero base.
	 */
	static class DSTBound
	{
		public final int year;
		public final long start_time_utc; // корректное время начала DST в UTC
		public final int start_month; // локальное время начала DST (как начинает работать переводчик времени)
		public final int start_day_of_month; // локальное время начала DST (как начинает работать переводчик времени)
		public final int start_hour; // локальное время начала DST (как начинает работать переводчик времени)
		public final int start_minute; // локальное время начала DST (как начинает работать переводчик времени)
		public final long end_time_utc; // корректное время окончания DST в UTC
		public final int end_month; // локальное время окончания DST
		public final int end_day_of_month; // локальное время окончания DST
		public final int end_hour; // локальное время окончания DST
		public final int end_minute; // локальное время окончания DST

		public DSTBound(int year, long start_time, long end_time, int start_month, int start_day_of_month, int start_hour, int start_minute, int end_month, int end_day_of_month, int end_hour, int end_minute)
		{
			this.year = year;

			this.start_time_utc = start_time;
			this.start_month = start_month;
			this.start_day_of_month = start_day_of_month;
			this.start_hour = start_hour;
			this.start_minute = start_minute;

			this.end_time_utc = end_time;
			this.end_month = end_month;
			this.end_day_of_month = end_day_of_month;
			this.end_hour = end_hour;
			this.end_minute = end_minute;
		}
	}

	/**
	 * Finds the year's two daylight-saving switches by scanning from local January 1 midnight, and
	 * returns null when doesTimeZoneHaveDSTInTheYear finds none. Each pass advances by the current
	 * step; when a step would cross a switch, it moves on to the next step without advancing, and
	 * once the one-minute step crosses, it records that first minute past the switch. The second
	 * pass resumes there to find the other switch. A switch reached from outside daylight time
	 * fills slot 0 (start), and one reached from inside fills slot 1 (end), so zones that begin
	 * the year in daylight time still get both right.
	 */
	static DSTBound calcDSTBound(TimeZone tz, int year)
	{
		if (!doesTimeZoneHaveDSTInTheYear(tz, year))
			return null;

		final long ONE_SEC = 1000;
		final long ONE_MINUTE = 60 * ONE_SEC;
		final long ONE_HOUR = 60 * ONE_MINUTE;
		final long ONE_DAY = 24 * ONE_HOUR;
		final long HALF_MONTH = ONE_HOUR * 15;
		final long AVER_MONTH = ONE_HOUR * 30;
		final long THREE_MONTH = AVER_MONTH * 3;
		// Multiplied out, the steps are 90, 30 and 15 hours, then one day, one hour and one
		// minute.
		final long timeSteps[] = new long[] {THREE_MONTH, AVER_MONTH, HALF_MONTH, ONE_DAY, ONE_HOUR, ONE_MINUTE};

		Calendar calendar = Calendar.getInstance(tz);
		calendar.set(year, Calendar.JANUARY, 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long time = calendar.getTimeInMillis();

		// Row 0 holds the DST start and row 1 the DST end: month, day, hour and minute in
		// fieldsInt, and the UTC instant in fieldsLong.
		int[][] fieldsInt = new int[2][4];
		long[][] fieldsLong = new long[2][1];
		for (int i=0; i<2; ++i)
		{
			int index = 0;
			// The state at the scan's current time; the pass ends on the first minute in the other
			// state.
			boolean inDST = tz.inDaylightTime(new Date(time));
			// Approach the DST switch with decreasing steps; stop at the first minute after it
			while (true)
			{
				long nextTime = time + timeSteps[index];
				if (tz.inDaylightTime(new Date(nextTime)) != inDST)
				{
					if (++index == timeSteps.length)
					{
						time = nextTime;
						break;
					}
				}
				else
					time = nextTime;
			}
			calendar.setTimeInMillis(time);
			fieldsLong[!inDST ? 0 : 1][0] = calendar.getTimeInMillis();

			fieldsInt[!inDST ? 0 : 1][0] = calendar.get(Calendar.MONTH);
			fieldsInt[!inDST ? 0 : 1][1] = calendar.get(Calendar.DAY_OF_MONTH);
			fieldsInt[!inDST ? 0 : 1][2] = calendar.get(Calendar.HOUR_OF_DAY);
			fieldsInt[!inDST ? 0 : 1][3] = calendar.get(Calendar.MINUTE);
		}
		return new DSTBound(year, fieldsLong[0][0], fieldsLong[1][0], fieldsInt[0][0], fieldsInt[0][1], fieldsInt[0][2], fieldsInt[0][3], fieldsInt[1][0], fieldsInt[1][1], fieldsInt[1][2], fieldsInt[1][3]);
	}

	static boolean doesTimeZoneHaveDSTInTheYear(TimeZone tz, int year)
	{
		Calendar calendar = Calendar.getInstance(tz);
		calendar.set(year, Calendar.JANUARY, 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		boolean inDST = tz.inDaylightTime(calendar.getTime());
		for (int i=0; i<3; ++i)
		{
			calendar.add(Calendar.MONTH, 3);
			if (tz.inDaylightTime(calendar.getTime()) != inDST)
				return true;
		}
		return false;
	}

	/**
	 * Turns one rule into RestrictiveTimeInterval values for a period, using the outer class's DST
	 * cache. Each interval carries the rule's restrictions: one unconditional restriction for ANY
	 * state, otherwise one per distinct value.
	 */
	private class DialingRuleRestrictiveTimeIntervalsSourceAdapter implements RestrictiveTimeIntervalsSource
	{
		private final DialingRule adaptee;

		public DialingRuleRestrictiveTimeIntervalsSourceAdapter(DialingRule adaptee)
		{
			this.adaptee = adaptee;
		}

		/**
		 * Without a zone, or with no daylight time, the period is handled in one piece. Otherwise
		 * it is cut at daylight-saving end instants, so that each piece has one DST end at most on
		 * its border, which TimePoint's adjustment relies on. Example: June of one year to
		 * February of the next, with DST ending in November, gives sorted points June, November,
		 * February and the next November, so the pieces are June to November and November to
		 * February; the last pair reaches past endTime and is skipped.
		 */
		public List<RestrictiveTimeInterval> getTimeIntervals(long startTime, long endTime)
		{
			List<RestrictiveTimeInterval> list = null;
			TimeZone tz = adaptee.getTimeZone();
			if (tz == null || !tz.useDaylightTime())
			{
				list = calcTimeIntervalsDependentOnDaysRange(startTime, endTime);
			}
			else
			{
				list = new LinkedList<RestrictiveTimeInterval>();

				// Years are read in the rule's own zone.
				Calendar calendar = Calendar.getInstance(tz);
				calendar.setTimeInMillis(startTime);
				int start_this_year = calendar.get(Calendar.YEAR);
				calendar.setTimeInMillis(endTime);
				int end_this_year = calendar.get(Calendar.YEAR);

				// Bounds come from getDST, computed once per zone and year.
				DSTBound bound = getDST(tz, end_this_year);
				long end_dst_this_year = bound.end_time_utc;

				long[] time_inervals;
				if (start_this_year == end_this_year)
				{
					time_inervals = new long[] {startTime, endTime, end_dst_this_year};
				}
				else
				{
					bound = getDST(tz, end_this_year - 1);
					long end_dst_prev_year = bound.end_time_utc;
					time_inervals = new long[] {startTime, endTime, end_dst_this_year, end_dst_prev_year};
				}
				Arrays.sort(time_inervals);

				for (int i=0, max=time_inervals.length; i<max-1; ++i)
				{
					// A pair is used only when it lies inside the period and is not empty.
					if (startTime <= time_inervals[i] && endTime >= time_inervals[i+1])
						if (time_inervals[i] != time_inervals[i+1])
						{
							// Time zone has stable offset : time intervals dependent on days range could be inspected only
							list.addAll(calcTimeIntervalsDependentOnDaysRange(time_inervals[i], time_inervals[i+1]));
						}
				}
			}
			return list;
		}

		/**
		 * Computes intervals for one stretch of stable offset, laying out a rule without a fixed
		 * zone in GMT. Weekday rules go straight to calcIntervalsDependentOnTimeRange, with the
		 * mask turned into Calendar weekdays. Date-range rules become one continuous span per
		 * year, from start date and time to end date and time, clipped to the period.
		 */
		private List<RestrictiveTimeInterval> calcTimeIntervalsDependentOnDaysRange(long startOfInspectedPeriod, long endOfInspectedPeriod)
		{
			List<RestrictiveTimeInterval> intervals = new ArrayList<RestrictiveTimeInterval>();
			TimeZone tz;
			if (adaptee.isFixedTimeZoneSet())
				tz = adaptee.getTimeZone();
			else
				tz = TimeZone.getTimeZone("GMT");

			final Set<RestrictiveTimeInterval.Restriction> restrictions = new HashSet<>();
			if (adaptee.getState() == StateProvince.ANY)
				restrictions.add(new RestrictiveTimeInterval.Restriction(RestrictiveTimeInterval.Restriction.RestrictionType.UNCONDITIONAL, adaptee.isFixedTimeZoneSet()));
			else
			{
				// The overridden add upper-cases each value as the set is filled from the rule's
				// values, so values that differ only in case give a single restriction.
				final Set<String> uniqValues = new HashSet<String>(adaptee.getValues()) {@Override public boolean add(String s) {return super.add(s.toUpperCase());}};
				for (String value : uniqValues)
					restrictions.add(new RestrictiveTimeInterval.Restriction(RestrictiveTimeInterval.Restriction.RestrictionType.STATE_RELATIVE, adaptee.isFixedTimeZoneSet(), value));
			}
			if (adaptee.getDateRestriction().equals(DateRestriction.DAY_OF_WEEK))
			{
				Calendar beginRuleTime = Calendar.getInstance(tz);
				Calendar finishRuleTime = Calendar.getInstance(tz);

				beginRuleTime.setTimeInMillis(startOfInspectedPeriod);
				finishRuleTime.setTimeInMillis(startOfInspectedPeriod);
				final Set<Integer> restrictedDays = DialingRuleUtils.convertOwnWeekDaysToCalendarWeekDays(adaptee.getDaysOfWeek());
				calcIntervalsDependentOnTimeRange(startOfInspectedPeriod, endOfInspectedPeriod,
						beginRuleTime, finishRuleTime, restrictedDays, intervals, restrictions);
			}
			else
			{
				Calendar beginRuleTime = Calendar.getInstance(tz);
				Calendar finishRuleTime = Calendar.getInstance(tz);
				beginRuleTime.setTimeInMillis(startOfInspectedPeriod);
				finishRuleTime.setTimeInMillis(endOfInspectedPeriod);

				int yearOfStartOfInspectedPeriod = beginRuleTime.get(Calendar.YEAR);
				int yearOfEndOfInspectedPeriod = finishRuleTime.get(Calendar.YEAR);

				// A rule wraps into the next year when its end date precedes its start date, or
				// when both dates match and the end time precedes the start time, such as start
				// and end both on day 3 of month 3 with a 22:00 start and a 06:00 end.
				boolean nextYearRule =  ((adaptee.getStartMonth() > adaptee.getEndMonth())
									|| ((adaptee.getStartMonth() == adaptee.getEndMonth()) && (adaptee.getStartDay() > adaptee.getEndDay()))
									|| ((adaptee.getStartMonth() == adaptee.getEndMonth())
										&& (adaptee.getStartDay() == adaptee.getEndDay())
										&& (adaptee.getTimeRestriction() != TimeRestriction.ALL_DAY)
										&& ((adaptee.getStartHour() > adaptee.getEndHour())
											|| ((adaptee.getStartHour() == adaptee.getEndHour()) && (adaptee.getStartMinute() > adaptee.getEndMinute()))
										   )
									   ));

				boolean entireDay = (adaptee.getTimeRestriction() == TimeRestriction.ALL_DAY) || ((adaptee.getStartMonth() == adaptee.getEndMonth()) && (adaptee.getStartDay() == adaptee.getEndDay()) && (adaptee.getStartHour() == adaptee.getEndHour()) && (adaptee.getStartMinute() == adaptee.getEndMinute()));

				// Seconds and milliseconds are zeroed so that rule bounds fall on whole minutes.
				beginRuleTime.set(Calendar.SECOND, 0);
				beginRuleTime.set(Calendar.MILLISECOND, 0);
				beginRuleTime.set(Calendar.YEAR, yearOfStartOfInspectedPeriod);
				beginRuleTime.set(Calendar.MONTH, adaptee.getStartMonth() - 1);
				beginRuleTime.set(Calendar.DAY_OF_MONTH, adaptee.getStartDay());
				if (entireDay)
				{
					beginRuleTime.set(Calendar.HOUR_OF_DAY, 0);
					beginRuleTime.set(Calendar.MINUTE, 0);
				}
				else
				{
					beginRuleTime.set(Calendar.HOUR_OF_DAY, adaptee.getStartHour());
					beginRuleTime.set(Calendar.MINUTE, adaptee.getStartMinute());
				}
				finishRuleTime.set(Calendar.SECOND, 0);
				finishRuleTime.set(Calendar.MILLISECOND, 0);
				finishRuleTime.set(Calendar.YEAR, nextYearRule ? (yearOfStartOfInspectedPeriod + 1) : yearOfStartOfInspectedPeriod);
				finishRuleTime.set(Calendar.MONTH, adaptee.getEndMonth() - 1);
				finishRuleTime.set(Calendar.DAY_OF_MONTH, adaptee.getEndDay());
				if (entireDay)
				{
					finishRuleTime.set(Calendar.HOUR_OF_DAY, 0);
					finishRuleTime.set(Calendar.MINUTE, 0);
					finishRuleTime.add(Calendar.DAY_OF_MONTH, 1);
				}
				else
				{
					finishRuleTime.set(Calendar.HOUR_OF_DAY, adaptee.getEndHour());
					finishRuleTime.set(Calendar.MINUTE, adaptee.getEndMinute());
				}
				long[][] ruleIntervals;
				// Windows are built for the start year and, when the period ends in a later year,
				// for the end year. A wrapping rule also gets the window that began the year
				// before, which may still run into the period. Example, all day from day 20 of
				// month 12 to day 5 of month 1, with the period inside one year: windows run from
				// this year's day 20 to next year's day 6, and from last year's day 20 to this
				// year's day 6.
				if (yearOfStartOfInspectedPeriod == yearOfEndOfInspectedPeriod)
				{
					ruleIntervals = nextYearRule ? new long[2][2] : new long[1][2];
					ruleIntervals[0][0] = beginRuleTime.getTimeInMillis();
					ruleIntervals[0][1] = finishRuleTime.getTimeInMillis();
					if (nextYearRule)
					{
						beginRuleTime.set(Calendar.YEAR, yearOfStartOfInspectedPeriod - 1);
						finishRuleTime.set(Calendar.YEAR, yearOfStartOfInspectedPeriod);

						ruleIntervals[1][0] = beginRuleTime.getTimeInMillis();
						ruleIntervals[1][1] = finishRuleTime.getTimeInMillis();
					}
				}
				else
				{
					ruleIntervals = nextYearRule ? new long[3][2] : new long[2][2];
					ruleIntervals[0][0] = beginRuleTime.getTimeInMillis();
					ruleIntervals[0][1] = finishRuleTime.getTimeInMillis();
					beginRuleTime.set(Calendar.YEAR, yearOfEndOfInspectedPeriod);
					finishRuleTime.set(Calendar.YEAR, nextYearRule ? (yearOfEndOfInspectedPeriod + 1) : yearOfEndOfInspectedPeriod);
					ruleIntervals[1][0] = beginRuleTime.getTimeInMillis();
					ruleIntervals[1][1] = finishRuleTime.getTimeInMillis();
					if (nextYearRule)
					{
						beginRuleTime.set(Calendar.YEAR, yearOfStartOfInspectedPeriod - 1);
						finishRuleTime.set(Calendar.YEAR, yearOfStartOfInspectedPeriod);
						ruleIntervals[2][0] = beginRuleTime.getTimeInMillis();
						ruleIntervals[2][1] = finishRuleTime.getTimeInMillis();
					}
				}
				// Each window is clipped to the period and kept only if something is left.
				for (long[] interval : ruleIntervals)
				{
					long start = Math.max(startOfInspectedPeriod, interval[0]);
					long end = Math.min(endOfInspectedPeriod, interval[1]);
					if (start < end)
						intervals.add(new RestrictiveTimeInterval(start, end, restrictions));
				}
			}
			return intervals;
		}

		/**
		 * Date-range variant that restricts each day of the date span to the rule's daily time
		 * window. It builds day-exact windows as the method above does, ending one day past the
		 * end date, and hands each clipped window to calcIntervalsDependentOnTimeRange with all
		 * weekdays allowed. clear() resets every field, so each bound starts at local midnight.
		 */
		private List<RestrictiveTimeInterval> calcTimeIntervalsForImprovedDateRangeAndTimeRangeBehavior(long startOfInspectedPeriod, long endOfInspectedPeriod, TimeZone tz, final Set<RestrictiveTimeInterval.Restriction> restrictions)
		{
			List<RestrictiveTimeInterval> intervals = new ArrayList<RestrictiveTimeInterval>();
			Calendar beginRuleTime = Calendar.getInstance(tz);
			Calendar finishRuleTime = Calendar.getInstance(tz);
			beginRuleTime.setTimeInMillis(startOfInspectedPeriod);
			finishRuleTime.setTimeInMillis(endOfInspectedPeriod);

			int start_year = beginRuleTime.get(Calendar.YEAR);
			int end_year = finishRuleTime.get(Calendar.YEAR);
			int ruleStartMonth = adaptee.getStartMonth() - 1;
			int ruleEndMonth = adaptee.getEndMonth() - 1;
			int ruleStartDay = adaptee.getStartDay();
			int ruleEndDay = adaptee.getEndDay();
			boolean nextYearRule = false;

			// Only the dates decide wrapping here, since times are applied per day.
			if (ruleStartMonth > ruleEndMonth || ruleStartMonth == ruleEndMonth && ruleStartDay > ruleEndDay)
				nextYearRule = true;

			long[][] ruleIntervals;
			if (start_year == end_year)
			{
				ruleIntervals = nextYearRule ? new long[2][2] : new long[1][2];
				beginRuleTime.clear();
				beginRuleTime.set(Calendar.YEAR, start_year);
				beginRuleTime.set(Calendar.MONTH, ruleStartMonth);
				beginRuleTime.set(Calendar.DAY_OF_MONTH, ruleStartDay);

				finishRuleTime.clear();
				finishRuleTime.set(Calendar.YEAR, nextYearRule ? (start_year + 1) : start_year);
				finishRuleTime.set(Calendar.MONTH, ruleEndMonth);
				finishRuleTime.set(Calendar.DAY_OF_MONTH, ruleEndDay);
				finishRuleTime.add(Calendar.DAY_OF_MONTH, 1);

				ruleIntervals[0][0] = beginRuleTime.getTimeInMillis();
				ruleIntervals[0][1] = finishRuleTime.getTimeInMillis();
				if (nextYearRule)
				{
					beginRuleTime.set(Calendar.YEAR, start_year - 1);
					finishRuleTime.set(Calendar.YEAR, start_year);

					ruleIntervals[1][0] = beginRuleTime.getTimeInMillis();
					ruleIntervals[1][1] = finishRuleTime.getTimeInMillis();
				}
			}
			else
			{
				ruleIntervals = nextYearRule ? new long[3][2] : new long[2][2];
				beginRuleTime.clear();
				beginRuleTime.set(Calendar.YEAR, start_year);
				beginRuleTime.set(Calendar.MONTH, ruleStartMonth);
				beginRuleTime.set(Calendar.DAY_OF_MONTH, ruleStartDay);
				finishRuleTime.clear();
				finishRuleTime.set(Calendar.YEAR, nextYearRule ? (start_year + 1) : start_year);
				finishRuleTime.set(Calendar.MONTH, ruleEndMonth);
				finishRuleTime.set(Calendar.DAY_OF_MONTH, ruleEndDay);
				finishRuleTime.add(Calendar.DAY_OF_MONTH, 1);
				ruleIntervals[0][0] = beginRuleTime.getTimeInMillis();
				ruleIntervals[0][1] = finishRuleTime.getTimeInMillis();
				beginRuleTime.set(Calendar.YEAR, end_year);
				finishRuleTime.set(Calendar.YEAR, nextYearRule ? (end_year + 1) : end_year);
				ruleIntervals[1][0] = beginRuleTime.getTimeInMillis();
				ruleIntervals[1][1] = finishRuleTime.getTimeInMillis();
				if (nextYearRule)
				{
					beginRuleTime.set(Calendar.YEAR, start_year - 1);
					finishRuleTime.set(Calendar.YEAR, start_year);
					ruleIntervals[2][0] = beginRuleTime.getTimeInMillis();
					ruleIntervals[2][1] = finishRuleTime.getTimeInMillis();
				}
			}

			for (long[] interval : ruleIntervals)
			{
				long start = Math.max(startOfInspectedPeriod, interval[0]);
				long end = Math.min(endOfInspectedPeriod, interval[1]);
				if (start < end)
				{
					// Both calendars start on the window's first day; TimePoint then sets their
					// hour and minute.
					beginRuleTime.setTimeInMillis(start);
					finishRuleTime.setTimeInMillis(start);
					calcIntervalsDependentOnTimeRange(start, end, beginRuleTime, finishRuleTime, DialingRule.allWeekDays, intervals, restrictions);
				}
			}
			return intervals;
		}

		/**
		 * A caller's calendar pinned to a local hour and minute, which inc moves forward one day
		 * at a time and adjusts near daylight-saving switches on every move. endTime is the end of
		 * the period being filled and decides which side of the DST end a repeated local time is
		 * placed on.
		 */
		private class TimePoint
		{
			public final Calendar calendar;
			public final int hour;
			public final int minute;
			public final long endTime;

			public TimePoint(Calendar calendar, int hour, int minute, long endTime)
			{
				this.calendar = calendar;
				this.hour = hour;
				this.minute = minute;
				this.endTime = endTime;
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				adjustTimeNearWithDSTBound();
			}

			public final void inc()
			{
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				adjustTimeNearWithDSTBound();
			}

			/**
			 * When the calendar kept the requested time and lies within DSTSavings of the DST end,
			 * it is shifted by DSTSavings if needed, so that it falls before the end instant when
			 * endTime is at or before it, and at or after the end instant otherwise. When
			 * normalisation changed the requested time, it snaps to the DST start if within
			 * DSTSavings of it, otherwise the requested hour and minute are set again.
			 */
			private final void adjustTimeNearWithDSTBound()
			{
				if (calendar.getTimeZone().useDaylightTime())
				{
					if (calendar.get(Calendar.MINUTE) == minute && calendar.get(Calendar.HOUR_OF_DAY) == hour)
					{
						if (endTime != 0) // do not process unlimited restriction
						{
							long time = calendar.getTimeInMillis();
							final DSTBound dst = getDST(calendar.getTimeZone(), calendar.get(Calendar.YEAR));

							if (calendar.getTimeZone().getDSTSavings() > Math.abs(time - dst.end_time_utc))
							{
								// Near the end of DST: shift by the DST savings depending on which side of the bound the time and the end time lie
								calendar.setTimeInMillis(endTime <= dst.end_time_utc ?
											(time - dst.end_time_utc < 0 ? time : time - calendar.getTimeZone().getDSTSavings()) :
												(time - dst.end_time_utc < 0 ? time + calendar.getTimeZone().getDSTSavings() : time)
											);
							}
						}
					}
					else
					{
						// The requested hour and minute fell into the DST gap:
						// snap to the start of DST if close to it, otherwise restore the requested hour and minute
						long time = calendar.getTimeInMillis();
						final DSTBound dst = getDST(calendar.getTimeZone(), calendar.get(Calendar.YEAR));
						if (calendar.getTimeZone().getDSTSavings() > Math.abs(time - dst.start_time_utc))
						{
							calendar.setTimeInMillis(dst.start_time_utc);
						}
						else
						{
							calendar.set(Calendar.HOUR_OF_DAY, hour);
							calendar.set(Calendar.MINUTE, minute);
						}
					}
				}
			}
		}

		/**
		 * Adds one interval for each day in the period whose start falls on a weekday in
		 * daysOfWeek. All day, or equal start and end times, gives midnight to the next midnight.
		 * A window that crosses midnight, detected by begin lying after end on the same date, is
		 * split into midnight to end and begin to next midnight, each counted under the day it
		 * starts on. Example, 21:00 to 08:00: every listed day gets 00:00 to 08:00 and 21:00 to
		 * 24:00.
		 */
		private void calcIntervalsDependentOnTimeRange(long startOfInspectedPeriod, long endOfInspectedPeriod, Calendar beginRuleTime, Calendar finishRuleTime, Set<Integer> daysOfWeek, List<RestrictiveTimeInterval> intervals, Set<RestrictiveTimeInterval.Restriction> restrictions)
		{
			TimePoint[][] timePoints;
			if (adaptee.getTimeRestriction() == TimeRestriction.ALL_DAY || ((adaptee.getStartHour() == adaptee.getEndHour()) && (adaptee.getStartMinute() == adaptee.getEndMinute())))
			{
				timePoints = new TimePoint[1][2];
				timePoints[0][0] = new TimePoint(beginRuleTime, 0, 0, endOfInspectedPeriod);
				finishRuleTime.set(Calendar.HOUR_OF_DAY, 0);
				finishRuleTime.set(Calendar.MINUTE, 0);
				finishRuleTime.add(Calendar.DAY_OF_MONTH, 1);
				timePoints[0][1] = new TimePoint(finishRuleTime, 0, 0, endOfInspectedPeriod);
			}
			else
			{
				TimePoint begin = new TimePoint(beginRuleTime, adaptee.getStartHour(), adaptee.getStartMinute(), endOfInspectedPeriod);
				TimePoint end = new TimePoint(finishRuleTime, adaptee.getEndHour(), adaptee.getEndMinute(), endOfInspectedPeriod);
				if (begin.calendar.getTimeInMillis() > end.calendar.getTimeInMillis())
				{
					Calendar startOfDay = (Calendar) begin.calendar.clone();
					Calendar endOfDay = (Calendar) startOfDay.clone();
					endOfDay.add(Calendar.DAY_OF_MONTH, 1);
					timePoints = new TimePoint[2][2];
					timePoints[0][0] = new TimePoint(startOfDay, 0, 0, endOfInspectedPeriod);
					timePoints[0][1] = end;
					timePoints[1][0] = begin;
					timePoints[1][1] = new TimePoint(endOfDay, 0, 0, endOfInspectedPeriod);
				}
				else
				{
					timePoints = new TimePoint[1][2];
					timePoints[0][0] = begin;
					timePoints[0][1] = end;
				}
			}

			for (TimePoint[] interval : timePoints)
			{
				// Move the interval day by day until it leaves the inspected period
				while (true)
				{
					// Days that end before the period starts are skipped, and the first day whose
					// clipped start reaches the clipped end stops the pair. Example, 09:00 to
					// 17:00 over Monday 12:00 to Wednesday 10:00: Monday 12:00 to 17:00, Tuesday
					// 09:00 to 17:00 and Wednesday 09:00 to 10:00; then Thursday's start passes
					// the period end and the loop ends.
					if (startOfInspectedPeriod < interval[1].calendar.getTimeInMillis())
					{
						long startOfInterval = Math.max(interval[0].calendar.getTimeInMillis(), startOfInspectedPeriod);
						long endOfInterval = Math.min(interval[1].calendar.getTimeInMillis(), endOfInspectedPeriod);
						if (startOfInterval >= endOfInterval)
							break;

						int dow = interval[0].calendar.get(Calendar.DAY_OF_WEEK);
						if (daysOfWeek.contains(dow))
						{
							intervals.add(new RestrictiveTimeInterval(startOfInterval, endOfInterval, restrictions));
						}
					}
					// Both ends advance together, so each pair keeps its length except where
					// TimePoint shifts a bound near a DST switch.
					interval[0].inc();
					interval[1].inc();
				}
			}
		}
	}
}
