/*
 * Looks up, creates and deletes Locale entities for a domain through named queries and the current
 * Hibernate session. The finders hand back LocaleValue copies rather than local objects, and the
 * two single-result finders turn a missing row into ObjectNotFoundException. Deleting by primary
 * key goes through LocaleLocalImpl.remove, so user references are cleared before the row is
 * removed. Deleting by domain loads and deletes each locale in turn instead.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.LocaleLocal;
import com.syratec.cc.interfaces.LocaleLocalHome;
import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.datamodel.entities.customer.Locale;
import com.syratec.datamodel.entities.customer.SatDomainSettings;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.hibernate.Session;

public class LocaleLocalHomeImpl
	extends EntityHomeObject<Locale, LocaleLocal, LocaleLocalImpl, Long>
	implements LocaleLocalHome
{

	public LocaleValue findByDomainIdLocaleId( Long domainId, Long localeId)
		throws ObjectNotFoundException
	{
		// uniqueResult yields null when no row matches and fails when more than one does, so each
		// domain and locale id pair is expected to be unique.
		Locale locale = (Locale) (getNamedQuery( "Locale.findByDomainIdLocaleId")
			.setParameter( "domainId", domainId)
			.setParameter( "localeId", localeId)
			.uniqueResult());
		if (locale == null)
			{
			throw new ObjectNotFoundException( "Locale with id = " + localeId + " for domainId = " + domainId);
			}
		return locale.getLocaleValue();
	}

	public LocaleValue findByDomainIdLanguageTag( Long domainId, String languageTag)
		throws ObjectNotFoundException
	{
		Locale locale = (Locale) getNamedQuery( "Locale.findByDomainIdLanguageTag")
			.setParameter( "domainId", domainId)
			.setParameter( "languageTag", languageTag)
			.uniqueResult();
		if (locale == null)
			{
			throw new ObjectNotFoundException( "Locale with languageTag = " + languageTag + " for domainId = " + domainId);
			}
		return locale.getLocaleValue();
	}

	/**
	 * Returns an empty collection, never null, when the domain has no locales.
	 */
	public Collection<LocaleValue> findByDomainId( Long domainId)
	{
		Collection<LocaleValue> result = new ArrayList<LocaleValue>();
		Collection<Locale> locales =
			getNamedQuery( "Locale.findByDomainId")
			.setParameter( "domainId", domainId)
			.list();
		for (Locale locale: locales)
		{
			result.add( locale.getLocaleValue());
		}

		return result;
	}

	/**
	 * Session.load gives a reference to the domain settings by id without copying them, so an
	 * unknown domainId is not checked at this point. The id is read from the entity after persist
	 * and returned to the caller.
	 */
	public long create( long domainId, String localeId)
	{
		Locale locale = new Locale();
   	locale.setLocaleId( localeId);
		locale.setDomainSettings( (SatDomainSettings) getCurrentSession().load( SatDomainSettings.class, domainId));

		getCurrentSession().persist( locale);
		return locale.getId();
	}

	/**
	 * Each locale is loaded and deleted on its own through the session, one delete per row.
	 */
	public void removeByDomainId( Long domainId)
	{
		// TODO: optimize without loading
		Session session = getCurrentSession();
		Collection<Locale> locales =
			getNamedQuery( "Locale.findByDomainId")
			.setParameter( "domainId", domainId)
			.list();
		for (Iterator<Locale> iter = locales.iterator(); iter.hasNext();)
		{
			Locale locale = iter.next();
			session.delete( locale);
		}
	}

	/**
	 * Delegates to the local object so its remove clears user and profile references to the locale
	 * before the entity itself is deleted.
	 */
	public void remove( Long pk) throws RemoveException
  {
    LocaleLocal localeLocal = EntityLocalObject.createLocalObject(LocaleLocalImpl.class, getPartitionId(), pk);
    localeLocal.remove();
  }
}
