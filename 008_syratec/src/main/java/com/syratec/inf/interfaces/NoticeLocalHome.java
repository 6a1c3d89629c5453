/*
 * Local EJB home for notices. It creates a notice for a provider with its name, publish window,
 * text and author, and finds notices by id, by id together with a provider id, or as the
 * provider's currently published set.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Home interface for NoticeLocal.
 */
public interface NoticeLocalHome extends EJBLocalHome {

    /**
     * publishTime and unpublishTime are plain long values that bound the notice's showing window,
     * like the getters of NoticeLocal.
     */
    public NoticeLocal create(String name, long publishTime, long unpublishTime, String text, UserMainLocal author,
        ProviderLocal provider) throws CreateException;

    public NoticeLocal findByPrimaryKey(Long id) throws FinderException;

    public NoticeLocal findByIdProviderId(Long id, Long providerId) throws FinderException;

    /**
     * The notices of the provider published now.
     */
    public Collection<NoticeLocal> getActiveNotices(Long providerId);
}
