package com.syratec.cc.spi;

import com.syratec.aop.AutoPingExtendedAdminSessionAspect;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UserValue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CCExtendedAdminSessionImpl
        extends CCAdminSessionImpl
    implements CCExtendedAdminSession {

    private static final Collection getObjectsIds_aroundBody4(CCExtendedAdminSessionImpl a_this, ObjectType objectType, Collection names, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            a_this.checkAccessSession();
            return new ArrayList(getIdsByNames(names, a_this.getStorage(objectType)).values());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Map getIdsByNames_aroundBody6(CCExtendedAdminSessionImpl a_this, ObjectType objectType, Collection names, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            a_this.checkAccessSession();
            return getIdsByNames(names, a_this.getStorage(objectType));
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Map getNamesByIds_aroundBody8(CCExtendedAdminSessionImpl a_this, ObjectType objectType, Collection ids, JoinPoint thisJoinPoint) {
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
        }
        a_this.checkAccessSession();
        return getNamesByIds(ids, a_this.getStorage(objectType));
    }

    private static final UserValue getUser_aroundBody10(CCExtendedAdminSessionImpl a_this, String userName, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            a_this.checkAccessSession();
            if (a_this.log.isInfoEnabled()) a_this.log.info("Attempting to getUser - username: " + userName);
            UserValue user = getObjectByName(a_this.ccs.getObjectsManager().getCache().getUsers(), userName);
            if (a_this.log.isInfoEnabled()) a_this.log.info("Found user with name " + userName);
            return user;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final UserValue getUser_aroundBody12(CCExtendedAdminSessionImpl a_this, Long userId, JoinPoint thisJoinPoint) {
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
        }
        a_this.checkAccessSession();
        if (a_this.log.isInfoEnabled()) a_this.log.info("Attempting to getUser - userId: " + userId);
        UserValue user = getObjectById(a_this.ccs.getObjectsManager().getCache().getUsers(), userId);
        if (a_this.log.isInfoEnabled()) a_this.log.info("Found user with id " + userId);
        return user;
    }

    private static final Collection getUsers_aroundBody14(CCExtendedAdminSessionImpl a_this, String userNamePattern, JoinPoint thisJoinPoint) {
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
        }
        a_this.checkAccessSession();
        if (a_this.log.isInfoEnabled()) a_this.log.info("Attempting to getUsers with name matching regexp '" + userNamePattern + "'");
        Collection users = new ArrayList(a_this.ccs.getObjectsManager().getCache().getUsers().findByNamePattern(userNamePattern));
        if (a_this.log.isInfoEnabled()) a_this.log.info("Got " + users.size() + " user(s)");
        return users;
    }

    private static final Map getUsersByNames_aroundBody16(CCExtendedAdminSessionImpl a_this, Collection userNames, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            a_this.checkAccessSession();
            return getObjectsByName(userNames, a_this.ccs.getObjectsManager().getCache().getUsers());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final RemoteBlockFile getUserGreeting_aroundBody18(CCExtendedAdminSessionImpl a_this, Long userId, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            UserValue user = a_this.getUser(userId);
            return a_this.getUserGreeting(user.getName());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final UserGroupFullValue getSkill_aroundBody20(CCExtendedAdminSessionImpl a_this, String skillName, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            a_this.checkAccessSession();
            return getObjectByName(a_this.ccs.getObjectsManager().getCache().getSkills(), skillName);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Collection getSkills_aroundBody22(CCExtendedAdminSessionImpl a_this, String skillNamePattern, JoinPoint thisJoinPoint) {
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
        }
        a_this.checkAccessSession();
        return new ArrayList(a_this.ccs.getObjectsManager().getCache().getSkills().findByNamePattern(skillNamePattern));
    }

    // Logging around advice: logs invocation and return, wraps runtime exceptions into VCCServerRuntimeException
    private static final Object checkObjectExists_aroundBody3$advice(CCExtendedAdminSessionImpl a_this, ObjectType objectType, Collection ids, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            checkObjectExists_aroundBody2(a_this, objectType, ids, thisJoinPoint);
            returnValue = null;
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Object getObjectsIds_aroundBody5$advice(CCExtendedAdminSessionImpl a_this, ObjectType objectType, Collection names, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getObjectsIds_aroundBody4(a_this, objectType, names, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Object getIdsByNames_aroundBody7$advice(CCExtendedAdminSessionImpl a_this, ObjectType objectType, Collection names, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getIdsByNames_aroundBody6(a_this, objectType, names, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Object getNamesByIds_aroundBody9$advice(CCExtendedAdminSessionImpl a_this, ObjectType objectType, Collection ids, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getNamesByIds_aroundBody8(a_this, objectType, ids, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Object getUser_aroundBody11$advice(CCExtendedAdminSessionImpl a_this, String userName, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getUser_aroundBody10(a_this, userName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Object getUser_aroundBody13$advice(CCExtendedAdminSessionImpl a_this, Long userId, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getUser_aroundBody12(a_this, userId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Object getUsers_aroundBody15$advice(CCExtendedAdminSessionImpl a_this, String userNamePattern, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getUsers_aroundBody14(a_this, userNamePattern, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Object getUsersByNames_aroundBody17$advice(CCExtendedAdminSessionImpl a_this, Collection userNames, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getUsersByNames_aroundBody16(a_this, userNames, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Object getUserGreeting_aroundBody19$advice(CCExtendedAdminSessionImpl a_this, Long userId, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getUserGreeting_aroundBody18(a_this, userId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Object getSkill_aroundBody21$advice(CCExtendedAdminSessionImpl a_this, String skillName, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getSkill_aroundBody20(a_this, skillName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }
}
