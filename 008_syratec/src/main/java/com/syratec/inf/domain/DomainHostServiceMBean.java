package com.syratec.inf.domain;

import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.spi.DomainData;
import com.syratec.cc.spi.DomainStateInfo;
import com.syratec.inf.interfaces.AudioFileUploader;
import com.syratec.inf.interfaces.DomainUserSession;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;

/**
 * MBean related to DomainHost service
 */
public interface DomainHostServiceMBean extends AudioFileUploader {

	/**
	 * Suspend or resume updates of the given kind for one domain.
	 */
	void setSuspendSUMUpdateForDomain(long domainId, boolean suspend);

	DomainUserSession createUserSession(Hashtable<String, Object> loginEnv) throws RemoteException,
			ServerLoginException;

	/**
	 * Returns state of hosted domains; the argument carries IDs the caller is missing.
	 */
	Collection<DomainStateInfo> getDomainsState(Collection<Long> missingDomainIds);

	/**
	 * Asynchronous deployment/redeployment if domains.
	 * Undeployment is always done sequentially and in a sync mode. Each domain undeployment triggers post undeployment check for unwanted threads
	 *
	 * @param domainIds
	 * @param concurrency number of parallel threads
	 * @param requestId
	 * @param inactiveTimeLimitMs - amount of time the domain need to be alive and idle since last call in order to be unployed or redeployed
	 *
	 */
	void asyncRedeployDomain(Collection<Long> domainIds, int concurrency, long requestId, long inactiveTimeLimitMs);

	/**
	 * Synchronizes this host's domain state.
	 */
	void sync();

	/**
	 * Throws when the broadcast cannot be delivered.
	 */
	void sendBroadcastMsgAPI(String msg) throws BroadcastMessageSendingException;

	void syncChannelServices();

	/**
	 * Cleans up resources held for the given campaign.
	 */
	void cleanupWeb2Campaign(long campaignId);


	/**
	 * Return number of calls in core ACD for a particular domain.
	 * 
	 * @return Number of active calls.
	 */
	int getNumCalls(Long domainId);

	/**
	 * Return data for given domains.
	 * @param domainIds
	 * @param includeStatistics
	 */
	Collection<DomainData> getDomainsData(Collection<Long> domainIds, boolean includeStatistics);


}
