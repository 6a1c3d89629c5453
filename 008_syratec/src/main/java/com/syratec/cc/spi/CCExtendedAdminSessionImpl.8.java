package com.syratec.cc.spi;

import com.syratec.aop.AutoPingExtendedAdminSessionAspect;
import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.EntityId;
import com.syratec.cc.interfaces.IvrScriptIconValue;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.LanguagePromptLightValue;
import com.syratec.cc.interfaces.NonFilePromptTypeException;
import com.syratec.cc.interfaces.OwnershipValue;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.google.common.collect.Sets;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.ejb.FinderException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.slf4j.Logger;

@SuppressWarnings({"rawtypes", "MethodMayBeStatic"})
public class CCExtendedAdminSessionImpl extends CCAdminSessionImpl implements CCExtendedAdminSession {

    private static final IvrScriptValue getIvrScript_aroundBody82(CCExtendedAdminSessionImpl ajc$this,
            String ivrScriptName, JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            ajc$this.checkAccessSession();
            IvrScriptValue value = getObjectByName(ajc$this.ccs.getObjectsManager().getCache().getIvrScripts(),
                    ivrScriptName);
            ajc$this.checkUserCanReadFullIvrScript(value.getId());
            return value;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static final Object getIvrScript_aroundBody83$advice(CCExtendedAdminSessionImpl ajc$this,
            String ivrScriptName, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getIvrScript_aroundBody82(ajc$this, ivrScriptName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final IvrScriptValue getIvrScript_aroundBody84(CCExtendedAdminSessionImpl ajc$this, Long ivrScriptId,
            JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            ajc$this.checkAccessSession();
            ajc$this.checkUserCanReadFullIvrScript(ivrScriptId);
            return getObjectById(ajc$this.ccs.getObjectsManager().getCache().getIvrScripts(), ivrScriptId);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static final Object getIvrScript_aroundBody85$advice(CCExtendedAdminSessionImpl ajc$this, Long ivrScriptId,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getIvrScript_aroundBody84(ajc$this, ivrScriptId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<IvrScriptLightValue> getLightIvrScripts_aroundBody86(CCExtendedAdminSessionImpl ajc$this,
            String patternName, JoinPoint point) {
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
        }
        ajc$this.checkAccessSession();
        return ajc$this.ccs.getObjectsManager().getCache().getIvrScripts().getValues()
                .stream()
                .filter(ivrScriptValue -> Pattern.compile(patternName).matcher(ivrScriptValue.getName()).matches())
                .map(IvrScriptValue::toLightValue)
                .collect(Collectors.toList());
    }

    private static final Object getLightIvrScripts_aroundBody87$advice(CCExtendedAdminSessionImpl ajc$this,
            String patternName, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getLightIvrScripts_aroundBody86(ajc$this, patternName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final IvrScriptLightValue getLightIvrScript_aroundBody88(CCExtendedAdminSessionImpl ajc$this,
            Long ivrScriptId, JoinPoint point) {
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
        }
        ajc$this.checkAccessSession();
        return ajc$this.ccs.getConfigManager().getIvrScriptAttributes(ajc$this.sessionID, ivrScriptId).toLightValue();
    }

    private static final Object getLightIvrScript_aroundBody89$advice(CCExtendedAdminSessionImpl ajc$this,
            Long ivrScriptId, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getLightIvrScript_aroundBody88(ajc$this, ivrScriptId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * NOTE: only IVR Script Ownerships could be retrieved for now
     */
    private static final Map<Long, OwnershipValue> getIvrScriptOwnerships_aroundBody90(CCExtendedAdminSessionImpl ajc$this,
            Collection<Long> scriptIds, JoinPoint point) {
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
        }
        ajc$this.checkAccessSession();
        Collection<OwnershipValue> objectOwnerships = ajc$this.ccs.getObjectOwnershipManager().getOwnerships();
        return objectOwnerships.stream()
                .filter(ownershipValue -> {
                    if (!ownershipValue.getEntityId().getType().equals(EntityId.EntityType.IVR)) return false;
                    return scriptIds == null || scriptIds.contains(ownershipValue.getEntityId().getId());
                })
                .collect(Collectors.toMap(ownershipValue -> ownershipValue.getEntityId().getId(), ownershipValue -> ownershipValue));
    }

    private static final Object getIvrScriptOwnerships_aroundBody91$advice(CCExtendedAdminSessionImpl ajc$this,
            Collection<Long> scriptIds, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getIvrScriptOwnerships_aroundBody90(ajc$this, scriptIds, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Map<Long, IvrScriptIconValue> getIvrScriptIconsMap_aroundBody92(CCExtendedAdminSessionImpl ajc$this,
            Collection<Long> scriptIds, JoinPoint point) {
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
        }
        ajc$this.checkAccessSession();
        Collection<IvrScriptIconValue> icons = ajc$this.ccs.getObjectsManager().getCache().getIvrScriptIcons().getValues();
        return icons.stream()
                .filter(iconValue -> scriptIds == null || scriptIds.contains(iconValue.getId()))
                .collect(Collectors.toMap(IvrScriptIconValue::getId, iconValue -> iconValue));
    }

    private static final Object getIvrScriptIconsMap_aroundBody93$advice(CCExtendedAdminSessionImpl ajc$this,
            Collection<Long> scriptIds, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getIvrScriptIconsMap_aroundBody92(ajc$this, scriptIds, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final IvrScriptValue createIvrScript_aroundBody94(CCExtendedAdminSessionImpl ajc$this,
            IvrScriptValue value, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            ajc$this.checkAccessSession();
            value.setId(-1L);
            return ajc$this.ccs.getConfigManager().createIvrScript(value, true);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static final Object createIvrScript_aroundBody95$advice(CCExtendedAdminSessionImpl ajc$this,
            IvrScriptValue value, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = createIvrScript_aroundBody94(ajc$this, value, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    //===================================================================
    //==================== PROMPT TYPES =================================
    //===================================================================

    private static final PromptValue getPromptValue_aroundBody96(CCExtendedAdminSessionImpl ajc$this, String promptName,
            JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            ajc$this.checkAccessSession();
            return getObjectByName(ajc$this.ccs.getObjectsManager().getCache().getPrompts(), promptName);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static final Object getPromptValue_aroundBody97$advice(CCExtendedAdminSessionImpl ajc$this,
            String promptName, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getPromptValue_aroundBody96(ajc$this, promptName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Finds the prompts whose names match the given pattern and returns them as light values
     * together with their description and languages.
     */
    private static final Collection<LanguagePromptLightValue> getPromptsByNamePattern_aroundBody98(CCExtendedAdminSessionImpl ajc$this,
            String name, JoinPoint point) {
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
        }
        ajc$this.checkAccessSession();
        if (ajc$this.log.isInfoEnabled()) {
            ajc$this.log.info("Attempting to getPromptsByNamePattern '" + name + "'");
        }
        Collection<LanguagePromptLightValue> promptValues = ajc$this.ccs.getObjectsManager().getCache().getPrompts().findByNamePattern(name).stream()
                .map(promptValue -> LanguagePromptLightValue.builder()
                        .description(promptValue.getDescription())
                        .languages(Sets.newHashSet(promptValue.getLanguagePrompts().keySet()))
                        .promptLightValue(promptValue.toLightValue())
                        .build())
                .collect(Collectors.toList());
        if (ajc$this.log.isInfoEnabled()) {
            ajc$this.log.info("Got " + promptValues.size() + " prompt(s)");
        }
        return promptValues;
    }

    private static final Object getPromptsByNamePattern_aroundBody99$advice(CCExtendedAdminSessionImpl ajc$this,
            String pattern, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getPromptsByNamePattern_aroundBody98(ajc$this, pattern, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final RemoteBlockFile getPromptFile_aroundBody100(CCExtendedAdminSessionImpl ajc$this, Long promptId,
            JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            ajc$this.checkAccessSession();
            if (ajc$this.log.isDebugEnabled()) {
                ajc$this.log.debug("Attemping to getPrompt " + promptId);
            }
            try {
                return ajc$this.ccs.getPromptManager().getPromptFile(ajc$this.sessionID, promptId);
            } catch (FinderException e) {
                ajc$this.log.error("can't get prompt. EJB exception", e);
                throw new FileNotFoundException("Can't find prompt data");
            } catch (NonFilePromptTypeException e) {
                ajc$this.log.error("can't obtain file from prompt of non-file type", e);
                throw e;
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
