/*
 * Tracks which service units hold which CSI assignments and orders the ACTIVE set and remove
 * handshakes between dependent components. Each component and CSI name pair gets one CsiProcessor
 * in m_csiProcessors. Each service unit attached to that processor adds a CsiRecord to m_csis,
 * which indexes records by SU, component, CSI name, a unique SU/component/CSI key and processor.
 * addCsi creates the processor with its first record or attaches more records, and removeCsi drops
 * records or, for the last one, starts the processor's removal. The processor calls back
 * csiActiveAcknowledged and removeCsiAcknowledged, which notify the SI manager and release waiting
 * processors through the context executor once their ordering conditions hold.
 */
package com.syratec.ha;

import com.syratec.util.CollectionDecorator;
import com.syratec.util.Getter;
import com.syratec.util.KeyExtractor;
import com.syratec.util.LoggingRunnable;
import com.syratec.util.MultiIndexMap;
import com.syratec.util.NonUniqueKey;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.jboss.logging.Logger;
import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;

class CsiManagerImpl implements HaCsiManager
{
    public CsiManagerImpl(HaContext context)
    {
        m_context = context;
    }

    /**
     * @return String with dump of all assignments
     */
    @Override
    public String toString()
    {
        StringBuilder res = new StringBuilder()
                .append(this.getClass().getName())
                .append(" all CSI records :\n");
        // Produces one line per processor key in the processor index: its debug dump, then the SU
        // names of the records pointing to it, read from each CsiRecord through the getter.
        for(CsiProcessor csi : m_csis.getKeys(CsiProcessorIndex.class))
        {
            res.append("\tCSI=").append(csi.dumpDebug())
                .append(", su=")
                .append(CollectionDecorator.create(
                                m_csis.getCollection(CsiProcessorIndex.class, csi),
                                new Getter<CsiRecord, String>() {
                                    @Override
                                    public String get(CsiRecord rec) { return rec.suName; }
                                }))
                .append("\n");
        }
        return res.toString();
    }

    /**
     * @return List of CsiAssignemnt for the component
     */
    @Override
    public Collection<? extends CsiAssignment> getComponentAssignments(String componentName)
    {
        // Records are found by component name, so the result covers the CSIs of that component
        // across all SUs, and each record is presented as its processor rather than as the
        // SU-level record.
        Collection<CsiRecord> res = m_csis.getCollection(ComponentNameIndex.class, componentName);

        return CollectionDecorator.create(res,
                                          new Getter<CsiRecord, CsiProcessor>() {
                                            @Override
                                            public CsiProcessor get(CsiRecord rec) { return rec.csiProcessor; }
                                          });
    }


    /**
     * Create assignment if not existed and add CSI to it.
     */
    @Override
    public CsiAssignment addCsi(String suName, String componentName, HaState haState, CsiDescriptor csiDescriptor) throws Exception
    {
        if (log.isDebugEnabled())
        {
            log.debug("addCsi suName=" + suName
                + ", componentName=" + componentName
                + ", haState=" + haState
                + ", csiDescriptor=" + ReflectionToStringBuilder.toString(csiDescriptor));
        }

        // Only ACTIVE is handled; any other HaState raises IllegalArgumentException before either
        // map is touched.
        switch (haState)
        {
            case ACTIVE:
                // One processor is shared by every SU for the same component and CSI name, found
                // under the key component/csiName; for example, component c1 and CSI x give c1/x.
                CsiProcessor assignment = getAssignment(componentName, csiDescriptor.csiName);
                if (assignment == null)
                {
                    assignment = new CsiProcessor(m_context, componentName, csiDescriptor.csiName);
                    if (log.isDebugEnabled()) log.debug("m_csiProcessors.add( assignment=" + assignment + " )");
                    // When add reports false, the processor now stored under that key is fetched
                    // again and this SU is attached to it, so no second processor is started for
                    // the pair.
                    if (!m_csiProcessors.add(assignment))
                    {
                        if (log.isDebugEnabled()) log.debug("m_csiProcessors.add( assignment=" + assignment + " ) returned false");
                        assignment = getAssignment(componentName, csiDescriptor.csiName);
                        addCsiRecordAndNotify(assignment, suName);
                        return assignment;
                    }
                    try
                    {
                        // The record is added before the ADD_ACTIVE event, so a duplicate
                        // SU/component/CSI record fails early; on that failure the processor just
                        // inserted is withdrawn again, leaving no processor without records.
                        addCsiRecord(assignment, suName);
                    }
                    catch (HaRuntimeException e)
                    {
                        log.debug("", e);
                        m_csiProcessors.removeValue(assignment);
                        throw e;
                    }
                    assignment.addActive(csiDescriptor);
                    // If every dependency component already has a processor for this CSI name with
                    // acknowledged ACTIVE state, ACTIVE_DEPS_RESOLVED is queued now; otherwise
                    // csiActiveAcknowledged of the last dependency to acknowledge sends it.
                    checkNotifySetActiveStateDependenciesResolved(assignment);
                }
                else
                {
                    // The processor exists, so only this SU's record is added, and the SU is told
                    // right away if ACTIVE was already acknowledged.
                    addCsiRecordAndNotify(assignment, suName);
                }
                return assignment;

            default:
                throw new IllegalArgumentException("Unsupported HA state " + haState);
        }
    }

    /**
     * Records added before acknowledgement are notified later by csiActiveAcknowledged, which
     * covers every record of the processor; records added after it are notified here, one executor
     * task each.
     */
    private void addCsiRecordAndNotify(CsiProcessor assignment, String suName)
    {
        CsiRecord newRec = addCsiRecord(assignment, suName);

        if (HaState.ACTIVE.equals( assignment.getAcknowledgedHaState() ))
        {
            if (log.isDebugEnabled()) log.debug("CSI is Active, notify SU for " + newRec);
            notifySiCsiActiveAcknowledged( Arrays.asList(newRec) );
        }
    }

    /**
     * Throws HaRuntimeException when the map rejects the record; among the record indexes only the
     * SU/component/CSI one lacks the NonUniqueKey marker, so a rejection means this SU already
     * holds the assignment.
     */
    private CsiRecord addCsiRecord(CsiProcessor assignment, String suName)
    {
        CsiRecord newRec = new CsiRecord(assignment, suName);
        if (log.isDebugEnabled()) log.debug("m_csis.add( newRec=" + newRec + " )");
        if (!m_csis.add(newRec))
        {
            if (log.isDebugEnabled()) log.debug("m_csis.add( newRec=" + newRec + " ) returned false");
            throw new HaRuntimeException("CSI already exists: " + newRec);
        }
        return newRec;
    }


    @Override
    public void removeCsi(String suName, String componentName, String csiName)
    {
        if (log.isDebugEnabled())
        {
            log.debug("removeCsi name=" + csiName
                    + " from suName=" + suName
                    + ", componentName=" + componentName);
        }

        // Looks up the single record through the unique key; for example, su1, c1 and x give
        // su1/c1/x.
        CsiRecord rec = m_csis.get(CsiComponentNameSuNameUniqueIndex.class,
                                   CsiComponentNameSuNameUniqueIndex.create(suName, componentName, csiName));
        // A missing record is only logged, with a Throwable to capture the caller's stack, and
        // nothing is thrown back.
        if (rec == null)
            log.error("Assignment not found for csiName=" + csiName
                    + ", suName=" + suName
                    + ", componentName=" + componentName,
                    new Throwable());
        else
        {
            try
            {
                // When this SU holds the last record, the record stays in m_csis and the processor
                // receives REMOVE_ONE. The record, the processor and the SU notification are
                // cleared later by removeCsiAcknowledged, once the component acknowledges the
                // removal.
                if (1 == m_csis.getCollection(CsiProcessorIndex.class, rec.csiProcessor).size())
                {
                    rec.csiProcessor.remove(csiName);
                    // Removal must wait until no dependent component's processor for the same CSI
                    // name is still acknowledged ACTIVE. If none is, REMOVE_DEPS_RESOLVED is
                    // queued now; otherwise removeCsiAcknowledged of the last such dependent sends
                    // it.
                    checkNotifyRemoveActiveStateDependenciesResolved(rec.csiProcessor);
                }
                else
                {
                    // more than one record in processor
                    if (log.isDebugEnabled()) log.debug("m_csis.removeValue( rec=" + rec + " )");
                    // Other SUs still hold the processor, so the component keeps its CSI and only
                    // this SU's record goes; the SU is told of the removal even when removeValue
                    // reports failure.
                    if (!m_csis.removeValue(rec))
                    {
                        log.error("Error removing CSI name=" + csiName
                                + " from componentName=" + componentName
                                + " for " + suName,
                                new Throwable());
                    }
                    notifySiCsiRemoved(rec);
                }

            }
            catch (Throwable e)
            {
                // Failures from the state machine or the map are logged here and not passed to the
                // caller.
                log.error("Error removing CSI name=" + csiName + " from componentName=" + componentName, e);
            }
        }
    }

    @Override
    public void removeCsiAcknowledged(CsiProcessor assignment)
    {
        // evRemoveAck has just set this processor's acknowledged state to null, so it no longer
        // counts as an ACTIVE dependent. Each dependency processor is kept only if none of its own
        // dependents is still ACTIVE; for example, if B is a dependency of both A and D, A's
        // acknowledgement releases B only when D is no longer acknowledged ACTIVE.
        Pair<? extends Collection<CsiProcessor>, Boolean> dependencies = getAssignmentDependencies(assignment);
        Iterator<CsiProcessor> iter = dependencies.first.iterator();
        while (iter.hasNext())
        {
            if (!areRemoveActiveStateDependenciesResolved(iter.next()))
            {
                iter.remove();  // not all remove callbacks from dependencies completed
            }
        }

        // All released dependencies are notified in one executor task in list order; a failure for
        // one target is logged and the remaining targets are still notified.
        if (dependencies.first.size() > 0)
            m_context.getExecutor().submit(
                new LoggingRunnable(log)
                {
                    @Override
                    public void runLogged() throws Exception
                    {
                        for( CsiProcessor target : dependencies.first )
                        {
                            try
                            {
                                target.removeActiveStateDependenciesResolved();
                            }
                            catch (Throwable t)
                            {
                                log.error("removeCsiAcknowledged: error notifying " + target + " remove ACTIVE dependencies resolved.", t);
                            }
                        }
                    }
                });

        // This drops every record keyed by the processor, including any added after the removal
        // began, because the processor itself is withdrawn below.
        Collection<CsiRecord> recs = new ArrayList<CsiRecord>(m_csis.getCollection(CsiProcessorIndex.class, assignment));
        for (CsiRecord rec : recs)
            m_csis.removeValue(rec);
        if (log.isDebugEnabled())
        {
            log.debug("m_csis.remove( assignment=" + assignment + " ) recs=" + recs);
            log.debug("m_csiProcessors.removeValue( assignment=" + assignment + " )");
        }
        // Withdrawing the processor frees its component/CSI key, so a later addCsi for the same
        // pair builds a new processor in the unassigned state.
        if (!m_csiProcessors.removeValue(assignment))
            log.error("Not found " + assignment, new Throwable());

        // Each SU whose record was dropped is told of the removal.
        for (CsiRecord rec : recs)
            notifySiCsiRemoved(rec);
    }

    private void notifySiCsiRemoved(final CsiRecord rec)
    {
        // The SI manager is called from the executor, never on the caller's thread.
        m_context.getExecutor().submit(new LoggingRunnable(log)
        {
            @Override
            public void runLogged() throws Exception
            {
                setErrorLogMessage("Error notifying " + rec.suName + " about CSI " + rec.csiProcessor + " removal.");
                m_context.getSiManager().csiRemoved(rec.suName, rec.csiProcessor);
            }
        });
    }

    @Override
    public void csiActiveAcknowledged(CsiProcessor assignment)
    {
        // Every SU holding a record of this processor is told of the acknowledgement, one task per
        // record.
        notifySiCsiActiveAcknowledged( m_csis.getCollection(CsiProcessorIndex.class, assignment) );

        // Dependents are components that depend on this one and already have a processor for the
        // same CSI name. Each is released only if all of its dependencies, not just this one, are
        // assigned and acknowledged ACTIVE. For example, if D depends on B and C and only B has
        // acknowledged, D is dropped here and released later by C's acknowledgement.
        Collection<CsiProcessor> dependents = getDependentAssignments(assignment);
        if (log.isDebugEnabled())
            log.debug("csiActiveAcknowledged(" + assignment + "): dependents=" + Arrays.toString(dependents.toArray()));
        Iterator<CsiProcessor> iter = dependents.iterator();
        while (iter.hasNext())
        {
            if (!areSetActiveStateDependenciesResolved(iter.next()))
            {
                iter.remove();  // not all set callbacks from dependencies of the dependent completed
            }
        }

        if (dependents.size() > 0)
            m_context.getExecutor().submit(
                new LoggingRunnable(log)
                {
                    @Override
                    public void runLogged() throws Exception
                    {
                        for( CsiProcessor target : dependents)
                        {
                            try
                            {
                                target.setActiveStateDependenciesResolved();
                            }
                            catch (Throwable t)
                            {
                                log.error("csiActiveAcknowledged: error notifying " + target + " set ACTIVE dependencies resolved.", t);
                            }
                        }
                    }
                });
    }

    private void notifySiCsiActiveAcknowledged(Collection<CsiRecord> records)
    {
        for (CsiRecord r : records)
        {
            final CsiRecord rec = r;
            // Each record gets its own task, so the order of SU notifications depends only on the
            // executor.
            m_context.getExecutor().submit(new LoggingRunnable(log)
            {
                @Override
                public void runLogged() throws Exception
                {
                    setErrorLogMessage("Error notifying " + rec.suName + " about CSI " + rec.csiProcessor + " Active Acknowledged.");
                    m_context.getSiManager().csiActiveAcknowledged(rec.suName, rec.csiProcessor);
                }
            });
        }
    }

    private static final Logger log = Logger.getLogger(CsiManagerImpl.class);
    /**
     * Supplies the executor, the deployer's dependency lookups and the SI manager that every
     * notification path uses.
     */
    private HaContext m_context;

    /**
     * One SU's hold on a shared processor; with no equals or hashCode of its own, two records are
     * equal only when they are the same object.
     */
    private static class CsiRecord
    {
        public CsiProcessor csiProcessor;
        public String suName;

        public CsiRecord(CsiProcessor processor, String su)
        {
            csiProcessor = processor;
            suName = su;
        }

        @Override
        public String toString()
        {
            return "su=" + suName
                    + ", csiProcessor=" + csiProcessor;
        }
    }

    private static class ComponentNameIndex implements NonUniqueKey, KeyExtractor<CsiRecord, String>
    {
        @Override
        public String getKey(CsiRecord val)
        {
            return val.csiProcessor.getComponentName();
        }
    }

    private static class CsiNameIndex implements NonUniqueKey, KeyExtractor<CsiRecord, String>
    {
        @Override
        public String getKey(CsiRecord val)
        {
            return val.csiProcessor.getCsiName();
        }
    }

    private static class SuNameIndex implements NonUniqueKey, KeyExtractor<CsiRecord, String>
    {
        @Override
        public String getKey(CsiRecord val)
        {
            return val.suName;
        }
    }

    /**
     * This index lacks the NonUniqueKey marker that the other record indexes carry, so it is the
     * one that refuses a second record for the same SU, component and CSI.
     */
    private static class CsiComponentNameSuNameUniqueIndex implements KeyExtractor<CsiRecord, String>
    {
        @Override
        public String getKey(CsiRecord val)
        {
            return create(val.suName, val.csiProcessor.getComponentName(), val.csiProcessor.getCsiName());
        }

        /**
         * Prefixes the CsiIndex key with the SU name, so removeCsi can build the key from plain
         * names without a processor instance.
         */
        static String create(String suName, String componentName, String csiName)
        {
            return suName + "/" + CsiIndex.create(componentName, csiName);
        }
    }

    /**
     * Groups all SUs sharing one processor; in removeCsi, the size of the group decides whether
     * the last SU is leaving.
     */
    private static class CsiProcessorIndex implements NonUniqueKey, KeyExtractor<CsiRecord, CsiProcessor>
    {
        @Override
        public CsiProcessor getKey(CsiRecord val)
        {
            return val.csiProcessor;
        }
    }

    /**
     * Each record is reachable under five keys at once, and each lookup in this class names the
     * index it needs by class.
     */
    private static MultiIndexMap<CsiRecord> initMap()
    {
        return new MultiIndexMap<CsiRecord>(
            new KeyExtractor[]{
                new SuNameIndex(),
                new ComponentNameIndex(),
                new CsiNameIndex(),
                new CsiComponentNameSuNameUniqueIndex(),
                new CsiProcessorIndex()});
    }

    private MultiIndexMap<CsiRecord> m_csis = initMap();


    /**
     * Keys a processor by itself, letting removeValue find the processor object directly.
     */
    private static class ProcessorIndex implements KeyExtractor<CsiProcessor, CsiProcessor>
    {
        @Override
        public CsiProcessor getKey(CsiProcessor val)
        {
            return val;
        }
    }

    /**
     * This index has no NonUniqueKey marker and its key is component/csiName, so it keeps at most
     * one processor per component and CSI name.
     */
    private static class CsiIndex implements KeyExtractor<CsiProcessor, String>
    {
        @Override
        public String getKey(CsiProcessor csiProcessor)
        {
            return create(csiProcessor.getComponentName(), csiProcessor.getCsiName());
        }

        static String create(String componentName, String csiName)
        {
            return componentName + "/" + csiName;
        }
    }

    private static MultiIndexMap<CsiProcessor> initProcessorsMap()
    {
        return new MultiIndexMap<CsiProcessor>(
            new KeyExtractor[]{
                new CsiIndex(),
                new ProcessorIndex()});
    }

    private MultiIndexMap<CsiProcessor> m_csiProcessors = initProcessorsMap();

    CsiProcessor getAssignment(String componentName, String csiName)
    {
        // Returns null when no processor exists for the pair, which the dependency checks treat as
        // not assigned.
        return m_csiProcessors.get(CsiIndex.class, CsiIndex.create(componentName, csiName));
    }

    private Collection<CsiProcessor> getDependentAssignments(CsiAssignment csi)
    {
        ArrayList<CsiProcessor> dependents = new ArrayList<CsiProcessor>();
        // Dependents without a processor for this CSI name are skipped, so an unassigned dependent
        // never blocks removal.
        for (String dependentComp : m_context.getDeployer().getDependentHaComponents(csi.getComponentName()))
        {
            CsiProcessor dependentCsi = getAssignment(dependentComp, csi.getCsiName());
            if (dependentCsi != null)
                dependents.add(dependentCsi);
        }
        return dependents;
    }

    /**
     * @return list of all dependencies in assigned state.
     *      Second paramerer in pair is false if not all dependencies assigned,
     *      it is needed to check if all dependencies resolved.
     */
    private Pair<? extends Collection<CsiProcessor>, Boolean> getAssignmentDependencies(CsiAssignment csi)
    {
        // Becomes false only when some dependency component has no processor for the same CSI
        // name; with no dependencies the result is an empty list and true.
        boolean complete = true;
        ArrayList<CsiProcessor> dependencies = new ArrayList<CsiProcessor>();
        for (String dependencyComp : m_context.getDeployer().getHaComponentDependencies(csi.getComponentName()))
        {
            CsiProcessor dependencyCsi = getAssignment(dependencyComp, csi.getCsiName());
            if (dependencyCsi == null)
            {
                // not all dependencies assigned
                complete = false;
            }
            else
            {
                dependencies.add(dependencyCsi);
            }
        }
        if (!complete && log.isDebugEnabled())
            log.debug("Some dependencies of component " + csi + " are not assigned yet.");
        return Pair.make(dependencies, new Boolean(complete));
    }

    /**
     * True only when every dependency has a processor and each has acknowledged ACTIVE, so a
     * single missing processor makes it false. A component with no dependencies gets true, and
     * addCsi releases it at once.
     */
    private boolean areSetActiveStateDependenciesResolved(CsiAssignment assignment)
    {
        boolean resolved = true;
        Pair<? extends Collection<CsiProcessor>, Boolean> dependencies = getAssignmentDependencies(assignment);
        if (log.isDebugEnabled())
            log.debug("areSetActiveStateDependenciesResolved(" + assignment + "): dependencies=" + Arrays.toString(dependencies.first.toArray()) + ", complete=" + dependencies.second);
        if (!dependencies.second.booleanValue())
            resolved = false;
        else
        {
            for (CsiProcessor dep : dependencies.first)
            {
                if (!HaState.ACTIVE.equals(dep.getAcknowledgedHaState()))
                    resolved = false;
            }
        }
        return resolved;
    }

    /**
     * @return true if none of the assignment's dependents is still acknowledged as Active
     */
    private boolean areRemoveActiveStateDependenciesResolved(CsiAssignment assignment)
    {
        // With no dependents, or none that have a processor, the result is true.
        boolean resolved = true;
        Collection<CsiProcessor> dependendents = getDependentAssignments(assignment);
        for (CsiProcessor dep : dependendents)
        {
            if (HaState.ACTIVE.equals(dep.getAcknowledgedHaState()))
                resolved = false;
        }
        return resolved;
    }

    private void checkNotifySetActiveStateDependenciesResolved(final CsiProcessor csi)
    {
        // The check runs on the caller's thread against the current maps, and only the event
        // itself is sent from the executor.
        if (areSetActiveStateDependenciesResolved(csi))
        {
            m_context.getExecutor().submit(new LoggingRunnable(log)
            {
                @Override
                public void runLogged() throws Exception
                {
                    setErrorLogMessage("Error notifying " + csi + " set ACTIVE dependencies resolved.");
                    csi.setActiveStateDependenciesResolved();
                }
            });
        }
    }

    private void checkNotifyRemoveActiveStateDependenciesResolved(final CsiProcessor csi)
    {
        // If the state machine does not accept REMOVE_DEPS_RESOLVED, the resulting
        // HaIllegalEventException arises in the executor task, not in removeCsi.
        if (areRemoveActiveStateDependenciesResolved(csi))
        {
            m_context.getExecutor().submit(new LoggingRunnable(log)
            {
                @Override
                public void runLogged() throws Exception
                {
                    setErrorLogMessage("Error notifying " + csi + " remove ACTIVE dependencies resolved.");
                    csi.removeActiveStateDependenciesResolved();
                }
            });
        }
    }
}
