package com.syratec.ws.management;

import com.syratec.util.Logger;
import com.syratec.ws.management.limits.CallCountersHolder;
import com.syratec.ws.management.limits.DomainLimitsModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Base of the web services' session managers: the API call limits of the domains and their call
 * counters, and the scheduler of the sessions' pings.
 */
public abstract class LimitManagerService {

    protected final Logger log = new Logger(getClass());

    /**
     * Thread count from the vcc.ws.session.pingThreads property (default 2). Daemon threads, so
     * pending pings never keep the JVM from exiting.
     */
    protected final ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(
            Integer.getInteger("vcc.ws.session.pingThreads", 2), r -> {
                Thread t = new Thread(r, "ws-session-ping");
                t.setDaemon(true);
                return t;
            });

    private final DomainLimitsModel domainModel = new DomainLimitsModel();
    private final Map<Long, CallCountersHolder> countersHolders = new ConcurrentHashMap<>();

    public DomainLimitsModel getDomainModel() {
        return domainModel;
    }

    public CallCountersHolder getDomainCountersHolder(long domainId) {
        // One holder per domain, made on first use. computeIfAbsent stops concurrent callers from
        // making two holders that count separately.
        return countersHolders.computeIfAbsent(domainId, id -> new CallCountersHolder(id, domainModel));
    }
}
