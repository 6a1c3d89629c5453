/*
 * Drives one component's assignment of one CSI through generated state machines and records its
 * requested and acknowledged HA state. Public methods turn calls into named events for the
 * SMHolder, and sendEvent throws HaIllegalEventException when onEvent returns false. The machine
 * calls the action methods below, which queue set and remove callback requests to the component,
 * swap between the unassigned and active machine classes, and report acknowledgements back to the
 * CSI manager. The requested state is set when a callback is queued and copied to the acknowledged
 * state when the acknowledgement arrives; CsiManagerImpl reads the acknowledged state for its
 * dependency ordering.
 */
package com.syratec.ha;

import com.syratec.concurrent.locks.ReentrantPriorityLock;
import com.syratec.sm.SM;
import com.syratec.sm.SMGenerator;
import com.syratec.sm.SMHolder;
import com.syratec.util.JvmUtils;

import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.jboss.logging.Logger;
import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;

/**
 * Implementation of CSI Processor, using State Machine technique
 */
public class CsiProcessor implements CsiAssignment, CsiCallbackResponseListener
{
    /**
     * Initial state of the CSI Processor
     * Now SI Manager can only assign an active state of the CSI.
     *      but the set of the CSI attributes can be few of active states with the same CSI name.
     */
    private final static Class<SM> m_unassignedSm;

    /**
     * Active state of the CSI Processor
     */
    private final static Class<SM> m_activeSm;

    /**
     * Both machine classes are generated once, when the class loads, from XML resources beside
     * this class; a failure aborts class initialisation with HaRuntimeException, so no processor
     * can be built.
     */
    static
    {
        String stateMachineUri = null;
        try
        {
            stateMachineUri = CsiProcessor.class.getResource("csiSmUnassigned.xml").toURI().toString();
            m_unassignedSm = SMGenerator.generate(CsiProcessor.class.getName() + "$",
                                          CsiProcessor.class,
                                          stateMachineUri);
            // Reset so that if the second resource fails before its URI is known, the message
            // shows null instead of the first machine's URI.
            stateMachineUri = null;
        }
        catch (Exception e)
        {
            throw new HaRuntimeException("Failed to generate CSI state machine " 
                    + stateMachineUri 
                    + " from " + JvmUtils.getClassPath(CsiProcessor.class, CsiProcessor.class), 
                    e);
        }
        
        try
        {
            stateMachineUri = CsiProcessor.class.getResource("csiSmActive.xml").toURI().toString();
            m_activeSm = SMGenerator.generate(CsiProcessor.class.getName() + "$",
                                        CsiProcessor.class,
                                        stateMachineUri);
        }
        catch (Exception e)
        {
            throw new HaRuntimeException("Failed to generate CSI state machine " 
                    + stateMachineUri 
                    + " from " + JvmUtils.getClassPath(CsiProcessor.class, CsiProcessor.class),
                    e);
        }
    }

    /**
     * Each processor starts in the unassigned machine with its own fair ReentrantLock inside a
     * ReentrantPriorityLock; the lock and log names carry the component and CSI name, for example
     * CsiProcessor.c1.x.
     */
    public CsiProcessor(HaContext context, String componentName, String csiName)
    {
        m_context = context;
        m_componentName = componentName;
        m_csiName = csiName;

        log = Logger.getLogger(getClass().getName(), m_componentName + "." + m_csiName);
        String smLog = getClass().getSimpleName()
                + "." + m_componentName 
                + "." + m_csiName;
        try
        {
            m_sm = new SMHolder( m_unassignedSm, this,
                                 new ReentrantPriorityLock(1000040,
                                     new ReentrantLock(true),
                                     smLog),
                                 smLog);
        }
        catch (Exception e)
        {
            throw new HaRuntimeException("Failed to create CSI state machine", e);
        }
    }

// Wrappers for public events
    public void addActive(CsiDescriptor csiDescriptor) throws Exception
    {
        // The descriptor travels as event data and reaches addActive(SM, Object) as appData when
        // the machine runs that action.
        sendEvent("ADD_ACTIVE", csiDescriptor);
    }

    public void remove(String csiName) throws Exception
    {
        // The name travels as event data and is compared with this processor's name by
        // checkCorrectCsiName when the machine runs that action.
        sendEvent("REMOVE_ONE", csiName);
    }

    @Override
    public void activeAcknowledged() throws Exception
    {
        // Called through CsiCallbackResponseListener when the component answers the set callback.
        sendEvent("SET_ACTIVE_ACK", null);
    }

    public void setActiveStateDependenciesResolved() throws Exception
    {
        sendEvent("ACTIVE_DEPS_RESOLVED", null);
    }

    public void removeActiveStateDependenciesResolved() throws Exception
    {
        sendEvent("REMOVE_DEPS_RESOLVED", null);
    }

    @Override
    public void removeAcknowledged() throws Exception
    {
        sendEvent("REMOVE_ACK", null);
    }

    @Override
    public String getComponentName()
    {
        return m_componentName;
    }

    @Override
    public String getCsiName()
    {
        return m_csiName;
    }

    /**
     * @return currently assigned HaState, or null if not Active
     */
    @Override
    public HaState getHaState()
    {
        return m_amfHaState;
    }

    /**
     * @return currently assigned HaState (for which acknowledge is received), or null if not Active
     */
    @Override
    public HaState getAcknowledgedHaState()
    {
        return m_amfHaStateAck;
    }

    /**
     * Identity rests on the CSI and component names only, so two processors for the same pair are
     * equal whatever their states; hashCode uses the same two fields.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (obj == this) return true;
        if (obj.getClass() != getClass()) return false;

        CsiProcessor rhs = (CsiProcessor) obj;
        return new EqualsBuilder().
                append(m_csiName, rhs.m_csiName).
                append(m_componentName, rhs.m_componentName).
                isEquals();
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(19, 41).
                append(m_csiName).
                append(m_componentName).
                toHashCode();
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName()
                + "." + m_componentName
                + "." + m_csiName;
    }

    public String dumpDebug()
    {
        return new ToStringBuilder(this)
            .append("name", m_csiName)
            .append("component", m_componentName)
            .append("HaState", m_amfHaState)
            .append("Acknowledged HaState", m_amfHaStateAck)
            .toString();
    }
// END Wrappers for public events

    protected final Logger log;
    
    private void sendEvent(String eventName, Object appData) throws Exception
    {
        // A false result from onEvent becomes HaIllegalEventException, naming the holder, the
        // event and its data.
        if (!m_sm.onEvent(eventName, appData))
            throw new HaIllegalEventException(m_sm, eventName, appData);
    }
    
    private SMHolder m_sm;
    private HaContext m_context;
    private String m_componentName;
    private String m_csiName;

    /**
     * Switches the state machine to the given state machine class.
     */
    private void changeSM(final Class<SM> targetSmClass) throws HaInstantiationException
    {
        // Replaces the running machine class in the holder, with this object again as the action
        // target; any failure is wrapped in HaInstantiationException.
        try
        {
            m_sm.changeSM(targetSmClass, this);
        }
        catch (Exception e)
        {
            throw new HaInstantiationException("Failed to chage SM to " + targetSmClass, e);
        }
    }

    /**
     * State variable
     */
    private volatile HaState m_amfHaState = null;

    /**
     * State variable
     */
    private volatile HaState m_amfHaStateAck = null;

    /**
     * State variable
     */
    private volatile CsiDescriptor m_csiDescriptor;

//=== State Machine ACTIONs

    @SuppressWarnings("unused")
    public void addActive(SM owner, Object appData)
    {
        // Only stores the descriptor; the set callback request built in evCallSetCsiCallback
        // carries it to the component.
        m_csiDescriptor = (CsiDescriptor) appData;
    }

    @SuppressWarnings("unused")
    public void evChangeSmToActive(SM owner) throws HaInstantiationException 
    {
        changeSM(m_activeSm);
    }

    @SuppressWarnings("unused")
    public void evChangeSmToUnassigned(SM owner) throws HaInstantiationException
    {
        changeSM(m_unassignedSm);
    }

    @SuppressWarnings("unused")
    public void evCallSetCsiCallback(SM owner) throws HaComponentNotRegisteredException, InterruptedException
    {
        // m_amfHaState becomes ACTIVE only when the component is registered and the request is
        // queued; otherwise HaComponentNotRegisteredException is thrown and the state stays
        // unchanged.
        HaServiceHandle target = m_context.getComponentRegistry().getComponent(m_componentName);
        if (target != null)
        {
            m_amfHaState = HaState.ACTIVE;
            m_context.getRequestDispatcher().queueRequest(
                    new SetCsiCallbackRequest(this, target, HaState.ACTIVE, m_csiDescriptor));
        }
        else
            throw new HaComponentNotRegisteredException(m_componentName);
    }

    @SuppressWarnings("unused")
    public void checkCorrectCsiName(SM owner, Object appData)
    {
        // Throws when the remove event names another CSI; for example, a processor for x receiving
        // y.
        if (! m_csiName.equals(appData))
            throw new IllegalArgumentException(this + ": request to remove different csi: " + appData);
    }

    @SuppressWarnings("unused")
    public void evCallRemoveCsiCallback(SM owner) throws HaComponentNotRegisteredException, InterruptedException
    {
        HaServiceHandle target = m_context.getComponentRegistry().getComponent(m_componentName);
        if (target != null)
        {
            // The requested state is cleared before the request is queued, so evRemoveAck later
            // copies null into the acknowledged state and CsiManagerImpl stops counting this
            // processor as ACTIVE.
            m_amfHaState = null;
            m_context.getRequestDispatcher().queueRequest(
                    new RemoveCsiCallbackRequest(this, target, m_csiName, CsiDescriptor.CsiFlags.TARGET_ONE));
        }
        else
            throw new HaComponentNotRegisteredException(m_componentName);
    }

    @SuppressWarnings("unused")
    public void evActiveAck(SM owner)
    {
        // The acknowledged state is set before the manager is called, because
        // csiActiveAcknowledged and the dependency checks it runs read it to decide which
        // dependents to release.
        m_amfHaStateAck = m_amfHaState;
        m_context.getCsiManager().csiActiveAcknowledged(this);
    }

    @SuppressWarnings("unused")
    public void evRemoveAck(SM owner)
    {
        // Copies the cleared requested state, so getAcknowledgedHaState returns null from here on
        // and removeCsiAcknowledged can release dependencies waiting on this processor.
        m_amfHaStateAck = m_amfHaState;
        m_context.getCsiManager().removeCsiAcknowledged(this);
    }
}
