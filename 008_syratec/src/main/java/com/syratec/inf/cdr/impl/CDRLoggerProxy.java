/*
 * Resolves proxy handles for CDR sessions and participants into the implementation objects tied to
 * a given listener, and formats timestamps as HH:mm:ss.SSS. Each overload returns null for null
 * input. Otherwise it casts the argument to the matching proxy class and asks that proxy for its
 * implementation. Passing an object that is not that proxy class throws ClassCastException.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRListener;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.util.ThreadSafeSimpleDateFormat;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.jboss.logging.Logger;

public class CDRLoggerProxy {
    protected CDRLoggerBase logger;
    protected Logger log;

    /**
     * A single static formatter is shared by every instance and subclass.
     */
    protected static DateFormat timeFormat = new ThreadSafeSimpleDateFormat("HH:mm:ss.SSS");

    protected String formatTime(long ts) {
        return timeFormat.format(new Date(ts));
    }

    protected static CDRSession proxyToImpl(CDRSession sess, CDRListener listener) {
        return sess == null ? null : ((CDRSessionProxy) sess).getImpl(listener);
    }

    protected static ACDParticipant proxyToImpl(ACDParticipant part, CDRListener listener) {
        return part == null ? null : ((ACDParticipantProxy) part).getImpl(listener);
    }

    protected static PSTNParticipant proxyToImpl(PSTNParticipant part, CDRListener listener) {
        return part == null ? null : ((PSTNParticipantProxy) part).getImpl(listener);
    }

    protected static AgentParticipant proxyToImpl(AgentParticipant part, CDRListener listener) {
        return part == null ? null : ((AgentParticipantProxy) part).getImpl(listener);
    }

    protected static IVRParticipant proxyToImpl(IVRParticipant part, CDRListener listener) {
        return part == null ? null : ((IVRParticipantProxy) part).getImpl(listener);
    }

    protected static CDRParticipant proxyToImpl(CDRParticipant part, CDRListener listener) {
        return part == null ? null : CDRParticipantProxy.getParticipantImpl((CDRParticipantProxy) part, listener);
    }

    /**
     * Never returns null. A null input gives a new empty list. Every element is cast to
     * CDRParticipantProxy, so an element of another class throws ClassCastException. Elements
     * whose implementation resolves to null are dropped, so the result can be shorter than the
     * input.
     */
    protected static Collection<CDRParticipant> proxyToImpl(Collection<CDRParticipant> parts, CDRListener listener) {
        Collection<CDRParticipant> result = new ArrayList<CDRParticipant>();
        if (parts == null) {
            return result; // Empty collection
        }
        for (CDRParticipant part : parts) {
            CDRParticipant impl = proxyToImpl((CDRParticipantProxy) part, listener);
            if (impl != null)
                result.add(impl);
        }
        return result;
    }

    protected static ChannelParticipant proxyToImpl(ChannelParticipant part, CDRListener listener) {
        return ( part == null ) ? null : ChannelParticipantProxy.getChannelParticipantImpl( (ChannelParticipantProxy)part, listener );
    }
    
    /**
     * Returns null when the participant is not a ChannelParticipantProxy, and also for null input,
     * because instanceof is false for null.
     */
    protected static ChannelParticipantProxy toChannelParticipantProxy( CDRParticipant part ) {
        if ( part instanceof ChannelParticipantProxy ) {
            return (ChannelParticipantProxy)part;
        }
        return null;
    }

}
