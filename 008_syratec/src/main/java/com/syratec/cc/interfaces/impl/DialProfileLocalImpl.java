/*
 * Exposes one dial profile entity through the DialProfileLocal interface. Each getter and setter
 * forwards to the entity returned by getEntity(). The value-object setters also hand the current
 * Hibernate session to the entity. setDialProfileValueWithAttributes first copies a full value
 * onto the entity. It then brings the profile's linked dispositions in line with a requested id
 * set: it queries the ids already linked, takes both set differences, loads the matching
 * PDDisposition rows and removes or adds them.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileLightValue;
import com.syratec.cc.interfaces.DialProfileLocal;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.datamodel.entities.customer.DialProfile;
import com.syratec.datamodel.entities.customer.PDDisposition;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

import javax.ejb.FinderException;

import org.hibernate.Query;

/**
 * The type arguments bind this object to the DialProfile entity, the DialProfileLocal interface
 * and a Long primary key.
 */
public class DialProfileLocalImpl extends EntityLocalObject<DialProfile, DialProfileLocal, Long>
    implements DialProfileLocal
{

    @Override
    public Long getId() {
        return getEntity().getId();
    }

    @Override
    public Long getDomainId() {
        return getEntity().getDomainId();
    }

    @Override
    public String getName() {
        return getEntity().getName();
    }

    @Override
    public void setName(String name) {
        getEntity().setName(name);
    }

    @Override
    public String getDescription() {
        return getEntity().getDescription();
    }

    @Override
    public void setDescription(String description) {
        getEntity().setDescription(description);
    }

    @Override
    public long getFlags() {
        return getEntity().getFlags();
    }

    @Override
    public void setFlags(long flags) {
        getEntity().setFlags(flags);
    }

    @Override
    public String getANI() {
        return getEntity().getANI();
    }

    @Override
    public void setANI(String ANI) {
        getEntity().setANI(ANI);
    }

    @Override
    public int getMaxQueueTime() {
        return getEntity().getMaxQueueTime();
    }

    @Override
    public void setMaxQueueTime(int maxQueueTime) {
        getEntity().setMaxQueueTime(maxQueueTime);
    }

    @Override
    public int getCallPriority() {
        return getEntity().getCallPriority();
    }

    @Override
    public void setCallPriority(int callPriority) {
        getEntity().setCallPriority(callPriority);
    }

    @Override
    public int getMaxRequeues() {
        return getEntity().getMaxRequeues();
    }

    @Override
    public void setMaxRequeues(int maxRequeues) {
        getEntity().setMaxRequeues(maxRequeues);
    }

    @Override
    public int getMaxCharges() {
        return getEntity().getMaxCharges();
    }

    @Override
    public void setMaxCharges(int maxCharges) {
        getEntity().setMaxCharges(maxCharges);
    }

    @Override
    public int getMaxRedials() {
        return getEntity().getMaxRedials();
    }

    @Override
    public void setMaxRedials(int maxRedials) {
        getEntity().setMaxRedials(maxRedials);
    }

    @Override
    public int getStartHour() {
        return getEntity().getStartHour();
    }

    @Override
    public void setStartHour(int startHour) {
        getEntity().setStartHour(startHour);
    }

    @Override
    public int getStartMinute() {
        return getEntity().getStartMinute();
    }

    @Override
    public void setStartMinute(int startMinute) {
        getEntity().setStartMinute(startMinute);
    }

    @Override
    public int getStopHour() {
        return getEntity().getStopHour();
    }

    @Override
    public void setStopHour(int stopHour) {
        getEntity().setStopHour(stopHour);
    }

    @Override
    public int getStopMinute() {
        return getEntity().getStopMinute();
    }

    @Override
    public void setStopMinute(int stopMinute) {
        getEntity().setStopMinute(stopMinute);
    }

    @Override
    public long getStartTime1() {
        return getEntity().getStartTime1();
    }

    @Override
    public void setStartTime1(long startTime1) {
        getEntity().setStartTime1(startTime1);
    }

    @Override
    public long getStopTime1() {
        return getEntity().getStopTime1();
    }

    @Override
    public void setStopTime1(long stopTime1) {
        getEntity().setStopTime1(stopTime1);
    }

    @Override
    public long getStartTime2() {
        return getEntity().getStartTime2();
    }

    @Override
    public void setStartTime2(long startTime2) {
        getEntity().setStartTime2(startTime2);
    }

    @Override
    public long getStopTime2() {
        return getEntity().getStopTime2();
    }

    @Override
    public void setStopTime2(long stopTime2) {
        getEntity().setStopTime2(stopTime2);
    }

    @Override
    public long getStartTime3() {
        return getEntity().getStartTime3();
    }

    @Override
    public void setStartTime3(long startTime3) {
        getEntity().setStartTime3(startTime3);
    }

    @Override
    public long getStopTime3() {
        return getEntity().getStopTime3();
    }

    @Override
    public void setStopTime3(long stopTime3) {
        getEntity().setStopTime3(stopTime3);
    }

    @Override
    public String getCRMCriteria() {
        return getEntity().getCRMCriteria();
    }

    @Override
    public void setCRMCriteria(String CRMCriteria) {
        getEntity().setCRMCriteria(CRMCriteria);
    }

    @Override
    public String getDispositionCriteria() {
        return getEntity().getDispositionCriteria();
    }

    @Override
    public void setDispositionCriteria(String dispositionCriteria) {
        getEntity().setDispositionCriteria(dispositionCriteria);
    }

    @Override
    public int getMaxDialTime() {
        return getEntity().getMaxDialTime();
    }

    @Override
    public void setMaxDialTime(int maxDialTime) {
        getEntity().setMaxDialTime(maxDialTime);
    }

    public long getMaxAsapTime() {
        return getEntity().getMaxAsapTime();
    }

    public void setMaxAsapTime(long maxAsapTime) {
        getEntity().setMaxAsapTime(maxAsapTime);
    }

    @Override
    public byte getAsapMaxDialAttemps() {
        return getEntity().getAsapMaxDialAttemps();
    }

    @Override
    public void setAsapMaxDialAttemps(byte asapMaxDialAttemps) {
        getEntity().setAsapMaxDialAttemps(asapMaxDialAttemps);
    }

    @Override
    public DialProfileLightValue getDialProfileLightValue() {
        return getEntity().getDialProfileLightValue();
    }

    @Override
    public void setDialProfileLightValue(DialProfileLightValue value) {
        // Unlike the plain getters and setters, the value-object setters pass getCurrentSession()
        // into the entity, so the copy can work against the open session.
        getEntity().setDialProfileLightValue(getCurrentSession(), value);
    }

    @Override
    public DialProfileValue getDialProfileValue() {
        return getEntity().getDialProfileValue();
    }

    @Override
    public void setDialProfileValue(DialProfileValue value) {
        getEntity().setDialProfileValue(getCurrentSession(), value);
    }

    @Override
    public DialProfileFullValue getDialProfileFullValue() {
        return getEntity().getDialProfileFullValue();
    }

    @Override
    public boolean getUseAgentDIDNumberForOutbANI() {
        return getEntity().getUseAgentDIDNumberForOutbANI();
    }

    /**
     * The full value is applied before the dispositions are reconciled, and both steps act on the
     * same entity instance. Example: if disposition ids 1, 2 and 3 are linked and the request is
     * {2, 3, 4}, then 1 is removed, 4 is added, and 2 and 3 are left alone. A requested id with no
     * matching PDDisposition row yields no row from loadDispositions, so it is skipped without an
     * error.
     */
    @Override
    public void setDialProfileValueWithAttributes(DialProfileFullValue value, Set<Long> dispositionIds) throws FinderException {
        DialProfile dialProfile = getEntity();
        dialProfile.setDialProfileFullValue(getCurrentSession(), value);

        // Only ids are fetched here, so the current links are compared without loading the
        // disposition entities.
        Set<Long> dispositionIdsUsedByProfile = findDispositionIdsUsedByDialProfile(dialProfile.getId());

        // Both results are live views over the two sets. They stay stable during the loops because
        // dispositionIdsUsedByProfile is a separate HashSet that removeDisposition and
        // addDisposition do not touch. The two differences are disjoint, so no id is both removed
        // and added.
        Sets.SetView<Long> removedDispositionIds = Sets.difference(dispositionIdsUsedByProfile, dispositionIds);
        Sets.SetView<Long> addedDispositionIds = Sets.difference(dispositionIds, dispositionIdsUsedByProfile);

        // When the requested set equals the current one, both views are empty and the entity's
        // collection is not touched at all.
        if (!removedDispositionIds.isEmpty() || !addedDispositionIds.isEmpty()) {
            // Each non-empty difference costs one IN query, whatever its size.
            for (PDDisposition disposition : loadDispositions(removedDispositionIds)) {
                dialProfile.removeDisposition(disposition);
            }
            for (PDDisposition disposition : loadDispositions(addedDispositionIds)) {
                dialProfile.addDisposition(disposition);
            }
        }
    }

    private Set<Long> findDispositionIdsUsedByDialProfile(long dialProfileId) {
        // The HQL joins through the dispositionsUsedInCriteria association, so the result is
        // exactly the ids currently linked to this profile.
        Query query = getCurrentSession().createQuery("SELECT d.id FROM DialProfile p JOIN p.dispositionsUsedInCriteria d WHERE p.id = :dialProfileId");
        query.setParameter("dialProfileId", dialProfileId);
        // The raw result list is copied into a mutable HashSet, which collapses any duplicate ids
        // and gives Sets.difference a set to compare.
        return Sets.newHashSet(query.list());
    }

    private Iterable<PDDisposition> loadDispositions(Collection<Long> dispositionIds) {
        // An empty id collection returns an empty immutable list without any query, so no IN
        // clause is ever bound to an empty list.
        if (dispositionIds.isEmpty()) {
            return ImmutableList.of();
        } else {
            Query query = getCurrentSession().createQuery("SELECT d FROM PDDisposition d WHERE d.id IN (:dispositionIds)");
            query.setParameterList("dispositionIds", dispositionIds);
            // The raw Hibernate list is returned through an unchecked conversion to Iterable of
            // PDDisposition. It holds only the rows that exist, in no guaranteed order.
            return query.list();
        }
    }
}
