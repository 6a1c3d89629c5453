/*
 * Campaign error for an IVR schedule that cannot be used, split into four nested subclasses, one
 * for each problem: an entry with prohibited channel types, disabled entries, no default entry,
 * and disabled channels in the default entry. Each of the four static factories returns its
 * concrete subclass. A caller can therefore throw the precise type while callers higher up catch
 * the base class. The two subclasses that carry data store the collection or list they are given
 * and print it in their message.
 */
package com.syratec.cc.interfaces;

import java.util.Collection;
import java.util.List;

/**
 * The IVR schedule cannot be used as it is; the nested classes tell why.
 */
public class InvalidIvrScheduleException extends CampaignException {
	private static final long serialVersionUID = 1L;

	/**
	 * Protected, so outside this package the class can only be created through its nested
	 * subclasses.
	 */
	protected InvalidIvrScheduleException(String message) {
		super(message);
	}

	/**
	 * Declared to return the concrete subclass rather than the base type, so a caller can catch
	 * this specific problem.
	 */
	public static ScheduleHasEntryWithProhibitedChannelTypes scheduleHasEntryWithProhibitedChannelTypes(
			Collection<String> prohibitedChannelTypes) {
		return new ScheduleHasEntryWithProhibitedChannelTypes(prohibitedChannelTypes);
	}

	public static ScheduleHasDisabledEntriesException scheduleHasDisabledEntries(List<String> disabledEntryNames) {
		return new ScheduleHasDisabledEntriesException(disabledEntryNames);
	}

	public static NoDefaultScheduleEntryException noDefaultScheduleEntry() {
		return new NoDefaultScheduleEntryException();
	}

	public static ScheduleHasDisabledChannelsInDefaultEntryException scheduleHasDisabledChannelsInDefaultEntry() {
		return new ScheduleHasDisabledChannelsInDefaultEntryException();
	}

	/** An entry of the schedule uses channel types not allowed for the campaign. */
	public static class ScheduleHasEntryWithProhibitedChannelTypes extends InvalidIvrScheduleException {
		private static final long serialVersionUID = 1L;

		/**
		 * Names of the channel types that are not allowed; the message shows them through the
		 * collection's toString.
		 */
		private final Collection<String> prohibitedChannelTypes;

		public ScheduleHasEntryWithProhibitedChannelTypes(Collection<String> prohibitedChannelTypes) {
			super("IVR schedule has entry with prohibited channel types: " + prohibitedChannelTypes);
			this.prohibitedChannelTypes = prohibitedChannelTypes;
		}

		public Collection<String> getProhibitedChannelTypes() {
			return prohibitedChannelTypes;
		}
	}

	/** Entries of the schedule are disabled. */
	public static class ScheduleHasDisabledEntriesException extends InvalidIvrScheduleException {
		private static final long serialVersionUID = 1L;

		/**
		 * Names of the disabled entries, in the order they were passed; the message lists them
		 * through the list's toString.
		 */
		private final List<String> disabledEntryNames;

		public ScheduleHasDisabledEntriesException(List<String> disabledEntryNames) {
			super("IVR schedule has disabled entries: " + disabledEntryNames);
			this.disabledEntryNames = disabledEntryNames;
		}

		public List<String> getDisabledEntryNames() {
			return disabledEntryNames;
		}
	}

	/** The schedule has no default entry. */
	public static class NoDefaultScheduleEntryException extends InvalidIvrScheduleException {
		private static final long serialVersionUID = 1L;

		public NoDefaultScheduleEntryException() {
			super("IVR schedule has no default entry");
		}
	}

	/** Channels are disabled in the default entry of the schedule. */
	public static class ScheduleHasDisabledChannelsInDefaultEntryException extends InvalidIvrScheduleException {
		private static final long serialVersionUID = 1L;

		public ScheduleHasDisabledChannelsInDefaultEntryException() {
			super("IVR schedule has disabled channels in default entry");
		}
	}
}
