package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CampaignTypeIsNotAllowed;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.ReconfigOperations;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.datamodel.impl.CampaignDnisSccTrackingTableImpl;
import com.syratec.inf.UserSessionContext;
import com.syratec.inf.interfaces.StatsManager;
import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.CreateException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {

    private final transient CampaignDnisSccTrackingTableImpl campaignDnisSccTrackingTable;

    private static final PDListValue getList_aroundBody220(CCAdminSessionImpl sess, String listName, JoinPoint point) {
        sess.checkAccessSession();
        return sess.ccs.getConfigManager().getList(sess.sessionID, listName);
    }

    private static final Object getList_aroundBody221$advice(CCAdminSessionImpl sess, String listName, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            _res = getList_aroundBody220(sess, listName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final PDCampaignValue createCampaign_aroundBody222(CCAdminSessionImpl sess, String name, int type, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            sess.checkAccessSession();
            try {
                UserSessionContext.Guard _guard = sess.setUpSessionContext();
                Throwable primary = null;
                try {
                    PDCampaignValue campaign = sess.ccs.getCampaignController().createCampaign(name, type);
                    String custIP = sess.getCustomerIp();
                    EventLoggerHolder.log(campaignLogger -> sess._lambda$createCampaign$17(campaign, name, custIP, (com.syratec.audit.event.logger.EventLogger) campaignLogger));
                    return campaign;
                } catch (Throwable _x) {
                    primary = _x;
                    throw _x;
                } finally {
                    // closes the session context, keeping the original failure as primary
                    if (_guard != null) {
                        if (primary != null) {
                            try {
                                _guard.close();
                            } catch (Throwable _x2) {
                                primary.addSuppressed(_x2);
                            }
                        } else {
                            _guard.close();
                        }
                    }
                }
            } catch (CampaignTypeIsNotAllowed ctnae) {
                throw new CreateException(ctnae.getMessage());
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    private static final Object createCampaign_aroundBody223$advice(CCAdminSessionImpl sess, String name, int type, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            _res = createCampaign_aroundBody222(sess, name, type, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final Collection getCampaigns_aroundBody224(CCAdminSessionImpl sess, JoinPoint point) {
        sess.checkAccessSession();
        return new ArrayList<>(sess.ccs.getObjectsManager().getCache().getCampaigns().getValues());
    }

    private static final Object getCampaigns_aroundBody225$advice(CCAdminSessionImpl sess, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            _res = getCampaigns_aroundBody224(sess, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final void removeCampaign_aroundBody226(CCAdminSessionImpl sess, long campaignId, ReconfigOperations operation, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            sess.checkAccessSession();
            UserSessionContext.Guard _guard = sess.setUpSessionContext();
            Throwable primary = null;
            try {
                PDCampaignValue campaign = (PDCampaignValue) sess.ccs.getObjectsManager().getCache().getCampaigns().findById(campaignId);
                String name = campaign.getName();
                sess.ccs.getCampaignController().removeCampaign(campaignId, operation, sess.getRoledUserId());
                sess.campaignDnisSccTrackingTable.onCampaignRemoved(campaign);
                String custIP = sess.getCustomerIp();
                EventLoggerHolder.log(campaignLogger -> sess._lambda$removeCampaign$18(campaignId, name, custIP, (com.syratec.audit.event.logger.EventLogger) campaignLogger));
            } catch (Throwable _x) {
                primary = _x;
                throw _x;
            } finally {
                if (_guard != null) {
                    if (primary != null) {
                        try {
                            _guard.close();
                        } catch (Throwable _x2) {
                            primary.addSuppressed(_x2);
                        }
                    } else {
                        _guard.close();
                    }
                }
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    private static final Object removeCampaign_aroundBody227$advice(CCAdminSessionImpl sess, long campaignId, ReconfigOperations operation, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            removeCampaign_aroundBody226(sess, campaignId, operation, thisJoinPoint);
            _res = null;
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final void saveCampaign_aroundBody228(CCAdminSessionImpl sess, PDCampaignValue campaign, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            sess.checkAccessSession();
            UserSessionContext.Guard userSessionContextGuard = sess.setUpSessionContext();
            Throwable throwable = null;
            try {
                validateOutboundSmsDNISasANI(campaign);
                PDCampaignValue prevCampaign = (PDCampaignValue) sess.ccs.getObjectsManager().getCache().getCampaigns().findById(campaign.getId());
                sess.validateFtpSettings(campaign, prevCampaign, sess.getFlags());
                sess.ccs.getCampaignController().saveCampaign(campaign, sess.getUsername(), sess.getRoledUserId().getRole());
                sess.campaignDnisSccTrackingTable.onCampaignUpdated(prevCampaign, campaign);
                String custIP = sess.getCustomerIp();
                EventLoggerHolder.log(campaignLogger -> sess._lambda$saveCampaign$19(campaign, custIP, (com.syratec.audit.event.logger.EventLogger) campaignLogger));
            } catch (Throwable throwable1) {
                throwable = throwable1;
                throw throwable1;
            } finally {
                if (userSessionContextGuard != null) {
                    if (throwable != null) {
                        try {
                            userSessionContextGuard.close();
                        } catch (Throwable throwable2) {
                            throwable.addSuppressed(throwable2);
                        }
                    } else {
                        userSessionContextGuard.close();
                    }
                }
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    private static final Object saveCampaign_aroundBody229$advice(CCAdminSessionImpl sess, PDCampaignValue campaign, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            saveCampaign_aroundBody228(sess, campaign, thisJoinPoint);
            _res = null;
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final PDCampaignValue getCampaignAttributes_aroundBody230(CCAdminSessionImpl sess, Long id, JoinPoint point) {
        sess.checkAccessSession();
        return sess.ccs.getConfigManager().getCampaignAttributes(sess.sessionID, id);
    }

    private static final Object getCampaignAttributes_aroundBody231$advice(CCAdminSessionImpl sess, Long id, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            _res = getCampaignAttributes_aroundBody230(sess, id, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final Collection getCampaignListStats_aroundBody232(CCAdminSessionImpl sess, Collection campaignIdList, JoinPoint point) {
        sess.checkAccessSession();
        if (sess.log.isDebugEnabled()) {
            sess.log.debug("Attempting to getCampaignRuntimeStats for " + campaignIdList);
        }
        ArrayList campaignList = new ArrayList(campaignIdList.size());
        StatsManager sm = sess.ccs.getStatsManager();
        campaignIdList.forEach(id -> campaignList.addAll(sm.getCampaignListStats((Long) id, 300000, 1, true, false)));
        if (sess.log.isDebugEnabled()) {
            sess.log.debug("Got CampaignRuntimeStats for " + campaignList.size() + " campaign(s)");
        }
        return campaignList;
    }

    private static final Object getCampaignListStats_aroundBody233$advice(CCAdminSessionImpl sess, Collection campaignIdList, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            _res = getCampaignListStats_aroundBody232(sess, campaignIdList, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final void startCampaign_aroundBody234(CCAdminSessionImpl sess, Long campaignId, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            sess.checkAccessSession();
            String custIP = sess.getCustomerIp();
            sess.ccs.getCampaignController().startCampaign(campaignId, sess.getUsername(), sess.getRoledUserId().getRole(), false);
            EventLoggerHolder.log(campaignLogger -> sess._lambda$startCampaign$22(campaignId, custIP, (com.syratec.audit.event.logger.EventLogger) campaignLogger));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    private static final Object startCampaign_aroundBody235$advice(CCAdminSessionImpl sess, Long campaignId, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            startCampaign_aroundBody234(sess, campaignId, thisJoinPoint);
            _res = null;
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final void stopCampaign_aroundBody236(CCAdminSessionImpl sess, Long campaignId, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            sess.checkAccessSession();
            String custIP = sess.getCustomerIp();
            sess.ccs.getCampaignController().stopCampaign(sess.sessionID, campaignId);
            EventLoggerHolder.log(campaignLogger -> sess._lambda$stopCampaign$23(campaignId, custIP, (com.syratec.audit.event.logger.EventLogger) campaignLogger));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    private static final Object stopCampaign_aroundBody237$advice(CCAdminSessionImpl sess, Long campaignId, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            stopCampaign_aroundBody236(sess, campaignId, thisJoinPoint);
            _res = null;
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final void forceStopCampaign_aroundBody238(CCAdminSessionImpl sess, Long campaignId, JoinPoint point) {
        try {
            sess.checkAccessSession();
            String custIP = sess.getCustomerIp();
            sess.ccs.getCampaignController().forceStopCampaign(sess.sessionID, campaignId);
            EventLoggerHolder.log(campaignLogger -> sess._lambda$forceStopCampaign$24(campaignId, custIP, (com.syratec.audit.event.logger.EventLogger) campaignLogger));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    private static final Object forceStopCampaign_aroundBody239$advice(CCAdminSessionImpl sess, Long campaignId, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            forceStopCampaign_aroundBody238(sess, campaignId, thisJoinPoint);
            _res = null;
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final void resetCampaign_aroundBody240(CCAdminSessionImpl sess, Long campaignId, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            sess.checkAccessSession();
            String custIP = sess.getCustomerIp();
            sess.ccs.getCampaignController().resetCampaign(campaignId);
            EventLoggerHolder.log(campaignLogger -> sess._lambda$resetCampaign$25(campaignId, custIP, (com.syratec.audit.event.logger.EventLogger) campaignLogger));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

}
