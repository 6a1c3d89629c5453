package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.EntityId;
import com.syratec.cc.interfaces.HttpResponseException;
import com.syratec.cc.interfaces.IvrDebugRequestParams;
import com.syratec.cc.interfaces.IvrScheduleValidationResult;
import com.syratec.cc.interfaces.ObjectOwnershipValue;
import com.syratec.cc.interfaces.OwnershipException;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.ownership.ObjectWritePermissionChecker;
import com.syratec.inf.UserSessionContext;
import com.syratec.inf.interfaces.IvrRestoreCallback;
import com.syratec.inf.interfaces.RemoteBlockFile;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import javax.ejb.FinderException;

import org.apache.http.Header;
import org.apache.http.auth.AuthenticationException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.slf4j.Logger;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {

  private static final Object getIvrScriptVariables_aroundBody355$advice(CCAdminSessionImpl ajc$this, Long scriptId,
      int attribute, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
      JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      o = getIvrScriptVariables_aroundBody354(ajc$this, scriptId, attribute, thisJoinPoint);
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final RemoteBlockFile exportIvrScriptToArchive_aroundBody356(CCAdminSessionImpl ajc$this,
      String ivrScriptName, JoinPoint point) {
    try {
      ajc$this.checkAccessSession();
      ajc$this.checkExportPermission(ivrScriptName);
      if (ajc$this.log.isDebugEnabled()) {
        ajc$this.log.debug("Attempt to export IVR script: " + ivrScriptName + ", to archive ");
      }
      return ajc$this.ccs.getIvrBackupManager().backup(ivrScriptName);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static final Object exportIvrScriptToArchive_aroundBody357$advice(CCAdminSessionImpl ajc$this,
      String ivrScriptName, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
      AroundClosure ajc$aroundClosure, JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      o = exportIvrScriptToArchive_aroundBody356(ajc$this, ivrScriptName, thisJoinPoint);
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final IvrRestoreCallback importIvrScriptFromArchive_aroundBody358(CCAdminSessionImpl ajc$this,
      String fileNamePrefix, String archiveFilepath, JoinPoint point) {
    try {
      MgrSwitchoverAdminRestrictions.aspectOf()
          .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
      ajc$this.checkAccessSession();
      if (ajc$this.log.isDebugEnabled()) {
        ajc$this.log.debug("Attempt to import IVR script: " + fileNamePrefix + ", from archive: " + archiveFilepath);
      }
      // decides, per restored object, whether this session may overwrite it
      ObjectWritePermissionChecker checker = entityId -> ajc$this._lambda$importIvrScriptFromArchive$30(entityId);
      return ajc$this.ccs.getIvrRestoreManager().restore(fileNamePrefix, archiveFilepath, checker);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static final Object importIvrScriptFromArchive_aroundBody359$advice(CCAdminSessionImpl ajc$this,
      String fileNamePrefix, String archiveFilepath, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
      AroundClosure ajc$aroundClosure, JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      o = importIvrScriptFromArchive_aroundBody358(ajc$this, fileNamePrefix, archiveFilepath, thisJoinPoint);
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final IvrScheduleValidationResult validateIvrScheduleEntries_aroundBody360(CCAdminSessionImpl ajc$this,
      List entries, JoinPoint point) {
    ajc$this.checkAccessSession();
    return ajc$this.ccs.getConfigManager().validateIvrScheduleEntries(entries);
  }

  private static final Object validateIvrScheduleEntries_aroundBody361$advice(CCAdminSessionImpl ajc$this,
      List entries, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
      JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      o = validateIvrScheduleEntries_aroundBody360(ajc$this, entries, thisJoinPoint);
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final Collection getOwnerships_aroundBody362(CCAdminSessionImpl ajc$this, JoinPoint point) {
    ajc$this.checkAccessSession();
    if (ajc$this.log.isDebugEnabled()) {
      ajc$this.log.debug("Attempt to get all Ownerships");
    }
    return ajc$this.ccs.getObjectOwnershipManager().getOwnerships();
  }

  private static final Object getOwnerships_aroundBody363$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
      UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      o = getOwnerships_aroundBody362(ajc$this, thisJoinPoint);
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final void createOwnership_aroundBody364(CCAdminSessionImpl ajc$this,
      ObjectOwnershipValue objectOwnershipValue, JoinPoint point) {
    try {
      MgrSwitchoverAdminRestrictions.aspectOf()
          .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
      ajc$this.checkAccessSession();
      ajc$this.checkUserCanChangeOwnership(objectOwnershipValue.getEntityId());
      ajc$this.ccs.getObjectOwnershipManager().createOwnership(objectOwnershipValue);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static final Object createOwnership_aroundBody365$advice(CCAdminSessionImpl ajc$this,
      ObjectOwnershipValue objectOwnershipValue, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
      AroundClosure ajc$aroundClosure, JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      createOwnership_aroundBody364(ajc$this, objectOwnershipValue, thisJoinPoint);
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

  private static final void updatePermission_aroundBody366(CCAdminSessionImpl ajc$this, EntityId entityId,
      int permission, JoinPoint point) {
    try {
      MgrSwitchoverAdminRestrictions.aspectOf()
          .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
      ajc$this.checkAccessSession();
      ajc$this.checkUserCanChangeOwnership(entityId);
      try {
        ajc$this.ccs.getObjectOwnershipManager().updatePermission(entityId, permission);
      } catch (FinderException e) {
        ajc$this.log.debug("Failed to update ownership with entityId " + entityId + " and permission " + permission, e);
        throw OwnershipException.ownershipNotFoundException();
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static final Object updatePermission_aroundBody367$advice(CCAdminSessionImpl ajc$this, EntityId entityId,
      int permission, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
      JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      updatePermission_aroundBody366(ajc$this, entityId, permission, thisJoinPoint);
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

  private static final void removeOwnership_aroundBody368(CCAdminSessionImpl ajc$this, EntityId entityId,
      JoinPoint point) {
    try {
      MgrSwitchoverAdminRestrictions.aspectOf()
          .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
      ajc$this.checkAccessSession();
      ajc$this.checkUserCanChangeOwnership(entityId);
      ajc$this.ccs.getObjectOwnershipManager().removeOwnership(entityId, ajc$this.getRoledUserId());
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static final Object removeOwnership_aroundBody369$advice(CCAdminSessionImpl ajc$this, EntityId entityId,
      JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
      JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      removeOwnership_aroundBody368(ajc$this, entityId, thisJoinPoint);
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

  private static final String registerIvrDebugRequest_aroundBody370(CCAdminSessionImpl ajc$this,
      IvrDebugRequestParams params, JoinPoint point) {
    MgrSwitchoverAdminRestrictions.aspectOf()
        .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
    ajc$this.checkAccessSession();
    return ajc$this.ccs.getIvrDebugRequestManager().registerRequest(params.getType(), params.getVariable(),
        params.getValue(), params.getCampaignId(), ajc$this.ccs.getDomainId(), ajc$this.getUserId());
  }

  private static final Object registerIvrDebugRequest_aroundBody371$advice(CCAdminSessionImpl ajc$this,
      IvrDebugRequestParams params, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
      AroundClosure ajc$aroundClosure, JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      o = registerIvrDebugRequest_aroundBody370(ajc$this, params, thisJoinPoint);
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final Collection getAuthProfiles_aroundBody372(CCAdminSessionImpl ajc$this, JoinPoint point) {
    try {
      ajc$this.checkAccessSession();
      return ajc$this.ccs.getConfigManager().getAuthProfiles();
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static final Object getAuthProfiles_aroundBody373$advice(CCAdminSessionImpl ajc$this,
      JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
      JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      o = getAuthProfiles_aroundBody372(ajc$this, thisJoinPoint);
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final void updateAuthProfiles_aroundBody374(CCAdminSessionImpl ajc$this, Collection authProfiles,
      JoinPoint point) {
    try {
      MgrSwitchoverAdminRestrictions.aspectOf()
          .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
      ajc$this.checkAccessSession();
      try (UserSessionContext.Guard guard = ajc$this.setUpSessionContext()) {
        ajc$this.ccs.getConfigManager().updateAuthProfiles(authProfiles, ajc$this.getRoledUserId());
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static final Object updateAuthProfiles_aroundBody375$advice(CCAdminSessionImpl ajc$this,
      Collection authProfiles, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
      AroundClosure ajc$aroundClosure, JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      updateAuthProfiles_aroundBody374(ajc$this, authProfiles, thisJoinPoint);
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

  private static final String getAuthHeader_aroundBody376(CCAdminSessionImpl ajc$this, Long profileId,
      int waitTimeoutMillis, JoinPoint point) {
    try {
      ajc$this.checkAccessSession();
      Header authHeader;
      try {
        authHeader = ajc$this.ccs.getAuthMediator().getAuthHeader(profileId, 0, waitTimeoutMillis);
      } catch (org.apache.http.client.HttpResponseException he) {
        throw new HttpResponseException(he.getStatusCode(), he.getMessage());
      } catch (AuthenticationException ae) {
        throw new IOException("Authentication error", ae);
      }
      return authHeader.toString();
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }
}
