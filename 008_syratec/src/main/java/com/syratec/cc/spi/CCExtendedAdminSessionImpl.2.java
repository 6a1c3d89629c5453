package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.AccessDeniedException;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.ImportCancelledException;
import com.syratec.cc.interfaces.IncorrectImportDataException;
import com.syratec.cc.interfaces.InternalImportException;
import com.syratec.cc.interfaces.IvrScriptIconValue;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.cc.interfaces.ObjectOwnershipValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.scheduler.sum.ImportResult;
import com.syratec.scheduler.sum.SumAppClasses;
import com.syratec.util.Pair;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.regex.PatternSyntaxException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Remote lookup methods for campaigns, dispositions, lists, locales, dial profiles and IVR scripts,
 * plus the schedule and immediate-import operations. Each method creates a join point and delegates
 * to its around advice, logging any thrown exception through UIClientLogger.
 */
public class CCExtendedAdminSessionImpl extends CCAdminSessionImpl implements CCExtendedAdminSession {

	private static JoinPoint.StaticPart ajc$tjp_17;
	private static JoinPoint.StaticPart ajc$tjp_18;
	private static JoinPoint.StaticPart ajc$tjp_19;
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_21;
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_27;
	private static JoinPoint.StaticPart ajc$tjp_28;
	private static JoinPoint.StaticPart ajc$tjp_29;
	private static JoinPoint.StaticPart ajc$tjp_30;
	private static JoinPoint.StaticPart ajc$tjp_31;
	private static JoinPoint.StaticPart ajc$tjp_32;
	private static JoinPoint.StaticPart ajc$tjp_33;
	private static JoinPoint.StaticPart ajc$tjp_34;
	private static JoinPoint.StaticPart ajc$tjp_35;
	private static JoinPoint.StaticPart ajc$tjp_36;
	private static JoinPoint.StaticPart ajc$tjp_37;
	private static JoinPoint.StaticPart ajc$tjp_38;
	private static JoinPoint.StaticPart ajc$tjp_39;
	private static JoinPoint.StaticPart ajc$tjp_40;
	private static JoinPoint.StaticPart ajc$tjp_41;
	private static JoinPoint.StaticPart ajc$tjp_42;
	private static JoinPoint.StaticPart ajc$tjp_43;
	private static JoinPoint.StaticPart ajc$tjp_44;
	private static JoinPoint.StaticPart ajc$tjp_45;
	private static JoinPoint.StaticPart ajc$tjp_46;

	@Override
	public Long getCampaignId(String campaignName) throws NameNotFoundException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_17, this, this, campaignName);
		try {
			return (Long) getCampaignId_aroundBody35$advice(this, campaignName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public String getCampaignName(Long id) throws ObjectNotFoundException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_18, this, this, id);
		try {
			return (String) getCampaignName_aroundBody37$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public PDCampaignValue getCampaign(String campaignName) throws RemoteException, NameNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_19, this, this, campaignName);
		try {
			return (PDCampaignValue) getCampaign_aroundBody39$advice(this, campaignName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<PDCampaignValue> getCampaigns(String campaignNamePattern, Integer campaignBit)
			throws RemoteException, PatternSyntaxException {
		JoinPoint point = Factory.makeJP(ajc$tjp_20, this, this, campaignNamePattern, campaignBit);
		try {
			return (Collection) getCampaigns_aroundBody41$advice(this, campaignNamePattern, campaignBit, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns pairs of list value and list state value for the specified campaign name.
	 */
	@Override
	public Collection<Pair<PDListValue, PDListStateValue>> getCampaignLists(String campaignName) throws RemoteException,
			NameNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_21, this, this, campaignName);
		try {
			return (Collection) getCampaignLists_aroundBody43$advice(this, campaignName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void resetCampaignDispositions(String campaignName, Collection<String> dispositions, Date after, Date before)
			throws RemoteException, NameNotFoundException, CampaignException, FinderException,
			CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException {
		JoinPoint point = Factory.makeJP(ajc$tjp_22, this, this, new Object[] {campaignName, dispositions, after, before});
		try {
			resetCampaignDispositions_aroundBody45$advice(this, campaignName, dispositions, after, before, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public int getCampaignState(String campaignName) throws RemoteException, NameNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_23, this, this, campaignName);
		try {
			return Conversions.intValue(getCampaignState_aroundBody47$advice(this, campaignName, point, UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public SumAppClasses.SumSchedule getSumSchedule(String scheduleName) throws RemoteException, NameNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_24, this, this, scheduleName);
		try {
			return (SumAppClasses.SumSchedule) getSumSchedule_aroundBody49$advice(this, scheduleName, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Boolean wsIsScheduleRunning(String identifier) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_25, this, this, identifier);
		try {
			return (Boolean) wsIsScheduleRunning_aroundBody51$advice(this, identifier, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public ImportResult wsGetScheduleResult(String identifier) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_26, this, this, identifier);
		try {
			return (ImportResult) wsGetScheduleResult_aroundBody53$advice(this, identifier, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public ImportResult executeImmediateTask(SumAppClasses.SumTask task, String[][] importData) throws RemoteException,
			IncorrectImportDataException, InternalImportException, ImportCancelledException {
		JoinPoint point = Factory.makeJP(ajc$tjp_27, this, this, task, importData);
		try {
			return (ImportResult) executeImmediateTask_aroundBody55$advice(this, task, importData, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

    private void postImmediateTaskCacheUpdate(ImportResult res) {
        if (SumAppClasses.SumImportType.CALL_LIST.equals(res.objectType))
        {
            Long id = res.objectId;
            try
            {
                PDListValue list = ccs.getConfigManager().getList(sessionID, id);
                ccs.getObjectsManager().getCache().getLists().update(list);
            }
            catch (FinderException e)
            {
                log.error("Failed to update list #" + id, e);
            }
        }
    }

	@Override
	public String executeAsyncImmediateTask(SumAppClasses.SumTask task, String[][] importData) throws RemoteException,
			IncorrectImportDataException, InternalImportException {
		JoinPoint point = Factory.makeJP(ajc$tjp_28, this, this, task, importData);
		try {
			return (String) executeAsyncImmediateTask_aroundBody57$advice(this, task, importData, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public PDDispositionFullValue getDisposition(String dispositionName) throws RemoteException, NameNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_29, this, this, dispositionName);
		try {
			return (PDDispositionFullValue) getDisposition_aroundBody59$advice(this, dispositionName, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Long getDispositionId(String dispositionName) throws RemoteException, NameNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_30, this, this, dispositionName);
		try {
			return (Long) getDispositionId_aroundBody61$advice(this, dispositionName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Long getListId(String listName) throws NameNotFoundException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_31, this, this, listName);
		try {
			return (Long) getListId_aroundBody63$advice(this, listName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public String getListName(Long id) throws ObjectNotFoundException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_32, this, this, id);
		try {
			return (String) getListName_aroundBody65$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public PDListValue getList(Long id) throws FinderException {
		JoinPoint point = Factory.makeJP(ajc$tjp_33, this, this, id);
		try {
			return (PDListValue) getList_aroundBody67$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public LocaleValue getLocale(Long localeId) throws ObjectNotFoundException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_34, this, this, localeId);
		try {
			return (LocaleValue) getLocale_aroundBody69$advice(this, localeId, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public LocaleValue getLocale(String localeName) throws NameNotFoundException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_35, this, this, localeName);
		try {
			return (LocaleValue) getLocale_aroundBody71$advice(this, localeName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public LocaleValue getDomainLocale() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_36, this, this);
		try {
			return (LocaleValue) getDomainLocale_aroundBody73$advice(this, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

    @Override
    public DialProfileFullValue getDialProfile(String profileName) throws RemoteException, NameNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_37, this, this, profileName);
        try {
            return (DialProfileFullValue) getDialProfile_aroundBody75$advice(this, profileName, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DialProfileValue getDialProfile(Long profileId) throws RemoteException, ObjectNotFoundException,
            NameNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_38, this, this, profileId);
        try {
            return (DialProfileValue) getDialProfile_aroundBody77$advice(this, profileId, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Long getDialProfileId(String profileName) throws NameNotFoundException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_39, this, this, profileName);
        try {
            return (Long) getDialProfileId_aroundBody79$advice(this, profileName, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<DialProfileFullValue> getDialProfiles() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_40, this, this);
        try {
            return (Collection) getDialProfiles_aroundBody81$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
	}

	@Override
	public IvrScriptValue getIvrScript(String ivrScriptName) throws RemoteException, NameNotFoundException,
			AccessDeniedException {
		JoinPoint point = Factory.makeJP(ajc$tjp_41, this, this, ivrScriptName);
		try {
			return (IvrScriptValue) getIvrScript_aroundBody83$advice(this, ivrScriptName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public IvrScriptValue getIvrScript(Long ivrScriptId) throws RemoteException, ObjectNotFoundException,
			AccessDeniedException {
		JoinPoint point = Factory.makeJP(ajc$tjp_42, this, this, ivrScriptId);
		try {
			return (IvrScriptValue) getIvrScript_aroundBody85$advice(this, ivrScriptId, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<IvrScriptLightValue> getLightIvrScripts(String patternName) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_43, this, this, patternName);
		try {
			return (Collection) getLightIvrScripts_aroundBody87$advice(this, patternName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public IvrScriptLightValue getLightIvrScript(Long ivrScriptId) throws RemoteException, FinderException {
		JoinPoint point = Factory.makeJP(ajc$tjp_44, this, this, ivrScriptId);
		try {
			return (IvrScriptLightValue) getLightIvrScript_aroundBody89$advice(this, ivrScriptId, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Map<Long, ObjectOwnershipValue> getIvrScriptOwnerships(Collection<Long> scriptIds) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_45, this, this, scriptIds);
		try {
			return (Map) getIvrScriptOwnerships_aroundBody91$advice(this, scriptIds, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Map<Long, IvrScriptIconValue> getIvrScriptIconsMap(Collection<Long> scriptIds) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_46, this, this, scriptIds);
		try {
			return (Map) getIvrScriptIconsMap_aroundBody93$advice(this, scriptIds, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

}
