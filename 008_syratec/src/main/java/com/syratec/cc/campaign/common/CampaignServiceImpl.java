/*
 * Drives a campaign through its lifecycle states, checks each move against a fixed transition
 * table, and calls the matching CampaignMgr hook after each change. The current state is volatile
 * so it can be read without a lock, and it is swapped under stateLock. compareAndDo holds that
 * same lock while its task runs, so the task sees a state that cannot change under it. Stop, force
 * stop and end also hold the campaign manager's own lock around their state changes. The
 * after-force-stop task runs only once that lock is released.
 */
package com.syratec.cc.campaign.common;

import static com.syratec.cc.campaign.common.CampaignState.*;

import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.concurrent.locks.ReentrantPriorityLock;
import com.syratec.util.interfaces.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CampaignServiceImpl implements CampaignService, CampaignStateMgr
{
    private final CampaignMgr campaignMgr;
    private final Logger log;

    private volatile CampaignState state;
    private final ReentrantPriorityLock stateLock = new ReentrantPriorityLock(Integer.MAX_VALUE, new ReentrantLock(true));


    /**
     * Maps each state to the states it may move to. For example, RUNNING may go only to STOPPING
     * or ENDED, so calling start on a running campaign throws, while ENDED to ENDED and STARTING
     * to STARTING are allowed.
     */
    private static final HashMap <CampaignState, List <CampaignState>> transTable;

    static
    {
        transTable = new HashMap <CampaignState, List <CampaignState>>();
        for (CampaignState state : CampaignState.values())
        {
            List <CampaignState> states;
            switch (state)
            {
                case NEW:
                    states = Arrays.asList(STARTING, ENDED, RESETTING);
                    break;
                case STARTING:
                    states = Arrays.asList(STARTING, RUNNING, STOPPING, ENDED);
                    break;
                case RUNNING:
                    states = Arrays.asList(STOPPING, ENDED);
                    break;
                case STOPPING:
                    states = Arrays.asList(ENDED);
                    break;
                case ENDED:
                    states = Arrays.asList(STARTING, RESETTING, ENDED);
                    break;
                case RESETTING:
                    states = Arrays.asList(ENDED);
                    break;
                default:
                    throw new IllegalStateException("Can't initialize state translation table. Unknown state " + state);
            }
            transTable.put(state, states);
        }
    }

    CampaignServiceImpl(final CampaignMgr campaignMgr, final CampaignState initState, final Logger log)
    {
        this.campaignMgr = campaignMgr;
        this.log = log;
        this.state = initState;
    }

    @Override
    public final void shutdown()
    {
        // The manager is notified before the forced stop, which is marked as a shutdown and passes
        // a fixed disposition id.
        campaignMgr.onBeforeShutdown();
        try
        {
            forceStop(true, -15L);
        }
        catch (IllegalCampaignStateException e)
        {
            log.debug((Object)"Ignore force stop request: ", (Object)e.getMessage());
        }
    }

    @Override
    public final void start(PDCampaignValue campaignValue, boolean canRunWithErrors, boolean isDomainDeploying) throws CampaignException, IllegalCampaignStateException
    {
        // If onBeforeRunning throws, the campaign stays in STARTING and RUNNING is never set.
        setCampaignState(STARTING);
        campaignMgr.onBeforeRunning(campaignValue, canRunWithErrors, isDomainDeploying);
        setCampaignState(RUNNING);
    }

    @Override
    public final void stop(boolean force, boolean isShutdown, int forceStopDisposition) throws IllegalCampaignStateException
    {
        Lock lock = getComplextLock();
        lock.lock();
        try
        {
            // Training mode always takes the forced path. The forced stop runs after this lock is
            // released, because forceStop takes the lock itself and runs its follow-up task
            // outside it.
            force |= campaignMgr.isTrainingMode();
            if (!force)
            {
                stopImpl(isShutdown);
            }
        }
        finally
        {
            lock.unlock();
        }

        if (force)
        {
            forceStop(isShutdown, forceStopDisposition);
        }
    }

    @Override
    public final void startReset() throws IllegalCampaignStateException
    {
        this.setCampaignState(RESETTING);
    }

    @Override
    public final void stopReset()
    {
        try
        {
            // Leaving RESETTING for ENDED triggers onLeaveStateRESETTING rather than onStateENDED,
            // and an illegal transition is logged as an error instead of thrown.
            this.setCampaignState(ENDED);
        }
        catch (IllegalCampaignStateException e)
        {
            log.error((Object)"Error on stop of reset ", (Object)e);
        }
    }

    @Override
    public final void end()
    {
        final Lock lock = getComplextLock();
        lock.lock();
        try
        {
            setCampaignState(ENDED);
        }
        catch (IllegalCampaignStateException e)
        {
            log.error((Object)"Error while ending campaign ", (Object)e);
        }
        finally
        {
            lock.unlock();
        }
    }

    private void forceStop(boolean isShutdown, long dispositionId) throws IllegalCampaignStateException
    {
        log.info((Object)"Attempting to forcibly Stop ", campaignMgr, ", dispositionId=" + dispositionId);
        Runnable afterForceStopTask;
        Lock lock = getComplextLock();
        lock.lock();
        try
        {
            // A campaign already in STOPPING skips stopImpl, because STOPPING to STOPPING is not
            // in the table and would throw. Other states still go through stopImpl, so an illegal
            // state throws before onForceStop is called.
            if (!state.isStopping())
                stopImpl(isShutdown);
            afterForceStopTask = campaignMgr.onForceStop(dispositionId);
        }
        finally
        {
            lock.unlock();
        }
        afterForceStopTask.run();
    }

    private void stopImpl(boolean isShutdown) throws IllegalCampaignStateException
    {
        if (log.isDebugEnabled())
            log.debug((Object)campaignMgr, " Attempting to stop...");

        Lock lock = getComplextLock();
        lock.lock();
        try
        {
            // The shutdown flag is set before the move to STOPPING, and it stays set even if that
            // move throws.
            campaignMgr.setShutdown(isShutdown);
            setCampaignState(STOPPING);
        }
        finally
        {
            lock.unlock();
        }
    }

    private boolean canGoingToState(CampaignState newState)
    {
        return transTable.get(state).contains(newState);
    }

    @Override
    public final CampaignState getState()
    {
        return state;
    }

    @Override
    public final boolean compareAndDo(CampaignState expected, Runnable task)
    {
        // The task runs while stateLock is held, so exchangeState waits until it finishes; a long
        // task delays every state change.
        stateLock.lock();
        boolean wasDone;
        try
        {
            if (state == expected)
            {
                task.run();
                wasDone = true;
            }
            else
                wasDone = false;
        }
        finally
        {
            stateLock.unlock();
        }
        return wasDone;
    }

    private CampaignState exchangeState(final CampaignState newState)
    {
        stateLock.lock();
        try
        {
            CampaignState oldState = state;
            state = newState;
            return oldState;
        }
        finally
        {
            stateLock.unlock();
        }
    }

    private CampaignState setCampaignState(final CampaignState newState) throws IllegalCampaignStateException
    {
        log.trace(campaignMgr, " entering setCampaignState, newState=", newState);
        if (canGoingToState(newState))
        {
            // The old state returned by the swap decides which hook runs. Ending from RESETTING
            // calls onLeaveStateRESETTING, ending from any other state calls onStateENDED, and
            // ENDED to ENDED calls neither. postCampaignStateChanged is called for every accepted
            // move, including ENDED to ENDED.
            final CampaignState oldState = exchangeState(newState);
            if (newState == ENDED)
            {
                if (oldState == RESETTING)
                {
                    campaignMgr.onLeaveStateRESETTING();
                }
                else if (oldState != ENDED)
                {
                    campaignMgr.onStateENDED();
                }
            }
            else if (newState == RUNNING)
            {
                campaignMgr.onStateSTARTED();
            }
            else if (newState == STOPPING)
            {
                campaignMgr.onStateSTOPPING();
            }
            else if (newState == STARTING)
            {
                campaignMgr.onStateSTARTING();
            }
            else if (newState == RESETTING)
            {
                campaignMgr.onStateRESETTING();
            }
            campaignMgr.postCampaignStateChanged();
            return oldState;
        }
        // The exception carries the campaign id and the UI value of the state the campaign is
        // still in.
        throw new IllegalCampaignStateException(campaignMgr.getCampaignId(), state.getUIState());
    }

    private Lock getComplextLock()
    {
        return campaignMgr.getLock();
    }
}
