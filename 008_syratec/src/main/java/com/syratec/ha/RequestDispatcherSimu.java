package com.syratec.ha;

import java.util.Hashtable;

/**
 * A poor man's simulator for testing.
 * 
 * Places each queued request in a hash table and calls its call() function.
 * Responses retrieve the request from the hash table.
 *
 */
class RequestDispatcherSimu implements HaRequestDispatcher {
    private static final String RCSID = "$Id$";
        
    @Override
    public void queueRequest( HaRequest request ) {
        try {
            // Registered before call() so a response produced synchronously inside call() can find
            // the request.
            m_pendingReply.put( request.getInvocationId(), request );
            request.call();
        }
        catch( Exception e ) {
            throw new RuntimeException( e );
        }
    }

    @Override
    public void respond( HaResponse resp ) {
        // An unknown invocation yields null here, which is passed on to dispatchTo as is.
        HaRequest req = m_pendingReply.remove( resp.getInvocationId() );
        resp.dispatchTo( req );
    }

    @Override
    public void stop() throws InterruptedException {
    }

    private Hashtable<Long, HaRequest> m_pendingReply = new Hashtable<Long, HaRequest>();
}
