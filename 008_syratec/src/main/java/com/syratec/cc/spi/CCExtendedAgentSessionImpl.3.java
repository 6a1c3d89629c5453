package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.EventLogger;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.datatype.common.DataTypeUtils;
import com.syratec.cc.datatype.common.validator.ValidatorFactory;
import com.syratec.cc.datatype.common.validator.exceptions.LongValueException;
import com.syratec.cc.datatype.common.validator.exceptions.ReadOnlyValueException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CCExtendedAgentSession;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.ConferenceException;
import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributeValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RelatedField;
import com.syratec.cc.interfaces.RelatedFieldType;
import com.syratec.cc.interfaces.UserCountLimitException;
import com.syratec.cc.interfaces.UserExtensionLimitException;
import com.syratec.cc.interfaces.VideoEvent;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.interfaces.agent.CampaignAllDispositionsValue;
import com.syratec.cc.interfaces.freedom.DomainInfo;
import com.syratec.cc.ui.common.FieldViewsUtils;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.db.DatabaseException;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldValueCompositeException;
import com.syratec.inf.interfaces.CRMFieldValueIncorrectException;
import com.syratec.inf.interfaces.CRMFieldValueTooLongException;
import com.syratec.inf.interfaces.CRMFieldsEmptyException;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValidationException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CrmFieldValueExceptionVisitor;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.NoValidNumberException;
import com.syratec.inf.interfaces.PwdMatchPreviousException;
import com.syratec.inf.interfaces.PwdPolicyViolationException;
import com.syratec.inf.interfaces.SimilarCRMRecordException2;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.FlagsUtil;
import com.google.common.base.Objects;
import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CCExtendedAgentSessionImpl extends CCAgentSessionImpl implements CCExtendedAgentSession {
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_52;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static JoinPoint.StaticPart ajc$tjp_55;

    /**
     * Decides whether a read-only CRM field may still be filled with the given value.
     */
    private interface CRMFieldChecker {
        /**
         * Returning true accepts the value for a read-only field even when it differs from the
         * stored one.
         */
        boolean canFillReadOnly(CRMFieldInfoLight fieldInfo, String value);
    }

    @Override
    public CRMRecordValue addCRMRecord2(CRMRecordValue crmRecord, Long campaignId, String localizedNumber)
            throws CRMFieldValueIncorrectException,
            SimilarCRMRecordException2,
            NoValidNumberException,
            CRMRecordValidationException,
            CampaignDoesNotExistException,
            InfException {
        // Each public method builds a join point from its static part and arguments, and runs its
        // body through the UIClientLogger advice.
        JoinPoint point = Factory.makeJP(ajc$tjp_45, this, this,
                new Object[] {crmRecord, campaignId, localizedNumber});
        try {
            return (CRMRecordValue) addCRMRecord2_aroundBody91$advice(this, crmRecord, campaignId, localizedNumber,
                    point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            // The throwable goes to UIClientLogger's after-throwing handler and is then rethrown
            // unchanged, so callers see the original exception.
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMRecordValue updateCRMRecord2(CRMRecordValue crmRecord, Long campaignId) throws CRMFieldValueIncorrectException,
            CRMRecordObsoleteException, CRMRecordDoesNotExistException, SimilarCRMRecordException2,
            NoValidNumberException, CRMRecordValidationException, CampaignDoesNotExistException, InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_46, this, this, crmRecord, campaignId);
        try {
            return (CRMRecordValue) updateCRMRecord2_aroundBody93$advice(this, crmRecord, campaignId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private void validateCrmRecord(CRMRecordValue crmRecord, Collection<FieldViewFullValue> fieldViews, CRMFieldChecker fieldChecker)
            throws NoValidNumberException, CRMRecordValidationException, InfException {
        CRMRecordValidationException adminErrors = new CRMRecordValidationException();
        try {
            // Besides validating, this rewrites number fields in crmRecord to their normalized
            // form. The CRM manager below therefore sees normalized numbers. A
            // NoValidNumberException from here is not caught, so CRM manager validation is skipped
            // in that case.
            checkCrmRecordByAdminRules(crmRecord, fieldViews, fieldChecker);
        } catch (CRMRecordValidationException e) {
            adminErrors = e;
        }
        CRMFieldValueCompositeException.ErrorCollector crmManagerErrors = CRMFieldValueCompositeException.errorCollector();
        ccs.getCRMManager().validateCrmFields(crmRecord, crmManagerErrors);


        mergeCrmValidationErrors(adminErrors, crmManagerErrors);

        // Nothing is thrown when neither pass found a field error.
        if (!adminErrors.getValidationExceptions().isEmpty()) {
            throw adminErrors;
        }
    }

    /**
     * The entries are put into the map taken from adminErrors, and validateCrmRecord ignores the
     * return value and re-reads adminErrors, so that map is where merged errors must end up.
     */
    static CRMRecordValidationException mergeCrmValidationErrors(CRMRecordValidationException adminErrors,
                                                                 CRMFieldValueCompositeException.ErrorCollector crmManagerErrors)
            throws NoValidNumberException {
        Map<Long, ValidateException> exceptions = adminErrors.getValidationExceptions();
        if (crmManagerErrors.hasErrors()) {
            AtomicBoolean noValidNumberException = new AtomicBoolean(false);
            // AtomicBoolean only gives the lambda a mutable flag. Every error is visited before
            // NoValidNumberException is thrown, so too-long limits are merged even when that
            // exception follows.
            crmManagerErrors.getErrors().forEach(error ->
                    error.accept(new CrmFieldValueExceptionVisitor.Adapter() {
                        @Override
                        public void visit(CRMFieldValueTooLongException e) {
                            int maxAllowedLength = e.getMaxAllowedLength();
                            ValidateException fieldException = exceptions.get(e.getId());
                            if (fieldException instanceof LongValueException) {
                                int maxAdminAllowedLength = ((LongValueException)fieldException).getMaxAllowedLength();
                                // The stricter limit wins. If the CRM manager allows 100 and the
                                // admin rule allows 50, the field reports 50.
                                if (maxAllowedLength > maxAdminAllowedLength) {
                                    maxAllowedLength = maxAdminAllowedLength;
                                }
                            }
                            // This replaces any admin error already stored for the field, such as
                            // a read-only error, with a too-long error.
                            exceptions.put(e.getId(),
                                    new LongValueException("unaccessible", maxAllowedLength));
                        }

                        @Override
                        public void visit(CRMFieldsEmptyException e) {
                            noValidNumberException.set(true);
                        }
                    })
            );
            if (noValidNumberException.get())
                throw new NoValidNumberException();
        }
        return adminErrors;
    }

    private String normalizeNumber(String localizedNumber) {
        return PhoneUtils.localizedToE164(localizedNumber, getNumberFormat());
    }

    private Collection<FieldViewFullValue> getFieldViewsFor(Long campaignId)
            throws CampaignDoesNotExistException, InfException {
        // A null campaign means the session's own field views. Otherwise, the views configured for
        // that campaign are used.
        return campaignId == null
                ? getFieldViews()
                : getCampaignFieldViews(campaignId);
    }

    private void checkCrmRecordByAdminRules(CRMRecordValue newRecord,
                                            Collection<FieldViewFullValue> fieldViews, CRMFieldChecker fieldChecker)
            throws NoValidNumberException, CRMRecordValidationException, InfException {
        log.trace("checkCrmRecordByAdminRules");

        // Without a record id this is a new record, so there is no stored version to compare
        // read-only fields with.
        CRMRecordValue oldRecord = newRecord.getRecordID() == null ? null :
                ccs.getCRMManager().readCrmRecord(newRecord.getRecordID());

        if (newRecord.getRecordID() != null && oldRecord != null) {
            // The result is not used. This call can only affect the update by throwing.
            ccs.getCRMManager().getCRMTable().canUpdateRecord(oldRecord, newRecord);
        }

        boolean hasValidNumber = false;

        Map<Long, ValidateException> validationExceptions = new HashMap<>();
        for (FieldViewFullValue fieldView : fieldViews) {
            RelatedField relatedField = fieldView.getRelatedField();
            // Only views bound to CRM fields are checked. A view whose CRM field cannot be found
            // is skipped rather than reported.
            if (relatedField.getType() != RelatedFieldType.CRM)
                continue;

            CRMFieldInfoLight fieldInfo;

            try {
                fieldInfo = findById(ccs.getObjectsManager().getCache().getCRMFields(), relatedField.getId());
            } catch (ObjectNotFoundException e) {
                continue; // skip field
            }

            if (fieldInfo == null)
                continue;

            String value = newRecord.getField(fieldInfo.getName());

            // Number fields are stored back normalized. When normalization yields nothing, the
            // field is cleared to "" so the unparseable input is not kept.
            if (ArrayUtils.contains(CRMRecordValue.NUMBER_FIELDS, fieldInfo.getName())) {
                String number = normalizeNumber(value);
                if (StringUtils.isNotEmpty(number)) {
                    hasValidNumber = true;
                    newRecord.setField(fieldInfo.getName(), number);
                } else {
                    newRecord.setField(fieldInfo.getName(), "");
                }
            }


            // This applies only to a non-editable field that the record actually carries and that
            // the checker refuses. Such a field gets either no error or a ReadOnlyValueException,
            // and is never passed to the type validator.
            if (!fieldView.getEditable()
                    && newRecord.getFields().contains(fieldInfo.getName())
                    && !fieldChecker.canFillReadOnly(fieldInfo, value)) {
                String oldValue = oldRecord == null ? null : oldRecord.getField(fieldInfo.getName());
                // Blank counts as unchanged. Old null with new "" passes, and so does an identical
                // value. Any other difference is an error.
                if (StringUtils.isBlank(oldValue) && StringUtils.isBlank(value) || Objects.equal(value, oldValue)) {
                    // unchanged read-only value, nothing to validate
                    continue;
                }
                validationExceptions.put(fieldInfo.getId(), new ReadOnlyValueException(value));
                continue;
            }
            try {
                // Whitespace-only input is validated as an absent value, so required-field rules
                // treat it like a missing one.
                if (StringUtils.isBlank(value)) {
                    value = null;
                }
                ValidatorFactory.create(fieldInfo.getDataType(), fieldInfo.getRestrictions(), getNumberFormat())
                        .validate(value);
            } catch (ValidateException e) {
                validationExceptions.put(fieldInfo.getId(), e);
            }
        }
        // Every field is checked before throwing, so one exception carries all field errors, keyed
        // by field id. The missing-number check only runs when there are no field errors.
        if (!validationExceptions.isEmpty()) {
            throw new CRMRecordValidationException(validationExceptions);
        }

        // At least one number field must normalize to a non-empty value. A record whose number
        // fields are all blank or unparseable fails here.
        if (!hasValidNumber)
            throw new NoValidNumberException();
    }

    @Override
    public Collection<FieldViewFullValue> getFieldViews() {
        JoinPoint point = Factory.makeJP(ajc$tjp_47, this, this);
        try {
            return (Collection<FieldViewFullValue>) getFieldViews_aroundBody95$advice(this, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<FieldViewFullValue> getCampaignFieldViews(long campaignId) throws CampaignDoesNotExistException, InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_48, this, this, Conversions.longObject(campaignId));
        try {
            return (Collection<FieldViewFullValue>) getCampaignFieldViews_aroundBody97$advice(this, campaignId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private Collection<FieldViewFullValue> getDefaultFieldViews() {
        // By default, required fields are kept.
        return getDefaultFieldViews(true);
    }

    private Collection<FieldViewFullValue> getDefaultFieldViews(boolean includeRequiredFields) {
        List<CRMFieldInfoLight> crmFieldInfos = getCRMFieldInfos();

        Map<String, Long> crmNameIdMap = new HashMap<String, Long>(crmFieldInfos.size());
        for (CRMFieldInfoLight crmField : crmFieldInfos) {
            // When required fields are excluded, they get no map entry, so the loop below removes
            // their views.
            if (!includeRequiredFields && isRestrictedField(crmField))
                continue;
            // Default view ids are the negated CRM field ids. For example, field 7 gets view id
            // -7.
            crmNameIdMap.put(crmField.getName(), -crmField.getId());
        }

        Collection<FieldViewFullValue> result = FieldViewsUtils.createDefaultFieldViews(crmFieldInfos);
        // Views whose name has no entry are dropped, so the result holds only fields that received
        // a negated id.
        for (final Iterator<FieldViewFullValue> iterator = result.iterator(); iterator.hasNext(); ) {
            final FieldViewFullValue next = iterator.next();
            Long id = crmNameIdMap.get(next.getName());
            if (null != id) {
                next.setId(id);
            } else {
                iterator.remove();
            }
        }

        return result;
    }

    /**
     * "Restricted" here means the field carries the REQUIRED restriction.
     */
    private static boolean isRestrictedField(CRMFieldInfoLight crmField) {
        return DataTypeUtils.hasRestrictionValue(crmField.getRestrictions(), CRMFieldRestrictionType.REQUIRED);
    }

    @Override
    public DomainInfo getDomainInfo() throws InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_49, this, this);
        try {
            return (DomainInfo) getDomainInfo_aroundBody99$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void logVideoEvent(String callSessionId, VideoEvent videoEvent, long eventTime) {
        JoinPoint point = Factory.makeJP(ajc$tjp_50, this, this,
                new Object[] {callSessionId, videoEvent, Conversions.longObject(eventTime)});
        try {
            logVideoEvent_aroundBody101$advice(this, callSessionId, videoEvent, eventTime, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void changePassword(SecureValue passwordS, String sourceInetAddresses) throws RemoteException,
            PwdMatchPreviousException, PwdPolicyViolationException {
        JoinPoint point = Factory.makeJP(ajc$tjp_51, this, this, passwordS, sourceInetAddresses);
        try {
            changePassword_aroundBody103$advice(this, passwordS, sourceInetAddresses, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Serialization writes the remote stub in place of this session object.
     */
    private Object writeReplace() throws ObjectStreamException {
        return this.getRemoteStub();
    }

    @Override
    public VoicemailValue getPersonalVoicemail(long id) throws VoicemailNotFoundException, DatabaseException {
        JoinPoint point = Factory.makeJP(ajc$tjp_52, this, this, Conversions.longObject(id));
        try {
            return (VoicemailValue) getPersonalVoicemail_aroundBody105$advice(this, id, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }


    @Override
    public UserValue createUser(String username, String sourceInetAddresses) throws FinderException, CreateException, UserCountLimitException, UserExtensionLimitException {
        JoinPoint point = Factory.makeJP(ajc$tjp_53, this, this, username, sourceInetAddresses);
        try {
            return (UserValue) createUser_aroundBody107$advice(this, username, sourceInetAddresses, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void leaveConference(String callID, long dispositionID, long dispTimeout) throws RemoteException, ConferenceException {
        JoinPoint point = Factory.makeJP(ajc$tjp_54, this, this,
                new Object[] {callID, Conversions.longObject(dispositionID), Conversions.longObject(dispTimeout)});
        try {
            leaveConference_aroundBody109$advice(this, callID, dispositionID, dispTimeout, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void transferConference(String callID, String transferToCallID) throws RemoteException, ConferenceException {
        JoinPoint point = Factory.makeJP(ajc$tjp_55, this, this, callID, transferToCallID);
        try {
            transferConference_aroundBody111$advice(this, callID, transferToCallID, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private void _lambda$createUser$15(Source source, UserValue user, String username, EventLogger logger) {
        logger.onUserCreated(ccs.getDomainId(), source, User.create(user.getId(), username));
    }

    private void _lambda$createUser$13(Source source, UserValue user, String username, EventLogger logger) {
        logger.onUserCreated(ccs.getDomainId(), source, User.create(user.getId(), username));
    }

    private boolean _lambda$getConfereeAgents$9(UserValue user) {
        // The current user is never offered as a conference participant.
        return !userId.equals(user.getId());
    }

    private boolean _lambda$getTransferableAgents$8(UserValue user) {
        // flag bit 19 marks agents that may receive transfers
        boolean canReceiveTransfer = FlagsUtil.isSet(user.getFlags(), 19);
        return canReceiveTransfer && !userId.equals(user.getId());
    }

    private static boolean _lambda$getActiveAgents$7(UserValue user) {
        // Every user passes this filter.
        return true;
    }

    private static final CampaignAllDispositionsValue getCampaignAllDispositions_aroundBody0(CCExtendedAgentSessionImpl session,
            long campaignId, JoinPoint point) throws ObjectNotFoundException {
        // Session access is checked before any campaign data is read.
        session.checkAccessSession();
        CampaignAllDispositionsValue dispositionsInfo = new CampaignAllDispositionsValue();
        Map dispositionSettings = new HashMap<>();
        PDCampaignValue campaign = findById(session.ccs.getObjectsManager().getCache().getCampaigns(), campaignId);
        // Campaign-specific dispositions are keyed by their system result and are filled first, so
        // they take precedence over the fallback below.
        for (PDDispositionFullValue customDisposition : campaign.getPDDispositions()) {
            dispositionSettings.put(customDisposition.getSystemResult(),
                    dispositionFullValueToSetting(customDisposition));
        }
        for (PDCampaignDispositionAttributeValue attributeValue : campaign.getPDCampaignDispositionAttributes()) {
            // Flag bits are tested independently, so one attribute can appear in several of these
            // lists.
            if (FlagsUtil.isSet(attributeValue.getFlags(), 1)) {
                dispositionsInfo.getPreviewCallDispositions().add(attributeValue.getId());
            }
            if (FlagsUtil.isSet(attributeValue.getFlags(), 0)) {
                dispositionsInfo.getRegularCallDispositions().add(attributeValue.getId());
            }
            if (FlagsUtil.isSet(attributeValue.getFlags(), 2)) {
                dispositionsInfo.getSkipPreviewDispositions().add(attributeValue.getId());
            }
            // dispositions not customized by the campaign fall back to the domain-wide setting
            if (!dispositionSettings.containsKey(attributeValue.getId())) {
                PDDispositionFullValue disposition = findById(session.ccs.getObjectsManager().getCache()
                        .getDispositions(), attributeValue.getId());
                dispositionSettings.put(attributeValue.getId(), dispositionFullValueToSetting(disposition));
            }
        }
        dispositionsInfo.setDispositionsSettings(dispositionSettings);
        return dispositionsInfo;
    }

}
