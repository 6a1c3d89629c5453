package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.CallSnapshotMessenger;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.UserInfo;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.inf.UserSessionImpl;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordAlreadyExistsException;
import com.syratec.inf.interfaces.CRMRecordDuplicateException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMSessionLookupResult;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.CallLookupResult;
import com.syratec.inf.interfaces.ContactLookupCriteria;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.RemovedCustomerEventValue;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.util.FlagsUtil;
import com.google.common.collect.ImmutableList;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.slf4j.Logger;

public class CCAgentSessionImpl extends CCUserSessionImpl implements CCAgentSession, CallSnapshotMessenger {

    // Logs the invocation and its return; runtime failures are logged and wrapped.
    private static final Object getRecording_aroundBody143$advice(CCAgentSessionImpl session, Long recId,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getRecording_aroundBody142(session, recId, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            // Logged at info level with the session prefix, since the wrapped exception is still
            // thrown to the caller.
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Checks session access, then reads all records for the given ids in one call.
     */
    private static final CRMRecordValue[] getCRMRecords_aroundBody144(CCAgentSessionImpl session, long[] ids,
            JoinPoint point) {
        try {
            // Every CRM entry point checks session access first, so no CRM call is made for a
            // session that fails the check.
            session.checkAccessSession();
            // The primitive ids are boxed into an immutable list because the CRM manager takes a
            // list of Long; an empty array gives an empty list and so an empty result array.
            ImmutableList.Builder<Long> builder = ImmutableList.builder();
            for (long id : ids) {
                builder.add(id);
            }
            // A zero-length array is passed so toArray allocates one of the right size and type.
            return session.ccs.getCRMManager().getCRMRecords(builder.build()).toArray(new CRMRecordValue[0]);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around the batch record read.
     */
    private static final Object getCRMRecords_aroundBody145$advice(CCAgentSessionImpl session, long[] ids,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getCRMRecords_aroundBody144(session, ids, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Adds a CRM record with uniqueness checking, translating a uniqueness clash into a duplicate
     * exception.
     */
    private static final CRMRecordValue addCRMRecord_aroundBody146(CCAgentSessionImpl session, CRMRecordValue crmV,
            JoinPoint point) {
        try {
            try {
                session.checkAccessSession();
                // Looks for similar contacts before the insert; the update path does not make this
                // call, so only adds go through it.
                session.checkNoSimilarContactsExist(crmV);
                return session.ccs.getCRMManager()
                        .addCRMRecord(crmV,
                        EnumSet.of(CRMTable.UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD,
                        CRMTable.UpdateOptions.IGNORE_UNKNOWN_FIELDS));
            } catch (CRMRecordAlreadyExistsException e) {
                CRMRecordValue duplicate = session.ccs.getCRMManager().getCRMRecord(e.getCrmId());
                throw new CRMRecordDuplicateException(duplicate);
            } catch (FieldDoesNotExistException e) {
                session.log.error("unexpected exception: ", e);
                throw new InfException(e.getMessage(), e);
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around record creation; a CRMRecordDuplicateException that is a
     * RuntimeException would also be wrapped here.
     */
    private static final Object addCRMRecord_aroundBody147$advice(CCAgentSessionImpl session, CRMRecordValue crmV,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = addCRMRecord_aroundBody146(session, crmV, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Updates a CRM record with uniqueness checking; no similar-contact check is done first.
     */
    private static final CRMRecordValue updateCRMRecord_aroundBody148(CCAgentSessionImpl session, CRMRecordValue crmV,
            JoinPoint point) {
        try {
            try {
                session.checkAccessSession();
                return session.ccs.getCRMManager()
                        .updateCRMRecord(crmV,
                        EnumSet.of(CRMTable.UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD,
                        CRMTable.UpdateOptions.IGNORE_UNKNOWN_FIELDS));
            } catch (CRMRecordAlreadyExistsException e) {
                CRMRecordValue duplicate = session.ccs.getCRMManager().getCRMRecord(e.getCrmId());
                throw new CRMRecordDuplicateException(duplicate);
            } catch (FieldDoesNotExistException e) {
                session.log.error("unexpected exception: ", e);
                throw new InfException(e.getMessage(), e);
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around record update.
     */
    private static final Object updateCRMRecord_aroundBody149$advice(CCAgentSessionImpl session, CRMRecordValue crmV,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = updateCRMRecord_aroundBody148(session, crmV, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Reads one CRM record by id after the access check, with debug lines marking start and
     * finish.
     */
    private static final CRMRecordValue lookupCustomer_aroundBody150(CCAgentSessionImpl session, Long id,
            JoinPoint point) {
        try {
            session.log.debug("lookupCustomer started");
            session.checkAccessSession();
            CRMRecordValue ret = session.ccs.getCRMManager().readCrmRecord(id);
            session.log.debug("lookupCustomer finished");
            return ret;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around the single-record read.
     */
    private static final Object lookupCustomer_aroundBody151$advice(CCAgentSessionImpl session, Long id,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = lookupCustomer_aroundBody150(session, id, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Looks up customers by a number with paging by cursor and limit.
     */
    private static final CRMLookupResult lookupCustomers_aroundBody152(CCAgentSessionImpl session, String number,
            CRMCursor crmCursor, int limit, JoinPoint point) {
        try {
            session.checkAccessSession();
            return session.ccs.getCRMManager().lookupCustomers(number, crmCursor, limit);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around the number lookup.
     */
    private static final Object lookupCustomers_aroundBody153$advice(CCAgentSessionImpl session, String number,
            CRMCursor crmCursor, int limit, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = lookupCustomers_aroundBody152(session, number, crmCursor, limit, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Looks up records by a criteria map after checking both session access and the profile's
     * lookup right.
     */
    private static final CRMLookupResult lookupCustomersByCriteria_aroundBody154(CCAgentSessionImpl session,
            Map criteria, CRMCursor crmCursor, int limit, JoinPoint point) {
        try {
            session.checkAccessSession();
            UserInfo.UserProfile userProfile = session.getUserInfo().getUserProfile();
            // A null profile is let through; only a profile that explicitly denies CRM lookup
            // stops the search.
            if (userProfile != null && !userProfile.getCanPerformCrmLookup()) {
                throw new InfException("You have no rights to perform CRM lookup!");
            }
            // The criteria builder returns a pair: the key is the criteria to run and the value
            // says whether fields beyond those asked for may be dropped from the result.
            Map.Entry<CrmCriteriaExt, Boolean> criteriaEntry = session.createCrmCriteria(criteria, userProfile);
            CrmCriteriaExt crmCriteriaExt = criteriaEntry.getKey();
            boolean canRemoveExcessFields = criteriaEntry.getValue();
            return session.ccs.getCRMManager()
                    .lookupRecordsOptimized(crmCriteriaExt, crmCursor, limit, canRemoveExcessFields);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around the criteria lookup.
     */
    private static final Object lookupCustomersByCriteria_aroundBody155$advice(CCAgentSessionImpl session,
            Map criteria, CRMCursor crmCursor, int limit, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = lookupCustomersByCriteria_aroundBody154(session, criteria, crmCursor, limit, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Removes a customer record if the user is permitted, then records an audit event for the
     * removal.
     */
    private static final void removeCustomer_aroundBody156(CCAgentSessionImpl session, Long crmRecordId,
            JoinPoint point) {
        try {
            session.checkAccessSession();
            // The session is fetched before the permission test because both the audit lookup and
            // the denial log line need it.
            UserSessionImpl userSession = session.ccs.getUserSessionManager().getUserSession(session.sessionID);
            // Removal goes ahead only when a user is attached and bit 33 of that user's flags is
            // clear; a null user or a set bit falls through to the log line and the InfException
            // below.
            if (session.getUser() != null && !FlagsUtil.isSet(session.getUser().getFlags(), 33)) {
                session.ccs.getCRMManager().removeCustomer(crmRecordId);
                // The customer is already removed before this block runs, so an audit failure is
                // only logged and never undoes or hides the removal from the caller.
                try {
                    // The audit event needs the user's primary key, found by the session's
                    // username and the current domain id.
                    UserMainLocal userMainL = LocalHomes.getUserMainHome(false)
                            .findByNameDomainId(userSession.getUsername_NR(), session.ccs.getDomainId());
                    session.ccs.getAgentStateManager()
                            .auditEvent(new RemovedCustomerEventValue((Long) userMainL.getPrimaryKey(), crmRecordId));
                } catch (Exception e) {
                    session.log.error("Error while auditing removed customer event for customer " + crmRecordId, e);
                }
                // Returning here skips the permission-denied path below; without it a successful
                // removal would still throw.
                return;
            }
            // The attempt is logged before the refusal so denied removals leave a trace with the
            // record id.
            session.log.info(userSession + " tried to remove a customer (" + crmRecordId
                    + ") without permission to do so");
            throw new InfException("You do not have permission to remove crm data.");
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around removal; the body returns nothing, so null is handed back.
     */
    private static final Object removeCustomer_aroundBody157$advice(CCAgentSessionImpl session, Long crmRecordId,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            removeCustomer_aroundBody156(session, crmRecordId, thisJoinPoint);
            // A void body has no value to return, so the advice returns null.
            o = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Looks up the user's recent calls between the two task times, paged by cursor and limit.
     */
    private static final CallLookupResult lookupRecentCalls_aroundBody158(CCAgentSessionImpl session,
            long taskTimeFrom, long taskTimeTo, CRMCursor cursor, int limit, JoinPoint point) {
        try {
            session.checkAccessSession();
            // Results are always scoped to this session's user id; the caller only picks the time
            // window, cursor and limit.
            return session.ccs.getCRMManager()
                    .lookupRecentCalls(session.userId, taskTimeFrom, taskTimeTo, cursor, limit);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around the recent calls lookup.
     */
    private static final Object lookupRecentCalls_aroundBody159$advice(CCAgentSessionImpl session, long taskTimeFrom,
            long taskTimeTo, CRMCursor cursor, int limit, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = lookupRecentCalls_aroundBody158(session, taskTimeFrom, taskTimeTo, cursor, limit, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Builds lookup criteria from the record id, limit, cursor and options.
     */
    private static final CRMSessionLookupResult lookupCRMSessions_aroundBody160(CCAgentSessionImpl session,
            long crmRecordId, CRMCursor cursor, int limit, Set option, JoinPoint point) {
        try {
            // This overload only packs its arguments into a ContactLookupCriteria and delegates,
            // so the access check and the user id scoping happen in the criteria overload it
            // calls.
            return session.lookupCRMSessions(new ContactLookupCriteria.Builder(crmRecordId, limit).setCursor(cursor)
                    .setLookupOptions(option).build());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around the argument-list session lookup.
     */
    private static final Object lookupCRMSessions_aroundBody161$advice(CCAgentSessionImpl session, long crmRecordId,
            CRMCursor cursor, int limit, Set option, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = lookupCRMSessions_aroundBody160(session, crmRecordId, cursor, limit, option, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Looks up CRM sessions for this user by prepared criteria after the access check.
     */
    private static final CRMSessionLookupResult lookupCRMSessions_aroundBody162(CCAgentSessionImpl session,
            ContactLookupCriteria criteria, JoinPoint point) {
        try {
            session.checkAccessSession();
            // Like recent calls, the lookup is scoped to this session's user id whatever the
            // criteria say.
            return session.ccs.getCRMManager().lookupCRMSessions(session.userId, criteria);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around the criteria session lookup.
     */
    private static final Object lookupCRMSessions_aroundBody163$advice(CCAgentSessionImpl session,
            ContactLookupCriteria criteria, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = lookupCRMSessions_aroundBody162(session, criteria, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }
}
