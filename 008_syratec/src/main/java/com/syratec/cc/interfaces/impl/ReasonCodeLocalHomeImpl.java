/*
 * Creates, looks up, lists and deletes reason codes through the current Hibernate session and
 * named queries. Each lookup fetches only an id, throws ObjectNotFoundException when the id is
 * null, and wraps the id with createLocalObject, so callers get a ReasonCodeLocalImpl bound to
 * this home's partition. Every type filter is bound as type.getDbValue(), so a null type fails
 * before its query runs.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.ReasonCodeLocal;
import com.syratec.cc.interfaces.ReasonCodeLocalHome;
import com.syratec.datamodel.entities.customer.ReasonCode;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.ReasonCodeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class ReasonCodeLocalHomeImpl extends EntityHomeObject<ReasonCode, ReasonCodeLocal, ReasonCodeLocalImpl, Long> implements ReasonCodeLocalHome
{
	/**
	 * Binds the key to this home's partition. Every create and lookup below returns its result
	 * through here.
	 */
	private ReasonCodeLocal createLocalObject(Long primaryKey)
	{
		return EntityLocalObject.createLocalObject(ReasonCodeLocalImpl.class, getPartitionId(), primaryKey);
	}

  /**
   * Fills a new entity from the arguments and persists it. The id is read only after persist, so
   * an id generated on persist is the one the wrapper receives.
   */
  public ReasonCodeLocal create(Long domainId, String name, ReasonCodeType type, Character shortcut, boolean enabled, boolean paidTime)
                         throws CreateException
	{
    ReasonCode entity = new ReasonCode();
		entity.setDomainId(domainId);
		entity.setName(name);
    entity.setType(type);
    entity.setShortcut(shortcut);
    entity.setEnabled(enabled);
    entity.setPaidTime(paidTime);

		getCurrentSession().persist(entity);
    return createLocalObject(entity.getId());
	}

  /**
   * The single result of the count query is cast to Long and unboxed, so the query must return
   * exactly one row.
   */
  public long getCountByDomainIdCodeType(Long domainId, ReasonCodeType type)
  {
    return ((Long)getNamedQuery("ReasonCode.selectCountByDomainIdCodeType")
            .setParameter("domainId", domainId)
            .setParameter("type", type.getDbValue())
            .uniqueResult())
      .longValue();
  }

  /**
   * uniqueResult yields null when no row matches, and that becomes ObjectNotFoundException. More
   * than one matching row makes Hibernate throw instead.
   */
  public ReasonCodeLocal getByDomainIdCodeNameCodeType(Long domainId, String codeName, ReasonCodeType codeType) throws ObjectNotFoundException
  {
    Long id = (Long)getNamedQuery("ReasonCode.selectIdByDomainIdCodeNameCodeType")
                                .setParameter("domainId", domainId)
                                .setParameter("codeName", codeName)
                                .setParameter("type", codeType.getDbValue())
                                .uniqueResult();
    if (id == null)
    {
      throw new ObjectNotFoundException("Unable to find ReasonCode by domainId " + domainId + " and name '" + codeName + "' and type " + codeType);
    }

    return createLocalObject(id);
  }

  /**
   * No domain parameter is bound here. Which rows count as system codes is decided inside the
   * named query.
   */
  @Override
  public ReasonCodeLocal getSystemByCodeNameCodeType(String codeName, ReasonCodeType codeType)
            throws ObjectNotFoundException
  {
    Long id = (Long)getNamedQuery("ReasonCode.selectIdByNullDomainIdCodeNameCodeType")
            .setParameter("codeName", codeName)
            .setParameter("type", codeType.getDbValue())
            .uniqueResult();
    if (id == null)
    {
      throw new ObjectNotFoundException("Unable to find ReasonCode by domainId = NULL and name '" + codeName + "' and type " + codeType);
    }

    return createLocalObject(id);
  }

  /**
   * The primitive shortcut is boxed when it is bound, so unlike create this method cannot search
   * for a null shortcut.
   */
  public ReasonCodeLocal getByDomainIdCodeShortcutCodeType(Long domainId, char shortcut, ReasonCodeType codeType) throws ObjectNotFoundException
  {
    Long id = (Long)getNamedQuery("ReasonCode.selectIdByDomainIdCodeShortcutCodeType")
                                .setParameter("domainId", domainId)
                                .setParameter("shortcut", shortcut)
                                .setParameter("type", codeType.getDbValue())
                                .uniqueResult();
    if (id == null)
    {
      throw new ObjectNotFoundException("Unable to find ReasonCode by domainId " + domainId + " and shortcut '" + shortcut + "' and type " + codeType);
    }

    return createLocalObject(id);
  }

  /**
   * Loads full entities and converts each one to its light value. The returned list can be
   * modified, and it is empty when the domain has no codes.
   */
  public Collection<ReasonCodeLightValue> findValuesByDomainId(Long domainId)
  {
    List<?> results = getNamedQuery("ReasonCode.findByDomainId").setParameter("domainId", domainId).list();
    List<ReasonCodeLightValue> values = new ArrayList<ReasonCodeLightValue>(results.size());
    for(Iterator<?> it = results.iterator(); it.hasNext(); )
    {
      ReasonCode e = (ReasonCode)it.next();
      values.add(e.getReasonCodeLightValue());
    }
    return values;
  }

  /**
   * The query is constrained by both the domain and the id, so a reason code that exists in
   * another domain is reported as not found.
   */
  public ReasonCodeLocal findById(Long domainId, Long reasonCodeId) throws FinderException
  {
    Long id = (Long)getNamedQuery("ReasonCode.findIdByIdDomainId")
                                  .setParameter("domainId", domainId)
                                  .setParameter("id", reasonCodeId)
                                  .uniqueResult();

    if (id == null) {
      throw new ObjectNotFoundException("Unable to find ReasonCode by domainId " + domainId + " and ID " + reasonCodeId);
    }

    return createLocalObject(id);
  }

  /**
   * Loads every reason code of the domain and deletes them one at a time through the session
   * rather than with a bulk statement. A domain with no codes leaves nothing to delete.
   */
  public void removeByDomainId(Long domainId)
  {
    List<?> results = getNamedQuery("ReasonCode.findByDomainId").setParameter("domainId", domainId).list();
    Session session = getCurrentSession();
    for(Iterator<?> it = results.iterator(); it.hasNext(); )
    {
      ReasonCode e = (ReasonCode)it.next();
      session.delete(e);
    }
  }
}
