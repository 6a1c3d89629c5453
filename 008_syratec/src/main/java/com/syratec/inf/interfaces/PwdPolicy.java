package com.syratec.inf.interfaces;

import com.syratec.util.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PwdPolicy implements Serializable {

	/** Logger */
	private static final Logger LOG = new Logger(PwdPolicy.class);

	/** Map to select policy entry value. */
	private final Map<PwdPolicyEntry, Integer> entryMap = new HashMap<PwdPolicyEntry, Integer>();

	/** Nullary constructor. */
	public PwdPolicy() {

		for (final PwdPolicyEntry pwdPolicyEntry : PwdPolicyEntry.values()) {

			// An entry off by default is stored as null, and null is what marks an entry as
			// disabled.
			entryMap.put(pwdPolicyEntry, pwdPolicyEntry.isEnabledByDefault() ? pwdPolicyEntry.getDefValue() : null);
		}

	}

	/** Copy constructor. */
	public PwdPolicy(PwdPolicy otherPolicy) {

		for (final PwdPolicyEntry pwdPolicyEntry : PwdPolicyEntry.values()) {

			// Copies each value from the other policy one entry at a time, so the two maps are
			// never shared.
			entryMap.put(pwdPolicyEntry, otherPolicy.getPolicyEntryValue(pwdPolicyEntry));
		}
	}

	/** @return Flag, indicating that: Is entry enabled. */
	public boolean isPolicyEntryEnabled(PwdPolicyEntry entry) {

		final Integer value = entryMap.get(entry);
		final PwdPolicyEntry owner = entry.getOwner();

		// A root entry counts as enabled when it has a value. A child counts as
		// enabled only when it has a value and its owner chain is enabled too, checked
		// recursively.
		return owner == null ? value != null : value != null && isPolicyEntryEnabled(owner);
	}

	/** @return Value of policy entry. */
	public Integer getPolicyEntryValue(PwdPolicyEntry entry) {

		return entryMap.get(entry);
	}

	/** Sets value of policy entry. */
	public void setPolicyEntryValue(PwdPolicyEntry entry, Integer value) throws PwdPolicyOutOfRangeValueException {

		LOG.entering("setPolicyEntryValue", new Object[] { entry, value });

		// Null means disable, which only optional entries allow.
		if (value == null) {
			if (!entry.isOptional())
				throw new PwdPolicyOutOfRangeValueException(entry);
		} else {
			if (value.intValue() < entry.getMinValue() || value.intValue() > entry.getMaxValue())
				throw new PwdPolicyOutOfRangeValueException(entry);
			else if (entry.getOwner() != null && entryMap.get(entry.getOwner()) == null) {
				// A non-null value under a null owner is logged and dropped without raising an
				// error, so callers must set the owner before its child.
				LOG.error("Impossible to set not NULL value for " + entry + "while his parent's entry has NULL value.");
				return;
			}
		}

		if (value == null) {

			// Disabling an entry first disables its slaves recursively, so no child keeps a value
			// under a null parent.
			for (final PwdPolicyEntry slave : entry.getSlaves()) {

				setPolicyEntryValue(slave, null);
			}
		}

		entryMap.put(entry, value);
	}

	/* Hash functions section */
	// ------------------------------------------------------------------------

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Equality rests on the entry map alone.
		result = prime * result + ((entryMap == null) ? 0 : entryMap.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final PwdPolicy other = (PwdPolicy) obj;
		if (entryMap == null) {
			if (other.entryMap != null)
				return false;
		} else if (!entryMap.equals(other.entryMap))
			return false;
		return true;
	}

	/* Conversion section */
	// ------------------------------------------------------------------------

	@Override
	public String toString() {
		return "PwdPolicy [entryMap=" + entryMap + "]";
	}

}
