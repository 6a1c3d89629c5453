/*
 * Represents one disposition row as a local object. Each accessor gets the entity through
 * getEntity() and reads or writes its fields directly. Related campaigns come back as local
 * objects in this object's partition. Dial profiles and connectors come back only as ID sets.
 * Email children and the full value are handed to the entity together with the current session, so
 * the entity can work inside the same session.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDDispositionLocal;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.interfaces.PDEmailValue;
import com.syratec.datamodel.entities.customer.Connector;
import com.syratec.datamodel.entities.customer.DialProfile;
import com.syratec.datamodel.entities.customer.PDCampaign;
import com.syratec.datamodel.entities.customer.PDDisposition;
import com.syratec.datamodel.entities.customer.PDEmail;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.FinderException;

public class PDDispositionLocalImpl extends EntityLocalObject<PDDisposition, PDDispositionLocal, Long> implements PDDispositionLocal {

    public Long getId() {
        return getEntity().getId();
    }
    
    public long getFlags() {
        return getEntity().getFlags();
    }
    
    public void setFlags(long flags) {
        getEntity().setFlags(flags);
    }

    public String getName() {
        return getEntity().getName();
    }
    
    public void setName(String name) {
        getEntity().setName(name);
    }

    public String getDescription() {
        return getEntity().getDescription();
    }
    
    public void setDescription(String description) {
        getEntity().setDescription(description);
    }
    
    public String getReplyTo() {
        return getEntity().getReplyTo();
    }

    public void setReplyTo(final String replyTo) {
        getEntity().setReplyTo(replyTo);
    }

    /**
     * The add, update and remove methods all pass the current session, so the entity does the
     * email work in the caller's session.
     */
    public void addPDEmail(final PDEmailValue value) {
        getEntity().addPDEmail(getCurrentSession(), value);
    }

    public void updatePDEmail(final PDEmailValue value) throws FinderException {
        getEntity().updatePDEmail(getCurrentSession(), value);
    }

    public void removePDEmail(final PDEmailValue value) {
        getEntity().removePDEmail(getCurrentSession(), value);
    }

    /**
     * Builds a new list of value objects from the entity's email collection. It has one entry per
     * email and is empty when there are none.
     */
    public Collection<PDEmailValue> findEmails() throws FinderException {
        Collection<PDEmail> entities = getEntity().getPDEmails();
        Collection<PDEmailValue> values = new ArrayList<>(entities.size());
        for (PDEmail c : entities) {
            values.add(c.getPDEmailValue());
        }
        return values;
    }
    
    public long getTimeout() {
        return getEntity().getTimeout();
    }
    
    public void setTimeout(long timeout) {
        getEntity().setTimeout(timeout);
    }
    
    /**
     * Attempts is a byte, so values are limited to -128..127.
     */
    public byte getAttempts() {
        return getEntity().getAttempts();
    }
    
    public void setAttempts(byte attempts) {
        getEntity().setAttempts(attempts);
    }
    
    /**
     * For rows made by createCustomDispostion in the home, this equals the row's own ID.
     */
    public long getSystemResult() {
        return getEntity().getSystemResult();
    }
    
    public void setSystemResult(long systemResult) {
        getEntity().setSystemResult(systemResult);
    }
    
    public PDCampaignLocal getPDCampaign() {
        // Returns null when no campaign is linked. Otherwise it returns a local campaign object
        // built from the related ID and this object's partition.
        PDCampaign relation = getEntity().getPDCampaign();
        return (null != relation) ? createLocalObject(
                PDCampaignLocalImpl.class, getPartitionId(), relation.getId()) : null;
    }
    
    public PDDispositionValue getPDDispositionValue() {
        return getEntity().getPDDispositionValue();
    }
    
    public PDDispositionFullValue getPDDispositionFullValue() {
        return getEntity().getPDDispositionFullValue();
    }
    
    /**
     * Unlike the home's create methods, which pass a null session, this passes the current session
     * because the entity is already attached.
     */
    public void setPDDispositionFullValue(final PDDispositionFullValue value) {
        getEntity().setPDDispositionFullValue(getCurrentSession(), value);
    }
    
    /**
     * Collects profile IDs into a HashSet, so the result holds each ID once and is empty when the
     * disposition is used in no dial profile.
     */
    public Collection<Long> getDialProfilesUsedInt() {
        Set<DialProfile> profiles = getEntity().getDialProfilesUsedIn();
        Collection<Long> result = new HashSet<>(profiles.size());
        for (DialProfile dp : profiles) {
            result.add(dp.getId());
        }
        return result;
    }

    /**
     * Same approach as getDialProfilesUsedInt, applied to connectors.
     */
    public Collection<Long> getConnectorsUsedIn() {
        Set<Connector> connectors = getEntity().getConnectorsUsedIn();
        Collection<Long> result = new HashSet<>(connectors.size());
        for (Connector conn : connectors) {
            result.add(conn.getId());
        }
        return result;
    }
}
