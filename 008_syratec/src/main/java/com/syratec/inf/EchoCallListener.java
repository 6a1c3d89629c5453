/*
 * Turns asynchronous play, record and network callbacks into blocking waits on a single condition.
 * Play and record results store their cause and signal. Network errors, dropped calls and cancel()
 * clear the result, set ok to false and signal. getResult and sleep wait on that condition with a
 * timeout. Incoming calls are always rejected. The lock may be shared through the constructor, but
 * each listener makes its own condition.
 */
package com.syratec.inf;

import com.syratec.telecom.CallData;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.RecordResultCause;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EchoCallListener implements RecordOperationListener,PlayOperationListener,NetworkListener
{
    private final ReentrantLock lock;
    private final Condition condition;
    /**
     * Written under the lock by callbacks; getResult reads it after releasing the lock.
     */
    private Object result;

    /**
     * Volatile so the checks at the start of getResult and sleep, made outside the lock, see a
     * failure set by another thread.
     */
    private volatile boolean ok=true;
    private final Logger log;
    
    EchoCallListener(String logName)
    {
        this(new ReentrantLock(), logName);    
    }

    EchoCallListener(ReentrantLock lock, String logName)
    {
        this.lock = lock;
        this.condition = lock.newCondition();
        this.log = LoggerFactory.getLogger(logName);    
    }

    
    /**
     * Not locked; call it between operations, since once ok is false getResult returns null and
     * sleep returns false without waiting.
     */
    public void reset()
    {
        result = null;
        ok=true;
    }

    
    public void onPlayResult(Long playTime, ResultCause cause)
    {
        log.debug("onPlayResult "+cause.toString());
        lock.lock();
        try
        {
            result = cause;
            // signal wakes one waiter only. A signal sent before anyone waits is not remembered,
            // so a later getResult waits its full timeout but still returns this stored cause.
            condition.signal();
        }
        finally{
            lock.unlock();
        }        
    }

    
    public void onRecordResult(RecordResultCause cause)
    {
        log.debug("onRecordResult "+cause.toString());
        lock.lock();
        try
        {
            result = cause;
            condition.signal();
        }
        finally{
            lock.unlock();
        }
    
    }

    
    public void onNetworkError()
    {
        log.debug("onNetworkError");
        lock.lock();
        try
        {
            ok = false;
            result = null;
            condition.signal();
        }
        finally{
            lock.unlock();
        }
    
    }

    
    public void onTransmissionEnded()
    {
        log.debug("onTransmissionEnded");
    }

    
    public IncomingNotificationResult onIncomingCall(NetworkEvent event, CallData data)
    {
        log.debug("onIncomingCall");
        // Rejected with an empty string and the call's own id.
        return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED,"",data.getCallID());
    }

    
    public void onCallDropped(NetworkEvent event, CallData data)
    {
        log.debug("onCallDropped");
        lock.lock();
        try
        {
            ok = false;
            result = null;
            condition.signal();
        }
        finally{
            lock.unlock();
        }
    }

    
    public void onChannelShutdown(ChannelShutdownState shutdownState)
    {
        log.debug("onShutdownRequest");
    }

    /**
     * Returns null at once after a failure. Otherwise it waits up to timeout milliseconds; a
     * timeout is only logged, and whatever result holds is returned, possibly null or left from an
     * earlier operation if reset was not called.
     */
    public Object getResult(long timeout) throws InterruptedException
    {
        if(!ok)
            return null;
        
        lock.lock();
        try
        {
            if(!condition.await(timeout, TimeUnit.MILLISECONDS))
            {
                log.error("Echo Call Listener is not notified");
            }
        }
        finally{
            lock.unlock();
        }

        return result;
    }

    /**
     * Returns false at once after a failure. Any callback signal ends the wait early, and the
     * result is ok after waking: false means an error, drop or cancel happened during the sleep,
     * while a play or record result wakes it with true.
     */
    public boolean sleep(long millisec) throws InterruptedException
    {
        if (!ok)
        {
            return false;
        }
        lock.lock();
        try
        {
            condition.await(millisec, TimeUnit.MILLISECONDS);
        }
        finally {
            lock.unlock();
        }
        return ok;
    }

    /**
     * Has the same effect as a network error: waiters wake, and further waits fail until reset.
     */
    public void cancel()
    {
        lock.lock();
        try
        {
            ok = false;
            result = null;
            condition.signal();
        }
        finally{
            lock.unlock();
        }
    }
}
