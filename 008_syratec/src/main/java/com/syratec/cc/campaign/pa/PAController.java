/*
 * Tracks agents and predictive-dialer campaigns for a contact centre and keeps both in one
 * CAMatrix, which answers how many agents with given skills are in given states. Campaigns enter
 * through register, reRegister and unregister; agent lifecycle events arrive through the
 * AgentListener callbacks. Each agent id is wrapped once in an AgentWrapper, which remembers the
 * call currently assigned to it so that leaving, breaks and removal can be passed on to that call.
 * Every public method holds the single ReentrantLock, which is also handed to campaign data
 * builders, so all matrix reads and writes are serialised.
 */
package com.syratec.cc.campaign.pa;

import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.pa.interfaces.AgentListener;
import com.syratec.cc.campaign.pa.interfaces.AgentState;
import com.syratec.cc.campaign.pa.interfaces.DialerType;
import com.syratec.cc.campaign.pa.interfaces.PACallData;
import com.syratec.cc.campaign.pa.interfaces.PACampaignData;
import com.syratec.util.BasicLogger;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.NonNull;

import org.jboss.logging.Logger;

public class PAController implements AgentListener
{
    /**
     * Adapts a bare agent id to the Agent view the matrix uses, and holds the one call the agent
     * is on, or null between calls.
     */
    private static class AgentWrapper implements Agent
    {
        private Long          agentId;
        private Set<Long>     skills;
        private PACallDataImpl assignedCall = null;

        private AgentWrapper(Long agentId)
        {
            this.agentId = agentId;
            skills = ImmutableSet.of();
        }

        /**
         * Stores an immutable copy, so later changes to the caller's set do not reach the matrix
         * until onUpdateSkills runs again; Guava's copyOf rejects null elements.
         */
        private void setSkills(Set<Long> skills)
        {
            this.skills = ImmutableSet.copyOf(skills);
        }

        private void onCallAccepted(PACallDataImpl paCallDataImpl)
        {
            assignedCall = paCallDataImpl;
        }

        /**
         * Tells the assigned call the time the agent left it, then forgets the call, so a second
         * leave event for the same call does nothing.
         */
        private void onLeavingCall(long currentTimeMillis)
        {
            if(assignedCall != null)
            {
                assignedCall.onLeaveAgent(currentTimeMillis);
                assignedCall = null;
            }
        }

        /**
         * Only forwards the break flag to the current call; with no call assigned the request is
         * dropped here, while the caller still updates the matrix.
         */
        private void changeReadyStateAtEndOfCall(boolean onBreak)
        {
            if(assignedCall != null)
            {
                assignedCall.agentGoesOnBreak(onBreak);
            }
        }

        @Override
        public Long getId()
        {
            return agentId;
        }

        @Override
        public Collection<Long> getSkills()
        {
            return skills;
        }

        @Override
        public String toString()
        {
            return "Agent:{#" + agentId + ", skills=" + skills + "}";
        }
    }

    private final CAMatrix                  caMatrix;
    private final Lock                      lock             = new ReentrantLock();
    /**
     * Keyed by the agent id; entries are created on demand by getOrCreateAgentWrapper and removed
     * only by onRemoveAgent or shutdown.
     */
    private final HashMap<Object, AgentWrapper>

    agents                                                   = new HashMap<Object, AgentWrapper>();
    /**
     * Mirrors the campaigns registered in the matrix by id, so onRemoveCampaign and call-owner
     * lookups can find the descriptor from an id alone.
     */
    private final HashMap<Long, CampaignDescriptor>

    campaigns                                                = new HashMap<Long, CampaignDescriptor>();
    private final BasicLogger logger;
    /**
     * Starts at zero, so the first debug report after start-up is always written; after that at
     * most one is written per 120000 ms.
     */
    private long                            nextReportStateToLogTime = 0;
    private static final long               REPORT_STATE_TO_LOG_TIMEOUT = 120000;
    private final CurrentTimeProvider timeProvider;

    /**
     * Returns the same wrapper for an id on every call, because the matrix looks agents up by this
     * object.
     */
    private AgentWrapper getOrCreateAgentWrapper(Long agentId)
    {
        AgentWrapper aw = agents.get(agentId);
        if(aw == null)
        {
            aw = new AgentWrapper(agentId);
            agents.put(agentId, aw);
        }
        return aw;
    }

    private void reportInternalStateToLogForDebugPurposes()
    {
        // Skips the throttle update entirely when debug is off, so turning debug on later gives an
        // immediate report.
        if(!logger.isDebugEnabled())
            return;
        long currentTime = timeProvider.currentTimeMillis();
        // throttle the full state dump to once per timeout period
        if(nextReportStateToLogTime > currentTime)
            return;
        nextReportStateToLogTime = currentTime +  REPORT_STATE_TO_LOG_TIMEOUT;
        logger.debug(new Object[] {"PAController internal status report::: ", caMatrix});
    }

    public PAController(CurrentTimeProvider timeProvider, BasicLogger logger)
    {
        this.timeProvider = timeProvider;
        this.logger = logger;
        // Logger.getLogger with a suffix gives the matrix its own logger named after this
        // controller's logger, so its output can be filtered separately.
        BasicLogger caMatrixLogger = new BasicLogger(Logger.getLogger(this.logger.getLogger().getName(), "CAMatrix"));
        caMatrix = new CAMatrix(caMatrixLogger);
        logger.info(new Object[] {"New instance created"});
    }

    public PACampaignDataBuilder getPACampaignDataBuilder(DialerType dt)
    {
        // The builder receives this controller's lock and matrix, so campaigns built from it
        // change the same matrix under the same lock.
        return new PACampaignDataBuilder(dt).logger(logger).lock(lock).caMatrix(caMatrix);
    }

    /**
     * Swaps an old campaign object for a new one with the same id, but only if the old id is still
     * registered; otherwise the new object is not registered at all.
     */
    public void reRegister(PACampaignData oldPac, PACampaignData newPac)
    {
        logger.debug(new Object[] {"reRegister(): called for old=", oldPac, " new=", newPac});
        if(newPac == null || oldPac == null)
        {
            logger.debug(new Object[] {"reRegister(): skip call because one of params is null"});
            return;
        }
        Campaign newCampaign = (Campaign) newPac;
        Campaign oldCampaign = (Campaign) oldPac;
        // Campaigns whose ids differ are refused; the new Exception is there only to put a stack
        // trace into the error log.
        if(newCampaign.getId() != oldCampaign.getId())
        {
            logger.error(new Object[] {"reRegister(): called for campaigns with different Ids. Skip the request ", new Exception()});
            return;
        }
        try
        {
            lock.lock();
            if(caMatrix.isRegistered(oldCampaign.getId()))
            {
                logger.debug(new Object[] {"reRegister(): old object is registered, replacing by new one"});
                // The private overloads are chosen here because both arguments are typed as
                // Campaign; they take no lock of their own and rely on the lock already held.
                unregister(oldCampaign);
                register(newCampaign);
            }
            else
                logger.debug(new Object[] {"reRegister(): old object is not registered, so skip the request"});
        }
        finally
        {
            lock.unlock();
        }
    }

    public void register(PACampaignData pac)
    {
        try
        {
            lock.lock();
            register((Campaign) pac);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * The caller must hold the lock; the cast assumes every Campaign passed in is also a
     * CampaignDescriptor.
     */
    private void register(Campaign campaign)
    {
        campaigns.put(campaign.getId(), (CampaignDescriptor) campaign);
        caMatrix.register(campaign);
        logger.info(new Object[] {"register campaign ", campaign});
        reportInternalStateToLogForDebugPurposes();
    }

    public void unregister(PACampaignData pac)
    {
        if(pac == null)
        {
            logger.warn(new Object[] {"unregister(): skip request because asked for null"});
            return;
        }
        try
        {
            lock.lock();
            unregister((Campaign) pac);
        }
        finally
        {
            lock.unlock();
        }
    }

    private void unregister(Campaign campaign)
    {
        campaigns.remove(campaign.getId());
        caMatrix.unregister(campaign);
        logger.info(new Object[] {"unregister campaign ", campaign});
        reportInternalStateToLogForDebugPurposes();
    }

    /**
     * Removes by id without needing the campaign object; an unknown id is only logged and the
     * matrix is left untouched.
     */
    public void onRemoveCampaign(long campaignId)
    {
        try
        {
            lock.lock();
            CampaignDescriptor pac = campaigns.remove(campaignId);
            if(pac == null)
            {
                logger.info(new Object[] {"remove request for unregistered campaign ", campaignId});
                return;
            }
            caMatrix.unregister(pac);
            logger.info(new Object[] {"remove campaign ", campaignId, pac});
            reportInternalStateToLogForDebugPurposes();
        }
        finally
        {
            lock.unlock();
        }
    }

    public int getAgentsOnState(Collection<Object> skills, Collection<AgentState> states)
    {
        try
        {
            lock.lock();
            return caMatrix.getAgentsCount(skills, states);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Counts for one campaign: a null campaign or one the matrix has no details for both give 0
     * rather than an exception.
     */
    public int getAgentsOnState(PACampaignData pac, Collection<AgentState> states, Collection<Object> skills)
    {
        if(pac == null)
        {
            logger.info(new Object[] {"getAgentsOnState(): for null returns 0 "});
            return 0;
        }
        try
        {
            lock.lock();
            CAMatrix.CampaignDetails cd = caMatrix.getCampaignDetails(((Campaign)pac).getId());
            if(cd == null)
                return 0;
            return cd.getAgentsCount(skills, states);
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void changeReadyStateAtEndOfCall(Long agentId, boolean onBreak)
    {
        try
        {
            lock.lock();
            // The wrapper is created before the registration check, so an unknown id still gains
            // an entry in agents.
            AgentWrapper aw = getOrCreateAgentWrapper(agentId);
            CAMatrix.AgentDetails ad = caMatrix.getAgentDetails(aw);
            if(ad == null)
            {
                logger.warn(new Object[] {"changeReadyStateAtEndOfCall: Agent is not registered ", agentId});
                return;
            }
            // The break flag goes both to the current call, if any, and to the agent's matrix
            // details.
            aw.changeReadyStateAtEndOfCall(onBreak);
            ad.changeReadyStateAtEndOfCall(onBreak);
            logger.info(new Object[] {"changeReadyStateAtEndOfCall(): Agent=", agentId, ", onBreak=", onBreak});
            reportInternalStateToLogForDebugPurposes();
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Returns true only when the call had no handling time yet and accepted the assignment; for
     * example a handling time of 0 with acceptance gives true, while a handling time of 5000, or a
     * refused assignment, gives false.
     */
    public boolean onTaskAssignedToAgent(PACallData paCallData, Long agentId, Long campaignId)
    {
        try
        {
            lock.lock();
            // Uses a plain lookup, not getOrCreate, so an unknown agent yields null here and no
            // wrapper is created.
            AgentWrapper aw = agents.get(agentId);
            PACallDataImpl paCallDataImpl = (PACallDataImpl) paCallData;
            boolean result = paCallDataImpl.getHandlingTime() <= 0;
            long currentTime = timeProvider.currentTimeMillis();
            if(paCallDataImpl.onAssignToAgent(currentTime))
            {
                if(aw != null)
                    aw.onCallAccepted(paCallDataImpl);
            }
            else
                result = false;
            // With no wrapper or no matrix details the call is still marked assigned but no agent
            // is placed on it; callOwner may be null if the campaign id is not registered.
            CAMatrix.AgentDetails ad = aw == null ? null : caMatrix.getAgentDetails(aw);
            Campaign callOwner = campaigns.get(campaignId);
            if(ad == null)
                logger.warn(new Object[] {"onTaskAssignedToAgent: Agent is not registered"});
            else
                ad.placeOnCall(callOwner, paCallDataImpl.isUnpredictable());
            logger.info(new Object[] {"onTaskAssignedToAgent(): AgentId=", agentId, ", callData=", paCallData,
                    ", campaignId=", campaignId, ", callOwner=", callOwner});
            reportInternalStateToLogForDebugPurposes();
            return result;
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Empties only the controller's maps; the matrix keeps whatever it had registered.
     */
    public void shutdown()
    {
        try
        {
            lock.lock();
            agents.clear();
            campaigns.clear();
            logger.info(new Object[] {"Shutting down."});
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void onAddAgent(@NonNull Long agentId)
    {
        try
        {
            lock.lock();
            // Registering is what makes getAgentDetails non-null for this wrapper; the other
            // callbacks log and return until this has happened.
            caMatrix.register(getOrCreateAgentWrapper(agentId));
            logger.info(new Object[] {"onAddAgent ", agentId});
            reportInternalStateToLogForDebugPurposes();
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void onTaskAccepted(@NonNull Long agentId, Long campaignId, AgentListener.TaskType type)
    {
        // Here the lock is taken before the try block; if lock() could throw, unlock would not run
        // on a lock that was never held.
        lock.lock();
        try
        {
            AgentWrapper aw = getOrCreateAgentWrapper(agentId);
            CAMatrix.AgentDetails ad = caMatrix.getAgentDetails(aw);
            if(ad == null)
            {
                logger.warn(new Object[] {"onAssignAgentOnCampaignCall: Agent is not registered ", agentId});
                return;
            }
            Campaign callOwner = null;
            // Voicemail tasks leave the agent's matrix state unchanged; manual calls place the
            // agent on a call owned by no campaign; any other type uses the registered campaign
            // for the id, which can be null.
            if(type != TaskType.VOICEMAIL && type != TaskType.MANUAL_CALL)
                callOwner = campaigns.get(campaignId);
            if(type != TaskType.VOICEMAIL)
                ad.placeOnCall(callOwner);
            logger.debug(new Object[] {"Assign agent ", agentId, " to campaign=", campaignId, " task=", type, ", owner=", callOwner});
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void onAvailable(@NonNull Long agentId)
    {
        try
        {
            lock.lock();
            AgentWrapper aw = getOrCreateAgentWrapper(agentId);
            // The current call is released before the registration check, so the call gets its
            // leave time even for an agent the matrix does not know.
            aw.onLeavingCall(timeProvider.currentTimeMillis());
            CAMatrix.AgentDetails ad = caMatrix.getAgentDetails(aw);
            if(ad == null)
            {
                logger.error(new Object[] {"onAvailable: Agent is not registered ", agentId});
                return;
            }
            // Becoming available clears the break state in the matrix after the agent has left any
            // call.
            ad.placeOffBreak();
            logger.debug(new Object[] {"onAvailable ", agentId});
            reportInternalStateToLogForDebugPurposes();
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void onRemoveAgent(@NonNull Long agentId)
    {
        try
        {
            lock.lock();
            // getOrCreate followed by remove means an unknown id is created and dropped in the
            // same step, leaving no entry behind.
            AgentWrapper aw = getOrCreateAgentWrapper(agentId);
            // The call is released before the wrapper is dropped, as the wrapper is the only link
            // from the agent to its call.
            aw.onLeavingCall(timeProvider.currentTimeMillis());
            agents.remove(agentId);
            caMatrix.unregister(aw);
            logger.info(new Object[] {"onRemoveAgent ", agentId});
            reportInternalStateToLogForDebugPurposes();
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void onUnavailable(@NonNull Long agentId)
    {
        try
        {
            lock.lock();
            // Mirrors onAvailable: the call is left first, then the agent is placed on break in
            // the matrix if registered.
            AgentWrapper aw = getOrCreateAgentWrapper(agentId);
            aw.onLeavingCall(timeProvider.currentTimeMillis());
            CAMatrix.AgentDetails ad = caMatrix.getAgentDetails(aw);
            if(ad == null)
            {
                logger.error(new Object[] {"onUnavailable: Agent is not registered ", agentId});
                return;
            }
            ad.placeOnBreak();
            logger.debug(new Object[] {"onUnavailable ", agentId});
            reportInternalStateToLogForDebugPurposes();
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void onUpdateSkills(@NonNull Long agentId, @NonNull Set<Long> activeSkillIds)
    {
        try
        {
            lock.lock();
            AgentWrapper aw = getOrCreateAgentWrapper(agentId);
            CAMatrix.AgentDetails ad = caMatrix.getAgentDetails(aw);
            if(ad == null)
            {
                logger.error(new Object[] {"onUpdateSkills: Agent is not registered ", agentId});
                return;
            }
            // The wrapper's skills are replaced before the matrix details are told of the update,
            // and only for a registered agent.
            aw.setSkills(activeSkillIds);
            ad.onUpdateSkills();
            logger.info(new Object[] {"onUpdateSkills ", agentId});
            reportInternalStateToLogForDebugPurposes();
        }
        finally
        {
            lock.unlock();
        }
    }
}
