/*
 * Local home for the notice-sent-email entity: it finds records by key, by email or by notice id,
 * creates them, and reports which of the given emails were already sent for a notice.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.NoticeSentEmailsStatus;

import java.util.Collection;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface NoticeSentEmailsLocalHome extends EJBLocalHome {
    String COMP_NAME = "java:comp/env/ejb/NoticeSentEmailsLocal";
    String JNDI_NAME = "ejb/five9/NoticeSentEmailsLocal";

    NoticeSentEmailsLocal findByPrimaryKey(Long pk) throws FinderException;

    NoticeSentEmailsLocal create(String email, NoticeLocal notice, DomainLocal domain, long start, long end,
                              String status, NoticeSentEmailsStatus state) throws CreateException;

    Collection findByEmail(String email) throws FinderException;

    Collection findByNoticeId(Long notice_id) throws FinderException;

    /**
     * Unlike the finders, this method declares no checked exception.
     */
    Set getAlreadySentEmails(long noticeId, Collection emails);
}
