/*
 * Keeps this host's service-instance assignments as one SiProcessorRec per service-unit and
 * service-instance pair. They sit in a multi-index map that can be searched by unit name, instance
 * name, the unit-instance pair and the SiProcessor itself. Adds and removes are counted on the
 * record, and listeners attach to it. Processor callbacks (siActive, siQuiesced) and unit
 * readiness changes find the matching record through the map, and listener notifications run as
 * tasks on the context's executor. It also listens for DCCom messages: state notifications from
 * other hosts go to the matching processor, and state requests are answered with this host's HA
 * state and replication position.
 */
package com.syratec.ha;

import com.syratec.dccom.DCComProvider;
import com.syratec.scc.gr.GrSccReplyMsg;
import com.syratec.util.KeyExtractor;
import com.syratec.util.LoggingRunnable;
import com.syratec.util.MultiIndexMap;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import org.jboss.logging.Logger;
import org.saforum.ais.amf.ReadinessState;

class ServiceInstanceManager extends DcComMsgReceiver implements HaSiManager {

    /**
     * Manages provided services (registered components).
     * @param context
     */
    public ServiceInstanceManager( HaContext context, DCComProvider dccomProvider ) {
        m_dccomProvider = dccomProvider;
        m_context = context;
        // Registers for DCCom messages for the manager's lifetime; stop() removes this
        // registration.
        m_dccomProvider.addListener( this );
    }

    @Override
    public void stop() {
        m_dccomProvider.removeListener( this );
    }
    
    /*
     * TODO Need strong consistency
     */
    public SiAssignment addSi( SiEventListener bg, String serviceUnit, String serviceInstance, OperationTimes operationTimes ) {
        // Takes the synchronous activation path with the given operation times, while addSiNoSync
        // takes the no-sync path with null times.
        return addSiSyncNoSync( bg, serviceUnit, serviceInstance, true, operationTimes );
    }
    
    public SiAssignment addListener( SiEventListener listener, String serviceUnit, String serviceInstance ) {
        // Attaches a listener to an existing assignment without changing its count. It returns
        // null and attaches nothing when the pair is not assigned.
        SiProcessorRec assignment = m_sis.get( 
                SuSiNameUniqueIndex.class, 
                SuSiNameUniqueIndex.create( serviceUnit, serviceInstance )
             );
        if( assignment != null ) {
            assignment.addListener( listener );
            return assignment.getProcessor();
        }
        return null;
    }

    public SiAssignment addSiNoSync( SiEventListener bg, String serviceUnit, String serviceInstance ) {
        return addSiSyncNoSync( bg, serviceUnit, serviceInstance, false, null );
    }

    /*
     * TODO Need strong consistency
     */
    private SiAssignment addSiSyncNoSync( SiEventListener bg, String serviceUnit, String serviceInstance, boolean sync, OperationTimes syncOperationTimes ) {
        SiProcessorRec assignment = m_sis.get( 
                SuSiNameUniqueIndex.class, 
                SuSiNameUniqueIndex.create( serviceUnit, serviceInstance )
             );
        // An existing pair is shared rather than duplicated. Raising its count means each extra
        // add needs its own removeSi before the processor is removed.
        if( assignment != null ) {
            assignment.incrementCardinality();
            assignment.addListener( bg );
        }
        else {
            assignment = new SiProcessorRec( 
                                new SiProcessor( m_context, serviceUnit, serviceInstance ) 
                             );
            assignment.addListener( bg );
            // A false result from the map's add is treated as the pair already being assigned, and
            // the call fails.
            if( m_sis.add( assignment ) == false ) {
                throw new HaRuntimeException( serviceInstance + " already assigned to " + serviceUnit );
            }
            
            // Activation starts before the readiness check below, so the processor is
            // active-pending when it may be told the unit is in service.
            if( sync ) {
                assignment.getProcessor().addActive( syncOperationTimes );    
            }
            else {
                assignment.getProcessor().addActiveNoSync();    
            }
            
            // Service unit(readiness state) might beat SI(active standby).
            // Must notify here.
            if( ReadinessState.IN_SERVICE.equals( m_context.getComponentRegistry().getServiceUnitReadinessState( serviceUnit ) ) ) {
                assignment.getProcessor().suInService();
            }
        }
        return assignment.getProcessor();
    }

    @Override
    public boolean removeSi( SiEventListener bg, String serviceUnit, String serviceInstance ) {
        /** Remove the processor on the last assignment, otherwise the listener */
        SiProcessorRec rec = m_sis.get( 
                SuSiNameUniqueIndex.class, 
                SuSiNameUniqueIndex.create( serviceUnit, serviceInstance )
             );
        if( rec == null ) {
            // A missing pair is logged with the caller's stack trace and reported as false, with
            // no change to the map.
            log.error( "Assignment not found for serviceInstance=" + serviceInstance + ", serviceUnit=" + serviceUnit, new Throwable() );
            return false;
        }
        
        // When the count falls to zero or below, the processor is asked to remove itself, and the
        // record stays in the map until siQuiesced takes it out. The last caller's listener is not
        // detached, so it still receives the siRemoved notification.
        if( rec.decrementCardinality() <= 0 ) {
            // This is what needs synchronization.
            rec.getProcessor().remove();
        }
        else {
            rec.removeListener( bg );
        }
        return true;
    }

    public SiAssignment getAssignment( String serviceUnit, String serviceInstance ) {
        SiProcessorRec rec = m_sis.get( 
                SuSiNameUniqueIndex.class, 
                SuSiNameUniqueIndex.create( serviceUnit, serviceInstance )
             );
        if( rec != null ) {
            return rec.getProcessor();
        }
        else {
            return null;
        }
    }
    
    @Override
    public void serviceUnitReadinessStateChanged( String serviceUnitName, ReadinessState state ) {
        // Only IN_SERVICE is acted on, and it is passed to every processor of that unit. Any other
        // state is logged as an error and ignored.
        if( ReadinessState.IN_SERVICE.equals( state ) ) {
            Collection<SiProcessorRec> c = m_sis.getCollection( ServiceUnitNameIndex.class, serviceUnitName );
            for( SiProcessorRec si : c ) {
                si.getProcessor().suInService();
            }
        }
        else {
            log.error( "Unexpected state " + state.name(), new Throwable() );
        }
    }
    
    @Override
    public void csiRemoved( String serviceUnit, CsiAssignment assignment ) {
        SiProcessorRec rec = findCsiSi( serviceUnit, assignment );
        if( rec == null ) {
            log.error( "csiRemoved: SI not found for serviceUnit=" + serviceUnit + ", CSI " + assignment );
        }
        else {
            rec.getProcessor().csiRemoved( assignment );
        }
    }

    @Override
    public void csiActiveAcknowledged( String serviceUnit, CsiAssignment assignment ) {
        SiProcessorRec rec = findCsiSi( serviceUnit, assignment );
        if( rec == null ) {
            log.error( "csiActiveAcknowledged: SI not found for serviceUnit=" + serviceUnit + ", CSI " + assignment );
        }
        else {
            rec.getProcessor().csiActiveAcknowledged( assignment );
        }
    }

    /**
     * The SI a CSI of the service unit belongs to: a CSI is named after its SI (SiProcessor.evAddAllCsi).
     */
    private SiProcessorRec findCsiSi( String serviceUnit, CsiAssignment assignment ) {
        // Returns null when no SI of this unit carries the CSI's name; both callers log that case
        // and do nothing else.
        return m_sis.get( 
                SuSiNameUniqueIndex.class, 
                SuSiNameUniqueIndex.create( serviceUnit, assignment.getCsiName() )
             );
    }

    @Override
    public void siQuiesced( SiProcessor si )  {
        // The record is found by its processor. Listeners are notified only when it was still
        // present, so a second quiesce for the same processor only logs an error.
        SiProcessorRec rec = m_sis.remove( si );
        if( rec == null ) {
        	// TODO this is common when components unregister. 
            log.error( "siQuiesced: SI not found " + si, new Throwable() );
        }
        else {
            notifySiListeners( rec, SI_REMOVED );
        }
    }

    /**
     * Name the two meanings of the isRemoved flag passed to notifySiListeners.
     */
    private static boolean SI_REMOVED = true;
    private static boolean SI_ACTIVATED = false;

    public void siActive( SiProcessor si ) {
        SiProcessorRec rec = m_sis.get( si );
        if( rec == null ) {
            log.error( "siActive: SI not found " + si, new Throwable() );
        }
        else {
            notifySiListeners( rec, SI_ACTIVATED );
        }
    }

    private void notifySiListeners( final SiProcessorRec rec, final boolean isRemoved ) {
        if( rec.getListeners().size() > 0 ) {
            // Each listener gets its own executor task, so listeners are notified in no fixed
            // order, and an exception in one task does not stop the others.
            for( final SiEventListener l : rec.getListeners() ) {
                m_context.getExecutor().submit( 
                    new LoggingRunnable( log ) {
                            @Override public void runLogged() throws Exception {
                                setErrorLogMessage( "Error notifying " + l + " about SI " + rec.getProcessor());
                                if( isRemoved ) {    
                        		    l.siRemoved( rec.getProcessor() );
                                }
                                else {
                                    l.siActivated( rec.getProcessor() );
                                }
                        }
                    }
                );
            }
        }
    }
  
    /**
     * Generic messages and the message types with empty handlers below are ignored by this
     * manager.
     */
    @Override
    public void receive( String dataCenterName, String hostName, Serializable message ) {
    }

    @Override
    public void receiveSpecific( SuSiHaStateMsg msg ) {
        // Notifications this host sent itself are skipped, and those for pairs not assigned here
        // are dropped without logging.
        if( m_context.thisHostName.equals( msg.getSrcHostName() ) == false ) {
            if( log.isDebugEnabled() ) {
                log.debug( "Received data center notification " + msg );
            }
            SiProcessorRec target = m_sis.get( 
                                        SuSiNameUniqueIndex.class, 
                                        SuSiNameUniqueIndex.create( msg.getServiceUnit(), msg.getServiceInstance() )
                                    );
            if( target != null ) {
                target.getProcessor().dataCenterNotification( msg );
            }
        }
    }

    @Override
    public void receiveSpecific( HaOperationNtfMsg msg ) {
    }

    @Override
    public void receiveSpecific( MgrRequestMsg msg, String hostName, String dataCenetrName ) {
    }


    @Override
    public void receiveSpecific( MgrReplyMsg msg ) {
    }


    @Override
    public void receiveSpecific( GrSccReplyMsg msg ) {
    }


    @Override
    public void receiveSpecific( SuSiHaStateReq suSiHaStateReq ) {
        if( log.isDebugEnabled() ) {
            log.info( "Received SuSiHaStateReq message " + suSiHaStateReq );
        }
        // The lookup runs on the receiving thread. Building and sending the reply runs on the
        // executor, including the replication-position read and finding the requesting host's name
        // by its id.
        final SiAssignment si = getAssignment( suSiHaStateReq.getServiceUnit(), suSiHaStateReq.getServiceInstance() );
        if( si == null ) {
            log.error( "Didn't find SI on this host for request " + suSiHaStateReq );
        }
        else {
            m_context.getExecutor().execute( 
                new LoggingRunnable( log ) {
			        @Override
                    public void runLogged() throws Exception {
            		    setErrorLogMessage( "Failed to send SuSiHaState for " + suSiHaStateReq );
			            // Echoes the request's id so the requester can match this reply to its
			            // request.
			            SuSiHaStateMsg msg = new SuSiHaStateMsg(
                                    si.getServiceUnitName(),
                                    si.getServiceInstanceName(),
                                    si.getHaState(),
                                    DbReplicationPos.getCurrent( HaUtils.getDomainIdFromSiName( si.getServiceInstanceName() ) ),
                                    m_context.thisHostName,
                                    suSiHaStateReq.getReqId()
                                );
                        HaUtils.sendDCComMessage( 
                            log,
                            DCComProvider.DATACENTER_ALL,
                            m_context.hostHome.findById( suSiHaStateReq.getSrcHostId() ).getName(),
                            msg,
                            m_context.getExecutor() 
                         );
                }
            }    
            );
        }
    }

    /**
     * Four indexes over the same records: unit name (many records per unit, read with
     * getCollection), instance name, the unit-instance pair used by most lookups, and the
     * SiProcessor used by siActive and siQuiesced.
     */
    private MultiIndexMap<SiProcessorRec> initMap() {
        return new MultiIndexMap<SiProcessorRec>(   new KeyExtractor[] {
            		                                    new ServiceUnitNameIndex(),
                            		                    new ServiceInstanceNameIndex(),
                                		                new SuSiNameUniqueIndex(),
                                		                new SiProcessorUniqueIndex()
                    	                                  }
                    	                            );
    }
    
    private MultiIndexMap<SiProcessorRec> m_sis = initMap(); 
    private static final Logger log = Logger.getLogger( ServiceInstanceManager.class );
    private final DCComProvider m_dccomProvider;
    private final HaContext m_context;
}
