package com.syratec.cc.campaign.nlm.interfaces;

import java.util.Set;

/** New dial/list manager **/
public interface NumberListManager  {

	/**
	 * Only ACTIVE allows dialing; SUSPENDED is the only non-dialing state expected to recover, see
	 * suspendTill.
	 */
	enum State {
		ACTIVE,             // Dialing is possible
		PASSIVE,            // Dialing is not possible, and future changes is not possible as well
		SUSPENDED,          // Dialing is not possible, but future changes is possible
		INTERNAL_ERROR,     // Dialing is not possible, and future changes is not possible as well
	}

	enum SwitchoverState {
		REGULAR,	// Regular campaign mode
		LISTENING,	// Campaign is not active but listens p2m messages from primary
		PROXYING,	// Campaign is not active and works as p2m proxy

		;

		/**
		 * Descriptions for the proxying and listening modes; REGULAR has none.
		 */
		public static final String DSC_PROXYING = "Proxying requests to the maintenance host";
		public static final String DSC_LISTENING = "Accepting requests from primary host";
	}

	/**
	 * Reason of the state change
	 */
	enum StateCause {
		CREATE                  ("Just created"),
		ACTIVATE                ("Activated"),
		DEACTIVATE              ("Deactivated"),
		RESET                   ("Reset"),
		ERROR_IN_DEACTIVATE     ("Deactivation error"),
		ERROR_BULKY_CONFIG      ("Bulky configuration"),
		NO_RECORDS              ("No records"),
		/**
		 * UNCLASSIFIED has an empty description, so its toString yields "" in logs and events.
		 */
		UNCLASSIFIED            (""), ;

		private final String description;

		StateCause(String description) {
			this.description = description;
		}

		@Override
		public String toString() {
			// Returns the description rather than the constant name.
			return description;
		}
	}

	State getState();

	/**
	 * @return when the disposition might
	 * be recovered, or 0 if it is OK
	 *
	 * Should be used only when the state
	 * is suspended
	 */
	long suspendTill();

	/**
	 * Move NLM to its initial state
	 * (i.e. called when analog line is changed)
	 * <p>
	 * IMPORTANT: this call is done inside relevant component gate lock,
	 *            so don't call any component functionality in this method.
	 */
	void reset();

	/** Activate NLM work **/
	void activate();

	/** Deactivate NLM work **/
	void deactivate();

	/** Get interface to dialing controller services provided by NLM **/
	DialingController getDialingController();

	/**
	 * Get interface to secondary dialing controller services provided by NLM
	 *
	 * @return Dialing controller instance
	 */
	DialingController getRemoteDialingController();

	/** Get pointer to notifier controlled by NLM **/
	EventNotifier getEventNotifier();

	/** Get interface to campaign state manipulation services provided by NLM **/
	CampaignStateController getCampaignStateController();

	/** Get interface to Runtime Statistic services provided by NLM **/
	RuntimeStatisticProvider getRuntimeStatisticProvider();

	/** Get interface to Switchover Controller services provided by NLM **/
	SwitchoverController getSwitchoverController();

	/**
	 * Invokes when campaign settings will be updated.
	 *
	 * @return true if dial setting should be updated in NLM.
	 */
	boolean onUpdateDialSettings();

	/**
	 * @return Set of active records
	 */
	Set<Long> getActiveRecords();

	/**
	 * Clears phase of campaign after switchover.
	 * <p>
	 * After returning from this method campaign must be ready to work in primary proxying mode.
	 *
	 * @return {@link OnEnterProxyingStateResult} with information that should be reported from secondary to primary.
	 */
	OnEnterProxyingStateResult enterProxyingState();

	/**
	 * Gives access to the per-record data cache, such as the time zone and region lookups.
	 */
	CachedDataProvider getCache();
}
