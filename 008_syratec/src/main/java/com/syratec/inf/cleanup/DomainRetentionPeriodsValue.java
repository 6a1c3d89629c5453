/*
 * Collects retention settings per data type in a list that holds at most one entry per type,
 * because setValue replaces an entry of the same type instead of adding a second one. Readers fill
 * it through setValue and the comment setters. Savers then query it by type through hasType,
 * getValue and getRetentionDaysDefaultNull. The comment setter that ran last decides whether the
 * comments count as read-only.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.interfaces.DataRetentionType;
import com.syratec.inf.interfaces.KnownException;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link DomainRetentionPeriodsValue} - generic, raw retention settings
 * container
 *
 */
public class DomainRetentionPeriodsValue {

	/**
	 * Kept in insertion order; every lookup scans it linearly and compares types by identity.
	 */
	private List<DataRetentionTypeSettingValue> periods = new ArrayList<>();
	private String comments;
	private boolean commentsReadOnly;

	private int indexOf(final DataRetentionType type) {
		for (int i = 0; i < periods.size(); i++) {
			if (periods.get(i).getType() == type) {
				return i;
			}
		}
		return -1;
	}

	public DataRetentionTypeSettingValue getValue(final DataRetentionType type) {
		for (int i = 0; i < periods.size(); i++) {
			if (periods.get(i).getType() == type) {
				return periods.get(i);
			}
		}
		return null;
	}

	/**
	 * Returns the stored value so callers can chain setReadOnly on it.
	 */
	public DataRetentionTypeSettingValue setValue(final DataRetentionTypeSettingValue value) {
		int index = indexOf(value.getType());
		if (index < 0) {
			periods.add(value);
		} else {
			periods.set(index, value);
		}
		return value;
	}

	/**
	 * A custom value gives its own days. A missing or default value gives the type's default days
	 * only if the type is required, and null otherwise, so a missing non-required type yields
	 * null.
	 */
	public Integer getRetentionDaysDefaultNull(final DataRetentionType type) {
		DataRetentionTypeSettingValue value = getValue(type);
		if (value != null && !value.isDefault()) {
			return value.getRetentionPeriodDays();
		} else {
			if (type.isRequired()) {
				return type.getDefaultValueDays();
			}
			return null;
		}
	}

	public boolean isDefault(final DataRetentionType type) {
		DataRetentionTypeSettingValue value = getValue(type);
		return value != null && value.isDefault();
	}

	public boolean isReadOnly(final DataRetentionType type) {
		DataRetentionTypeSettingValue value = getValue(type);
		return value != null && value.isReadOnly();
	}

	public boolean hasType(final DataRetentionType type) {
		return indexOf(type) >= 0;
	}
	
	/**
	 * True only when exactly one period is held; saveVCCCleanupFields then leaves existing rows of
	 * every other type untouched.
	 */
	public boolean isSingleValue() {
		return periods.size() == 1;
	}

	/**
	 * Stops at the first entry whose validate throws.
	 */
	public void validate(final boolean vccCleanupServiceEnabled) throws KnownException {
		for (DataRetentionTypeSettingValue value : periods) {
			if (!vccCleanupServiceEnabled && value.getType().isUsedByVccCleanup()) {
				// skip validation of vcc cleanup types while the service is disabled
			} else {
				value.validate();
			}

		}
	}

	public void setArchivePurgeComments(String comments) {
		this.comments = comments;
		this.commentsReadOnly = true;
	}

	public void setDomainRetentionComments(String comments) {
		this.comments = comments;
		this.commentsReadOnly = false;
	}

	public List<DataRetentionTypeSettingValue> getPeriods() {
		return periods;
	}

	public String getComments() {
		return comments;
	}

	public boolean isCommentsReadOnly() {
		return commentsReadOnly;
	}

	@Override
	public String toString() {
		return "DomainRetentionPeriodsValue [periods=" + periods + ", comments=" + comments
				+ ", commentsReadOnly=" + commentsReadOnly + "]";
	}

}
