/*
 * Turns a configuration such as "default=200000; Monday,Tuesday*9-9:30=10000" into a sorted set of
 * LineConfPeriod covering a time window. Spaces are stripped and the text is split on ';'. The
 * first statement must give the default speed, and each later one names days, time ranges and a
 * speed. parseDuration expands each rule into concrete periods, then parseConfiguration rejects
 * overlaps and fills each gap with the default speed. The window and the growing result live in
 * fields between these calls, so each instance runs one parse at a time.
 */
package com.syratec.inf.media.shaperConf;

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

public class ShaperConfParser {

  ShaperConfParser(String conf) {
	setConfiguration(conf);
  }

  ShaperConfParser() {
  }

  /**
   * Builds a fresh English calendar on each call that rejects out-of-range fields instead of
   * rolling them over.
   */
  public static Calendar getCalendar() {
	Calendar result = Calendar.getInstance(Locale.ENGLISH);
	result.setLenient(false);
	return result;
  }

  public static DateFormat getDateFormat() {
	DateFormat result = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, Locale.ENGLISH);
	result.setLenient(false);
	return result;
  }

  /**
   * Writes one line per period: full begin date and time, " - ", full end, " : ", speed.
   */
  public static String tostring(Set<LineConfPeriod> set) {
	StringBuffer buf = new StringBuffer();
	Calendar cal = getCalendar();
	DateFormat dFormat = getDateFormat();
	for (LineConfPeriod periodDesc : set) {
	  cal.setTimeInMillis(periodDesc.getBegin());
	  buf.append(dFormat.format(cal.getTime()));
	  buf.append(" - ");
	  cal.setTimeInMillis(periodDesc.getEnd());
	  buf.append(dFormat.format(cal.getTime()));
	  buf.append(" : ");
	  buf.append(periodDesc.getSpeed());
	  buf.append("\n");
	}
	return buf.toString();
  }

  /**
   * Builds a new parser on each call, so callers share no parse state.
   */
  public static SortedSet<LineConfPeriod> getParsedConfig(String config, long since, long till) throws ParseConfigException {
	ShaperConfParser scaner = new ShaperConfParser(config);
	return scaner.getPeriods(since, till);
  }

  void setConfiguration(String conf) {
	// Removing spaces lets "Monday, Tuesday" split on ',' into "Monday" and "Tuesday".
	configuration = conf.replace(" ", "");
  }

  SortedSet<LineConfPeriod> getPeriods(long since, long till) throws ParseConfigException {
	// since and till must be set before parsing because parseDuration reads them. The field is
	// cleared afterwards so the returned set is no longer written to.
	resultOfParse = new TreeSet<LineConfPeriod>();
	this.since = since;
	this.till = till;
	parseConfiguration();
	SortedSet<LineConfPeriod> result = resultOfParse;
	resultOfParse = null;
	return result;
  }

  private void parseConfiguration() throws ParseConfigException, IllegalArgumentException {
	String[] configs = configuration.split(";");
	// String.split drops trailing empty strings, so a final ';' is accepted. An empty statement in
	// the middle fails the '=' check.
	parseDefault(configs[0]);
	for (int i = 1; i < configs.length; i++) {
	  parseDuration(configs[i]);
	}
/// now check the result and fill holes for default period
	LineConfPeriod last = null;
	// Gaps are gathered separately and added after the loop, because adding to the TreeSet while
	// iterating over it would break the iteration.
	Collection<LineConfPeriod> toAdd = new ArrayList<LineConfPeriod>(resultOfParse.size() + 1);
	for (LineConfPeriod current : resultOfParse) {
	  if (last != null) {
		// An overlap throws IllegalArgumentException, not ParseConfigException, so callers that
		// catch only the latter do not handle it.
		if (current.getBegin() < last.getEnd()) {
		  throw new IllegalArgumentException("configuration string '" + configuration +
			  "'\n contain overlapped periods: " + last + " and " + current);
		}
		if (current.getBegin() != last.getEnd()) {
		  toAdd.add(new LineConfPeriod(last.getEnd(), current.getBegin(), defaultSpeed));
		}
	  } else {
		if (current.getBegin() > since) {
		  toAdd.add(new LineConfPeriod(since, current.getBegin(), defaultSpeed));
		}
	  }
	  last = current;
	} // for - check all periods in the set
	// Example: since 0, till 50 and parsed periods [10,20] and [30,40] add [0,10], [20,30] and
	// [40,50]. With no parsed periods, the whole [0,50] gets the default speed. A first period
	// that starts before since gets no leading filler.
	if (resultOfParse.isEmpty()) {
	  toAdd.add(new LineConfPeriod(since, till, defaultSpeed));
	} else {
	  if (resultOfParse.last().getEnd() < till) {
		toAdd.add(new LineConfPeriod(resultOfParse.last().getEnd(), till, defaultSpeed));
	  }
	}
	resultOfParse.addAll(toAdd);
  }

  private void parseDefault(String subS) throws ParseConfigException {
	String[] strs = subS.split("=");
	if (strs.length != 2) {
	  throw new ParseConfigException("invalid default statement (number of '=' != 1): " + subS);
	}
	if (!strs[0].equalsIgnoreCase("default")) {
	  throw new ParseConfigException("invalid default statement ('default' absent)" + subS);
	}
	try {
	  defaultSpeed = Float.parseFloat(strs[1]);
	}
	catch (NumberFormatException e) {
	  throw new ParseConfigException("invalid number (" + strs[1] + ") in default statement " + subS);
	}
  }

  private static void initWeekDaysMy() {
	SimpleDateFormat dFormat = new SimpleDateFormat("E", Locale.ENGLISH);
	weekDays = dFormat.getDateFormatSymbols().getWeekdays();
  }

  private int getDayOfWeekMy(String weekDay) throws ParseConfigException {
	StringBuilder sb = new StringBuilder();
	// weekDays is indexed by the Calendar day constants, so a match on "Monday" returns
	// Calendar.MONDAY. The comparison is case-sensitive.
	for (int i = 0; i < weekDays.length; i++) {
	  if (weekDay.equals(weekDays[i])) {
		return i;
	  } else {
		sb.append("no '" + weekDays[i] + "'\n");
	  }
	}
	throw new ParseConfigException(sb.toString() + "couldn't parse day of week: '" + weekDay + "'");
  }

  private int getDayOfWeekStd(String weekDay) throws ParseConfigException {
	DateFormat dFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.ENGLISH);
	Calendar parseCal = getCalendar();
	dFormat.setLenient(false);
	Date dayOfWeek = null;
	SimpleDateFormat sdFormat = null;

	if (dFormat instanceof SimpleDateFormat) {
	  sdFormat = (SimpleDateFormat) dFormat;
	  // Pattern "E" parses only a weekday name. The parsed day is then checked against the full
	  // and short names, ignoring case.
	  sdFormat.applyPattern("E");
	}
	try {
	  dayOfWeek = dFormat.parse(weekDay);
	  if (dayOfWeek != null && sdFormat != null) {
		DateFormatSymbols symbols = sdFormat.getDateFormatSymbols();
		parseCal.setTime(dayOfWeek);
		int iDay = parseCal.get(Calendar.DAY_OF_WEEK);
		if (iDay < 0 || !(symbols.getWeekdays().length > iDay) || !(symbols.getWeekdays()[iDay].compareToIgnoreCase(weekDay) == 0 || symbols.getShortWeekdays()[iDay].compareToIgnoreCase(weekDay) == 0)) {
		  throw new ParseConfigException("parse " + weekDay + " as " + symbols.getWeekdays()[iDay] + " but checking shows unequivalence");
		}
	  }
	}
	catch (ParseException e) {
	  dayOfWeek = null;
	}
	if (dayOfWeek == null) {
	  throw new ParseConfigException("couldn't parse day of week: '" + weekDay);
	}
	parseCal.setTime(dayOfWeek);
	return parseCal.get(Calendar.DAY_OF_WEEK);
  }

  private synchronized int getDayOfWeek(String weekDay) throws ParseConfigException {
	// On the first failure, the static flag switches every later lookup in the JVM to the
	// exact-name table, and it never switches back.
	if (useStdLib) {
	  try {
		return getDayOfWeekStd(weekDay);
	  }
	  catch (ParseConfigException ex) {
		initWeekDaysMy();
		useStdLib = false;
	  }
	}
	return getDayOfWeekMy(weekDay);
  }

  private void parseDuration(String subS) throws ParseConfigException {
	String[] strs = subS.split("=");
	float speed = 0;
	if (strs.length != 2) {
	  throw new ParseConfigException("invalid statement (number of '=' != 1): " + subS);
	}
	try {
	  speed = Float.parseFloat(strs[1]);
	}
	catch (NumberFormatException e) {
	  throw new ParseConfigException("can't parse float (" + strs[1] + ") from statement " + subS);
	}
	strs = strs[0].split("\\*");
	if (strs.length != 2) {
	  throw new ParseConfigException("invalid statement (number of '*' != 1): " + subS);
	}
	String days = strs[0];
	String times = strs[1];
	String[] day = days.split(",");
	String[] time = times.split(",");
	DateOperator[] dayOperator = new DateOperator[day.length];
	DateSetter[] timeSetter = new DateSetter[time.length * 2];
	// "daily" must stand alone; otherwise each entry is a weekday name.
	if (day[0].equalsIgnoreCase("daily")) {
	  if (day.length != 1) {
		throw new ParseConfigException("'daily' must single date statement: " + days);
	  }
	  dayOperator[0] = new Daily();
	} else {
	  for (int i = 0; i < day.length; i++) {
		dayOperator[i] = new DayOfWeek(getDayOfWeek(day[i]));
	  }
	}
	// The formats are tried in order and the first one that parses wins, e.g. "9:30" by "h:m" and
	// "9" by "hh".
	DateFormat[] dFormats = new DateFormat[] {
		new SimpleDateFormat("hh:mmaa", Locale.ENGLISH),
		new SimpleDateFormat("hh:maa", Locale.ENGLISH),
		new SimpleDateFormat("h:m", Locale.ENGLISH),
		new SimpleDateFormat("hhaa", Locale.ENGLISH),
		new SimpleDateFormat("hh", Locale.ENGLISH)
	};
	Calendar parseCal = getCalendar();
	for (DateFormat fmt : dFormats) {
	  fmt.setLenient(false);
	}

	for (int i = 0; i < time.length; i++) {
	  strs = time[i].split("-");
	  if (strs.length != 2) {
		throw new ParseConfigException("invalid time period statement: " + time[i]);
	  }
	  timeSetter[i * 2] = new DayTime(dFormats, strs[0]);
	  timeSetter[i * 2 + 1] = new DayTime(dFormats, strs[1]);
	}


	for (int i = 0; i < dayOperator.length; i++) {
	  // Each day rule starts at since and moves to its weekday within that same week, keeping
	  // since's time of day. A daily rule leaves the time unchanged.
	  parseCal.setTimeInMillis(since);
	  dayOperator[i].set(parseCal);
	  // Steps by a day or a week until one day (86,400,000 ms) past till. A step that falls after
	  // till by time of day may still hold a range starting before till.
	  for (long sinceCorrected = parseCal.getTimeInMillis(); till + astronomicalDay > sinceCorrected; sinceCorrected = parseCal.getTimeInMillis()) {
		for (int j = 0; j < time.length; j++) {
		  parseCal.setTimeInMillis(sinceCorrected);
		  timeSetter[j * 2].set(parseCal);
		  long begin = parseCal.getTimeInMillis();
		  timeSetter[j * 2 + 1].set(parseCal);
		  // Handles a range that crosses midnight. For "11PM-1AM" the end first lands at 1 AM of
		  // the same day, before begin, so it moves to the next day.
		  if (parseCal.getTimeInMillis() < begin) {
			parseCal.add(Calendar.DAY_OF_YEAR, 1);
		  }
		  // Only the start is checked against till, so the last period may run past it. Starts
		  // before since are kept too.
		  if (begin < till) {
			resultOfParse.add(new LineConfPeriod(begin, parseCal.getTimeInMillis(), speed));
		  }
		}
		parseCal.setTimeInMillis(sinceCorrected);
		dayOperator[i].setNext(parseCal);
	  }
	}
  }

  private String configuration = null;
  private float defaultSpeed = 1F;
  private long since = 0;
  private long till = 0;
  private SortedSet<LineConfPeriod> resultOfParse = null;
  private static boolean useStdLib = true;
  private static String[] weekDays = null;
  private static final long astronomicalDay = 60 * 60 * 24 * 1000;
}
