package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.app.AppSessionPreliminaryDisposition;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallAttachedData;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallSnapshotMessenger;
import com.syratec.cc.interfaces.TaskId;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import java.util.ArrayList;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.slf4j.Logger;

public class CCAgentSessionImpl extends CCUserSessionImpl implements CCAgentSession, CallSnapshotMessenger {

   /**
    * Applies CRM id, worksheet, comments, attached text and variables to one call. Each part goes
    * through its own setter, which repeats the access check.
    */
   private static final void setCallAttachedData_aroundBody30(CCAgentSessionImpl session, String callSessionId,
         CallAttachedData callAttachedData, JoinPoint point) {
      if (session.log.isDebugEnabled()) {
         session.log.debug("Attempting setCallAttachedData - callId; " + callSessionId + ", callAttachedData: "
               + callAttachedData);
      }
      session.checkAccessSession();
      CDRSession cdrSession = session.getActiveCDRSession(callSessionId);
      if (cdrSession == null) {
         session.log.info("Could not find active cdr session to set call worksheet");
         return;
      }
      // Each part is applied only when set, so a partial update leaves the other parts of the call
      // untouched. Missing an active CDR session skips all of them, CRM id included.
      if (callAttachedData.getCrmRecordId() != null) {
         session.setCallCRMId(callSessionId, callAttachedData.getCrmRecordId());
      }
      if (callAttachedData.isWorksheetSet()) {
         session.setCallWorksheet(callSessionId, callAttachedData.getWorksheet());
      }
      if (callAttachedData.isCommentsSet()) {
         String comments = callAttachedData.getComments();
         // Comments that are flagged as set but null still produce an empty CommentsInfo with no
         // user or timestamp. That empty entry replaces the latest agent comment.
         CommentsInfo ci = new CommentsInfo();
         if (comments != null) {
            ci.setUserId(session.userId);
            ci.setComments(comments);
            ci.setTimeStamp(System.currentTimeMillis());
         }
         session.setCallComments(callSessionId, ci);
      }
      if (callAttachedData.isAttachedTextSet()) {
         session.setCallAttachedText(callSessionId, callAttachedData.getAttachedText());
      }
      if (callAttachedData.getCallAttachedVariables() != null) {
         // The last argument is passed as true for every attached-variable update made from here.
         session.setCallAttachedVariables(callSessionId, callAttachedData.getCallAttachedVariables(), true);
      }
      session.log.debug("setCallAttachedData finished");
   }

   // Logs the call through UIClientLogger and wraps runtime failures into VCCServerRuntimeException.
   private static final Object setCallAttachedData_aroundBody31$advice(CCAgentSessionImpl session,
         String callSessionId, CallAttachedData callAttachedData, JoinPoint thisJoinPoint,
         UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         setCallAttachedData_aroundBody30(session, callSessionId, callAttachedData, thisJoinPoint);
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
    * Sets the comment on the call's active CDR session. If none exists, it only logs and returns.
    */
   private static final void setCallComments_aroundBody32(CCAgentSessionImpl session, String callSessionId,
         CommentsInfo commentInfo, JoinPoint point) {
      session.checkAccessSession();
      CDRSession cdrSession = session.getActiveCDRSession(callSessionId);
      if (cdrSession == null) {
         session.log.info("Could not find active cdr session to set comments");
         return;
      }
      session.log.info("Set Comments for callID " + callSessionId + " to "
            + (commentInfo != null ? commentInfo.getComments() : "null") + " in session " + cdrSession.getUUID());
      // Only the last AGENT comment is consulted. An empty or null list leaves the incoming
      // comment with its own id.
      ArrayList list = cdrSession.getComments(CommentsInfo.CommentsType.AGENT);
      CommentsInfo old = null;
      if (list != null && list.size() > 0) {
         old = (CommentsInfo) list.get(list.size() - 1);
      }
      // Reuse the id of the latest agent comment so it is replaced rather than added
      if (old != null && commentInfo != null) {
         commentInfo.setId(old.getId());
      }
      // A null commentInfo is passed straight to the CDR session. When the id is reused, that
      // latest agent comment is replaced rather than a new one added.
      cdrSession.setComments(commentInfo);
   }

   /**
    * Logs invocation and return through UIClientLogger. A RuntimeException is logged with the
    * session prefix and rethrown as VCCServerRuntimeException, so callers never see the raw type.
    */
   private static final Object setCallComments_aroundBody33$advice(CCAgentSessionImpl session, String callSessionId,
         CommentsInfo commentInfo, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
         AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         setCallComments_aroundBody32(session, callSessionId, commentInfo, thisJoinPoint);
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
    * Returns an empty, mutable list when no active CDR session exists, so callers never get null
    * from that case. The session's own list may still be null.
    */
   private static final ArrayList getComments_aroundBody34(CCAgentSessionImpl session, String callSessionId,
         JoinPoint point) {
      session.checkAccessSession();
      CDRSession cdrSession = session.getActiveCDRSession(callSessionId);
      if (cdrSession != null) {
         return cdrSession.getComments(CommentsInfo.CommentsType.AGENT);
      }
      return new ArrayList<>();
   }

   /**
    * Same wrapping as the other advice methods. The returned list passes through unchanged.
    */
   private static final Object getComments_aroundBody35$advice(CCAgentSessionImpl session, String callSessionId,
         JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
         JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         o = getComments_aroundBody34(session, callSessionId, thisJoinPoint);
         UIClientLogger.logReturn(adviceJoinPoint);
         return o;
      } catch (RuntimeException e) {
         Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
         String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
         log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }
   }

   private static final void setCallCRMId_aroundBody36(CCAgentSessionImpl session, String callSessionId, Long crmId,
         JoinPoint point) {
      session.checkAccessSession();
      // A null CRM id is a no-op, but only after the access check, so an unauthorized caller still
      // fails.
      if (crmId == null) {
         return;
      }
      // An active call leg takes priority. Otherwise the id goes to the ACD manager's CDR session,
      // which covers voicemail with no active leg. If neither exists, the call is only logged.
      Call callLeg = session.getActiveCallLeg(callSessionId);
      if (callLeg != null) {
         session.log.info("Set CRM Record ID " + crmId + " for call " + callSessionId);
         callLeg.setCrmId(crmId);
      } else {
         CDRSession cdrSession = session.ccs.getACDManager().getCDRSession(callSessionId);
         if (cdrSession != null) {
            session.log.info("Set CRM Record ID " + crmId + " for Voicemail " + callSessionId);
            cdrSession.setCrmId(crmId);
         } else {
            session.log.info("Cannot set Call crmId - callId " + callSessionId + " not found.");
         }
      }
   }

   /**
    * Same wrapping. Only RuntimeException is converted, and other throwables propagate as they
    * are.
    */
   private static final Object setCallCRMId_aroundBody37$advice(CCAgentSessionImpl session, String callSessionId,
         Long crmId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
         JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         setCallCRMId_aroundBody36(session, callSessionId, crmId, thisJoinPoint);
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
    * The campaign controller receives the session's user id along with the caller's values,
    * unchanged.
    */
   private static final void updateRecordState_aroundBody38(CCAgentSessionImpl session, String callSessionId,
         long disposition, long timeout, JoinPoint point) {
      session.checkAccessSession();
      session.ccs.getCampaignController()
            .updateRecordState(callSessionId, disposition, timeout, session.getUserId());
   }

   /**
    * Same wrapping around the record-state update.
    */
   private static final Object updateRecordState_aroundBody39$advice(CCAgentSessionImpl session, String callSessionId,
         long disposition, long timeout, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
         AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         updateRecordState_aroundBody38(session, callSessionId, disposition, timeout, thisJoinPoint);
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
    * Disposes a finished task by its category. Category 0 handles the agent's call leg, category
    * 512 first maps the task to a child call, and any other category only disposes the task with
    * the ACD manager.
    */
   private static final void taskDispositioned_aroundBody40(CCAgentSessionImpl session, TaskId taskId,
         long disposition, long timeout, JoinPoint point) {
      session.log.debug("taskDispositioned started");
      session.checkAccessSession();
      String acdTaskId = taskId.getCallSessionId();
      if (taskId.getTaskCategory() == 0) {
         session.log.info("taskDispositioned for call " + acdTaskId + session.paramString());
         Call curCallLeg = session.getCallLeg(acdTaskId);
         if (curCallLeg != null) {
            if (session.shouldTransferToIVR(curCallLeg.getCallType(), curCallLeg.getDispositionedCampaignID(),
                  disposition) && !curCallLeg.isEnded() && curCallLeg.isTransferableToIvr()) {
               session.log.info("call will be transferred to IVR: " + acdTaskId + session.paramString());
               // After the IVR transfer the task is still disposed, but with a null disposition
               // and a zero timeout. This keeps the ACD manager from applying the disposition that
               // the IVR now owns.
               curCallLeg.transferToIvr(disposition, timeout);
               session.ccs.getACDManager().disposeTask(session.getUserId(), acdTaskId, null, null, 0L);
            } else {
               // When the leg does not update the preliminary disposition itself, it must be
               // recorded before end() runs. Otherwise the disposition and its timestamp are set
               // on the CDR session after the leg has ended.
               if (!curCallLeg.isUpdatePreliminaryDisposition()) {
                  curCallLeg.setPreliminaryDisposition(new AppSessionPreliminaryDisposition(System.currentTimeMillis(),
                        disposition, curCallLeg.getCDRParticipant()));
               }
               curCallLeg.end();
               // Internal calls are ended without disposing an ACD task. A disposition for them
               // reaches only the preliminary disposition and the CDR session.
               if (!CallInfo.isInternal(curCallLeg.getCallInfo())) {
                  session.ccs.getACDManager()
                        .disposeTask(session.getUserId(), acdTaskId, null, disposition, timeout);
               }
               if (curCallLeg.isUpdatePreliminaryDisposition()) {
                  curCallLeg.getCDRSession()
                        .setPreliminaryDispositionId(System.currentTimeMillis(), disposition,
                        curCallLeg.getCDRParticipant());
               }
            }
            // Both branches above leave the CDR session out of the sweep, whether the leg was
            // transferred or ended.
            session.ccs.getCallManager().removeSweepCDRSession(curCallLeg.getCDRSession());
         } else {
            session.log.warn("Could not find call " + acdTaskId + " on setting disposition");
            // Without a leg the disposition still goes to the ACD manager, so the task is released
            // even when the call is already gone.
            session.ccs.getACDManager().disposeTask(session.getUserId(), acdTaskId, null, disposition, timeout);
         }
         // The active leg is dropped in every category-0 path, including when no leg was found.
         session.dropActiveCallLeg();
      } else if (taskId.getTaskCategory() == 512) {
         // When the call goes to IVR the task is disposed without disposition and timeout
         Long dispositionForCall = disposition;
         long timeoutForCall = timeout;
         // When this returns null, no leg is ended or dropped. The task is still disposed below
         // with the original disposition and timeout.
         String callId = session.ccs.getACDManager().getRouter().resolveChildCallIdForPreview(acdTaskId);
         if (callId != null) {
            session.log.info("taskDispositioned for call " + callId + session.paramString());
            Call curCallLeg = session.getCallLeg(callId);
            if (curCallLeg != null) {
               // Unlike category 0, this branch does not check isTransferableToIvr before
               // transferring.
               if (session.shouldTransferToIVR(curCallLeg.getCallType(), curCallLeg.getDispositionedCampaignID(),
                     disposition) && !curCallLeg.isEnded()) {
                  session.log.info("call will be transferred to IVR: " + acdTaskId + session.paramString());
                  curCallLeg.transferToIvr(disposition, timeout);
                  dispositionForCall = null;
                  timeoutForCall = 0L;
               } else {
                  curCallLeg.end();
               }
               session.ccs.getCallManager().removeSweepCDRSession(curCallLeg.getCDRSession());
            } else {
               session.log.warn("Could not find call " + acdTaskId + " on setting disposition");
            }
            session.dropActiveCallLeg();
         }
         // This runs for every category-512 task, found or not. It uses the cleared values only
         // when the IVR transfer happened.
         session.ccs.getACDManager()
               .disposeTask(session.getUserId(), acdTaskId, null, dispositionForCall, timeoutForCall);
      } else {
         session.ccs.getACDManager().disposeTask(session.getUserId(), acdTaskId, null, disposition, timeout);
      }
      session.log.debug("taskDispositioned finished");
   }

   /**
    * Same wrapping. A failure partway through disposition is reported as
    * VCCServerRuntimeException, and any steps already done are not undone.
    */
   private static final Object taskDispositioned_aroundBody41$advice(CCAgentSessionImpl session, TaskId taskId,
         long disposition, long timeout, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
         AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         taskDispositioned_aroundBody40(session, taskId, disposition, timeout, thisJoinPoint);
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
    * Falls back to the call manager when the call is not this session's active leg. The result may
    * still be null, and no access check is made here.
    */
   private static final Call getCallLeg_aroundBody42(CCAgentSessionImpl session, String callId, JoinPoint point) {
      Call callLeg = session.getActiveCallLeg(callId);
      if (callLeg == null) {
         callLeg = session.ccs.getCallManager().getCallByID(callId);
      }
      return callLeg;
   }

   /**
    * Same wrapping. A null leg is returned as is.
    */
   private static final Object getCallLeg_aroundBody43$advice(CCAgentSessionImpl session, String callId,
         JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
         JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         o = getCallLeg_aroundBody42(session, callId, thisJoinPoint);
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
    * Uses checkAccess rather than checkAccessSession, like cancelExtendCall below.
    */
   private static final void extendCall_aroundBody44(CCAgentSessionImpl session, JoinPoint point) {
      session.checkAccess();
      session.ccs.extendCall(session.sessionID, session.userId);
   }

   /**
    * Same wrapping around extending the call.
    */
   private static final Object extendCall_aroundBody45$advice(CCAgentSessionImpl session, JoinPoint thisJoinPoint,
         UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         extendCall_aroundBody44(session, thisJoinPoint);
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

   private static final void cancelExtendCall_aroundBody46(CCAgentSessionImpl session, String callSessionId,
         Long campaignId, long remainingTime, JoinPoint point) {
      // Any throwable, checked ones included, is rethrown unchanged through rethrow$.
      try {
         session.checkAccess();
         session.ccs.cancelExtendCall(session.sessionID, session.userId, callSessionId, campaignId, remainingTime);
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   /**
    * Same wrapping. A checked exception rethrown by the body is not converted here.
    */
   private static final Object cancelExtendCall_aroundBody47$advice(CCAgentSessionImpl session, String callSessionId,
         Long campaignId, long remainingTime, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
         AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         cancelExtendCall_aroundBody46(session, callSessionId, campaignId, remainingTime, thisJoinPoint);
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
    * Puts the call on hold through the call manager after the session access check. Any throwable
    * is rethrown as is.
    */
   private static final void placeCallOnHold_aroundBody48(CCAgentSessionImpl session, String callSessionId,
         JoinPoint point) {
      try {
         session.checkAccessSession();
         session.ccs.getCallManager().placeCallOnHold(session.sessionID, callSessionId);
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }
}
