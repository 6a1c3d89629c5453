/*
 * Home for locale entities keyed by Long. It finds a domain's locale values by locale id or
 * language tag, lists or removes all of a domain's locales, creates one from a tag and returns its
 * key, and offers flush.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.Collection;

import javax.ejb.ObjectNotFoundException;

public interface LocaleLocalHome extends EntityHome<Long> {
    public LocaleValue findByDomainIdLocaleId(Long domainId, Long localeId) throws ObjectNotFoundException;
    public LocaleValue findByDomainIdLanguageTag(Long domainId, String languageTag) throws ObjectNotFoundException;
    public Collection<LocaleValue> findByDomainId(Long domainId);
    public long create(long domainId, String localeTag);
    public void removeByDomainId(Long domainId);
    public void flush();
}
