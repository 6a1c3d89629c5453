package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.AdvancedConnectorValue;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.ConnectorConfigurationException;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.inf.UserSessionContext;
import com.syratec.validators.exceptions.EmptyValueException;
import com.syratec.validators.exceptions.InvalidCharactersException;
import com.syratec.validators.exceptions.InvalidValueLengthException;
import com.syratec.validators.exceptions.ValidationException;
import java.util.Collection;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {
    private static final Object getDialProfileFullValue_aroundBody263$advice(CCAdminSessionImpl ajc$this, Long profileId, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = getDialProfileFullValue_aroundBody262(ajc$this, profileId, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final SpeedDialAdapter createSpeedDial_aroundBody264(CCAdminSessionImpl ajc$this, String code, String number, String description, JoinPoint ajc$thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().createSpeedDial(code, number, description);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object createSpeedDial_aroundBody265$advice(CCAdminSessionImpl ajc$this, String code, String number, String description, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = createSpeedDial_aroundBody264(ajc$this, code, number, description, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getSpeedDials_aroundBody266(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint) {
        ajc$this.checkAccessSession();
        return ajc$this.ccs.getConfigManager().getSpeedDials();
    }

    private static final Object getSpeedDials_aroundBody267$advice(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = getSpeedDials_aroundBody266(ajc$this, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeSpeedDial_aroundBody268(CCAdminSessionImpl ajc$this, String code, JoinPoint ajc$thisJoinPoint) {
        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
        ajc$this.checkAccessSession();
        ajc$this.ccs.getConfigManager().removeSpeedDial(code, ajc$this.getRoledUserId());
    }

    private static final Object removeSpeedDial_aroundBody269$advice(CCAdminSessionImpl ajc$this, String code, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            removeSpeedDial_aroundBody268(ajc$this, code, ajc$thisJoinPoint);
            ajc$ret = null;
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void updateSpeedDial_aroundBody270(CCAdminSessionImpl ajc$this, SpeedDialAdapter speedDial, JoinPoint ajc$thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().updateSpeedDial(speedDial);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object updateSpeedDial_aroundBody271$advice(CCAdminSessionImpl ajc$this, SpeedDialAdapter speedDial, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            updateSpeedDial_aroundBody270(ajc$this, speedDial, ajc$thisJoinPoint);
            ajc$ret = null;
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long createConnector_aroundBody272(CCAdminSessionImpl ajc$this, ConnectorValue connectorValue, JoinPoint ajc$thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();

            UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
            Throwable primary = null;

            long connectorId;
            try {
                connectorId = ajc$this.ccs.getConnectors().createClassicConnector(connectorValue);
            } catch (Throwable t) {
                primary = t;
                throw t;
            } finally {
                if (guard != null) {
                    if (primary != null) {
                        try {
                            guard.close();
                        } catch (Throwable closeError) {
                            primary.addSuppressed(closeError);
                        }
                    } else {
                        guard.close();
                    }
                }

            }

            return connectorId;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object createConnector_aroundBody273$advice(CCAdminSessionImpl ajc$this, ConnectorValue connectorValue, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = Conversions.longObject(createConnector_aroundBody272(ajc$this, connectorValue, ajc$thisJoinPoint));
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long createAdvancedConnector_aroundBody274(CCAdminSessionImpl ajc$this, AdvancedConnectorValue connector, JoinPoint ajc$thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();

            try {
                UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
                Throwable primary = null;

                long connectorId;
                try {
                    connectorId = ajc$this.ccs.getConnectors().createAdvancedConnector(connector);
                } catch (Throwable t) {
                    primary = t;
                    throw t;
                } finally {
                    if (guard != null) {
                        if (primary != null) {
                            try {
                                guard.close();
                            } catch (Throwable closeError) {
                                primary.addSuppressed(closeError);
                            }
                        } else {
                            guard.close();
                        }
                    }

                }

                return connectorId;
            } catch (EmptyValueException | InvalidValueLengthException | InvalidCharactersException e) {
                ValidationException ve = e;
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.INVALID_DESCRIPTION, ve.getMessage(), ve);
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object createAdvancedConnector_aroundBody275$advice(CCAdminSessionImpl ajc$this, AdvancedConnectorValue connector, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = Conversions.longObject(createAdvancedConnector_aroundBody274(ajc$this, connector, ajc$thisJoinPoint));
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getClassicConnectors_aroundBody276(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint) {
        ajc$this.checkAccessSession();
        return ajc$this.ccs.getConnectors().getClassicConnectors();
    }

    private static final Object getClassicConnectors_aroundBody277$advice(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = getClassicConnectors_aroundBody276(ajc$this, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getAdvancedConnectors_aroundBody278(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint) {
        ajc$this.checkAccessSession();
        return ajc$this.ccs.getConnectors().getAdvancedConnectors();
    }

    private static final Object getAdvancedConnectors_aroundBody279$advice(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = getAdvancedConnectors_aroundBody278(ajc$this, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getConnectors_aroundBody280(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint) {
        ajc$this.checkAccessSession();
        return ajc$this.ccs.getConnectors().getLightConnectors();
    }

    private static final Object getConnectors_aroundBody281$advice(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = getConnectors_aroundBody280(ajc$this, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final ConnectorValue getClassicConnector_aroundBody282(CCAdminSessionImpl ajc$this, long id, JoinPoint ajc$thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return returnIfNotNull(ajc$this.ccs.getConnectors().getClassicConnectorById(id), "ClassicConnector id=" + id + " was not found");
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getClassicConnector_aroundBody283$advice(CCAdminSessionImpl ajc$this, long id, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = getClassicConnector_aroundBody282(ajc$this, id, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final AdvancedConnectorValue getAdvancedConnector_aroundBody284(CCAdminSessionImpl ajc$this, long id, JoinPoint ajc$thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return returnIfNotNull(ajc$this.ccs.getConnectors().getAdvancedConnectorById(id), "AdvancedConnector id=" + id + " was not found");
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getAdvancedConnector_aroundBody285$advice(CCAdminSessionImpl ajc$this, long id, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = getAdvancedConnector_aroundBody284(ajc$this, id, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void renameConnector_aroundBody286(CCAdminSessionImpl ajc$this, long id, String name, JoinPoint ajc$thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();

            try {
                UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
                Throwable primary = null;

                try {
                    ajc$this.ccs.getConnectors().renameConnector(id, name);
                } catch (Throwable t) {
                    primary = t;
                    throw t;
                } finally {
                    if (guard != null) {
                        if (primary != null) {
                            try {
                                guard.close();
                            } catch (Throwable closeError) {
                                primary.addSuppressed(closeError);
                            }
                        } else {
                            guard.close();
                        }
                    }

                }

            } catch (EmptyValueException | InvalidValueLengthException | InvalidCharactersException e) {
                ValidationException ve = e;
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.INVALID_DESCRIPTION, ve.getMessage(), ve);
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
}
