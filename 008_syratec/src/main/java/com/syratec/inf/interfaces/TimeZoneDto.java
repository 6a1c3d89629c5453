/*
 * Holds one time zone's offsets, daylight-saving state and display names as a value object with no
 * setters. Lombok generates the getters, equality over every field and a builder, and the
 * hand-written build() fills in the repository id from the time zone id when none was given. getId
 * and getName expose the repository id and the standard long name to NamedIdObject callers.
 */
package com.syratec.inf.interfaces;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.apache.commons.lang.StringUtils;

/**
 * Represents time zone information
 */
@Getter
@EqualsAndHashCode
@ToString
@Builder(toBuilder = true, builderClassName = "TimeZoneDtoBuilder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class TimeZoneDto implements NamedIdObject<TimeZoneRepositoryId> {

	private static final long serialVersionUID = 6947521606456822728L;

	/**
	 * Unique id
	 */
	private TimeZoneRepositoryId repositoryId;
	
	private long timestamp;

	private boolean isDst;

	/**
	 * Daylight savings amount
	 */
	private long dstOffset;
	
	/**
	 * The raw GMT offset
	 */
	private int rawOffset;

	private String timeZoneId;
	private String standardLongName;
	private String standardShortName;
	private String dstLongName;
	private String dstShortName;

	@Override
	public TimeZoneRepositoryId getId() {
		return repositoryId;
	}

	@Override
	public String getName() {
		return standardLongName;
	}

	/**
	 * Builder with auto id generation
	 */
	public static class TimeZoneDtoBuilder {
		public TimeZoneDto build() {
			// An explicitly set repositoryId wins. With no id and a null or blank timeZoneId, the
			// DTO is built with a null id.
			if (this.repositoryId == null && !StringUtils.isBlank(this.timeZoneId)) {
				this.repositoryId = TimeZoneRepositoryId.fromTimeZone(this.timeZoneId);
			}
			// The all-args constructor is package-private, so code outside this package goes
			// through this builder.
			return new TimeZoneDto(this.repositoryId, this.timestamp, this.isDst, this.dstOffset, this.rawOffset, this.timeZoneId,
			            this.standardLongName, this.standardShortName, this.dstLongName, this.dstShortName);
		}
	}
	
}
