/*
 * Builds remote-call identifiers from this class's canonical name, a role suffix and the domain
 * id; domain 7 and primary give "...InterHostCommunicationsIdGeneratorImpl.primary.7".
 */
package com.syratec.cc.campaign.impl.switchover;

class InterHostCommunicationsIdGeneratorImpl implements
		InterHostCommunicationsIdGenerator {

	private final long domainId;

	InterHostCommunicationsIdGeneratorImpl(long domainId) {
		this.domainId = domainId;
	}

	@Override
	public String getHandlerId(boolean isPrimaryHost) {
		return InterHostCommunicationsIdGeneratorImpl.class.getCanonicalName()
				+ (isPrimaryHost ? ".primary." : ".maintenance.") + domainId;
	}

	@Override
	public String getProxyId(boolean isPrimaryHost) {
		// A proxy for one role targets the handler id of the opposite role.
		return this.getHandlerId(!isPrimaryHost);
	}
}
