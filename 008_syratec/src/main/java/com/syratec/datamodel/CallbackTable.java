/*
 * Declares storage operations for CallbackValue records, keyed by id and scoped by user or
 * campaign. Failures are reported through the EJB create, find, remove and EJB exception types.
 * Besides single and collection lookups, it offers a paged lookup, a count and an existence check.
 */
package com.syratec.datamodel;

import com.syratec.cc.interfaces.CallbackValue;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface CallbackTable {
    public void create(CallbackValue cb, Long userId) throws CreateException;
    public void update(CallbackValue callbackValue) throws EJBException;
    public void remove(long id) throws RemoveException;
    public void removeByUserIdCallbackId(Long userId, long callbackId) ;
    public void removeByCampaignId(Long campaignId) throws EJBException;
    public void removeByUserId(Long userId) throws EJBException;
    public CallbackValue findById(long id) throws FinderException, EJBException;
    public CallbackValue findByUserIdCallbackId(Long userId, long callbackId) throws FinderException, EJBException;
    public Collection<CallbackValue> findByUserId(Long userId) throws EJBException;
    public Collection<CallbackValue> findByUserId(Long userId, long range, long skip, boolean onlyScheduledCallbacks) throws EJBException;
    public long countByUserId(Long userId) throws EJBException;
    public void moveToCampaign(Long callbackId, Long campaignId) throws EJBException;
    /**
     * Returns a CallbackValue and declares find, create and remove failures, unlike
     * moveToCampaign, which declares only EJBException.
     */
    public CallbackValue moveToUser(Long callbackId, Long userId) throws FinderException, CreateException, RemoveException, EJBException;
    public boolean existForCampaign(Long campaignId) throws EJBException;
}
