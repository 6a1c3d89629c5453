package com.syratec.cc.spi;

import com.syratec.aop.AutoPingExtendedAdminSessionAspect;
import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.inf.interfaces.ReportNotFoundForUserException;
import com.syratec.inf.report.interfaces.ReportValue;
import com.syratec.util.FlagsUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CCExtendedAdminSessionImpl 
	extends CCAdminSessionImpl
	implements CCExtendedAdminSession
{
	private static final Object getSkills_aroundBody23$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			String namePattern, JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object localObject1 = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			Object localObject2 = ajc$aroundClosure;
			localObject1 = getSkills_aroundBody22(objectCCAdminSessionImpl, namePattern, thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return localObject1;
		} catch (RuntimeException localRuntimeException) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							localRuntimeException);
			throw new VCCServerRuntimeException(localRuntimeException.getMessage(),
					localRuntimeException);
		}

	}

	private static final Collection getSkills_aroundBody24(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, Collection requestedSkillsIds,
			JoinPoint thisJoinPoint) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
					.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
								thisJoinPoint);
			}
		objectCCAdminSessionImpl.checkAccessSession();
		return new ArrayList<>(objectCCAdminSessionImpl.ccs
				.getObjectsManager().getCache().getSkills()
				.findByIds(requestedSkillsIds));
	}

	private static final Object getSkills_aroundBody25$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, Collection requestedSkillsIds,
			JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object localObject1 = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			Object localObject2 = ajc$aroundClosure;
			localObject1 = getSkills_aroundBody24(objectCCAdminSessionImpl, requestedSkillsIds,
					thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return localObject1;
		} catch (RuntimeException localRuntimeException) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							localRuntimeException);
			throw new VCCServerRuntimeException(localRuntimeException.getMessage(),
					localRuntimeException);
		}

	}

	private static final Collection getSkillsForUser_aroundBody26(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Long userId, JoinPoint thisJoinPoint) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
					.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
								thisJoinPoint);
			}

		Collection allSkills = objectCCAdminSessionImpl.getSkills();
		Collection result = new ArrayList();
		for (UserGroupFullValue skill : (Collection<UserGroupFullValue>) allSkills) {
			if (skill.getUsers().contains(userId)) {
				result.add(skill);
			}
		}
		return result;
	}

	private static final Object getSkillsForUser_aroundBody27$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Long userId, JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object localObject1 = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			Object localObject2 = ajc$aroundClosure;
			localObject1 = getSkillsForUser_aroundBody26(objectCCAdminSessionImpl, userId,
					thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return localObject1;
		} catch (RuntimeException localRuntimeException) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							localRuntimeException);
			throw new VCCServerRuntimeException(localRuntimeException.getMessage(),
					localRuntimeException);
		}

	}

	private static final Map getSkillsByNames_aroundBody28(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Collection skillNames, JoinPoint thisJoinPoint) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
				if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
						.isValid()) {
					AutoPingExtendedAdminSessionAspect.aspectOf()
							.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
									thisJoinPoint);
				}
			objectCCAdminSessionImpl.checkAccessSession();
			return getObjectsByName(skillNames, objectCCAdminSessionImpl.ccs
					.getObjectsManager().getCache().getSkills());
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	private static final Object getSkillsByNames_aroundBody29$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Collection skillNames, JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object localObject1 = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			Object localObject2 = ajc$aroundClosure;
			localObject1 = getSkillsByNames_aroundBody28(objectCCAdminSessionImpl, skillNames,
					thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return localObject1;
		} catch (RuntimeException localRuntimeException) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							localRuntimeException);
			throw new VCCServerRuntimeException(localRuntimeException.getMessage(),
					localRuntimeException);
		}

	}

	private static final void removeCannedReport_aroundBody30(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Long userId, Long cannedReportId, JoinPoint thisJoinPoint) {
		try {
			MgrSwitchoverAdminRestrictions
					.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(
							thisJoinPoint);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
				if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
						.isValid()) {
					AutoPingExtendedAdminSessionAspect.aspectOf()
							.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
									thisJoinPoint);
				}

			objectCCAdminSessionImpl.checkAccessSession();

			Collection<ReportValue> currentCannedReports = objectCCAdminSessionImpl.getCannedReportsByUserId(userId);

			ReportValue reportToRemove = currentCannedReports.stream()
					.filter(r -> r.getId().equals(cannedReportId))
					.findFirst()
					.orElse(null);
			if (reportToRemove != null) {
				currentCannedReports.remove(reportToRemove);
				objectCCAdminSessionImpl.setCannedReportsForUser(userId.longValue(), currentCannedReports);
			} else {
				throw new ReportNotFoundForUserException(userId, Collections.singleton(cannedReportId));
			}
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	private static final Object removeCannedReport_aroundBody31$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Long userId, Long cannedReportId, JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object localObject1 = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			Object localObject2 = ajc$aroundClosure;
			removeCannedReport_aroundBody30(objectCCAdminSessionImpl, userId,
					cannedReportId, thisJoinPoint);
			localObject1 = null;
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return localObject1;
		} catch (RuntimeException localRuntimeException) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							localRuntimeException);
			throw new VCCServerRuntimeException(localRuntimeException.getMessage(),
					localRuntimeException);
		}

	}

	private static final void setCannedReportsForUser_aroundBody32(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Long userId, Collection cannedReportId, JoinPoint thisJoinPoint) {
		try {
			MgrSwitchoverAdminRestrictions
					.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(
							thisJoinPoint);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
				if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
						.isValid()) {
					AutoPingExtendedAdminSessionAspect.aspectOf()
							.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
									thisJoinPoint);
				}

			objectCCAdminSessionImpl.checkAccessSession();

			Map<String, Collection<ReportValue>> availableCannedReports = objectCCAdminSessionImpl.getAvailableCannedReports();
			Map<Long, ReportValue> allAvailableValues = new HashMap<>();
			availableCannedReports.values().forEach(
					collection -> collection.forEach(
							item -> allAvailableValues.put(item.getId(), item)
					)
			);

			Collection<ReportValue> reportsToSet = new HashSet<>();
			// list of requested reports Ids missing in available collection
			Set<Long> notFoundReportIds = new HashSet<>();
			for (Long id : (Collection<Long>) cannedReportId) {
				ReportValue report = allAvailableValues.get(id);
				if (report == null) {
					notFoundReportIds.add(id);
				} else {
					reportsToSet.add(report);
				}
			}
			if (!notFoundReportIds.isEmpty()) {
				throw new ReportNotFoundForUserException(userId, notFoundReportIds);
			}
			objectCCAdminSessionImpl.setCannedReportsForUser(userId.longValue(), reportsToSet);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	private static final Object setCannedReportsForUser_aroundBody33$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Long userId, Collection cannedReportId, JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object localObject1 = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			Object localObject2 = ajc$aroundClosure;
			setCannedReportsForUser_aroundBody32(objectCCAdminSessionImpl, userId,
					cannedReportId, thisJoinPoint);
			localObject1 = null;
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return localObject1;
		} catch (RuntimeException localRuntimeException) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							localRuntimeException);
			throw new VCCServerRuntimeException(localRuntimeException.getMessage(),
					localRuntimeException);
		}

	}

	private static final Long getCampaignId_aroundBody34(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, String campaignName,
			JoinPoint thisJoinPoint) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
				if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
						.isValid()) {
					AutoPingExtendedAdminSessionAspect.aspectOf()
							.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
									thisJoinPoint);
				}
			objectCCAdminSessionImpl.checkAccessSession();
			return getObjectIdByName(objectCCAdminSessionImpl.ccs
					.getObjectsManager().getCache().getCampaigns(), campaignName);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	private static final Object getCampaignId_aroundBody35$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, String campaignName,
			JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object localObject1 = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			Object localObject2 = ajc$aroundClosure;
			localObject1 = getCampaignId_aroundBody34(objectCCAdminSessionImpl, campaignName,
					thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return localObject1;
		} catch (RuntimeException localRuntimeException) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							localRuntimeException);
			throw new VCCServerRuntimeException(localRuntimeException.getMessage(),
					localRuntimeException);
		}

	}

	private static final String getCampaignName_aroundBody36(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, Long campaignId,
			JoinPoint thisJoinPoint) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
					.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
								thisJoinPoint);
			}
		objectCCAdminSessionImpl.checkAccessSession();
		return getObjectName(objectCCAdminSessionImpl.ccs
				.getObjectsManager().getCache().getCampaigns(), campaignId);
	}

	private static final Object getCampaignName_aroundBody37$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, Long campaignId,
			JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object localObject1 = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			Object localObject2 = ajc$aroundClosure;
			localObject1 = getCampaignName_aroundBody36(objectCCAdminSessionImpl, campaignId,
					thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return localObject1;
		} catch (RuntimeException localRuntimeException) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							localRuntimeException);
			throw new VCCServerRuntimeException(localRuntimeException.getMessage(),
					localRuntimeException);
		}

	}

	private static final PDCampaignValue getCampaign_aroundBody38(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, String campaignName,
			JoinPoint thisJoinPoint) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
				if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
						.isValid()) {
					AutoPingExtendedAdminSessionAspect.aspectOf()
							.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
									thisJoinPoint);
				}
			objectCCAdminSessionImpl.checkAccessSession();
			return getObjectByName(objectCCAdminSessionImpl.ccs
					.getObjectsManager().getCache().getCampaigns(), campaignName);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	private static final Object getCampaign_aroundBody39$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, String campaignName,
			JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object localObject1 = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			Object localObject2 = ajc$aroundClosure;
			localObject1 = getCampaign_aroundBody38(objectCCAdminSessionImpl, campaignName,
					thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return localObject1;
		} catch (RuntimeException localRuntimeException) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							localRuntimeException);
			throw new VCCServerRuntimeException(localRuntimeException.getMessage(),
					localRuntimeException);
		}

	}

	private static final Collection getCampaigns_aroundBody40(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, String namePattern,
			Integer campaignType, JoinPoint thisJoinPoint) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
					.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
								thisJoinPoint);
			}
		objectCCAdminSessionImpl.checkAccessSession();
		if (namePattern == null) {
			namePattern = ".*";
		}
		Collection campaigns = objectCCAdminSessionImpl.ccs
				.getObjectsManager().getCache().getCampaigns()
				.findByNamePattern(namePattern);
		if (campaignType != null) {
			Collection requestedCampaigns = new LinkedList();
			for (PDCampaignValue campaign : (Collection<PDCampaignValue>) campaigns) {
				long campaignFlags = campaign.getFlags();
				if (FlagsUtil.isSet(campaignFlags, campaignType.intValue())) {
					requestedCampaigns.add(campaign);
				}
			}
			return requestedCampaigns;
		}
		return campaigns;
	}

	private static final Object getCampaigns_aroundBody41$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, String namePattern,
			Integer campaignType, JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object localObject1 = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			Object localObject2 = ajc$aroundClosure;
			localObject1 = getCampaigns_aroundBody40(objectCCAdminSessionImpl, namePattern,
					campaignType, thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return localObject1;
		} catch (RuntimeException localRuntimeException) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							localRuntimeException);
			throw new VCCServerRuntimeException(localRuntimeException.getMessage(),
					localRuntimeException);
		}

	}
}
