package com.syratec.cc.spi;

import com.syratec.aop.AutoPingExtendedAdminSessionAspect;
import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.util.CastUtils;
import com.google.common.collect.ImmutableList;
import java.util.Collection;
import java.util.Comparator;
import java.util.stream.Collectors;
import javax.ejb.ObjectNotFoundException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;

public class CCExtendedAdminSessionImpl extends CCAdminSessionImpl implements CCExtendedAdminSession {

    private final static Object getPromptFile_aroundBody101$advice(final CCExtendedAdminSessionImpl _this,
            final Long promptId, final JoinPoint joinPoint, final UIClientLogger uiClientLoggerAspect,
            final AroundClosure aroundClosure, final JoinPoint enclosingJoinPoint) {
        Object result = (Object) null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            result = getPromptFile_aroundBody100(_this, promptId, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix((Object) enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    private final static Collection getStationGroups_aroundBody102(final CCExtendedAdminSessionImpl _this,
            final JoinPoint point) {
        if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
            AutoPingExtendedAdminSessionAspect
                    .aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                            point);
        }
        _this.checkAccessSession();
        return _this.ccs.getConfigManager().getStationGroups(_this.sessionID);
    }

    private final static Object getStationGroups_aroundBody103$advice(final CCExtendedAdminSessionImpl _this,
            final JoinPoint joinPoint, final UIClientLogger uiClientLoggerAspect,
            final AroundClosure aroundClosure, final JoinPoint enclosingJoinPoint) {
        Object result = (Object) null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            result = getStationGroups_aroundBody102(_this, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix((Object) enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    private final static long createAuthProfile_aroundBody104(final CCExtendedAdminSessionImpl _this,
            final AuthProfileValue authProfileValue, final JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(
                    point);
            if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                    || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
                AutoPingExtendedAdminSessionAspect
                        .aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                                point);
            }
            _this.checkAccessSession();
            if (_this.log.isInfoEnabled()) {
                _this.log.info("Attempting to createAuthProfile" + '('
                        + "name=" + authProfileValue.getName() + ')');
            }
            return _this.ccs.getConfigManager().getAuthProfileManager()
                    .createAuthProfile(authProfileValue);
        } catch (Throwable undeclared) {
            // checked exceptions pass through undeclared
            throw rethrow$(undeclared);
        }
    }

    private final static Object createAuthProfile_aroundBody105$advice(final CCExtendedAdminSessionImpl _this,
            final AuthProfileValue authProfileValue, final JoinPoint joinPoint,
            final UIClientLogger uiClientLoggerAspect, final AroundClosure aroundClosure,
            final JoinPoint enclosingJoinPoint) {
        Object result = (Object) null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            result = Conversions
                    .longObject(createAuthProfile_aroundBody104(_this, authProfileValue, joinPoint));
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix((Object) enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    private final static void updateAuthProfile_aroundBody106(final CCExtendedAdminSessionImpl _this,
            final AuthProfileValue authProfileValue, final JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(
                    point);
            if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                    || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
                AutoPingExtendedAdminSessionAspect
                        .aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                                point);
            }
            _this.checkAccessSession();
            if (_this.log.isInfoEnabled()) {
                _this.log.info("Attempting to updateAuthProfile" + '('
                        + "profileId=" + authProfileValue.getId() + ')');
            }
            _this.ccs.getConfigManager().getAuthProfileManager()
                    .updateAuthProfile(authProfileValue);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private final static Object updateAuthProfile_aroundBody107$advice(final CCExtendedAdminSessionImpl _this,
            final AuthProfileValue authProfileValue, final JoinPoint joinPoint,
            final UIClientLogger uiClientLoggerAspect, final AroundClosure aroundClosure,
            final JoinPoint enclosingJoinPoint) {
        Object result = (Object) null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            updateAuthProfile_aroundBody106(_this, authProfileValue, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix((Object) enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    private final static void removeAuthProfile_aroundBody108(final CCExtendedAdminSessionImpl _this,
            final Long profileId, final JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(
                    point);
            if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                    || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
                AutoPingExtendedAdminSessionAspect
                        .aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                                point);
            }
            _this.checkAccessSession();
            if (_this.log.isInfoEnabled()) {
                _this.log.info("Attempting to removeAuthProfile" + '('
                        + "profileId=" + profileId + ')');
            }
            _this.ccs.getConfigManager().getAuthProfileManager()
                    .removeAuthProfile(profileId, _this.getRoledUserId());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private final static Object removeAuthProfile_aroundBody109$advice(final CCExtendedAdminSessionImpl _this,
            final Long profileId, final JoinPoint joinPoint, final UIClientLogger uiClientLoggerAspect,
            final AroundClosure aroundClosure, final JoinPoint enclosingJoinPoint) {
        Object result = (Object) null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            removeAuthProfile_aroundBody108(_this, profileId, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix((Object) enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    private final static NamedIdObject getObjectById_aroundBody110(final CCExtendedAdminSessionImpl _this,
            final ObjectType objectType, final Long id, final JoinPoint point) {
        try {
            if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                    || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
                AutoPingExtendedAdminSessionAspect
                        .aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                                point);
            }
            _this.checkAccessSession();
            if (_this.log.isInfoEnabled()) {
                _this.log.info("Attempting to getObjectById" + '('
                        + "objectType=" + objectType + ", id=" + id + ')');
            }
            ObjectStorage<? extends NamedIdObject<Long>> storage = _this.ccs.getObjectsManager()
                    .getStorage(objectType);
            if (storage == null) {
                throw new ObjectNotFoundException("Cannot find storage of type="
                        + objectType);
            }
            return getObjectById(storage, id);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private final static Object getObjectById_aroundBody111$advice(final CCExtendedAdminSessionImpl _this,
            final ObjectType objectType, final Long id, final JoinPoint joinPoint,
            final UIClientLogger uiClientLoggerAspect, final AroundClosure aroundClosure,
            final JoinPoint enclosingJoinPoint) {
        Object result = (Object) null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            result = getObjectById_aroundBody110(_this, objectType, id, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix((Object) enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    private final static Collection getObjectsByIds_aroundBody112(final CCExtendedAdminSessionImpl _this,
            final ObjectType objectType, final Collection ids, final JoinPoint point) {
        try {
            if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                    || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
                AutoPingExtendedAdminSessionAspect
                        .aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                                point);
            }
            _this.checkAccessSession();
            if (_this.log.isInfoEnabled()) {
                _this.log.info("Attempting to getObjectsByIds" + '('
                        + "objectType=" + objectType + ", ids=" + ids + ')');
            }
            ObjectStorage<? extends NamedIdObject<Long>> storage = _this.ccs.getObjectsManager()
                    .getStorage(objectType);
            if (storage == null) {
                throw new RuntimeException("Cannot find storage of type="
                        + objectType);
            }
            return getObjectsByIds(storage, ids);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private final static Object getObjectsByIds_aroundBody113$advice(final CCExtendedAdminSessionImpl _this,
            final ObjectType objectType, final Collection ids, final JoinPoint joinPoint,
            final UIClientLogger uiClientLoggerAspect, final AroundClosure aroundClosure,
            final JoinPoint enclosingJoinPoint) {
        Object result = (Object) null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            result = getObjectsByIds_aroundBody112(_this, objectType, ids, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix((Object) enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    private final static Collection getObjectsByNamePattern_aroundBody114(
            final CCExtendedAdminSessionImpl _this, final ObjectType objectType,
            final String namePattern, final JoinPoint point) {
        try {
            if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                    || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
                AutoPingExtendedAdminSessionAspect
                        .aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                                point);
            }
            _this.checkAccessSession();
            if (_this.log.isInfoEnabled()) {
                _this.log.info("Attempting to getObjectsByNamePattern" + '('
                        + "objectType=" + objectType + ", namePattern="
                        + namePattern + ')');
            }
            ObjectStorage<? extends NamedIdObject<Long>> storage = _this.ccs.getObjectsManager()
                    .getStorage(objectType);
            if (storage == null) {
                throw new ObjectNotFoundException("Cannot find storage of type="
                        + objectType);
            }
            return (Collection) storage.findByNamePattern(namePattern).stream()
                    .map(object -> (NamedIdObject<Long>) CastUtils.cast(object))
                    .collect(Collectors.<NamedIdObject<Long>>toList());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private final static Object getObjectsByNamePattern_aroundBody115$advice(
            final CCExtendedAdminSessionImpl _this, final ObjectType objectType,
            final String namePattern, final JoinPoint joinPoint,
            final UIClientLogger uiClientLoggerAspect, final AroundClosure aroundClosure,
            final JoinPoint enclosingJoinPoint) {
        Object result = (Object) null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            result = getObjectsByNamePattern_aroundBody114(_this, objectType, namePattern, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix((Object) enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    private final static Collection getObjects_aroundBody116(final CCExtendedAdminSessionImpl _this,
            final ObjectType objectType, final long offset, final int limit,
            final JoinPoint point) {
        try {
            if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                    || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
                AutoPingExtendedAdminSessionAspect
                        .aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                                point);
            }
            _this.checkAccessSession();
            if (_this.log.isInfoEnabled()) {
                _this.log.info("Attempting to getObjects. [" + "objectType="
                        + objectType + ", offset=" + offset + ", limit=" + limit
                        + ']');
            }
            ObjectStorage<? extends NamedIdObject<Long>> storage = _this.ccs.getObjectsManager()
                    .getStorage(objectType);
            if (storage == null) {
                throw new ObjectNotFoundException("Cannot find storage of type="
                        + objectType);
            }
            if (limit <= 0) {
                return (Collection) ImmutableList.of();
            }
            // page through the values ordered by id
            return (Collection) storage.getValues().stream()
                    .sorted(Comparator.comparing(IdObject::getId,
                            Comparator.nullsFirst(Comparator.<Long>naturalOrder())))
                    .skip(offset).limit(limit).map(CastUtils::cast)
                    .collect(Collectors.<NamedIdObject<Long>>toList());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private final static Object getObjects_aroundBody117$advice(final CCExtendedAdminSessionImpl _this,
            final ObjectType objectType, final long offset, final int limit, final JoinPoint joinPoint,
            final UIClientLogger uiClientLoggerAspect, final AroundClosure aroundClosure,
            final JoinPoint enclosingJoinPoint) {
        Object result = (Object) null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            result = getObjects_aroundBody116(_this, objectType, offset, limit, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix((Object) enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }
}
