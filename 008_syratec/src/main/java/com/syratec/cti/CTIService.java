/*
 * Builds one CTINotifierDispatcher per CDR session and fills it with a notifier from every factory
 * registered at that moment, so one session's events reach all registered integrations. Factories
 * are added and removed concurrently, and changes affect only dispatchers created afterwards. All
 * dispatchers share one executor service, which shutdown stops.
 */
package com.syratec.cti;

import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiNotifierFactory;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public final class CTIService implements CtiNotifierFactory {

    private final Set<CtiNotifierFactory> factories;

    private final ExecutorService executorService;

    public CTIService(ExecutorService executorService) {
        this.executorService = Preconditions.checkNotNull(executorService);
        // The set is backed by ConcurrentHashMap, so a null factory is rejected and duplicate
        // registrations collapse into one.
        factories = Collections.newSetFromMap(new ConcurrentHashMap<CtiNotifierFactory, Boolean>());
    }

    @Override
    public CtiNotifier createCtiNotifier(CDRSession cdrSession) {
        CTINotifierDispatcher dispatcher = new CTINotifierDispatcher(executorService);
        for (CtiNotifierFactory ctiNotifierFactory : factories) {
            CtiNotifier ctiNotifier = ctiNotifierFactory.createCtiNotifier(cdrSession);
            dispatcher.register(ctiNotifier);
        }

        return dispatcher;
    }

    public void registerCTINotifierFactory(CtiNotifierFactory factory) {
        factories.add(factory);
    }

    public void unregisterCTINotifierFactory(CtiNotifierFactory factory) {
        factories.remove(factory);
    }

    public void shutdown() {
        executorService.shutdown();
    }
}
