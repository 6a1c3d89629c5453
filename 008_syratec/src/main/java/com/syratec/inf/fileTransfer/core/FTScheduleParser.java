/*
 * Turns a weekly transfer schedule string into a sorted, gap-free set of enabled and disabled
 * periods covering a time window. The string is a ';'-separated list of statements of the form
 * "days*ranges", for example "Mon,Fri*09:00AM-05:00PM". getPeriods stores the window and a fresh
 * result set, then calls parseConfiguration. That method sends each statement to parseDuration,
 * which adds enabled periods, then rejects overlaps and fills every hole with a disabled period.
 * The static helpers build a new parser for each call, and tostring renders a result one period
 * per line.
 */
package com.syratec.inf.fileTransfer.core;

import com.syratec.inf.fileTransfer.core.FTDomainConfig.PeriodDesc;
import com.syratec.inf.fileTransfer.core.interfaces.DateOperator;
import com.syratec.inf.fileTransfer.core.interfaces.DateSetter;
import com.syratec.inf.media.shaperConf.ParseConfigException;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jboss.logging.Logger;

public class FTScheduleParser {
	
	public FTScheduleParser(String conf){
		setConfiguration(conf);
	}	
	
	/**
	 * Non-lenient, so a field set out of range fails when the calendar is read instead of rolling
	 * into the next unit; the English locale fixes week conventions regardless of the host
	 * default.
	 */
	public static Calendar getCalendar() {
		Calendar result = Calendar.getInstance(Locale.ENGLISH);
		result.setLenient(false);
		return result;
	}
	
	/**
	 * Full English date-and-time format, used here only to render periods as text.
	 */
	public static DateFormat getDateFormat() {
		DateFormat result = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL,
				Locale.ENGLISH);
		result.setLenient(false);
		return result;
	}

	/**
	 * Writes one "begin - end : enabled" or ": disabled" line per period, in the set's iteration
	 * order; an empty set yields an empty string.
	 */
	public static String tostring(Set<PeriodDesc> set) {
		StringBuffer buf = new StringBuffer();
		Calendar cal = getCalendar();
		DateFormat dFormat = getDateFormat();
		for (PeriodDesc periodDesc : set) {
			cal.setTimeInMillis(periodDesc.getBegin());
			buf.append(dFormat.format(cal.getTime()));
			buf.append(" - ");
			cal.setTimeInMillis(periodDesc.getEnd());
			buf.append(dFormat.format(cal.getTime()));
			buf.append(periodDesc.isEnabled()?" : enabled\n":" : disabled\n");
		}
		return buf.toString();
	}
	
	public static String tostring(PeriodDesc period) {
		StringBuffer buf = new StringBuffer();
		Calendar cal = getCalendar();
		DateFormat dFormat = getDateFormat();
		cal.setTimeInMillis(period.getBegin());
		buf.append(dFormat.format(cal.getTime()));
		buf.append(" - ");
		cal.setTimeInMillis(period.getEnd());
		buf.append(dFormat.format(cal.getTime()));
		buf.append(period.isEnabled()?" : enabled":" : disabled");
		return buf.toString();
	}
	
	/**
	 * A bad string surfaces as ParseConfigException, or as IllegalArgumentException when periods
	 * overlap.
	 */
	public static SortedSet<PeriodDesc> getParsedConfig(String config,long since, long till) throws ParseConfigException {
		FTScheduleParser scaner = new FTScheduleParser(config);
		return scaner.getPeriods(since, till);
	}
	
	public static String getParsedConfigInText(String config,long since, long till) throws ParseConfigException {
		FTScheduleParser scaner = new FTScheduleParser(config);
		SortedSet<PeriodDesc> periods = scaner.getPeriods(since, till);
		return tostring(periods);
	}

	/**
	 * Try to parse schedule configuration string for one week from now
	 * use method getParsedConfig() to know exception's message and more details.
	 * @param config
	 * @throws ParseConfigException
	 */
	public static void checkConfig(String config) throws ParseConfigException {
		// The window runs from now to now plus 7 × 86,400,000 ms, so every weekday falls inside it
		// at least once.
		getParsedConfig(config, System.currentTimeMillis(), System.currentTimeMillis()+7*astronomicalDay);
	}

    private void setConfiguration(String conf) {
        // Only plain spaces are removed, so "Mon, Fri * 09:00 AM - 05:00 PM" becomes
        // "Mon,Fri*09:00AM-05:00PM", which fits the space-free time patterns.
        configuration = conf.replace(" ", "");
	}

	SortedSet<PeriodDesc> getPeriods(long since,long till)
            throws ParseConfigException {
		// Each call gets a new set and the field is nulled afterwards, so the instance keeps no
		// result between calls and the caller owns the returned set.
		resultOfParse = new TreeSet<PeriodDesc>();
		this.since = since;
		this.till = till;
		parseConfiguration();
		SortedSet<PeriodDesc> result = resultOfParse;
		resultOfParse = null;
		return result;
	}

	
	private void parseConfiguration() throws ParseConfigException, IllegalArgumentException {
		// Each statement adds its enabled periods independently; a failure in any statement aborts
		// the whole parse.
		String configs[] = configuration.split(";");
		for(int i=0;i<configs.length;i++) {
			parseDuration(configs[i]);
		}
		PeriodDesc last = null;
		// Gaps are gathered apart and added after the loop, because adding to the TreeSet while
		// iterating it would throw ConcurrentModificationException.
		Collection<PeriodDesc> toAdd = new ArrayList<PeriodDesc>(resultOfParse.size()+1);
		for (PeriodDesc current : resultOfParse) {
			if (last != null) {
				// If an endpoint of one neighbour lies inside the other, as judged by isInside,
				// the whole configuration is rejected.
				if (last.isInside(current.getEnd())
						|| last.isInside(current.getBegin())
						|| current.isInside(last.getEnd())
						|| current.isInside(last.getBegin())) {
					throw new IllegalArgumentException("configuration string '"
							+ configuration
							+ "'\n contain overlapped periods: " + last
							+ " and " + current);
				}
				// A hole between neighbours becomes a disabled period: 09:00-12:00 followed by
				// 14:00-18:00 yields a disabled 12:00-14:00.
				if (current.getBegin() != last.getEnd())
					toAdd.add(new PeriodDesc(last.getEnd(), current.getBegin(),false));
			}else{
				// With since at 00:00 and a first period at 09:00, this adds a disabled
				// 00:00-09:00; a first period starting at or before since gets no leading gap.
				if (current.getBegin() > since)
					toAdd.add(new PeriodDesc(since, current.getBegin(),false));
			}
			last = current;
		}
		// With no enabled period the whole window is one disabled period; otherwise the tail from
		// the last end up to till is disabled, e.g. 18:00-24:00.
		if (resultOfParse.isEmpty()) {
			toAdd.add(new PeriodDesc(since, till,false));
		} else if (resultOfParse.last().getEnd() < till) {
			toAdd.add(new PeriodDesc(resultOfParse.last().getEnd(), till,false));
		}
		resultOfParse.addAll(toAdd);
		if (log.isTraceEnabled()) {
			log.trace("the full schedule: " + tostring(resultOfParse));
		}
	}

	private static void initWeekDaysMy() {
		// Fills the shared weekDays table; this runs only when the standard lookup has failed.
		SimpleDateFormat dFormat = new SimpleDateFormat("E", Locale.ENGLISH);
		weekDays = dFormat.getDateFormatSymbols().getWeekdays();
	}

	/**
	 * Exact, case-sensitive match against the English full weekday names; the returned index
	 * equals the Calendar constant, so "Monday" gives Calendar.MONDAY (2). The error text lists
	 * every name that was tried.
	 */
	private int getDayOfWeekMy(String weekDay) throws ParseConfigException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < weekDays.length; i++) {
			if (weekDay.equals(weekDays[i])) {
				return i;
			}
			sb.append("no '"+weekDays[i]+"'\n");
		}
		throw new ParseConfigException(sb.toString()+"couldn't parse day of week: '"
				+ weekDay + "'");
	}

	/**
	 * Parses the name with pattern "E" in non-lenient English and returns its
	 * Calendar.DAY_OF_WEEK, so "Mon" or "monday" gives 2.
	 */
	private int getDayOfWeekStd(String weekDay) throws ParseConfigException {
		DateFormat dFormat = 
				DateFormat.getDateInstance(DateFormat.FULL, Locale.ENGLISH);
		Calendar parseCal = getCalendar();
		dFormat.setLenient(false);
		Date dayOfWeek = null;
		SimpleDateFormat sdFormat = null;	//	for check
		if (dFormat instanceof SimpleDateFormat) {
			sdFormat = (SimpleDateFormat) dFormat;
			sdFormat.applyPattern("E");
		}
		
		try {
			// parse reads only a prefix, so "Mondayx" would parse as Monday; the check below
			// rejects it because neither "Monday" nor "Mon" equals the input, ignoring case.
			dayOfWeek = dFormat.parse(weekDay);
			//	check
			if (dayOfWeek != null && sdFormat != null) {
				DateFormatSymbols symbols = sdFormat.getDateFormatSymbols();
				parseCal.setTime(dayOfWeek);
				int iDay = parseCal.get(Calendar.DAY_OF_WEEK);
				// The index is bounds-checked against the weekday table, then the whole input must
				// equal the parsed day's full or short name.
				if (iDay>=0 && symbols.getWeekdays().length > iDay 
						&& ((symbols.getWeekdays()[iDay].compareToIgnoreCase(weekDay) == 0)
								|| (symbols.getShortWeekdays()[iDay].compareToIgnoreCase(weekDay) == 0))){
					//	ok
				}else {
					throw new ParseConfigException ("parse "+weekDay+" as "+ symbols.getWeekdays()[iDay]+" but checking shows unequivalence");
				}
			}
		} catch (ParseException e) {
			dayOfWeek = null;
		}
		if (dayOfWeek == null) {
			throw new ParseConfigException("couldn't parse day of week: '"+weekDay);
		}
		parseCal.setTime(dayOfWeek);
		return parseCal.get(Calendar.DAY_OF_WEEK);
	}

    /**
     * Synchronized because weekDays is static; a failure falls back to
     * getDayOfWeekMy for that name only.
     */
    private synchronized int getDayOfWeek(String weekDay) {
		// A name the standard parser rejects is retried against the weekday table; a name neither
		// lookup accepts ends in getDayOfWeekMy's ParseConfigException.
		try {
			return getDayOfWeekStd(weekDay);
		} catch (ParseConfigException e) {
			initWeekDaysMy();	//	fallback to old method
		}
		return getDayOfWeekMy(weekDay);
	}

	private void parseDuration(String subS) throws ParseConfigException {

		// Exactly one '*' is required; split drops trailing empty strings, so "Mon*" yields one
		// part and is rejected.
		String strs[] = subS.split("\\*");
		if (strs.length != 2) {
			throw new ParseConfigException("invalid statement (number of '*' != 1): "+subS);
		}
		String days = strs[0], times = strs[1];
		String day[] = days.split(",");
		String time[] = times.split(",");
		DateOperator[] dayOperator = new DateOperator[day.length];
		// Two setters per range: slot 2j holds the begin and slot 2j+1 the end of range j.
		DateSetter[] timeSetter = new DateSetter[time.length * 2];
		//	initialize day's operators
		if (day[0].equalsIgnoreCase("daily")) {
			// "daily", in any case, must stand alone; "daily,Mon" is rejected.
			if (day.length != 1) {
				throw new ParseConfigException("'daily' must single date statement: "+days);
			}
			dayOperator[0] = new Daily();
		} else {
			for (int i = 0; i < day.length; i++) {
				dayOperator[i] = new DayOfWeek(getDayOfWeek(day[i]));
			}
		}
		//	initialize timer's operators
		final DateFormat[] dFormats= new DateFormat[]{//	variants to try
				new SimpleDateFormat("hh:mmaa", Locale.ENGLISH)
				,new SimpleDateFormat("hh:maa", Locale.ENGLISH)
				,new SimpleDateFormat("h:m", Locale.ENGLISH)
				,new SimpleDateFormat("hhaa", Locale.ENGLISH)
				,new SimpleDateFormat("hh", Locale.ENGLISH)
		};
		Calendar parseCal = getCalendar();
		for (DateFormat fmt : dFormats) {
			fmt.setLenient(false);
		}
		for (int i = 0; i < time.length; i++) {
			// Each range needs exactly one '-', so "09AM" and "09AM-12PM-03PM" are both rejected.
			strs = time[i].split("-");
			if (strs.length != 2) {
				throw new ParseConfigException("invalid time period statement: "+time[i]);
			}
			timeSetter[i*2] = new DayTime(dFormats, strs[0]);
			timeSetter[i*2+1] = new DayTime(dFormats, strs[1]);
		}
		
		for (int i = 0; i < dayOperator.length; i++) {
			// Each day operator scans its own days starting from since, with set positioning the
			// calendar first.
			parseCal.setTimeInMillis(since);
			dayOperator[i].set(parseCal);
			// Days are visited until the current day reaches till plus one day; the loop ends only
			// because setNext moves the calendar forward.
			for (long sinceCorrected = parseCal.getTimeInMillis()
;till+astronomicalDay>sinceCorrected;sinceCorrected =
					parseCal.getTimeInMillis()) {	//	while
				for (int j=0;j<time.length;j++){
						// Reset for each range, because the previous end setter and the midnight
						// step moved the calendar.
						parseCal.setTimeInMillis(sinceCorrected);	//	choose certain day
						timeSetter[j*2].set(parseCal);	//	install begin-time
						long begin = parseCal.getTimeInMillis();
						timeSetter[j*2+1].set(parseCal);//	install end-time
						// An end at or before the begin means the range crosses midnight: Monday
						// "10PM-02AM" becomes Monday 22:00 to Tuesday 02:00, and equal times make
						// a 24-hour period.
						if(parseCal.getTimeInMillis()<=begin)	//	it's after midnight
							parseCal.add(Calendar.DAY_OF_YEAR, 1);	//	then add a day
						// Only the begin is bounded, so a period starting before till may end
						// after it; begins before since are not filtered here.
						if (begin<till)//	put limitation 'till' for added periods
							resultOfParse.add(new PeriodDesc(
								begin,parseCal.getTimeInMillis(),true));
				}
				// The day itself, not the end time, is restored before setNext, so an overnight
				// end does not skip a day.
				parseCal.setTimeInMillis(sinceCorrected);	//	choose certain day	
				dayOperator[i].setNext(parseCal);
			}//for day				
		}
		if(log.isTraceEnabled()) {
			log.trace("parse config without filling gaps: "+tostring(resultOfParse));
		}
	}
    /**
     * Space-free configuration, set once in the constructor.
     */
    private String configuration = null;
	/**
	 * Window bounds in epoch milliseconds for the current getPeriods call; resultOfParse below is
	 * non-null only during that call.
	 */
	private long since = 0;
	private long till = 0;
	private SortedSet<PeriodDesc> resultOfParse = null;

	/**
	 * 86,400,000 ms, which still fits the int arithmetic before it is widened to long.
	 */
	static final long astronomicalDay = 24 * 60 * 60 * 1000;

	/**
	 * Shared by all instances and null until the fallback lookup first runs.
	 */
	private static String weekDays[] = null;
	private static final Logger log = Logger.getLogger(FTScheduleParser.class);
}
