/*
 * Holds a duration in milliseconds as a rule operand, so conditions can order durations
 * numerically and match their decimal text. Values come either as a number or parsed from text,
 * and cast converts other operands into this type before comparing. A secure flag masks the value
 * in toString.
 */
package com.syratec.cc.rec;

import com.syratec.util.SqlLikeParser;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

public class FileExportVariableDuration implements FileExportVariable {

	/**
	 * Used for text with two colons; it accepts a fraction of one to three digits after a dot, so
	 * "1:02:03.5" parses to 3,723,500 ms.
	 */
	private static final DateTimeFormatter FORMATTER_HH_MM_SS = new DateTimeFormatterBuilder()
			.appendPattern("[H:][mm:][ss]")
			.optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 1, 3, true).optionalEnd()
			.parseDefaulting(ChronoField.HOUR_OF_DAY, 0).parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0).parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
			.toFormatter();

	/**
	 * Used for text with one colon or a dot. The fraction must have exactly three digits, so
	 * "2:05.250" gives 125,250 ms and "05.250" gives 5,250 ms.
	 */
	private static final DateTimeFormatter FORMATTER_MM_SS = new DateTimeFormatterBuilder()
			.appendPattern("[m:][ss][.SSS]")
			.parseDefaulting(ChronoField.HOUR_OF_DAY, 0).parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0).parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
			.toFormatter();

	private boolean secure = false;
	private Long duration = null;

	
	public FileExportVariableDuration(Long duration, boolean secure) {
		super();
		this.duration = duration;
		this.secure = secure;
	}

	
	/**
	 * Picks the parser from the separators: two colons, none at all, or otherwise the
	 * minutes:seconds form. With no separator the text is already milliseconds, so "4500" is 4,500
	 * ms and non-numeric text throws NumberFormatException. toNanoOfDay divided by 1,000,000 turns
	 * a parsed time into milliseconds, and a null value leaves duration null.
	 */
	public FileExportVariableDuration(String value, boolean secure) {
		super();
		if ( value != null ) {
			final int
				dotIndex = value.indexOf('.'),
				colonIndex = value.indexOf(':');
			if ( colonIndex >= 0 && value.indexOf(':', colonIndex + 1) > 0 ) {
				duration = LocalTime.parse(value, FORMATTER_HH_MM_SS).toNanoOfDay() / 1000000;
			} else if ( colonIndex < 0 && dotIndex < 0 ) {
				duration = Long.valueOf(value);
			} else {
				duration = LocalTime.parse(value, FORMATTER_MM_SS).toNanoOfDay() / 1000000;
			}
		}
		this.secure = secure;
	}


	/**
	 * Returns a duration operand unchanged and re-parses a string operand's value, keeping its
	 * secure flag. Anything else is parsed from its text and is secure only if it is a
	 * FileExportVariable marked secure.
	 */
	public static FileExportVariableDuration cast(final Object other) {
		if ( other == null ) {
			return null;
		} else if ( other instanceof FileExportVariableDuration ) {
			return (FileExportVariableDuration) other;
		} else if ( other instanceof FileExportVariableString ) {
			FileExportVariableString fileExportVariableString = (FileExportVariableString) other;
			return new FileExportVariableDuration( fileExportVariableString.getValue(), fileExportVariableString.isSecure() );
		} else if ( other instanceof FileExportVariable ) {
			return new FileExportVariableDuration( other.toString(), ((FileExportVariable) other).isSecure() );
		} else {
			return new FileExportVariableDuration( other.toString(), false );
		}
	}


	public Long getDuration() {
		return duration;
	}

	
	@Override
	public boolean isSecure() {
		return secure;
	}


	@Override
	public boolean contains(FileExportVariable other) {
		if ( duration == null ) {
			return false;
		}
		// Substring tests here and in endsWith and startsWith work on the decimal millisecond
		// text, so 125250 contains "252".
		return String.valueOf(duration).contains(other.toString());
	}


	@Override
	public boolean endsWith(FileExportVariable other) {
		if ( duration == null ) {
			return false;
		}
		return String.valueOf(duration).endsWith(other.toString());
	}


	@Override
	public int compareTo(FileExportVariable other) {
		// A null duration orders before everything, and an operand whose cast yields no duration
		// orders after a non-null one.
		if ( duration == null ) {
			return -1;
		}
		final FileExportVariableDuration otherDuration = cast(other);
		if ( otherDuration == null || otherDuration.duration == null ) {
			return 1;
		}
		return duration.compareTo(otherDuration.duration);
	}


	@Override
	public boolean isNull() {
		return duration == null;
	}


	@Override
	public boolean like(FileExportVariable other) {
		if ( duration == null || other == null ) {
			return false;
		} else {
			// The pattern is the other operand's text, matched against the decimal milliseconds.
			return SqlLikeParser.match(false, other.toString(), String.valueOf(duration));
		}
	}


	@Override
	public boolean startsWith(FileExportVariable other) {
		if ( duration == null ) {
			return false;
		}
		return String.valueOf(duration).startsWith(other.toString());
	}


	@Override
	public String toString() {
		// A null prints as "null" whatever the secure flag is.
		return duration != null ? (secure?"#####":duration.toString()) : "null"; 
	}

}
