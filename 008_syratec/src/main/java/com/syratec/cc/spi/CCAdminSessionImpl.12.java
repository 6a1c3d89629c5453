package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.IpRange;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.campaign.lf.LFRecordsExportResponse;
import com.syratec.cc.campaign.lf.LFRecordsPreviewResponse;
import com.syratec.cc.campaign.lf.ListFilteringConfig;
import com.syratec.cc.campaign.lf.RequestOperationException;
import com.syratec.cc.conf.ownership.Permission;
import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.AutoRuleValue;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.EntityId;
import com.syratec.cc.interfaces.IPRange;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainInfo;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.Pair;
import java.rmi.RemoteException;
import javax.naming.NoPermissionException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {

	private static JoinPoint.StaticPart ajc$tjp_321;
	private static JoinPoint.StaticPart ajc$tjp_322;
	private static JoinPoint.StaticPart ajc$tjp_323;
	private static JoinPoint.StaticPart ajc$tjp_324;
	private static JoinPoint.StaticPart ajc$tjp_325;
	private static JoinPoint.StaticPart ajc$tjp_326;

	@Override
	public LFRecordsExportResponse getListFilteringNextRecords(String requestId, int batchSize) throws RequestOperationException {
		JoinPoint point = Factory.makeJP(ajc$tjp_321, this, this, requestId, Conversions.intObject(batchSize));
		try {
			return (LFRecordsExportResponse) getListFilteringNextRecords_aroundBody643$advice(this, requestId, batchSize, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void cancelListFilteringRecordsExport(String requestId) {
		JoinPoint point = Factory.makeJP(ajc$tjp_322, this, this, requestId);
		try {
			cancelListFilteringRecordsExport_aroundBody645$advice(this, requestId, point, UIClientLogger.aspectOf(), null,
					point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public String requestListFilteringRecordsPreviewAsync(ListFilteringConfig config) throws RequestOperationException {
		JoinPoint point = Factory.makeJP(ajc$tjp_323, this, this, config);
		try {
			return (String) requestListFilteringRecordsPreviewAsync_aroundBody647$advice(this, config, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public LFRecordsPreviewResponse getListFilteringPreviewRecords(String requestId) throws RequestOperationException {
		JoinPoint point = Factory.makeJP(ajc$tjp_324, this, this, requestId);
		try {
			return (LFRecordsPreviewResponse) getListFilteringPreviewRecords_aroundBody649$advice(this, requestId, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void cancelListFilteringRecordsPreview(String requestId) {
		JoinPoint point = Factory.makeJP(ajc$tjp_325, this, this, requestId);
		try {
			cancelListFilteringRecordsPreview_aroundBody651$advice(this, requestId, point, UIClientLogger.aspectOf(), null,
					point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public PhoenixDomainInfo getPhoenixDomainInfo() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_326, this, this);
		try {
			return (PhoenixDomainInfo) getPhoenixDomainInfo_aroundBody653$advice(this, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	private static IpRange toAuditIpRange(IPRange ipRange) {
		return new IpRange(ipRange.getFromAddress(), ipRange.getToAddress());
	}

	private static IpRange toAuditIpRangeAlt(IPRange ipRange) {
		return new IpRange(ipRange.getFromAddress(), ipRange.getToAddress());
	}

	private void logAutoRuleAdded(AutoRuleValue autoRuleValue, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onWorkflowRuleAdded(ccs.getDomainId(), autoRuleValue.getId(), autoRuleValue.getName(), autoRuleValue.getDescription(), autoRuleValue.getConditions(), autoRuleValue.getActions(), User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private boolean isIvrScriptWritable(EntityId scriptEntity) {
		return ccs.getObjectOwnershipManager().isPermissionGranted(Permission.WRITE, userId, scriptEntity);
	}

	private boolean canReadIvrScript(IvrScriptValue scriptValue) {
		return canUserReadFullIvrScript(scriptValue.getId());
	}

	private void logDialProfileUpdated(DialProfileFullValue dialProfileFullValue, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignProfileUpdated(ccs.getDomainId(),
											 dialProfileFullValue.getId(),
											 dialProfileFullValue.getName(),
											 dialProfileFullValue.getDescription(),
											 User.create(getUserId(), getUsername_NR()),
											 customerIP);
	}

	private void logDialProfileRemoved(Long id, String dpname, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignProfileRemoved(ccs.getDomainId(),
											 id,
											 dpname,
											 User.create(getUserId(), getUsername_NR()),
											 customerIP);
	}

	private void logDialProfileAdded(DialProfileValue dialProfileValue, String dpname, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignProfileAdded(ccs.getDomainId(), dialProfileValue.getId(), dpname, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logCampaignReset(Long campaignId, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignReset(ccs.getDomainId(), campaignId, User.create(getUserId(), getUsername()), customerIP);
	}

	private void logCampaignForceStop(Long campaignId, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignStop(ccs.getDomainId(), campaignId, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logCampaignStop(Long campaignId, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignStop(ccs.getDomainId(), campaignId, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logCampaignStart(Long campaignId, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignStart(ccs.getDomainId(), campaignId, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logCampaignUpdated(PDCampaignValue pdCampaignValue, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignUpdated(ccs.getDomainId(), pdCampaignValue.getId(), pdCampaignValue.getName(), User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logCampaignRemoved(long campaignId, String campaignName, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignRemoved(ccs.getDomainId(), campaignId, campaignName, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logCampaignAdded(PDCampaignValue pdCampaignValue, String name, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignAdded(ccs.getDomainId(), pdCampaignValue.getId(), name, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logListUpdated(PDListValue pdListValue, User user, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onListUpdated(ccs.getDomainId(), pdListValue.getId(), pdListValue.getName(), user, customerIP);
	}

	private void logListRemoved(long listId, String listName, User user, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onListRemoved(ccs.getDomainId(), listId, listName, user, customerIP);
	}

	private void logListAdded(PDListValue pdListValue, String name, User user, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onListAdded(ccs.getDomainId(), pdListValue.getId(), name, user, customerIP);
	}

	private void logSkillUpdated(UserGroupFullValue userGroupFullValue, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onSkillUpdated(ccs.getDomainId(),
								   userGroupFullValue.getId(),
								   userGroupFullValue.getName(),
								   userGroupFullValue.getDescription(),
								   userGroupFullValue.getFlags(),
								   userGroupFullValue.getKeepVMailsDaysInterval(),
								   userGroupFullValue.getKeepVMailsWeeksInterval(),
								   userGroupFullValue.getKeepVMailsIntervalType(),
								   User.create(getUserId(), getUsername_NR()),
								   customerIP);
	}

	private void logSkillRemoved(Long userGroupId, String skillNameToRemove, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onSkillRemoved(ccs.getDomainId(), userGroupId, skillNameToRemove, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logSkillAdded(UserGroupFullValue userGroupValue, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onSkillAdded(ccs.getDomainId(), userGroupValue.getId(), userGroupValue.getName(), User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logUserGroupUpdated(User user, String customerIP, com.syratec.audit.event.AgentGroupFullValue userGroupFullValue,
			com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserGroupUpdated(ccs.getDomainId(), user, customerIP, userGroupFullValue);
	}

	private void logUserGroupRemoved(User user, String customerIP, com.syratec.audit.event.AgentGroupFullValue userGroupFullValue,
			com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserGroupRemoved(ccs.getDomainId(), user, customerIP, userGroupFullValue);
	}

	private void logUserGroupCreated(User user, String customerIP, long userGroupId, AgentGroupFullValue userGroupFullValue,
			com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserGroupCreated(ccs.getDomainId(), user, customerIP, fulfillAgentGroupFullValue(userGroupId, userGroupFullValue).build());
	}

	private void logUserProfileUpdated(UserProfileFullValue userProfile, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserProfileUpdated(ccs.getDomainId(), userProfile.getId(), userProfile.getName(), userProfile.getDescription(), User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logUserProfileRemoved(long userProfileId, String name, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserProfileRemoved(ccs.getDomainId(), userProfileId, name, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logUserProfileAdded(long userProfileId, UserProfileFullValue userProfile, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserProfileAdded(ccs.getDomainId(), userProfileId, userProfile.getName(), userProfile.getDescription(), User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logVoicemailPinReset(Long id, Source source, com.syratec.audit.event.logger.EventLogger eventLogger) {
		UserValue userVal = (UserValue) ccs.getObjectsManager().getCache().getUsers().findById(
			id);
		eventLogger.onResetVoicemailPin(ccs.getDomainId(), source, User.create(userId, userVal != null ? userVal.getName() : null));

	}

	private void logUserRemoved(Source source, User user, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserRemoved(ccs.getDomainId(), source, user);
	}

	private void logUserCreated(Source source, UserValue userValue, String username, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserCreated(ccs.getDomainId(), source, User.create(userValue.getId(), username));
	}

	private long lookupCrmFieldId(String crmFieldName) throws FieldDoesNotExistException {
		CRMFieldInfo fieldInfo = ccs.getCRMManager().getCRMTable().getFieldInfo(crmFieldName);
		if (fieldInfo == null) {
			throw new FieldDoesNotExistException("CRM field '" + crmFieldName + "' does not exist.");
		}
		return (Long) fieldInfo.getId();
	}

	// A user missing from the cache is not treated as a partition admin.
	private static final boolean isPartitionAdmin_aroundBody0(CCAdminSessionImpl session, JoinPoint joinPoint) {
		UserValue user = (UserValue) session.ccs.getObjectsManager().getCache().getUsers().findById(session.userId);
		return user != null && CCUtilsLight.userHasAnyRole(user, "PartitionAdmin");
	}

	// Around advice of UIClientLogger: logs the call and its return, wraps runtime failures.
	private static final Object isPartitionAdmin_aroundBody1$advice(CCAdminSessionImpl session,
			JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint loggedJoinPoint) {
		try {
			UIClientLogger.logInvocation(loggedJoinPoint);
			Object result = Conversions.booleanObject(isPartitionAdmin_aroundBody0(session, joinPoint));
			UIClientLogger.logReturn(loggedJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggedJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final String getUptime_aroundBody2(CCAdminSessionImpl session, JoinPoint joinPoint) {
		session.checkAccessSession();
		return session.ccs.getUptime(session.sessionID);
	}

	private static final Object getUptime_aroundBody3$advice(CCAdminSessionImpl session, JoinPoint joinPoint,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint loggedJoinPoint) {
		try {
			UIClientLogger.logInvocation(loggedJoinPoint);
			Object result = getUptime_aroundBody2(session, joinPoint);
			UIClientLogger.logReturn(loggedJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggedJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final String getLogLevel_aroundBody4(CCAdminSessionImpl session, JoinPoint joinPoint) {
		session.checkAccessSession();
		return null;
	}

	private static final Object getLogLevel_aroundBody5$advice(CCAdminSessionImpl session, JoinPoint joinPoint,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint loggedJoinPoint) {
		try {
			UIClientLogger.logInvocation(loggedJoinPoint);
			Object result = getLogLevel_aroundBody4(session, joinPoint);
			UIClientLogger.logReturn(loggedJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggedJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void setLogLevel_aroundBody6(CCAdminSessionImpl session, String newLevel, JoinPoint joinPoint) {
		session.checkAccessSession();
	}

	private static final Object setLogLevel_aroundBody7$advice(CCAdminSessionImpl session, String newLevel,
			JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint loggedJoinPoint) {
		try {
			UIClientLogger.logInvocation(loggedJoinPoint);
			setLogLevel_aroundBody6(session, newLevel, joinPoint);
			UIClientLogger.logReturn(loggedJoinPoint);
			return null;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggedJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Pair getAnis_aroundBody8(CCAdminSessionImpl session, JoinPoint joinPoint) {
		session.checkAccessSession();
		return new Pair(session.ccs.getAni(), session.ccs.getDidAni());
	}

	private static final Object getAnis_aroundBody9$advice(CCAdminSessionImpl session, JoinPoint joinPoint,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint loggedJoinPoint) {
		try {
			UIClientLogger.logInvocation(loggedJoinPoint);
			Object result = getAnis_aroundBody8(session, joinPoint);
			UIClientLogger.logReturn(loggedJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggedJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void setAnis_aroundBody10(CCAdminSessionImpl session, Pair anis, JoinPoint joinPoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
			session.checkAccessSession();
			session.checkPermission(84, session.getFlags(),
					() -> new NoPermissionException("The user has no permissions to process the action"));
			session.ccs.setAni(anis);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

}
