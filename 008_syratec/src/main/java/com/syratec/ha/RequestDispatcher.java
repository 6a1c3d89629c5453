package com.syratec.ha;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.jboss.logging.Logger;
import org.saforum.ais.AisInvalidParamException;
import org.saforum.ais.AisLibraryException;
import org.saforum.ais.AisStatus;

/**
  * Dispatches HA requests and receives replies.
  * Serializes requests sent to the same component.
  * Executes requests to different components in parallel.
  * Waits until request execution is submitted to the thread pool executor.
  */
class RequestDispatcher implements HaRequestDispatcher {
    private static final String RCSID = "$Id$";

/** Creates a request dispatcher
  *
  * @pre    passed context is correctly initialized.
  * @param  context provides runtime services to the request dispatcher.
  */
    public RequestDispatcher( 
        HaContext context 
    ) {
        m_context = context;
        // Sends are submitted through this completion service so the send watcher can observe each
        // finished send future and fail its request when the send threw.
        m_requestCompletionQueue = new ExecutorCompletionService<AisStatus>( m_context.getExecutor() );
        // The watcher threads are daemons, so they never keep the JVM alive; stop() interrupts and
        // joins them for an orderly end.
        m_sendWatcherThread = m_context.getThreadFactory().newThread( new RequestCompletionWatcher() );
        m_sendWatcherThread.setDaemon( true );
        m_sendWatcherThread.start();
        m_responseCompletionQueue = new ExecutorCompletionService<Boolean>( m_context.getExecutor() );
        m_responseWatcherThread = m_context.getThreadFactory().newThread( new ResponseCompletionWatcher() );
        m_responseWatcherThread.setDaemon( true );
        m_responseWatcherThread.start();
    }
    
    @Override
    public void stop() throws InterruptedException {
        // Each watcher exits its loop only on InterruptedException from take(), so interrupt must
        // precede join or join would block forever.
        m_sendWatcherThread.interrupt();
        m_sendWatcherThread.join();
        m_responseWatcherThread.interrupt();
        m_responseWatcherThread.join();
    }

    @Override
    public void queueRequest(HaRequest request) throws InterruptedException, IllegalArgumentException, HaComponentNotRegisteredException {
        if( log.isDebugEnabled() ) {
            log.debug( "queueRequest " + request.getInvocationId() + " : " + request );
        }
        if( request.isCompleted() ) {
            throw new IllegalArgumentException( "Request is already done: " + request );
        }
        
        // Rejects requests before they reach any queue, so no per-component queue is created for
        // an unregistered target.
        if( m_context.getComponentRegistry().isRegistered( request.getTargetComponent() ) == false ) {
            throw new HaComponentNotRegisteredException( "Request to unregistered component: " + request );    
        }

        // The synchronized map creates a new component's queue atomically, so two racing callers
        // use the same one.
        ConcurrentLinkedQueue<HaRequest> queue = m_componentQueues.computeIfAbsent( request.getTargetComponent(), k -> new ConcurrentLinkedQueue<HaRequest>() );
        
        // Duplicate detection relies on HaRequest.equals and sees the requests waiting in the
        // queue and the one sent and awaiting its reply at its head.
        synchronized( queue ) {
            if( queue.contains( request ) == false ) {
                queue.add( request );
                // Only a request that heads the queue is sent now; the ones behind it are sent
                // one by one as respond() takes the reply of the one before.
                if( queue.peek() == request ) {
                    sendNextFromQueue( queue );
                }
            }
            else {
                throw new IllegalArgumentException( "Duplicate request: " + request );
            }
        }
    }

    @Override
    public void respond( final HaResponse resp ) throws AisInvalidParamException, AisLibraryException {
        // A response is accepted only while its request is in m_pendingReply; unknown or already
        // completed invocations are rejected below.
        final HaRequest req = m_pendingReply.get( resp.getInvocationId() );

        if( req != null ) {
            try {
                m_responseCompletionQueue.submit( 
                    new Runnable() {
                        public void run() {
                            // Dispatch runs on the executor, not the caller's thread; the request
                            // leaves m_pendingReply only once it reports completion, so partial
                            // replies keep it reachable.
                            resp.dispatchTo( req );
                            if( req.isCompleted() ) {
                                m_pendingReply.remove( req.getInvocationId() );   
                            }
                        }
                    }, 
        			Boolean.TRUE
        		);
            }
            catch( RejectedExecutionException ex ) {
                throw new AisLibraryException( "Could not process response for invocation " + resp.getInvocationId(), ex );
            }
            // Takes the answered request off the head of its component's queue and sends the next
            // one right after the response is handed off, without waiting for dispatch to finish.
            ConcurrentLinkedQueue<HaRequest> queue = m_componentQueues.get( req.getTargetComponent() );
            synchronized( queue ) {
                if( queue.remove( req ) ) {
                    sendNextFromQueue( queue );
                }
            }
        }
        else {
            throw new AisInvalidParamException( "Invocation not found: " + resp.getInvocationId() );
        }
    }
    
    /**
     * Notifies dispatcher that a request associated with a given invocation id
     * completed, either this dispatcher crushed or produced a response.
     */
    public void completed( long invocation ) {
        // Removing an unknown invocation is harmless; later responses for it are then rejected by
        // respond().
        m_pendingReply.remove( invocation );
    }
    
    public String toString() {
        StringBuilder res = new StringBuilder().append( getClass().getName() ).append( ":\n" );
        res.append( "Requests pending reply :\n" );
        for ( HaRequest req : m_pendingReply.values() ) {
            res.append( "\t" ).append( req ).append( "\n" );
        }
        res.append( "Component queues:\n" );
        Iterator<Map.Entry<HaServiceHandle, ConcurrentLinkedQueue<HaRequest>>> iter = m_componentQueues.entrySet().iterator();
        while ( iter.hasNext() ) {
            Map.Entry<HaServiceHandle, ConcurrentLinkedQueue<HaRequest>> entry = iter.next();
            res.append( "\tComponent handle: " ).append( entry.getKey() ).append( "\n" );
            res.append( "\t\t" ).append( "Requests in queue: " ).append( entry.getValue().toString() ).append( "\n" );
        }
        return res.toString();
    }

    int getMaxComponentQueueDepth() {
        // TODO make this configurable.
        return 100;
    }

    /**
     * Polls past requests that are already completed and submits the first live one, which stays
     * at the head of the queue until its reply; an empty queue or all completed requests sends
     * nothing.
     */
    private void sendNextFromQueue( Queue<HaRequest> queue ) {
        boolean lookForTheNext = true;
        HaRequest req = queue.peek();
        while ( lookForTheNext && req != null ) {
            if( req.isCompleted() == false ) {
                // The request is registered for replies before it is submitted, so a reply
                // arriving as soon as the send runs still finds it.
                m_pendingReply.put( req.getInvocationId(), req );
                synchronized( m_pendingSendCompletion ) {
                    m_pendingSendCompletion.put(
                        m_requestCompletionQueue.submit( req ), req
                     );
                }
                lookForTheNext = false;   
            }
            else {
                queue.poll();
                req = queue.peek();
            }
        }
    }
    
    /**
     * Watches send completion futures and fails requests whose send threw.
     */
    class RequestCompletionWatcher implements Runnable {
        public void run() {
            Thread.currentThread().setName( this.getClass().getSimpleName() );
            Future<AisStatus> res = null;
            try {
                while( true ) {
                    try {
                        // Blocks until any send finishes; res keeps the previous future if take()
                        // throws, which is why the null check below covers only the first
                        // iteration.
                        res = m_requestCompletionQueue.take();
                        res.get();
                        m_pendingSendCompletion.remove( res );
                    }
                    catch( ExecutionException e ) {
                        if( res != null ) {
                            // The failed send is answered with ERR_FAILED_OPERATION through
                            // respond(), which clears the pending entry and advances that
                            // component's queue.
                            HaRequest req = m_pendingSendCompletion.remove( res );
                            log.error( "Exception sending request " + req, e );
                            try {
                                respond( 
                                    new BasicResponse( req.getInvocationId(), AisStatus.ERR_FAILED_OPERATION )
                                );
                            }
                            catch (Throwable t) {
                                // Errors here are only logged so one bad reply cannot stop the
                                // watcher loop.
                                log.error( "Failed to respond after failed send " + req, t);
                            }
                        }
                        else {
                            log.error( "Exception sending request", e );        
                        }
                    }
                    catch( CancellationException e ) {
                        // Cancelled sends are ignored; go back and wait for more completions.
                    }
                }
            }
            catch( InterruptedException e ) {
                if( log.isDebugEnabled() ) {
                    log.debug( getClass().getName() + " was interrupted" );
                }
            }
            catch( Throwable e ) {
                log.error( "Unexpected failure", e );
            }
        }
    }

    /**
     * Watches response processing futures and logs their failures.
     */
    class ResponseCompletionWatcher implements Runnable {
        public void run() {
            Thread.currentThread().setName( this.getClass().getSimpleName() );
            Future<Boolean> res = null;
            try {
                while( true ) {
                    try {
                        // Failures in response dispatch are logged only; the dispatcher takes no
                        // further action on them.
                        res = m_responseCompletionQueue.take();
                        res.get();
                    }
                    catch( ExecutionException e ) {
                        log.error( "Error processing reply", e );
                    }
                    catch( CancellationException e ) {
                        log.error( "Unexpected reply processing cancellation", e );
                    }
                }
            }
            catch( InterruptedException e ) {
                if( log.isDebugEnabled() ) {
                    log.debug( getClass().getName() + " was interrupted" );
                }
            }
            catch( Throwable e ) {
                log.error( "Unexpected failure", e );
            }
        }
    }

    protected static final Logger log = Logger.getLogger( RequestDispatcher.class );

    private HaContext m_context;
    private ConcurrentHashMap<Long, HaRequest> m_pendingReply = new ConcurrentHashMap<Long, HaRequest>();
    /**
     * Each entry is removed once its send completes, successfully or not.
     */
    private Map<Future<AisStatus>, HaRequest> m_pendingSendCompletion = Collections.synchronizedMap( new HashMap<Future<AisStatus>, HaRequest>() );  
    private Map<HaServiceHandle, ConcurrentLinkedQueue<HaRequest>> m_componentQueues = Collections.synchronizedMap( new HashMap<HaServiceHandle, ConcurrentLinkedQueue<HaRequest>>() );
    private ExecutorCompletionService<AisStatus> m_requestCompletionQueue;
    private ExecutorCompletionService<Boolean> m_responseCompletionQueue;
    private Thread m_sendWatcherThread;
    private Thread m_responseWatcherThread;
}
