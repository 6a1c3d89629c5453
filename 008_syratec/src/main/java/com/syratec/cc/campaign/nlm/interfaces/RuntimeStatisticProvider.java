package com.syratec.cc.campaign.nlm.interfaces;

import java.util.Collection;

/**
 * Runtime statistics are kept per list and filled from callDB data.
 */
public interface RuntimeStatisticProvider {

	/**
	 * Execute the runtime statistic updating in the Rs storage
	 *
	 * @param updateCallDb Flag show is need to execute update function in callDB or just update maps from callDB data
	 */
	void forceUpdate(boolean updateCallDb);

	/**
	 * @return true if updateRuntimeStatistic worker in progress
	 */
	boolean isForceUpdateInProgress();

	/**
	 * Return runtime statistic for the provided list if any
	 *
	 * @param listId List ID to get statistics from
	 * @return Runtime statistic value for the provided list
	 */
	RuntimeStatistic getListRuntimeStatistic(long listId);

	/**
	 * Check if runtime statistic was updated for the provided lists
	 *
	 * @param contentPks ids of the lists to check
	 * @return true if runtime statistic was updated
	 */
	boolean wasRuntimeStatisticUpdated(Collection<Long> contentPks);

	/**
	 * Check if list's RS is expired
	 *
	 * @param listId   id of the list to check
	 * @param maxLagMs maximum lag that interpreted as expired
	 *
	 * @return true - list's RS expired, false - otherwise
	 */
	boolean isListRuntimeStatisticExpired(long listId, long maxLagMs);

}
