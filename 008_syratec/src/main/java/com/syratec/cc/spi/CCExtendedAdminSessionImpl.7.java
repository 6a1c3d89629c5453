package com.syratec.cc.spi;

import com.syratec.aop.AutoPingExtendedAdminSessionAspect;
import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.InternalImportException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.scheduler.sum.ImportResult;
import com.syratec.scheduler.sum.SumAppClasses;
import com.syratec.util.Pair;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CCExtendedAdminSessionImpl extends CCAdminSessionImpl implements CCExtendedAdminSession {

    @SuppressWarnings("unchecked")
    private static final Collection getCampaignLists_aroundBody42( CCExtendedAdminSessionImpl session, String campaignName, JoinPoint point ) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            Collection result = new LinkedList();
            PDCampaignValue campaignValue = session.getCampaign(campaignName);
            PDListStateValue[] listStateValues = campaignValue.getPDListStates();
            for (PDListStateValue v : listStateValues) {
                Pair p = new Pair();
                p.first = session.ccs.getObjectsManager().getCache().getLists().findById(v.getPDListId());
                p.second = v;
                if (p.first == null) {
                    if (session.log.isInfoEnabled()) {
                        session.log.info(String.format("List with id %d has not been found", v.getPDListId()));
                    }
                    throw new RemoteException("List has not been found by id");
                }
                result.add(p);
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getCampaignLists_aroundBody43$advice( CCExtendedAdminSessionImpl session, final String campaignName, final JoinPoint thisJoinPoint,
                                            UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                            final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            result = getCampaignLists_aroundBody42( session, campaignName, thisJoinPoint );
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    private static final void resetCampaignDispositions_aroundBody44( CCExtendedAdminSessionImpl session, String campaignName, Collection dispositionNames, Date startDate, Date endDate, JoinPoint point ) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            PDCampaignValue campaignValue = session.getCampaign(campaignName);
            // get disposition ids by disposition names
            Collection dispositionIds = new LinkedList<Long>();
            for ( Iterator dispositionNamesIterator = dispositionNames.iterator(); dispositionNamesIterator.hasNext(); dispositionIds.add( getObjectIdByName( session.ccs.getObjectsManager().getCache().getDispositions(), (java.lang.String)dispositionNamesIterator.next() ) ) ) {}
            try
            {
                session.resetCampaignDispositions( campaignValue.getId(), dispositionIds, startDate.getTime(), endDate.getTime(), null, null );
            }
            catch ( CampaignDoesNotExistException e )
            {
                throw new NameNotFoundException( campaignName );
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object resetCampaignDispositions_aroundBody45$advice( CCExtendedAdminSessionImpl session, final String campaignName, final Collection dispositionNames, final Date startDate, final Date endDate, final JoinPoint thisJoinPoint,
                                            UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                            final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            resetCampaignDispositions_aroundBody44(session, campaignName, dispositionNames, startDate, endDate, thisJoinPoint);
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    private static final int getCampaignState_aroundBody46( CCExtendedAdminSessionImpl session, String campaignName, JoinPoint point )
    {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            PDCampaignValue campaignValue = session.getCampaign(campaignName);
            return campaignValue.getState();
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getCampaignState_aroundBody47$advice( CCExtendedAdminSessionImpl session, final String campaignName, final JoinPoint thisJoinPoint,
                                            UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                            final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            result = Integer.valueOf(getCampaignState_aroundBody46(session, campaignName, thisJoinPoint));
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    private static final SumAppClasses.SumSchedule getSumSchedule_aroundBody48( CCExtendedAdminSessionImpl session, String scheduleName, JoinPoint point )
    {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            SumAppClasses.SumSchedule scheduleValue = getObjectByName(session.ccs.getObjectsManager().getCache().getSumSchedules(), scheduleName) ;
            return scheduleValue;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getSumSchedule_aroundBody49$advice( CCExtendedAdminSessionImpl session, final String scheduleName, final JoinPoint thisJoinPoint,
                                            UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                            final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            result = getSumSchedule_aroundBody48(session, scheduleName, thisJoinPoint);
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    private static final Boolean wsIsScheduleRunning_aroundBody50( CCExtendedAdminSessionImpl session, String identifier, JoinPoint point )
    {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            return session.ccs.getSumManager().wsIsScheduleRunning(identifier);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object wsIsScheduleRunning_aroundBody51$advice( CCExtendedAdminSessionImpl session, final String identifier, final JoinPoint thisJoinPoint,
                                          UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                          final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            result = wsIsScheduleRunning_aroundBody50(session, identifier, thisJoinPoint);
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    private static final ImportResult wsGetScheduleResult_aroundBody52( CCExtendedAdminSessionImpl session, String identifier, JoinPoint point )
    {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            return session.ccs.getSumManager().wsGetScheduleResult(identifier);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object wsGetScheduleResult_aroundBody53$advice( CCExtendedAdminSessionImpl session, final String identifier, final JoinPoint thisJoinPoint,
                                               UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                               final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            result = wsGetScheduleResult_aroundBody52(session, identifier, thisJoinPoint);
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    private static final ImportResult executeImmediateTask_aroundBody54( CCExtendedAdminSessionImpl session, SumAppClasses.SumTask immediateTask, String[][] importData, JoinPoint point ) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            ImportResult importResult = session.ccs.getSumManager().executeImmediateTask( session.getUserId(), immediateTask, importData );
            if ( importResult == null )
            {
                throw new InternalImportException( "Failed to get import result" );
            }
            session.postImmediateTaskCacheUpdate( importResult );
            return importResult;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object executeImmediateTask_aroundBody55$advice( CCExtendedAdminSessionImpl session, final SumAppClasses.SumTask immediateTask, final String[][] importData, final JoinPoint thisJoinPoint,
                                                UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                                final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            result = executeImmediateTask_aroundBody54( session, immediateTask, importData, thisJoinPoint );
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    private static final String executeAsyncImmediateTask_aroundBody56( CCExtendedAdminSessionImpl session, SumAppClasses.SumTask immediateTask, String[][] importData, JoinPoint point ) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            return session.ccs.getSumManager().executeAsyncImmediateTask( session.getUserId(), immediateTask, importData );
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object executeAsyncImmediateTask_aroundBody57$advice( CCExtendedAdminSessionImpl session, final SumAppClasses.SumTask immediateTask, final String[][] importData, final JoinPoint thisJoinPoint,
                                                     UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                                     final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            result = executeAsyncImmediateTask_aroundBody56( session, immediateTask, importData, thisJoinPoint );
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    private static final PDDispositionFullValue getDisposition_aroundBody58( CCExtendedAdminSessionImpl session, String name, JoinPoint point )
    {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            PDDispositionFullValue value = getObjectByName(session.ccs.getObjectsManager().getCache().getDispositions(), name) ;
            return value;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getDisposition_aroundBody59$advice( CCExtendedAdminSessionImpl session, final String name, final JoinPoint thisJoinPoint,
                                      UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                      final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            result = getDisposition_aroundBody58(session, name, thisJoinPoint);
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    private static final Long getDispositionId_aroundBody60( CCExtendedAdminSessionImpl session, String name, JoinPoint point )
    {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            Long id = getObjectIdByName(session.ccs.getObjectsManager().getCache().getDispositions(), name) ;
            return id;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
}
