/*
 * Manages the ANI groups of one domain: listing, creating, updating and removing them, and reading
 * or writing the domain's ANI group settings held in customer settings. Partition id, domain id
 * and the UTF-8 name flag are captured once in the constructor. Every create and update first
 * passes verifyAniGroup, and each successful change is reported to the call manager's ANI groups
 * manager. Removal is refused while a dial profile uses the group or the customer settings name it
 * for basic campaign or non-campaign calls.
 */
package com.syratec.cc.conf;

import com.syratec.cc.interfaces.ANIGroupDoesntExistException;
import com.syratec.cc.interfaces.ANIGroupExistException;
import com.syratec.cc.interfaces.ANIGroupValue;
import com.syratec.cc.interfaces.AniGroupLocal;
import com.syratec.cc.interfaces.AniGroupLocalHome;
import com.syratec.cc.interfaces.CantCreateANIGroupException;
import com.syratec.cc.interfaces.CustomerSettingsLocal;
import com.syratec.cc.interfaces.DialProfileLocalHome;
import com.syratec.cc.interfaces.DialProfileUtil;
import com.syratec.cc.interfaces.DomainAniGroupSettings;
import com.syratec.cc.interfaces.InvalidANIException;
import com.syratec.cc.interfaces.InvalidANIGroupException;
import com.syratec.cc.interfaces.InvalidAreaCodeException;
import com.syratec.cc.interfaces.LocalANIValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.TooManyAniGroupsException;
import com.syratec.cc.interfaces.TooManyAnisInAGroupException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.interfaces.RemovingAniGroupIsInCustomerSettingsException;
import com.syratec.util.FlagsUtil;
import com.syratec.validators.ObjectNameValidator;
import com.syratec.validators.exceptions.ValidationException;
import com.google.common.annotations.VisibleForTesting;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Supplier;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AniGroupConfManager {
    private final CallCenterService ccs;
    private final AniGroupLocalHome aniGroupLocalHome;
    private final CustomerSettingsLocal customerSettings;
    private final Long partitionId;
    private final Long domainId;
    private static final Logger log = LoggerFactory.getLogger(AniGroupConfManager.class);
    private static final int MAX_CHECKING_DEPTH = 20;    
    private final boolean isUtf8Allowed;

    public AniGroupConfManager(CallCenterService ccs, AniGroupLocalHome aniGroupLocalHome,
                               CustomerSettingsLocal customerSettings) {
        this.ccs = ccs;
        this.aniGroupLocalHome = aniGroupLocalHome;
        this.customerSettings = customerSettings;
        this.partitionId = ccs.getPartitionId();
        this.domainId = ccs.getDomainId();
        long extentsFlag = ccs.getDomainLocal().getPartition().getAccount().getExtents().getFlags();
        // The flag is read once here and kept in a final field; later changes to the account flags
        // are not seen by this instance.
        this.isUtf8Allowed = FlagsUtil.isSet(extentsFlag, 50);
    }

    public Collection<ANIGroupValue> getAniGroups() {
        return aniGroupLocalHome.findValuesByDomainId(domainId);
    }
    
    public Collection<ANIGroupValue> getAniGroupsOnly() {
        return aniGroupLocalHome.findLightValuesByDomainId(domainId);
    }

    private void verifyAniGroup(ANIGroupValue group)
            throws InvalidANIException, InvalidANIGroupException, InvalidAreaCodeException {
        try {
            // A validator is built per call with the UTF-8 setting; its ValidationException
            // becomes InvalidANIGroupException carrying the group name.
            new ObjectNameValidator(isUtf8Allowed).validate(group.getName());
        } catch(ValidationException e) {
            throw new InvalidANIGroupException(group.getName());
        }
        // Descriptions of up to 250 characters pass, while 251 fail; the exception then carries
        // the description, not the name.
        if ( group.getDescription().length() > 250 ) {
            throw new InvalidANIGroupException(group.getDescription());
        }

        PhoneUtils.NumberFormat domainNumberFormat = ccs.getConfigManager().getNumberFormat();
        // Each local ANI is checked against the domain's number format, and its area code must be
        // valid in that format or InvalidAreaCodeException names it.
        for (LocalANIValue val : group.getLocalAnis()) {
            PhoneUtils.Ani.check(val.getANI(),domainNumberFormat);
            if (!PhoneUtils.Dnis.isValidAreaCode(val.getAreaCode(), domainNumberFormat)) {
                throw new InvalidAreaCodeException(val.getAreaCode());
            }
        }
    }

    public ANIGroupValue createAniGroup(ANIGroupValue group)
            throws ANIGroupExistException, CantCreateANIGroupException,
                   InvalidANIException, InvalidANIGroupException, TooManyAniGroupsException, TooManyAnisInAGroupException, InvalidAreaCodeException {
        log.debug("Creating ANI group: " + group);
        // Validation runs before the existence check, so an invalid group is rejected even when
        // one with its id already exists.
        verifyAniGroup(group);
        if (aniGroupLocalHome.checkByIdDomainId(domainId, group.getId())) {
            throw new ANIGroupExistException(group.getName());
        } else {
            try {
                // The listener receives the value read back from the created entity, not the
                // caller's input.
                ANIGroupValue aniGroupValue = aniGroupLocalHome.create(domainId, group).getANIGroupValue();
                ccs.getCallManager().getAniGroupsMgr().onCreateAniGroup(aniGroupValue);
                return aniGroupValue;
            } catch (CreateException e) {
                log.error("Unable to create ANI group", e);
                throw new CantCreateANIGroupException(group.getName());
            }
        }
    }

    public void updateAniGroup(ANIGroupValue group)
            throws ANIGroupDoesntExistException, InvalidANIException, InvalidANIGroupException, TooManyAnisInAGroupException, InvalidAreaCodeException {
        log.debug("Updating ANI group: id={}, name={}, added={}, removed={}", group.getId(), group.getName(),
                                                                              Arrays.toString(group.getLocalAnis().getAdded().toArray()),
                                                                              Arrays.toString(group.getLocalAnis().getRemoved().toArray()));
        verifyAniGroup(group);
        // The finder returns null for a missing group, which maps to ANIGroupDoesntExistException
        // after validation has already passed.
        AniGroupLocal groupLocal = aniGroupLocalHome.findByIdDomainId(domainId, group.getId());
        if (groupLocal == null) {
            throw new ANIGroupDoesntExistException(group.getName());
        } else {
            groupLocal.setANIGroupValue(group);
            // Unlike create, the listener gets the caller's value rather than one read back from
            // the entity.
            ccs.getCallManager().getAniGroupsMgr().onUpdateAniGroup(group);
        }
    }

    public void removeAniGroup(Long group)
            throws RemovingObjectIsInUseException, RemovingAniGroupIsInCustomerSettingsException {
        if (group == null) throw new NullPointerException();
        log.debug("Removing ANI group: " + group);

		/*
         * an ANI group attached to a dial profile cannot be removed
		 */
        DialProfileLocalHome profileLH = DialProfileUtil.getLocalHome(partitionId);
        // Two separate finders are consulted, this one and findIdsByTransConfAniGroup, both
        // limited by MAX_CHECKING_DEPTH of 20. Either non-empty id list throws, with the profile
        // cache passed so the exception can refer to those profiles.
        Collection<Long> profileIds = profileLH.findIdsByAniGroup(domainId, group, MAX_CHECKING_DEPTH);
        if (!profileIds.isEmpty()) {
            throw new RemovingObjectIsInUseException(ObjectType.PROFILE, profileIds, ccs.getObjectsManager().getCache().getProfiles());
        }
        profileIds = profileLH.findIdsByTransConfAniGroup(domainId, group, MAX_CHECKING_DEPTH);
        if (!profileIds.isEmpty()) {
            throw new RemovingObjectIsInUseException(ObjectType.PROFILE, profileIds, ccs.getObjectsManager().getCache().getProfiles());
        }

		/*
         * an ANI group assigned in the customer settings cannot be removed
		 */
        DomainAniGroupSettings settings = customerSettings.getAniGroupSettings();
        // The Long id is compared with equals against both settings, so matching either one blocks
        // removal.
        if (group.equals(settings.groupForBasicCampaignCalls())
                || group.equals(settings.groupForNonCampaignCalls())) {
            throw new RemovingAniGroupIsInCustomerSettingsException(group);
        }

        AniGroupLocal groupLocal = aniGroupLocalHome.findByIdDomainId(domainId, group);
        // A group that does not exist is skipped without error and without notifying the listener.
        if (groupLocal != null) {
            try {
                groupLocal.remove();
            } catch (RemoveException e) {
                throw new EJBException(e);
            }
            // The listener is told only after the entity removal succeeded; a RemoveException is
            // wrapped in EJBException and skips the notification.
            ccs.getCallManager().getAniGroupsMgr().onRemoveAniGroup(group);
        }
    }

    public DomainAniGroupSettings getDomainAniGroupSettings() {
        return customerSettings.getAniGroupSettings();
    }

    public void setDomainAniGroupSettings(DomainAniGroupSettings settings) {
        customerSettings.setAniGroupSettings(settings);
        // Settings are stored first and then passed to the listener.
        ccs.getCallManager().getAniGroupsMgr().onUpdateDomainSettings(settings);
    }

    public Collection<LocalANIValue> getAniAssociations(Long aniGroupId) {
        // Returns null, not an empty collection, when no group with that id exists in the domain.
        return Optional.ofNullable(getAniGroup(aniGroupId))
            .map(ANIGroupValue::getLocalAnis)
            .orElse(null);
    }

    public ANIGroupValue getAniGroup(Long aniGroupId) {
        return inTransaction(
            () -> Optional.ofNullable(aniGroupLocalHome.findByIdDomainId(domainId, aniGroupId))
                .map(AniGroupLocal::getANIGroupValue).orElse(null));
    }

    @VisibleForTesting
    <T> T inTransaction(Supplier<T> supplier) {
        // The supplier runs in a joinable transaction that is committed only when it returns
        // normally; try-with-resources closes the transaction either way, so an exception from the
        // supplier leaves it uncommitted.
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            T result = supplier.get();
            tx.commit();
            return result;
        }
    }
}
