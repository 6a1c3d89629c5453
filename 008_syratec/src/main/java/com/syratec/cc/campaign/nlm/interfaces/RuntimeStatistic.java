package com.syratec.cc.campaign.nlm.interfaces;

/**
 * Class contains valuable list runtime parameters.
 * State transitions for RuntimeStatistic
 * UNDEFINED <--> RELIABLE
 * UNDEFINED <--> AMBIGUOUS
 */
public interface RuntimeStatistic {

	/**
	 * Readers should check reliability before trusting values; RELIABLE and AMBIGUOUS only move
	 * through UNDEFINED.
	 */
	enum RuntimeStatisticReliability {
		UNDEFINED,	// P2M event was lost and data can't be trusted at the moment
		AMBIGUOUS,	// P2M event contains unknown list ids. Some of the local lists can be missed
		/**
		 * Every runtime statistic from this interface is returned by get(); the defaults are
		 * shortcuts for one type each.
		 */
		RELIABLE,
	}

	RuntimeStatisticParameter get(RuntimeStatisticType type);
	RuntimeStatisticReliability getReliability();

	default RuntimeStatisticParameter getFinal() {
		return get(RuntimeStatisticType.RS_FINAL);
	}
	default RuntimeStatisticParameter getTotal() {
		return get(RuntimeStatisticType.RS_TOTAL);
	}
	default RuntimeStatisticParameter getNew() {
		return get(RuntimeStatisticType.RS_NEW);
	}
	default RuntimeStatisticParameter getInProgress() {
		return get(RuntimeStatisticType.RS_IN_PROGRESS);
	}
	default RuntimeStatisticParameter getUnreachableCriteria() {
		return get(RuntimeStatisticType.RS_UNREACHABLE_CRITERIA);
	}
	default RuntimeStatisticParameter getUnreachableDisabledNumbers() {
		return get(RuntimeStatisticType.RS_UNREACHABLE_DISABLED_NUMBERS);
	}
	default RuntimeStatisticParameter getUnreachableDnc() {
		return get(RuntimeStatisticType.RS_UNREACHABLE_DNC);
	}
	default RuntimeStatisticParameter getUnreachableMaxAttempts() {
		return get(RuntimeStatisticType.RS_UNREACHABLE_MAX_ATTEMPTS);
	}
}
