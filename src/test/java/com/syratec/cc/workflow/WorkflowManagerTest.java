/*
 * Checks that WorkflowManager can be initialised again after a shutdown: the second init must
 * start a new thread from the supplied factory, and that thread must be alive. The call center
 * service is mocked only as far as init needs it: ids, a logger, an empty list of auto rules and a
 * dependency lock.
 */
package com.syratec.cc.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.cc.di.DependManager;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.AutoRuleValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.cc.spi.CCObjectsCacheManager;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.concurrent.F9ThreadFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;

class WorkflowManagerTest {

    @Test
    @SuppressWarnings("unchecked")
    void initAfterShutdownStartsTheDispatchLoopAgain() {
        CallCenterService ccs = mock(CallCenterService.class);
        when(ccs.getPartitionId()).thenReturn(1L);
        when(ccs.getDomainId()).thenReturn(1L);
        when(ccs.getLogger()).thenReturn(Logger.getLogger(WorkflowManagerTest.class));
        ObjectStorage<AutoRuleValue> autoRules = mock(ObjectStorage.class);
        when(autoRules.getValues()).thenReturn(Collections.<AutoRuleValue>emptyList());
        CCObjectsCache cache = mock(CCObjectsCache.class);
        when(cache.getAutoRules()).thenReturn(autoRules);
        CCObjectsCacheManager objectsManager = mock(CCObjectsCacheManager.class);
        when(objectsManager.getCache()).thenReturn(cache);
        when(ccs.getObjectsManager()).thenReturn(objectsManager);
        DependManager dependManager = mock(DependManager.class);
        // Every lock request returns a mock Releasable at once, so locking never blocks.
        when(dependManager.lock(any(ObjectType.class), anyInt())).thenReturn(mock(Releasable.class));
        when(ccs.getDependManager()).thenReturn(dependManager);
        List<Thread> threads = new ArrayList<Thread>();
        // The factory records each thread it creates, so the test can count them and inspect the
        // last one.
        F9ThreadFactory threadFactory = new F9ThreadFactory(Thread.currentThread().getThreadGroup(), "wf-", null) {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = super.newThread(r);
                threads.add(t);
                return t;
            }
        };

        WorkflowManager manager = WorkflowManager.createInstance(ccs, threadFactory);
        manager.init();
        manager.shutdown();
        manager.init();
        try {
            // Two threads means the second init created a new thread instead of reusing the one
            // stopped by shutdown.
            assertEquals(2, threads.size());
            assertTrue(threads.get(1).isAlive());
        } finally {
            // The second shutdown is in finally so the new thread stops even when an assertion
            // fails.
            manager.shutdown();
        }
    }
}
