package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.ApplicationType;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Source;
import com.syratec.cc.interfaces.AppTranslationValue;
import com.syratec.cc.interfaces.CCExtendedAgentSession;
import com.syratec.cc.interfaces.I18nAppName;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.UserValue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.slf4j.Logger;

public class CCExtendedAgentSessionImpl extends CCAgentSessionImpl implements CCExtendedAgentSession {

    /**
     * Shared logging wrapper pattern. It logs the invocation, runs the body, and logs the return
     * only on success. Any RuntimeException is logged at info with the session's log prefix and
     * rethrown as VCCServerRuntimeException, keeping its message and cause. Errors are not caught
     * here.
     */
    private static final Object getConfigurationBundle_aroundBody73$advice(CCExtendedAgentSessionImpl session,
            long localeId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            result = getConfigurationBundle_aroundBody72(session, localeId, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            // String.valueOf keeps a null prefix from failing the log line; it prints "null"
            // instead.
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            // Callers always see VCCServerRuntimeException rather than the original runtime type.
            // Code that needs the original must inspect the cause.
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Gets the application translations for the given application and locale
     * as a map of property keys to translated values.
     */
    private static final Map getApplicationTranslations_aroundBody74(CCExtendedAgentSessionImpl session,
            I18nAppName app, long localeId, JoinPoint point) {
        try {
            // The session is checked before the localization manager is touched, so an invalid
            // session does no lookup.
            session.checkAccessSession();
            // Each translation becomes one map entry. A duplicate key keeps the last value seen,
            // and an empty result gives an empty map.
            Map<String, String> localPropertiesVals = new HashMap<>();
            Collection<AppTranslationValue> values = session.ccs.getLocalizationManager().getApplicationTranslations(app, localeId);
            for (AppTranslationValue value : values) {
                localPropertiesVals.put(value.getKey(), value.getValue());
            }
            return localPropertiesVals;
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    private static final Object getApplicationTranslations_aroundBody75$advice(CCExtendedAgentSessionImpl session,
            I18nAppName app, long localeId, JoinPoint joinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            result = getApplicationTranslations_aroundBody74(session, app, localeId, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Locking and unlocking make the same call and differ only in the final flag. The lock is
     * recorded under the acting roled user, with the target user ID as a decimal string key.
     */
    private static final void lockUser_aroundBody76(CCExtendedAgentSessionImpl session, long id, JoinPoint point) {
        try {
            session.checkAccessSession();
            // Only a DomainAdmin may change user locks. The session check comes first, so a dead
            // session fails before the role is examined.
            session.checkHasRole("DomainAdmin");
            session.ccs.getObjectLock()
                    .updateObjectLock(session.getRoledUserId(), ObjectType.USER, String.valueOf(id), true);
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    private static final Object lockUser_aroundBody77$advice(CCExtendedAgentSessionImpl session, long id,
            JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            lockUser_aroundBody76(session, id, joinPoint);
            // The body returns nothing, so the wrapper always returns null.
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void unlockUser_aroundBody78(CCExtendedAgentSessionImpl session, long id, JoinPoint point) {
        try {
            session.checkAccessSession();
            // Same access rules as lockUser; the false flag releases the lock.
            session.checkHasRole("DomainAdmin");
            session.ccs.getObjectLock()
                    .updateObjectLock(session.getRoledUserId(), ObjectType.USER, String.valueOf(id), false);
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    private static final Object unlockUser_aroundBody79$advice(CCExtendedAgentSessionImpl session, long id,
            JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            unlockUser_aroundBody78(session, id, joinPoint);
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UserValue createUser_aroundBody80(CCExtendedAgentSessionImpl session, String username,
            JoinPoint point) {
        try {
            session.checkAccessSession();
            session.checkHasRole("DomainAdmin");

            // The source is built before the user is created. The audit event is queued only after
            // createUser returns, so a failed creation logs no event.
            Source source = Source.create(session.getUserId(), session.getUsername_NR(), ApplicationType.USER_SYNC, session.getClientIp());
            UserValue userValue = session.ccs.getUserManager().createUser(username);

            // The lambda captures the created UserValue and the requested username, so the event
            // describes the user that was actually returned.
            EventLoggerHolder.log(eventLog -> session._lambda$createUser$13(source, userValue, username, eventLog));

            return userValue;
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    private static final Object createUser_aroundBody81$advice(CCExtendedAgentSessionImpl session, String username,
            JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            result = createUser_aroundBody80(session, username, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UserValue getUserAttributes_aroundBody82(CCExtendedAgentSessionImpl session, long id,
            JoinPoint point) {
        session.checkAccessSession();
        session.checkHasRole("DomainAdmin");
        // Requires a live session and the DomainAdmin role, in that order.
        return session.ccs.getUserManager().getUserAttributes(id);
    }

    private static final Object getUserAttributes_aroundBody83$advice(CCExtendedAgentSessionImpl session, long id,
            JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            result = getUserAttributes_aroundBody82(session, id, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Unlike the other overload, this one reads the object cache, not the user manager, so it
     * reflects what the cache holds.
     */
    private static final Collection getUserAttributes_aroundBody84(CCExtendedAgentSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        session.checkHasRole("DomainAdmin");
        // The cached users are copied into a new list. Callers can add to or remove from it
        // without touching the cache, but the UserValue elements themselves are shared.
        return new ArrayList<>(session.ccs.getObjectsManager().getCache().getUsers().getValues());
    }

    private static final Object getUserAttributes_aroundBody85$advice(CCExtendedAgentSessionImpl session,
            JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            result = getUserAttributes_aroundBody84(session, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void updateUserAttributes_aroundBody86(CCExtendedAgentSessionImpl session, UserValue user,
            JoinPoint point) {
        try {
            session.checkAccessSession();
            session.checkHasRole("DomainAdmin");

            // The audit source uses the session's own application type. createUser instead always
            // records USER_SYNC.
            Source source = Source.create(session.userId, session.getUsername_NR(), session.getAuditApplicationType(), session.getClientIp());

            try {
                session.ccs.getUserManager().saveUser(user, session.userId, session.sessionType, source);
            } catch (PhoenixDomainConfigException ex) {
                session.log.warn("", ex);
                // The save failure is logged at warn with an empty message and wrapped in an
                // unchecked exception. If it reaches the logging wrapper as a RuntimeException, it
                // is logged again and wrapped once more.
                throw new RuntimeException(ex);
            }
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    private static final Object updateUserAttributes_aroundBody87$advice(CCExtendedAgentSessionImpl session,
            UserValue user, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            updateUserAttributes_aroundBody86(session, user, joinPoint);
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CRMRecordValue addCRMRecord2_aroundBody88(CCExtendedAgentSessionImpl session,
            CRMRecordValue crmV, boolean useDefaultFields, JoinPoint point) {
        try {
            session.checkAccessSession();

            try {
                // validate crmRecord against the default field views
                // or the field views of the current user
                Collection fieldViews
                        = useDefaultFields
                        ? session.getDefaultFieldViews(crmV.getRecordID() != null)
                        : session.getFieldViews();

                // Validation runs before the write, so a record that fails a field-view check
                // never reaches the CRM manager. The true/false argument above depends only on
                // whether the record already carries a record ID.
                validateCrmRecordWithDefaults(session, crmV, fieldViews);
                // The add and update calls all pass the same two options: a uniqueness check for
                // the record and ignoring unknown fields. Change all three together or their
                // behaviour will drift apart.
                return session.ccs.getCRMManager().addCRMRecord2(crmV,
                        EnumSet.of(
                        CRMTable.UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD,
                        CRMTable.UpdateOptions.IGNORE_UNKNOWN_FIELDS));
            } catch (FieldDoesNotExistException ex) {
                // unexpected exception
                session.log.error("unexpected exception: ", ex);
                // Turns the checked FieldDoesNotExistException into an InfException and logs it at
                // error first. The outer catch then hands it to rethrow$ like any other failure.
                throw new InfException(ex.getMessage(), ex);
            }

        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    /**
     * Validates against the given field views with a checker that allows no read-only field to be
     * filled.
     */
    private static void validateCrmRecordWithDefaults(CCExtendedAgentSessionImpl session, CRMRecordValue crmV,
            Collection fieldViews) throws Throwable {
        session.validateCrmRecord(crmV, fieldViews, new DefaultCRMFieldChecker());
    }

    private static final Object addCRMRecord2_aroundBody89$advice(CCExtendedAgentSessionImpl session,
            CRMRecordValue crmV, boolean useDefaultFields, JoinPoint joinPoint,
            UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            result = addCRMRecord2_aroundBody88(session, crmV, useDefaultFields, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CRMRecordValue addCRMRecord2_aroundBody90(CCExtendedAgentSessionImpl session,
            CRMRecordValue crmV, Long campaignId, String remoteNumber, JoinPoint point) {
        try {
            session.checkAccessSession();

            try {
                // validate crmRecord against the field views of the campaign;
                // number1 may be filled when it matches the remote number
                Collection fieldViews
                        = session.getFieldViewsFor(campaignId);
                // Only this add path allows a read-only field to be filled, and only "number1"
                // with the caller's remote number. The default add and the update checkers reject
                // every read-only field.
                session.validateCrmRecord(crmV, fieldViews,
                        session.new AddCRMFieldChecker(remoteNumber));

                return session.ccs.getCRMManager().addCRMRecord2(crmV,
                        EnumSet.of(
                        CRMTable.UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD,
                        CRMTable.UpdateOptions.IGNORE_UNKNOWN_FIELDS));
            } catch (FieldDoesNotExistException ex) {
                // unexpected exception
                session.log.error("unexpected exception: ", ex);
                throw new InfException(ex.getMessage(), ex);
            }

        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    private static final Object addCRMRecord2_aroundBody91$advice(CCExtendedAgentSessionImpl session,
            CRMRecordValue crmV, Long campaignId, String remoteNumber, JoinPoint joinPoint,
            UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            result = addCRMRecord2_aroundBody90(session, crmV, campaignId, remoteNumber, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CRMRecordValue updateCRMRecord2_aroundBody92(CCExtendedAgentSessionImpl session,
            CRMRecordValue crmV, Long campaignId, JoinPoint point) {
        try {
            session.checkAccessSession();

            try {
                // validate crmRecord against the field views of the campaign
                Collection fieldViews
                        = session.getFieldViewsFor(campaignId);
                // Updates may never change a read-only field, whatever value is supplied.
                session.validateCrmRecord(crmV, fieldViews, new UpdateCRMFieldChecker());

                return session.ccs.getCRMManager().updateCRMRecord2(crmV,
                        EnumSet.of(
                        CRMTable.UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD,
                        CRMTable.UpdateOptions.IGNORE_UNKNOWN_FIELDS));
            } catch (FieldDoesNotExistException ex) {
                // unexpected exception
                session.log.error("unexpected exception: ", ex);
                throw new InfException(ex.getMessage(), ex);
            }

        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    /**
     * Used for updates; canFillReadOnly always returns false.
     */
    private static class UpdateCRMFieldChecker implements CRMFieldChecker {

        @Override
        public boolean canFillReadOnly(CRMFieldInfoLight field, String val) {
            return false; // all read only fields cannot be updated
        }
    }

    /**
     * Used for adds without a campaign; canFillReadOnly always returns false.
     */
    private static class DefaultCRMFieldChecker implements CRMFieldChecker {

        @Override
        public boolean canFillReadOnly(CRMFieldInfoLight field, String val) {
            return false; // no read only field may be filled in the default case
        }
    }

    /**
     * This checker is an inner class because it calls normalizeNumber on the enclosing session.
     * That is why it is created with session.new.
     */
    private class AddCRMFieldChecker implements CRMFieldChecker {

        private String remoteNumber;

        public AddCRMFieldChecker(String remoteNumber) {
            this.remoteNumber = remoteNumber;
        }

        /**
         * Only a field named exactly "number1" qualifies, and only when both numbers are equal
         * after normalizeNumber. StringUtils.equals counts two nulls as equal, so a null remote
         * number can match a null value if normalizeNumber returns null for both.
         */
        @Override
        public boolean canFillReadOnly(CRMFieldInfoLight field, String val) {
            // number1 may be filled only with the remote number
            return "number1".equals(field.getName()) &&
                   StringUtils.equals(normalizeNumber(remoteNumber), normalizeNumber(val));
        }
    }
}
