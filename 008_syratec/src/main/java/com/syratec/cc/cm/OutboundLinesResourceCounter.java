/*
 * Adds a second, configurable limit for automatic calls on top of the inherited line limit.
 * setOutboundCallsConfig sets both the inherited maximum and autoCallsMax from one config. For
 * AUTODIAL and OUTBOUND calls, get and getAvailable check autoCallsMax against the shared reserved
 * total. Other call types use only the inherited limit.
 */
package com.syratec.cc.cm;

import com.syratec.cc.conf.interfaces.OutboundCallsConfig;
import com.syratec.cc.conf.util.DomainConfigUtils;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.util.ResourceCounter;

/**
 * Outbound lines counter that applies a separate, lower limit to automatic
 * (autodial and outbound) calls.
 */
public class OutboundLinesResourceCounter extends ResourceCounter
{
    private OutboundCallsConfig outboundCallsConfig = null;
    /**
     * Stays 0 until a config is applied, so any automatic request for one or more lines is refused
     * until then.
     */
    private volatile int autoCallsMax;
    
    public OutboundLinesResourceCounter(String name)
    {
        super(name);
    }

    /**
     * For automatic calls the result is the headroom left under autoCallsMax, not the inherited
     * get's result. With autoCallsMax 10, 8 reserved and num 3, check is -1 and nothing is
     * reserved. With num 2, check is 0 and the lines are reserved.
     */
    public synchronized int get(Object requestor, int num, CallType type)
    {
        if (isAutoCall(type)) {
            // getReserved counts every reserved line, automatic or not, so manual calls also
            // reduce the room left for automatic ones.
            int check = autoCallsMax - getReserved() - num;
            if (check >= 0) {
                get(requestor, num);
            }
            return check;
        } else {
            return get(requestor, num);
        }
    }
    
    public int getAvailable(CallType type)
    {
        int available;
        if (isAutoCall(type)) {
            available = autoCallsMax - getReserved();
        } else {
            // Non-automatic types see only the inherited limit, not autoCallsMax.
            available = super.getAvailable();
        }
        return available;
    }

    private boolean isAutoCall(CallType type)
    {
        return type == CallType.AUTODIAL || type == CallType.OUTBOUND;
    }

    /**
     * Applies new outbound calls settings: the total line maximum and the
     * threshold for automatic calls.
     */
    public synchronized void setOutboundCallsConfig(OutboundCallsConfig newAutoCallsInfo)
    {
        // Both limits come from the same config. A null config fails at getMaxOutboundCalls, after
        // outboundCallsConfig has been assigned.
        outboundCallsConfig = newAutoCallsInfo;
        super.setMax(outboundCallsConfig.getMaxOutboundCalls());
        autoCallsMax = DomainConfigUtils.calcOutboundLinesThreshold(outboundCallsConfig);
    }

}
