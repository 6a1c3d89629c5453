/*
 * Provides the home for PDCampaign entities. It creates and persists campaigns, finds them by
 * name, id, extension, DNIS and several linked objects, and maintains DNIS assignments. Most
 * lookups run a Hibernate named query on the current session, and domainId scopes most of the
 * results. Finders that return a single campaign either wrap the found id through
 * createLocalObject or throw ObjectNotFoundException, while the DNIS getters and the single-id
 * finders return null when nothing matches. The connector and script lookups use raw JDBC through
 * Session.doWork and carry their result or failure out of the callback in local lists.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PDCampaignInfo;
import com.syratec.cc.interfaces.PDCampaignLightValue;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDCampaignLocalHome;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.datamodel.entities.customer.PDCampaign;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.NoticeEmailInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

/**
 * The type parameters bind the PDCampaign entity, its local interface and implementation, and Long
 * primary keys; the partition id and session come from EntityHomeObject.
 */
public class PDCampaignLocalHomeImpl extends EntityHomeObject<PDCampaign, PDCampaignLocal, PDCampaignLocalImpl, Long> implements PDCampaignLocalHome {

    /**
     * Every finder here that returns a PDCampaignLocal goes through this method, which passes the
     * home's partition id along with the key.
     */
    private PDCampaignLocal createLocalObject(Long primaryKey) {
        return EntityLocalObject.createLocalObject(PDCampaignLocalImpl.class, getPartitionId(), primaryKey);
    }
    
    @Override
    public PDCampaignLocal create(Long domainId, PDCampaignValue value) {
        PDCampaign entity = new PDCampaign();
        // FIXME no domain validation
        entity.setPDCampaignValue(null, value, getPartitionId());
        // The domain id is set after the value has been applied, so the caller's domainId is the
        // one that gets stored.
        entity.setDomainId(domainId);
        getCurrentSession().persist(entity);
        // The local object is built from the id read back from the entity after persist has been
        // called.
        return createLocalObject(entity.getId());
    }

    @Override
    public PDCampaignLocal findByName(String name) throws FinderException {
        // Matches on name alone, across all domains. uniqueResult makes Hibernate throw if more
        // than one row matches, and a null result becomes ObjectNotFoundException.
        Long id = (Long) getNamedQuery("PDCampaign.findIdByName")
                .setParameter("name", name)
                .uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find PDCampaign by name '" + name + "'");
        }
        return createLocalObject(id);
    }

    @Override
    public PDCampaignValue findValueByName(String name) throws FinderException {
        // Unlike findByName, this loads the whole entity and returns its value instead of a local
        // object.
        PDCampaign entity = (PDCampaign) getNamedQuery("PDCampaign.findByName")
                .setParameter("name", name)
                .uniqueResult();
        if (entity == null) {
            throw new ObjectNotFoundException("Unable to find PDCampaign by name '" + name + "'");
        }
        return entity.getPDCampaignValue();
    }

    @Override
    public PDCampaignLocal findByName(Long domainId, String name) throws FinderException {
        // This is the domain-scoped variant, so the same name in another domain does not match.
        Long id = (Long) getNamedQuery("PDCampaign.findIdByDomainIdName")
                .setParameter("domainId", domainId)
                .setParameter("name", name)
                .uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find PDCampaign by name '" + name + "'");
        }
        return createLocalObject(id);
    }

    @Override
    public PDCampaignLocal findById(Long id) throws FinderException {
        // Delegates to the inherited primary key finder without any domain check.
        return findByPrimaryKey(id);
    }

    @Override
    public PDCampaignLocal findById(Long domainId, Long campaignId) throws FinderException {
        // Returns the campaign only if campaignId belongs to domainId. A campaign from another
        // domain fails like a missing one: for example, domain 5 with id 42, where 42 is in domain
        // 7, throws ObjectNotFoundException.
        Long id = (Long) getNamedQuery("PDCampaign.findIdByIdDomainId")
                .setParameter("domainId", domainId)
                .setParameter("id", campaignId)
                .uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find PDCampaign by ID " + campaignId + " and domainId " + domainId);
        }
        return createLocalObject(id);
    }

    @Override
    public Collection<Long> findModifiedObjects(Long domainId) throws FinderException {
        return getNamedQuery("PDCampaign.findModifiedObjects")
                .setParameter("domainId", domainId)
                .list();
    }

    @Override
    public Collection<Long> findObjectsWithOutOfRangeExtension(Long domainId, int minExtLen, int maxExtLen) {
        // min_ext_len and max_ext_len are passed through unchanged, and the query decides which
        // extension lengths count as out of range.
        return getNamedQuery("PDCampaign.findObjectsWithOutOfRangeExtension")
                .setParameter("domainId", domainId)
                .setParameter("min_ext_len", minExtLen)
                .setParameter("max_ext_len", maxExtLen)
                .list();
    }

    @Override
    public Collection<Long> findOutgoingCampaignsWithDisposition(Long domainId, Long dispositionId) throws FinderException {
        return getNamedQuery("PDCampaign.findOutgoingCampaignsWithDisposition")
                .setParameter("domainId", domainId)
                .setParameter("dispositionId", dispositionId)
                .list();
    }

    @Override
    public Collection<String> searchOutgoingCampaignsWithList(Long domainId, Long listId, int limit) throws FinderException {
        // setMaxResults caps the returned names at limit rows.
        return getNamedQuery("PDCampaign.searchOutgoingCampaignsWithList")
                .setParameter("domainId", domainId)
                .setParameter("listId", listId)
                .setMaxResults(limit)
                .list();
    }

    @Override
    public Collection<Long> searchDispositions(Long campaignId, int dispositionType) throws FinderException {
        // The query receives FlagsUtil.set(0L, dispositionType), the flags value built by setting
        // dispositionType on an empty (0) flags word, rather than the raw int.
        return getNamedQuery("PDCampaign.searchDispositions")
                .setParameter("campaignId", campaignId)
                .setParameter("dispositionType", FlagsUtil.set(0L, dispositionType))
                .list();
    }

    @Override
    public Collection<PDCampaignLocal> findByDomainId(Long domainId) {
        List<?> results = getNamedQuery("PDCampaign.findIdsByDomainId")
                .setParameter("domainId", domainId)
                .list();
        // Only ids are fetched here. Each id is wrapped into a local object, and the list is
        // returned read-only, unlike the value finders below, which return modifiable lists.
        List<PDCampaignLocal> locals = new ArrayList<>(results.size());
        for (Object item : results) {
            Long id = (Long) item;
            locals.add(createLocalObject(id));
        }
        return Collections.unmodifiableCollection(locals);
    }

    @Override
    public Collection<PDCampaignValue> findValuesByDomainId(Long domainId) {
        // Loads the domain's full entities and converts each to a PDCampaignValue. The list is
        // sized to the result count and may be empty.
        List<?> results = getNamedQuery("PDCampaign.findByDomainIdFull")
                .setParameter("domainId", domainId)
                .list();
        List<PDCampaignValue> values = new ArrayList<>(results.size());
        for (Object item : results) {
            PDCampaign e = (PDCampaign) item;
            values.add(e.getPDCampaignValue());
        }
        return values;
    }

    @Override
    public Collection<PDCampaignLightValue> findLightValuesByDomainId(Long domainId) {
        // Follows the same pattern as findValuesByDomainId, but uses the light query and the
        // lighter value type.
        List<?> results = getNamedQuery("PDCampaign.findByDomainIdLight")
                .setParameter("domainId", domainId)
                .list();
        List<PDCampaignLightValue> values = new ArrayList<>(results.size());
        for (Object item : results) {
            PDCampaign e = (PDCampaign) item;
            values.add(e.getPDCampaignLightValue());
        }
        return values;
    }

    @Override
    public PDCampaignLocal findByExtension(Long domainId, String extension) throws FinderException {
        // Looks up an extension within one domain; a miss throws ObjectNotFoundException with both
        // keys in the message.
        Long id = (Long) getNamedQuery("PDCampaign.findIdByDomainIdExtension")
                .setParameter("domainId", domainId)
                .setParameter("extension", extension)
                .uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find PDCampaign by domainId " + domainId + " and extension '" + extension + "'");
        }
        return createLocalObject(id);
    }

    @Override
    public PDCampaignLocal findAnotherByExtension(Long domainId, String extension, Long campaignId) {
        // Passes campaignId as the id parameter alongside domain and extension. Unlike
        // findByExtension, it reports no match as null instead of throwing.
        Long id = (Long) getNamedQuery("PDCampaign.findIdByDomainIdExtensionAnother")
                .setParameter("domainId", domainId)
                .setParameter("extension", extension)
                .setParameter("id", campaignId)
                .uniqueResult();
        return id != null ? createLocalObject(id) : null;
    }

    /**
     * @param dnisId the DNIS id
     * @return the campaign for DNIS entity
     */
    @Override
    public PDCampaignLocal getByDNISID(Long dnisId) {
        // Builds on getIdByDNISID, so null means the DNIS is not assigned to any campaign.
        Long id = getIdByDNISID(dnisId);
        return id != null ? createLocalObject(id) : null;
    }

    /**
     * @return the campaign id, or null if the DNIS is not assigned
     * @see com.syratec.cc.interfaces.PDCampaignLocalHome#getIdByDNISID(java.lang.Long)
     */
    @Override
    public Long getIdByDNISID(Long dnisId) {
        // setMaxResults(1) caps the query at one row, so uniqueResult cannot fail when several
        // rows match; which row comes back then depends on the query.
        return (Long) getNamedQuery("PDCampaign.findIdByDnisId")
            .setParameter("dnisId", dnisId)
            .setMaxResults(1)
            .uniqueResult();
    }

    @Override
    public Map<Long, Long> getDNISIdToCampaignIdMap() {
        // Each row is (dnisId, campaignId). Because this is a HashMap, a repeated DNIS id keeps
        // the campaign from its last row.
        Map<Long, Long> map = new HashMap<>();
        List<?> results = getNamedQuery("PDCampaign.selectDnisIdCampaignId").list();
        for (Object item : results) {
            Object[] row = (Object[]) item;
            map.put((Long) row[0], (Long) row[1]);
        }
        return map;
    }

    @Override
    public PDCampaignInfo getCampaignInfoByDNISID(Long dnisId) {
        // Columns are read by position: id, name, domainId, and an Integer state unboxed to int.
        // Reordering the query's select list breaks these casts, and a null state would fail on
        // unboxing.
        Object[] r = (Object[]) getNamedQuery("PDCampaign.findIdNameDomainIdStateByDnisId")
            .setParameter("dnisId", dnisId)
            .setMaxResults(1)
            .uniqueResult();
        return r != null ? new PDCampaignInfo((Long) r[0], (String) r[1], (Long) r[2], ((Integer) r[3]).intValue()) : null;
    }

    /**
     * @param dnisId DNIS id
     * @param campaignId campaign id
     * @see com.syratec.cc.interfaces.PDCampaignLocalHome#assignDNISToCampaign(java.lang.Long, java.lang.Long)
     */
    @Override
    public void assignDNISToCampaign(Long dnisId, Long campaignId) {
        // No save call follows. The id is added to the loaded entity's DNIS collection, so the
        // change depends on that entity being managed by the current session.
        PDCampaign campaign = loadEntity(PDCampaign.class, campaignId);
        // FIXME no domain validation
        campaign.getDNISesIDs().add(dnisId);
    }

    /**
     * @param dnisId a dnisId
     */
    @Override
    public void removeDNISFromCampaign(Long dnisId) {
        // Resolves the owning campaign first; a DNIS that belongs to no campaign is a silent
        // no-op.
        Long campaignId = getIdByDNISID(dnisId);
        if (campaignId != null) {
            PDCampaign campaign = loadEntity(PDCampaign.class, campaignId);
            // FIXME no domain validation
            campaign.getDNISesIDs().remove(dnisId);
        }
    }

    @Override
    public List<String> findExtensionsByDomainId(Long domainId) {
        return getNamedQuery("PDCampaign.findExtensionsByDomainId")
                .setParameter("domainId", domainId)
                .list();
    }

    @Override
    public void removeByDomainId(Long domainId) {
        // Loads every campaign of the domain and deletes each one through the session, so each
        // entity is removed individually rather than by a single bulk statement.
        List<?> results = getNamedQuery("PDCampaign.findByDomainIdFull")
                .setParameter("domainId", domainId)
                .list();
        Session session = getCurrentSession();
        for (Object item : results) {
            PDCampaign e = (PDCampaign) item;
            session.delete(e);
        }
    }

    @Override
    public Collection<Long> getIdsByUserGroupId(long userGroupId) {
        return getNamedQuery("PDCampaign.selectIdsByUserGroupId")
                .setParameter("userGroupId", userGroupId)
                .list();
    }

    @Override
    public Long findSurveyedCampaignId(long campaignId) {
        // Like getIdByDNISID, this returns the first match or null. The lookups below by cavId,
        // prompt, disposition and profile follow the same single-row pattern.
        return (Long) getNamedQuery("PDCampaign.findSurveyedCampaignIdByCampaignId")
                .setParameter("campaignId", campaignId)
                .setMaxResults(1)
                .uniqueResult();
    }

    @Override
    public Long findSurveyedCampaignIdByCavId(long surveyCavId) {
        return (Long) getNamedQuery("PDCampaign.findSurveyedCampaignIdByCavId")
                .setParameter("surveyCavId", surveyCavId)
                .setMaxResults(1)
                .uniqueResult();
    }

    @Override
    public Long findCampaignIdByPromptId(long promptId) {
        return (Long) getNamedQuery("PDCampaign.findCampaignIdByPromptId")
                .setParameter("promptId", promptId)
                .setMaxResults(1)
                .uniqueResult();
    }

    @Override
    public Long findCampaignIdByDispositionId(long dispositionId) {
        return (Long) getNamedQuery("PDCampaign.findCampaignIdByDispositionId")
                .setParameter("dispositionId", dispositionId)
                .setMaxResults(1)
                .uniqueResult();
    }

    @Override
    public Long findCampaignIdByConnectorId(long connectorId) {
        // doWork's callback cannot assign to this method's locals, so these one-element lists
        // carry the result and any failure out of the lambda.
        List<Long> singleResult = new ArrayList<>();
        List<EJBException> singleException = new ArrayList<>();
        getCurrentSession().doWork(connection -> {
            try {
                Long campaignId = SqlUtil.executeQueryReturningSingleLong(connection, "SELECT pd_campaign_fk FROM pd_campaign_connectors "
                        + "WHERE connector_fk = ? LIMIT 1", new Object[]{connectorId});
                singleResult.add(campaignId);
            } catch (SQLException e) {
                // The SQLException is logged and recorded as an EJBException instead of escaping
                // the callback, and a null placeholder keeps the result list at one element.
                String message = "Unable to fetch \"pd_campaign_fk\" from \"pd_campaign_connectors\" where connector_fk = " + connectorId;
                getLogger().error(message, e);
                singleException.add(new EJBException(message, e));
                singleResult.add(null);
            }
        });
        if (!singleException.isEmpty()) {
            // A recorded failure is rethrown only after doWork has returned.
            throw singleException.get(0);
        }
        return singleResult.get(0);
    }

    @Override
    public Long findCampaignIdByScriptId(long scriptId) {
        List<Long> singleResult = new ArrayList<>();
        List<EJBException> singleException = new ArrayList<>();
        getCurrentSession().doWork(connection -> {
            try {
                // Schedule scripts are checked first. Only when they yield no campaign is
                // pd_campaign searched for the script as its answer-machine or queue-timeout
                // script; for example, a script used only as a queue timeout misses the first
                // query and is found by the second.
                Long campaignId = findCampaignIdByIvrScheduleScriptId(scriptId, connection);
                if (campaignId != null) {
                    singleResult.add(campaignId);
                } else {
                    singleResult.add(findCampaignIdByIvrScriptForAnswerMachineOrQueueTimeout(scriptId, connection));
                }
            } catch (EJBException e) {
                // The helpers have already logged the SQLException and wrapped it; it is wrapped
                // once more here and thrown after doWork returns.
                singleException.add(new EJBException(e));
                singleResult.add(null);
            }
        });
        if (!singleException.isEmpty()) {
            throw singleException.get(0);
        }
        return singleResult.get(0);

    }

    /**
     * Runs on the connection that doWork supplies. SQL failures are logged and turned into an
     * unchecked EJBException so they can leave the lambda.
     */
    private Long findCampaignIdByIvrScheduleScriptId(long scriptId, Connection conn) {
        try {
            return SqlUtil.executeQueryReturningSingleLong(conn, "SELECT pd_campaign_fk FROM pd_campaign_ivr_scripts "
                    + "WHERE ivr_script_fk = ? LIMIT 1", new Object[]{scriptId});
        } catch (SQLException e) {
            String message = "Unable to fetch \"pd_campaign_fk\" from \"pd_campaign_ivr_scripts\" where ivr_script_fk = " + scriptId;
            getLogger().error(message, e);
            throw new EJBException(message, e);
        }
    }

    private Long findCampaignIdByIvrScriptForAnswerMachineOrQueueTimeout(long scriptId, Connection conn) {
        try {
            // The script id is bound twice, once for each column in the OR condition.
            return SqlUtil.executeQueryReturningSingleLong(conn, "SELECT id FROM pd_campaign "
                    + "WHERE ans_machine_ivrscript_fk = ? OR queue_timeout_ivrscript_fk = ? LIMIT 1", new Object[]{scriptId, scriptId});
        } catch (SQLException e) {
            String message = "Unable to fetch \"id\" from \"pd_campaign\" where ans_machine_ivrscript_fk or "
                    + "queue_timeout_ivrscript_fk = " + scriptId;
            getLogger().error(message, e);
            throw new EJBException(message, e);
        }
    }

    @Override
    public Long findCampaignIdByProfileId(long profileId) {
        return (Long) getNamedQuery("PDCampaign.findCampaignIdByProfileId")
                .setParameter("profileId", profileId)
                .setMaxResults(1)
                .uniqueResult();
    }

    @Override
    public Collection<NoticeEmailInfo> findNoticeEmailsByDomainId(long domainId) {
        // Each row is a (campaign name, notice email) pair, converted to NoticeEmailInfo in query
        // order.
        Collection<NoticeEmailInfo> infos = new ArrayList<>();
        List<?> results = getNamedQuery("PDCampaign.findCampaignNameNoticeEmailsByDomainId")
                .setParameter("domainId", domainId)
                .list();
        for (Object item : results) {
            Object[] row = (Object[]) item;
            infos.add(new NoticeEmailInfo((String) row[0], (String) row[1]));
        }
        return infos;
    }

    @Override
    public Collection<PDCampaignValue> findCampaignsWithStrategy(long domainId) {
        // Loads full entities of the campaigns matched by the strategy query and converts them to
        // values, as findValuesByDomainId does.
        List<?> results = getNamedQuery("PDCampaign.findCampaignsWithStrategies")
                .setParameter("domainId", domainId)
                .list();
        List<PDCampaignValue> values = new ArrayList<>(results.size());
        for (Object item : results) {
            PDCampaign e = (PDCampaign) item;
            values.add(e.getPDCampaignValue());
        }
        return values;
    }

    @Override
    public Set<Long> findCampaignIdsByDomainIdAndUserGroupId(Long domainId, Long userGroupId) {
        List<?> results = getNamedQuery("PDCampaign.findIdByDomainIdAndUserGroupId")
                .setParameter("domainId", domainId)
                .setParameter("userGroupId", userGroupId)
                .list();
        // Duplicate ids collapse in the set, which is returned read-only.
        return Collections.unmodifiableSet(results.stream()
                .map(id -> (Long) id)
                .collect(Collectors.toSet()));
    }

    @Override
    public Map<Long, String> findIdsAndDialerOptsOfAutodialCampaignsWithNonNullDialerOptsByDomainId(Long domainId) {
        List<?> results = getNamedQuery("PDCampaign.findIdDialerOptsOfAutodialCampaignsWithDialerOptsByDomainId")
                .setParameter("domainId", domainId)
                .list();
        // Collectors.toMap throws IllegalStateException on a duplicate id and NullPointerException
        // on a null value, so the query has to return each campaign once with non-null dialer
        // options.
        return Collections.unmodifiableMap(
                results.stream()
                .map(row -> (Object[]) row)
                .collect(Collectors.toMap(
                        row -> (Long) row[0],
                        row -> (String) row[1])));
    }

    @Override
    public Map<Long, String> findIdToCNAMByDomainId(Long domainId) {
        List<?> result = getNamedQuery("PDCampaign.findIdToCNAMByDomainId").setParameter("domainId", domainId).list();
        // Uses the same id-to-string mapping as above, here from campaign id to CNAM, and the same
        // toMap limits on duplicate keys and null values apply.
        return Collections.unmodifiableMap(result.stream()
                .map(row -> (Object[]) row)
                .collect(Collectors.toMap(
                        row -> (Long) row[0],
                        row -> (String) row[1])));
    }
}
