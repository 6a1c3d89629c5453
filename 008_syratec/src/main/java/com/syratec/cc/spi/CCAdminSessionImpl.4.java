package com.syratec.cc.spi;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.AnsMachineTimeoutIsInvalidException;
import com.syratec.cc.interfaces.BothIVRAndPromptAreSpecifiedInDispoException;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.CampaignInUseException;
import com.syratec.cc.interfaces.CampaignIsUsedAsDefaultForManualExternalCallsRemovingException;
import com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException;
import com.syratec.cc.interfaces.CopyException;
import com.syratec.cc.interfaces.DispositionAlreadyExistsException;
import com.syratec.cc.interfaces.DispositionTypeChangeException;
import com.syratec.cc.interfaces.FieldIsNotDefinedException;
import com.syratec.cc.interfaces.IVRScriptNotFoundException;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.MaintenanceModeStartedException;
import com.syratec.cc.interfaces.MaxPlayFileCountExceededException;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDEmailValue;
import com.syratec.cc.interfaces.PDListCRMData;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.PromptNotFoundException;
import com.syratec.cc.interfaces.ReconfigOperations;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.ScheduleIsProcessingException;
import com.syratec.cc.interfaces.SkillAlreadyHasGreetingException;
import com.syratec.cc.interfaces.SkillCountLimitException;
import com.syratec.cc.interfaces.SkillPromptNotFoundException;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserGroupLocal;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.ivr.common.ScriptException;
import com.syratec.util.CustomerLocalHomes;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/*
 * Each public method builds a join point and runs its body through the UIClientLogger
 * advice; any failure is reported to the aspect and then rethrown.
 */
public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession
{
    private static JoinPoint.StaticPart ajc$tjp_86;
    private static JoinPoint.StaticPart ajc$tjp_87;
    private static JoinPoint.StaticPart ajc$tjp_88;
    private static JoinPoint.StaticPart ajc$tjp_89;
    private static JoinPoint.StaticPart ajc$tjp_90;
    private static JoinPoint.StaticPart ajc$tjp_91;
    private static JoinPoint.StaticPart ajc$tjp_92;
    private static JoinPoint.StaticPart ajc$tjp_93;
    private static JoinPoint.StaticPart ajc$tjp_94;
    private static JoinPoint.StaticPart ajc$tjp_95;
    private static JoinPoint.StaticPart ajc$tjp_96;
    private static JoinPoint.StaticPart ajc$tjp_97;
    private static JoinPoint.StaticPart ajc$tjp_98;
    private static JoinPoint.StaticPart ajc$tjp_99;
    private static JoinPoint.StaticPart ajc$tjp_100;
    private static JoinPoint.StaticPart ajc$tjp_101;
    private static JoinPoint.StaticPart ajc$tjp_102;
    private static JoinPoint.StaticPart ajc$tjp_103;
    private static JoinPoint.StaticPart ajc$tjp_104;
    private static JoinPoint.StaticPart ajc$tjp_105;
    private static JoinPoint.StaticPart ajc$tjp_106;
    private static JoinPoint.StaticPart ajc$tjp_107;
    private static JoinPoint.StaticPart ajc$tjp_108;
    private static JoinPoint.StaticPart ajc$tjp_109;
    private static JoinPoint.StaticPart ajc$tjp_110;
    private static JoinPoint.StaticPart ajc$tjp_111;
    private static JoinPoint.StaticPart ajc$tjp_112;
    private static JoinPoint.StaticPart ajc$tjp_113;

    // ---- Skills ----

    @Override
    public UserGroupFullValue createSkill(String skillName) 
            throws FinderException, CreateException, SkillCountLimitException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_86, this, this, skillName);
        try
        {
            return (UserGroupFullValue) createSkill_aroundBody173$advice(this, skillName, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<UserGroupFullValue> getSkills()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_87, this, this);
        try
        {
            return (Collection) getSkills_aroundBody175$advice(this, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeSkill(final String skillNameToRemove) throws FinderException, RemovingObjectIsInUseException, RemoveException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_88, this, this, skillNameToRemove);
        try
        {
            removeSkill_aroundBody177$advice(this, skillNameToRemove, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveSkill(final UserGroupFullValue skill) throws FinderException, MaxPlayFileCountExceededException, SkillPromptNotFoundException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_89, this, this, skill);
        try
        {
            saveSkill_aroundBody179$advice(this, skill, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UserGroupFullValue getSkillAttributes(final Long id) throws FinderException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_90, this, this, id);
        try
        {
            return (UserGroupFullValue) getSkillAttributes_aroundBody181$advice(this, id, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private UserGroupLocal checkAccessAndGetSkill(final String skillName) throws FinderException
    {
        checkAccessSession();

        try
        {
            Long partition = ccs.getPartitionId();
            return CustomerLocalHomes.getUserGroupHome(partition).findByName(ccs.getDomainId(), skillName);
        }
        catch (javax.ejb.FinderException ex)
        {
            log.warn("failed to find UserGroup (skill) by name '" + skillName + "'", ex);
            throw ex;
        }
        catch (Throwable th)
        {
            javax.ejb.FinderException ex =
                    new javax.ejb.FinderException("failed to find UserGroup (skill) by name '" + skillName + "'");
            ex.initCause(th);
            log.warn("CCAdminSessionImpl.checkAccessAndGetSkill failed", ex);
            throw ex;
        }
    }

    @Override
    public UploadFile uploadSkillGreeting(final String skillName) throws RemoteException, FinderException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_91, this, this, skillName);
        try
        {
            return (UploadFile) uploadSkillGreeting_aroundBody183$advice(this, skillName, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public RemoteBlockFile getSkillGreeting(final String skillName) throws RemoteException, FinderException, FileNotFoundException, FieldIsNotDefinedException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_92, this, this, skillName);
        try
        {
            return (RemoteBlockFile) getSkillGreeting_aroundBody185$advice(this, skillName, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean skillHasGreeting(final String skillName) throws FinderException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_93, this, this, skillName);
        try
        {
            return Conversions.booleanValue(skillHasGreeting_aroundBody187$advice(this, skillName, point,
                    UIClientLogger.aspectOf(), null, point));
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void resetSkillGreeting(final String skillName) throws FileNotFoundException, FinderException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_94, this, this, skillName);
        try
        {
            resetSkillGreeting_aroundBody189$advice(this, skillName, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void copySkillGreeting(final String skillFrom, final String skillTo)
            throws FinderException, FileNotFoundException, CopyException,
            SkillAlreadyHasGreetingException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_95, this, this, skillFrom, skillTo);
        try
        {
            copySkillGreeting_aroundBody191$advice(this, skillFrom, skillTo, point, UIClientLogger.aspectOf(), null,
                    point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    // ---- Dispositions ----

    @Override
    public PDDispositionFullValue createDisposition(String dispositionName) 
            throws FinderException, CreateException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_96, this, this, dispositionName);
        try
        {
            return (PDDispositionFullValue) createDisposition_aroundBody193$advice(this, dispositionName, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<PDDispositionFullValue> getDispositions()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_97, this, this);
        try
        {
            return (Collection) getDispositions_aroundBody195$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeDisposition(String dispositionToRemove)
            throws FinderException, RemovingObjectIsInUseException, RemoveException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_98, this, this, dispositionToRemove);
        try
        {
            removeDisposition_aroundBody197$advice(this, dispositionToRemove, point, UIClientLogger.aspectOf(), null,
                    point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveDisposition(PDDispositionFullValue disposition)
            throws FinderException, PromptNotFoundException, IVRScriptNotFoundException,
            BothIVRAndPromptAreSpecifiedInDispoException, DispositionTypeChangeException,
            AnsMachineTimeoutIsInvalidException, ScriptException, DispositionAlreadyExistsException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_99, this, this, disposition);
        try
        {
            saveDisposition_aroundBody199$advice(this, disposition, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public PDDispositionFullValue getDispositionAttributes(Long id)
            throws FinderException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_100, this, this, id);
        try
        {
            return (PDDispositionFullValue) getDispositionAttributes_aroundBody201$advice(this, id, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void testEmailNotification(String dispositionName, PDEmailValue email)
            throws Exception
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_101, this, this, dispositionName, email);
        try
        {
            testEmailNotification_aroundBody203$advice(this, dispositionName, email, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String testIMNotification(String dispositionName, Collection<Long> users) throws Exception
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_102, this, this, dispositionName, users);
        try
        {
            return (String) testIMNotification_aroundBody205$advice(this, dispositionName, users, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    // ---- Lists ----

    @Override
    public PDListValue createList(String listName)
            throws NameUniquenessException, CreateException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_103, this, this, listName);
        try
        {
            return (PDListValue) createList_aroundBody207$advice(this, listName, point, UIClientLogger.aspectOf(),
                    null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<PDListValue> getLists()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_104, this, this);
        try
        {
            return (Collection) getLists_aroundBody209$advice(this, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<PDListValue> retrieveCallLists()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_105, this, this);
        try
        {
            return (Collection) retrieveCallLists_aroundBody211$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void refreshLists()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_106, this, this);
        try
        {
            refreshLists_aroundBody213$advice(this, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeList(final long listId)
            throws ObjectNotFoundException, RemovingObjectIsInUseException, RemoveException,
            ScheduleIsProcessingException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_107, this, this, Conversions.longObject(listId));
        try
        {
            removeList_aroundBody215$advice(this, listId, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveList(final PDListValue list) throws FinderException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_108, this, this, list);
        try
        {
            saveList_aroundBody217$advice(this, list, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public PDListCRMData getCRMDataForList(final long listId, final List<Long> crmFields, final String[] startFrom, final int length)
            throws Exception
    {
        Object[] args = new Object[4];
        args[0] = Conversions.longObject(listId);
        args[1] = crmFields;
        args[2] = startFrom;
        args[3] = Conversions.intObject(length);
        JoinPoint point = Factory.makeJP(ajc$tjp_109, this, this, args);
        try
        {
            return (PDListCRMData) getCRMDataForList_aroundBody219$advice(this, listId, crmFields, startFrom, length,
                    point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public PDListValue getList(final String listName) throws FinderException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_110, this, this, listName);
        try
        {
            return (PDListValue) getList_aroundBody221$advice(this, listName, point, UIClientLogger.aspectOf(), null,
                    point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    // ---- Campaigns ----

    @Override
    public PDCampaignValue createCampaign(String campaignName, int type) 
            throws FinderException, CreateException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_111, this, this, campaignName, Conversions.intObject(type));
        try
        {
            return (PDCampaignValue) createCampaign_aroundBody223$advice(this, campaignName, type, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<PDCampaignValue> getCampaigns()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_112, this, this);
        try
        {
            return (Collection) getCampaigns_aroundBody225$advice(this, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeCampaign(long campaignId, final ReconfigOperations reconfOps)
            throws RemovingObjectIsInUseException, RemoveException, ScheduleIsProcessingException,
            CampaignInUseException, IllegalCampaignStateException, CampaignDoesNotExistException,
            MaintenanceModeStartedException, CanNotCreateCampaignMgrInstanceException,
            CampaignIsUsedAsDefaultForManualExternalCallsRemovingException,
            RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_113, this, this, Conversions.longObject(campaignId), reconfOps);
        try
        {
            removeCampaign_aroundBody227$advice(this, campaignId, reconfOps, point, UIClientLogger.aspectOf(), null,
                    point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

}
