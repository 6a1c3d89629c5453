package com.syratec.cc.spi;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupFullValue;
import com.syratec.cc.interfaces.CAVGroupValue;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CannotChangeAgentActivityStatusUsedInIvrException;
import com.syratec.cc.interfaces.CannotRemoveAgentRoleUsedInIvrException;
import com.syratec.cc.interfaces.CannotRemoveUserRoleUsedInAgentGroupException;
import com.syratec.cc.interfaces.DNISAlreadyAssignedException;
import com.syratec.cc.interfaces.DNISNotFoundException;
import com.syratec.cc.interfaces.ExtensionAlreadyInUseByCampaignException;
import com.syratec.cc.interfaces.ExtensionAlreadyInUseByUserException;
import com.syratec.cc.interfaces.ExtensionIncorrectFormatException;
import com.syratec.cc.interfaces.ExtensionLengthTooLargeException;
import com.syratec.cc.interfaces.ExtensionLengthTooSmallException;
import com.syratec.cc.interfaces.FieldIsNotDefinedException;
import com.syratec.cc.interfaces.IncorrectFlagsException;
import com.syratec.cc.interfaces.MaxCCFCountException;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.ProfileWasChangedException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.UserHasNoRequiredRoleException;
import com.syratec.cc.interfaces.UserNameAlreadyExistsException;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.interfaces.VerintUserProfileException;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.cc.userprofile.CanNotAddUsersToUserProfileException;
import com.syratec.inf.interfaces.PwdPolicyViolationException;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UserExpirationInfo;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.nice.NiceLicenseException;
import com.syratec.nice.NiceScreenWrongConfigException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {
    // Join point descriptors; each public method below runs its body through the UIClientLogger advice.
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static JoinPoint.StaticPart ajc$tjp_66;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static JoinPoint.StaticPart ajc$tjp_69;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static JoinPoint.StaticPart ajc$tjp_72;
    private static JoinPoint.StaticPart ajc$tjp_73;
    private static JoinPoint.StaticPart ajc$tjp_74;
    private static JoinPoint.StaticPart ajc$tjp_75;
    private static JoinPoint.StaticPart ajc$tjp_76;
    private static JoinPoint.StaticPart ajc$tjp_77;
    private static JoinPoint.StaticPart ajc$tjp_78;
    private static JoinPoint.StaticPart ajc$tjp_79;
    private static JoinPoint.StaticPart ajc$tjp_80;
    private static JoinPoint.StaticPart ajc$tjp_81;
    private static JoinPoint.StaticPart ajc$tjp_82;
    private static JoinPoint.StaticPart ajc$tjp_83;
    private static JoinPoint.StaticPart ajc$tjp_84;
    private static JoinPoint.StaticPart ajc$tjp_85;

    /** 
     * Get users.
     */
    @Override
    public Collection<UserValue> getUsers() {
        JoinPoint point = Factory.makeJP(ajc$tjp_57, this, this);
        try {
            return (Collection) getUsers_aroundBody115$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Remove user.
     */
    @Override
    public void removeUser(String userNameToRemove) 
    throws FinderException
            , RemovingObjectIsInUseException, RemoveException
            , RemovingObjectIsInUseByCampaignDispositionException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_58, this, this, userNameToRemove);
        try {
            removeUser_aroundBody117$advice(this, userNameToRemove, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Resets Pin for the user. 
     * @throws javax.ejb.FinderException 
     */
    @Override
    public void resetPin(Long id, String pin) throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_59, this, this, id, pin);
        try {
            resetPin_aroundBody119$advice(this, id, pin, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
    
    @Override
    public void resetPin(Long id) throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_60, this, this, id);
        try {
            resetPin_aroundBody121$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveUser(UserValue user) throws FinderException, CannotRemoveAgentRoleUsedInIvrException, CannotChangeAgentActivityStatusUsedInIvrException
            , CannotRemoveUserRoleUsedInAgentGroupException, ExtensionAlreadyInUseByCampaignException, ExtensionAlreadyInUseByUserException
            , ExtensionLengthTooSmallException, ExtensionLengthTooLargeException
            , ExtensionIncorrectFormatException, UserNameAlreadyExistsException    
            , NiceLicenseException, NiceScreenWrongConfigException
            , ProfileWasChangedException, PwdPolicyViolationException,
            DNISAlreadyAssignedException, DNISNotFoundException, IncorrectFlagsException, PhoenixDomainConfigException
            , RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_61, this, this, user);
        try {
            saveUser_aroundBody123$advice(this, user, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * @throws javax.ejb.FinderException 
     */
    @Override
    public UserValue getUserAttributes(Long userId) throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_62, this, this, userId);
        try {
            return (UserValue) getUserAttributes_aroundBody125$advice(this, userId, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Check if user has greeting.
     * @throws javax.ejb.FinderException 
     */
    @Override
    public boolean userHasGreeting(long userId) throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_63, this, this, Conversions.longObject(userId));
        try {
            return Conversions.booleanValue(userHasGreeting_aroundBody127$advice(this, userId, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Reset user greeting.
     * @throws javax.ejb.FinderException  
     */
    @Override
    public void resetUserGreeting(long userId) throws IOException, FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_64, this, this, Conversions.longObject(userId));
        try {
            resetUserGreeting_aroundBody129$advice(this, userId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * @param userName String - unique user name
     * @throws com.syratec.cc.interfaces.FieldIsNotDefinedException 
     * @throws javax.ejb.FinderException 
     * @throws java.rmi.RemoteException 
     */
    @Override
    public RemoteBlockFile getUserGreeting(String userName) throws FinderException, RemoteException, FieldIsNotDefinedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_65, this, this, userName);
        try {
            return (RemoteBlockFile) getUserGreeting_aroundBody131$advice(this, userName, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Get the list of users which password or account is to expire
     * @return Collection of UserExpirationInfo
     */
    @Override
    public Collection<UserExpirationInfo> getSoonExpireUsers() {
        JoinPoint point = Factory.makeJP(ajc$tjp_66, this, this);
        try {
            return (Collection) getSoonExpireUsers_aroundBody133$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    @Deprecated
    public Collection<CAVGroupFullValue> deprecatedGetCAVGroups() {
        JoinPoint point = Factory.makeJP(ajc$tjp_67, this, this);
        try {
            return (Collection) deprecatedGetCAVGroups_aroundBody135$advice(this, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Create cav group.
     */
    @Override
    public long createCAVGroup(CAVGroupValue cavGroup) throws NameUniquenessException {
        JoinPoint point = Factory.makeJP(ajc$tjp_68, this, this, cavGroup);
        try {
            return Conversions.longValue(createCAVGroup_aroundBody137$advice(this, cavGroup, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Create cav group.
     */
    @Override
    public long deprecatedCreateCAVGroup(CAVGroupFullValue cavGroup) throws NameUniquenessException {
        JoinPoint point = Factory.makeJP(ajc$tjp_69, this, this, cavGroup);
        try {
            return Conversions.longValue(deprecatedCreateCAVGroup_aroundBody139$advice(this, cavGroup, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Remove cav group.
     * @param cavGroupId long - the key value of the TCCavGroup row to be deleted.
     * @throws javax.ejb.ObjectNotFoundException 
     */
    @Override
    public void removeCAVGroup(long cavGroupId) throws ObjectNotFoundException, RemovingObjectIsInUseException {
        JoinPoint point = Factory.makeJP(ajc$tjp_70, this, this, Conversions.longObject(cavGroupId));
        try {
            removeCAVGroup_aroundBody141$advice(this, cavGroupId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Save cav group.
     * @throws javax.ejb.ObjectNotFoundException 
     */
    @Override
    public void saveCAVGroup(CAVGroupValue cavGroup) throws ObjectNotFoundException, NameUniquenessException {
        JoinPoint point = Factory.makeJP(ajc$tjp_71, this, this, cavGroup);
        try {
            saveCAVGroup_aroundBody143$advice(this, cavGroup, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Save cav group.
     * @throws javax.ejb.ObjectNotFoundException 
     */
    @Override
    public void deprecatedSaveCAVGroup(CAVGroupFullValue cavGroup) throws ObjectNotFoundException, NameUniquenessException {
        JoinPoint point = Factory.makeJP(ajc$tjp_72, this, this, cavGroup);
        try {
            deprecatedSaveCAVGroup_aroundBody145$advice(this, cavGroup, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * @return Collection of CAV
     * @throws java.rmi.RemoteException 
     */
    @Override
    public Collection<CAVFullValue> getCAVs() throws RemoteException{
        JoinPoint point = Factory.makeJP(ajc$tjp_73, this, this);
        try {
            return (Collection) getCAVs_aroundBody147$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * @param cav CAV to create
     * @throws java.rmi.RemoteException 
     */
    @Override
    public long createCAV(CAVFullValue cav) throws RemoteException, NameUniquenessException, MaxCCFCountException {
        JoinPoint point = Factory.makeJP(ajc$tjp_74, this, this, cav);
        try {
            return Conversions.longValue(createCAV_aroundBody149$advice(this, cav, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * @param cavId long - the key value of the TCCav row to be deleted.
     * @throws javax.ejb.RemoveException 
     * @throws java.rmi.RemoteException 
     */
    @Override
    public void removeCAV(long cavId) throws RemoteException, ObjectNotFoundException, RemovingObjectIsInUseException, RemoveException {
        JoinPoint point = Factory.makeJP(ajc$tjp_75, this, this, Conversions.longObject(cavId));
        try {
            removeCAV_aroundBody151$advice(this, cavId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * @param cav CAV to save
     * @throws java.rmi.RemoteException 
     */
    @Override
    public void saveCAV(CAVFullValue cav) throws RemoteException, ObjectNotFoundException, NameUniquenessException, MaxCCFCountException {
        JoinPoint point = Factory.makeJP(ajc$tjp_76, this, this, cav);
        try {
            saveCAV_aroundBody153$advice(this, cav, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<UserProfileFullValue> getUserProfiles() {
        JoinPoint point = Factory.makeJP(ajc$tjp_77, this, this);
        try {
            return (Collection) getUserProfiles_aroundBody155$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UserProfileFullValue getUserProfileAttributes(long userProfileId) throws ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_78, this, this, Conversions.longObject(userProfileId));
        try {
            return (UserProfileFullValue) getUserProfileAttributes_aroundBody157$advice(this, userProfileId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Create user profile.
     * @throws java.rmi.RemoteException 
     */
    @Override
    public long createUserProfile(UserProfileFullValue userProfile) throws NameUniquenessException, CanNotAddUsersToUserProfileException,
            NiceLicenseException, NiceScreenWrongConfigException, VerintUserProfileException, RemoteException{
        JoinPoint point = Factory.makeJP(ajc$tjp_79, this, this, userProfile);
        try {
            return Conversions.longValue(createUserProfile_aroundBody159$advice(this, userProfile, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * @throws javax.ejb.ObjectNotFoundException
     * @throws java.rmi.RemoteException 
     */
    @Override
    public void removeUserProfile(long userProfileId) throws ObjectNotFoundException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_80, this, this, Conversions.longObject(userProfileId));
        try {
            removeUserProfile_aroundBody161$advice(this, userProfileId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Save user profile.
     * @throws javax.ejb.ObjectNotFoundException
     * @throws java.rmi.RemoteException 
     */
    @Override
    public void saveUserProfile(UserProfileFullValue userProfile) throws ObjectNotFoundException, NameUniquenessException, CanNotAddUsersToUserProfileException,
            NiceLicenseException, NiceScreenWrongConfigException, VerintUserProfileException, RemoteException{
        JoinPoint point = Factory.makeJP(ajc$tjp_81, this, this, userProfile);
        try {
            saveUserProfile_aroundBody163$advice(this, userProfile, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Get agent groups.
     */
    @Override
    public Collection<AgentGroupFullValue> getAgentGroups(){
        JoinPoint point = Factory.makeJP(ajc$tjp_82, this, this);
        try {
            return (Collection) getAgentGroups_aroundBody165$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Create an AgentGroup.
     *
     * @throws javax.ejb.ObjectNotFoundException 
     * @throws java.rmi.RemoteException 
     */
    @Override
    public long createAgentGroup(AgentGroupFullValue agentGroup)    
    throws NameUniquenessException
            , ObjectNotFoundException, UserHasNoRequiredRoleException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_83, this, this, agentGroup);
        try {
            return Conversions.longValue(createAgentGroup_aroundBody167$advice(this, agentGroup, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Remove agent group.
     * @param agentGroupId long - the key value of the TCAgentGroup row to be deleted.
     * @throws javax.ejb.ObjectNotFoundException 
     * @throws java.rmi.RemoteException 
     */
    @Override
    public void removeAgentGroup(long agentGroupId) throws ObjectNotFoundException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_84, this, this, Conversions.longObject(agentGroupId));
        try {
            removeAgentGroup_aroundBody169$advice(this, agentGroupId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Save agent group.
     * @throws javax.ejb.ObjectNotFoundException 
     * @throws java.rmi.RemoteException 
     */
    @Override
    public void saveAgentGroup(AgentGroupFullValue agentGroup)
    throws ObjectNotFoundException
            , NameUniquenessException, UserHasNoRequiredRoleException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_85, this, this, agentGroup);
        try {
            saveAgentGroup_aroundBody171$advice(this, agentGroup, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private com.syratec.audit.event.AgentGroupFullValue.Builder fulfillAgentGroupFullValue(AgentGroupFullValue agentGroup) {
    	return fulfillAgentGroupFullValue(agentGroup.getId().longValue(), agentGroup);
    }
    
    private com.syratec.audit.event.AgentGroupFullValue.Builder fulfillAgentGroupFullValue(long id, AgentGroupFullValue agentGroup) {
    	com.syratec.audit.event.AgentGroupFullValue.Builder builder = com.syratec.audit.event.AgentGroupFullValue.newBuilder()
        		.setId(id).setName(agentGroup.getName());
        if (agentGroup.getDescription() != null) {
        	builder.setDescription(agentGroup.getDescription());
        }
        
    	return builder;
    }
}
