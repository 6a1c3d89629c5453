/*
 * JAXB-mapped holder of a rule's list of string values, a flag that restricts manual calls, and a
 * time zone id. The constructor and copy both pass the list through setValues, so after either one
 * the stored list is a fresh ArrayList and never null.
 */
package com.syratec.cc.conf.dr;

import com.syratec.cc.interfaces.XmlSerializable;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
class DialingRuleSubValue extends XmlSerializable<DialingRuleSubValue> {
	/**
	 * Stays null after the no-arg constructor until JAXB or copy fills it.
	 */
	private List<String> values = null;
	private boolean isManualCallsRestricted;
	private String timeZoneId;

	public DialingRuleSubValue() {
	} // JAXB

	public DialingRuleSubValue(List<String> values, boolean isManualCallsRestricted, String timeZoneId) {
		setValues(values);
		this.timeZoneId = timeZoneId;
		this.isManualCallsRestricted = isManualCallsRestricted;
	}

	@Override
	protected void copy(DialingRuleSubValue from) throws Exception {
		DialingRuleSubValue src = from;

		setValues(src.getValues());

		timeZoneId = src.timeZoneId;
		isManualCallsRestricted = src.isManualCallsRestricted;
	}

	private void setValues(List<String> values) {
		if (values != null) {
			this.values = new ArrayList<String>(values);
		} else {
			this.values = new ArrayList<String>();
		}
	}

    /**
     * Returns the internal list itself, so changes a caller makes to it show up in this object.
     */
    List<String> getValues() {
		return values;
	}

    boolean isManualCallsRestricted() {
        return isManualCallsRestricted;
    }

    String getTimeZoneId() {
        return timeZoneId;
    }
}
