/*
 * Home for connectors, each owned by a domain. Creation persists a new entity filled from a
 * classic or advanced value object. Finders run named queries filtered by domain and return light,
 * classic or advanced value lists, id sets, or a local object. Updates load a connector by id and
 * domain together and overwrite it from a value. Subscription strings are read and written per
 * connector, and campaign-to-connector links are fetched with plain SQL over the session's JDBC
 * connection.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.AdvancedConnectorValue;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.ConnectorLocal;
import com.syratec.cc.interfaces.ConnectorLocalHome;
import com.syratec.cc.interfaces.ConnectorSubscriptionValue;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.datamodel.entities.customer.Connector;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.SqlUtil;
import com.syratec.util.Pair;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class ConnectorLocalHomeImpl
    extends EntityHomeObject<Connector, ConnectorLocal, ConnectorLocalImpl, Long>
    implements ConnectorLocalHome {

    /**
     * Binds an id to this home's partition; create, createAdvanced and findByName all return their
     * ConnectorLocal through here.
     */
    private ConnectorLocal createLocalObject (Long id) {
        return EntityLocalObject.createLocalObject (ConnectorLocalImpl.class, getPartitionId (), id);
    }

    @Override
    public ConnectorLocal create(Long domainId, ConnectorValue value) {
        // The value is applied with a null session before the entity is persisted, and the domain
        // is set on its own; the returned local object relies on persist having set the id.
        Connector entity = new Connector();
        entity.setConnectorValue(null, value);
        entity.setDomainId(domainId);
        getCurrentSession().persist(entity);
        return createLocalObject(entity.getId());
    }

    @Override
    public ConnectorLocal createAdvanced(Long domainId, AdvancedConnectorValue value) throws CreateException {
        // Same steps as create, but filled from the advanced value object.
        Connector entity = new Connector();
        entity.setAdvancedConnectorValue(null, value);
        entity.setDomainId(domainId);
        getCurrentSession().persist(entity);
        return createLocalObject(entity.getId());
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<ConnectorLightValue> findValuesByDomainId(Long domainId) {
        // One light value per connector of the domain, in query order; no matching rows give an
        // empty list.
        List results = getNamedQuery("Connector.findByDomainId").setParameter("domainId", domainId).list();
        List<ConnectorLightValue> values = new ArrayList<ConnectorLightValue>(results.size());
        for (Iterator iterator = results.iterator(); iterator.hasNext();) {
            Connector e = (Connector) iterator.next();
            ConnectorLightValue v = e.getConnectorLightValue();
            values.add(v);
        }
        return values;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<ConnectorValue> findClassicValuesByDomainId(Long domainId) {
        // Separate named queries select the classic and the advanced connectors; each row is
        // converted with the matching value getter.
        List results = getNamedQuery("Connector.findClassicByDomainId").setParameter("domainId", domainId).list();
        List<ConnectorValue> values = new ArrayList<>(results.size());
        for (Iterator iterator = results.iterator(); iterator.hasNext();) {
            Connector e = (Connector) iterator.next();
            ConnectorValue v = e.getConnectorValue();
            values.add(v);
        }
        return values;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<AdvancedConnectorValue> findAdvancedValuesByDomainId(Long domainId) {
        // Rows of the advanced query are turned into advanced value objects.
        List results = getNamedQuery("Connector.findAdvancedByDomainId").setParameter("domainId", domainId).list();
        List<AdvancedConnectorValue> values = new ArrayList<>(results.size());
        for (Iterator iterator = results.iterator(); iterator.hasNext();) {
            Connector e = (Connector) iterator.next();
            AdvancedConnectorValue v = e.getAdvancedConnectorValue();
            values.add(v);
        }
        return values;
    }

    @Override
    public ConnectorLocal findByName(Long domainId, String name) throws ObjectNotFoundException {
        // The query returns only the id, or null when no connector of that domain has the name,
        // which becomes ObjectNotFoundException.
        Long id = (Long) getNamedQuery("Connector.findIdByDomainIdName").
                setParameter("domainId", domainId).
                setParameter("name", name).
                uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find Connector by domainId " + domainId + " and name '" + name + "'");
        }
        return createLocalObject(id);
    }

    @Override
    public void update(Long domainId, ConnectorValue value) throws FinderException {
        // Filtering by both id and domain means an id from another domain is reported as not found
        // rather than updated.
        Connector entity = (Connector) getNamedQuery("Connector.findByIdDomainId").
                setParameter("id", value.getId()).
                setParameter("domainId", domainId).
                uniqueResult();
        if (entity == null) {
            throw new ObjectNotFoundException("Unable to find Connector by domainId " + domainId + " and ID " + value.getId());
        }
        // Writes the classic value into the loaded entity with the current session; no explicit
        // save call is made here.
        entity.setConnectorValue(getCurrentSession(), value);
    }

    @Override
    public void updateAdvanced(Long domainId, AdvancedConnectorValue connector) throws FinderException {
        Connector entity = (Connector) getNamedQuery("Connector.findByIdDomainId").
                setParameter("id", connector.getId()).
                setParameter("domainId", domainId).
                uniqueResult();
        if (entity == null) {
            throw new ObjectNotFoundException("Unable to find Connector by domainId " + domainId + " and ID " + connector.getId());
        }
        // Same lookup as update, followed by the advanced value setter.
        entity.setAdvancedConnectorValue(getCurrentSession(), connector);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void removeByDomainId(Long domainId) {
        // Uses the same query as the light-value finder, so it deletes every connector of the
        // domain, one session delete per entity.
        List results = getNamedQuery("Connector.findByDomainId").setParameter("domainId", domainId).list();
        Session session = getCurrentSession();
        for (Iterator iterator = results.iterator(); iterator.hasNext();) {
            Connector e = (Connector) iterator.next();
            session.delete(e);
        }
    }

    @Override
    public Set<Long> findIdByCavId(Long cavId) {
        List<?> results = getNamedQuery("Connector.findIdByCavId")
                .setParameter("cavId", cavId)
                .list();

        // Collecting into a set drops duplicate ids; the rows are cast to Long one by one.
        return results.stream()
                .map(obj -> (Long) obj)
                .collect(Collectors.toSet());
    }

    @Override
    public Set<Long> findIdByAuthProfileId(Long profileId) {
        List<?> results = getNamedQuery("Connector.findIdByAuthProfileId")
                .setParameter("authProfileId", profileId)
                .list();

        // Same conversion as findIdByCavId, for connectors linked to the given auth profile.
        return results.stream()
                .map(obj -> (Long) obj)
                .collect(Collectors.toSet());
    }

    public void updateSubscription(Long domainId, ConnectorSubscriptionValue csValue) throws FinderException {
        // Found by the connector id carried inside the value plus the domain; the subscription is
        // then set without passing a session.
        Connector entity = (Connector) getNamedQuery("Connector.findByIdDomainId")
                .setParameter("id", csValue.getConnectorId())
                .setParameter("domainId", domainId)
                .uniqueResult();
        if (entity == null) {
            throw new ObjectNotFoundException("Unable to find Connector by domainId " + domainId + " and ID " + csValue.getConnectorId());
        }
        entity.setConnectorSubscriptionValue(csValue);
    }

    public ConnectorSubscriptionValue findSubscription(Long connectorId) throws FinderException {
    	
        // The query yields one row; only its second column, cast to String, is used, and the id in
        // the result is the argument itself.
        Object[] idAndSubscription = (Object[]) getNamedQuery("Connector.findSubscriptionById")
                                                            .setParameter("id", connectorId)
                                                            .uniqueResult();
        if(idAndSubscription == null) {
            throw new ObjectNotFoundException("Unable to find Connector ID " + connectorId);
        }
        return new ConnectorSubscriptionValue(connectorId, (String)idAndSubscription[1]);
    }

    public Map<Long, String> findAllSubscriptions(Long domainId) {

        @SuppressWarnings("unchecked")
		List<Object[]> results = getNamedQuery("Connector.findAllSubscriptions")
                .setParameter("domainId", domainId)
                .list();

        // Each row maps column 0 as the Long id to column 1 as the String subscription; a repeated
        // id keeps the last row's value.
        Map<Long, String> allSubscriptions = results.stream()
                .map(row -> row)
                .collect(HashMap::new, (map, row) -> map.put((Long) row[0], (String) row[1]), HashMap::putAll);

        // Callers get a read-only view; put or remove on it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(allSubscriptions);
    }

    public List<Pair<Long, Long>> findAllCampaignConnectorRelations(Long domainId) {
        List<Pair<Long, Long>> results = new ArrayList<>();
        // the lambda cannot throw, so a failure is carried out through this list
        List<EJBException> singleException = new ArrayList<>();
        // doWork runs the plain SQL on the session's JDBC connection, binding domainId to the
        // single placeholder; each pair is built from the two selected columns, with the campaign
        // foreign key first in the SELECT.
        getCurrentSession().doWork(connection -> {
            try {
                results.addAll(SqlUtil.executeQueryReturningListPair(connection,
                        "SELECT pd_cc.pd_campaign_fk, pd_cc.connector_fk FROM pd_campaign_connectors pd_cc" +
                                " INNER JOIN connector c ON pd_cc.connector_fk=c.id and c.domain_fk = ?",
                        new Object[]{domainId}));
            } catch (SQLException e) {
                // The failure is logged with its cause and wrapped in an EJBException that is kept
                // for after doWork.
                String message = "Unable to fetch \"pd_campaign_fk, connector_fk \" from \"pd_campaign_connectors\" INNER JOIN \"connector\" where domain_fk = " + domainId;
                getLogger().error(message, e);
                singleException.add(new EJBException(message, e));
            }
        });

        // Only the first recorded failure is rethrown; with no failure the collected pairs are
        // returned as a mutable list.
        if (!singleException.isEmpty()) {
            throw singleException.get(0);
        }
        return results;
    }
}
