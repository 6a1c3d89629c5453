/*
 * Home for notice acceptance entities. It creates an acceptance linking a notice, a user and a
 * time, and finds the acceptances of one user for one notice.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Home interface for NoticeAcceptLocal.
 */
public interface NoticeAcceptLocalHome extends EJBLocalHome {

    /**
     * notifiedTime is a primitive long, so it must always be given and cannot be null.
     */
    public NoticeAcceptLocal create(NoticeLocal notice, UserMainLocal user, long notifiedTime) throws CreateException;

    /**
     * Returns a Collection, not a single entity, so the lookup can give no match or several.
     */
    public Collection<NoticeAcceptLocal> findByUserIdNoticeId(Long userId, Long noticeId) throws FinderException;
}
