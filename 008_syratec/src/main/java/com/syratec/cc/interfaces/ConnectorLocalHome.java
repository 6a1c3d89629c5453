/*
 * Declares the data-access home for connector entities: creation from classic or advanced value
 * objects, and lookups by key, name, domain, CAV id or auth profile id. It also covers per-domain
 * bulk reads and removal, and reading or saving a connector's subscription text. Single-entity
 * finders and updates declare checked finder exceptions, while the collection finders do not.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;
import com.syratec.util.Pair;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

public interface ConnectorLocalHome extends EntityHome<Long> {
	public ConnectorLocal create(Long domainId, ConnectorValue value) throws CreateException;

	public ConnectorLocal createAdvanced(Long domainId, AdvancedConnectorValue value) throws CreateException;

	public ConnectorLocal findByPrimaryKey(Long domainId) throws FinderException;

	public Collection<ConnectorLightValue> findValuesByDomainId(Long domainId);

	public Collection<ConnectorValue> findClassicValuesByDomainId(Long domainId);

	public Collection<AdvancedConnectorValue> findAdvancedValuesByDomainId(Long domainId);

	public ConnectorLocal findByName(Long domainId, String name) throws ObjectNotFoundException;
	
	public void update(Long id, ConnectorValue connectorValue) throws FinderException;
	
	public void updateAdvanced(Long id, AdvancedConnectorValue advancedConnectorValue) throws FinderException;
	
	public void removeByDomainId(Long domainId);

	public Set<Long> findIdByCavId(Long cavId);

	public Set<Long> findIdByAuthProfileId(Long authProfileId);

	void updateSubscription(Long id, ConnectorSubscriptionValue subscriptionValue) throws FinderException;

	ConnectorSubscriptionValue findSubscription(Long id) throws FinderException;

	public Map<Long, String> findAllSubscriptions(Long domainId);

	/**
	 * Returns pairs of Long ids, one per campaign-connector relation in the given domain.
	 */
	public List<Pair<Long, Long>> findAllCampaignConnectorRelations(Long domainId);
}
