/*
 * Consumes logging events from a JMS queue on a background thread, counting FATAL, ERROR and WARN
 * events and keeping the first and last error texts, which the MBean getters and operations
 * expose. After injection, initializeService opens the connection, session and consumer, starts
 * the connection and then the Receiver thread, registering each with the closer. On destroy,
 * closing the closer stops the receiver before the JMS objects are released. Counters, lists and
 * the stop flag are all guarded by this service's monitor, which the receiver thread, the
 * lifecycle methods and the MBean accessors share.
 */
package com.syratec.logview;

import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.settings.AppServerUtils;
import com.syratec.util.Closer;
import com.syratec.util.Closer1;
import com.syratec.util.JndiUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogViewService {

    @Inject
    private Logger log;

    public static final String SERVICE_NAME="LogView";
    /**
     * Built from SERVICE_NAME, so the value is "five9.logview:service=LogView".
     */
    public static final String OBJECT_NAME="five9.logview:service=" + SERVICE_NAME;

    // error list window size
    public static final int WINDOW_SIZE = 20;

    private Connection connection;
    private Session session;
    /**
     * Package-private: the Receiver thread reads from it, and stopReceiver closes it to unblock
     * that thread.
     */
    MessageConsumer consumer;

    /**
     * Resources are registered in creation order with first(), so on close the receiver thread is
     * stopped, closing its consumer, before the session and connection it reads from are closed.
     */
    private Closer1<Exception> closer = Closer.create(Exception.class);
    private Receiver receiver;

    /**
     * Only incremented inside onMessage while the monitor is held; as ints they wrap past
     * Integer.MAX_VALUE.
     */
    private int fatalCount      = 0;
    private int errorCount      = 0;
    private int warnCount       = 0;
    /**
     * Counts messages that could not be handled: a message that is not an ObjectMessage, a payload
     * that is not a LoggingMessage, or an exception while reading the payload.
     */
    private int internalErrorCount = 0;

    /**
     * headErrors keeps only the first WINDOW_SIZE error texts and then stops growing, while
     * tailErrors slides to hold the most recent WINDOW_SIZE.
     */
    private ArrayList<String> headErrors = new ArrayList<String>(WINDOW_SIZE);
    private LinkedList<String> tailErrors = new LinkedList<String>();

    /**
     * Holding the monitor during setup makes the already started receiver wait in onMessage or at
     * its stop check until initialization returns.
     */
    @PostConstruct
    private synchronized void initializeService() throws Exception {
        createReceiver();
    }

    @PreDestroy
    private void destroyService() {
        try{
            // Any exception from closing is logged rather than rethrown, so container shutdown
            // continues.
            closer.close();
        } catch (Exception e) {
            log.error("while service stop: {}", e);
        }
    }

    /**
     * Each resource is registered right after it is created, so if a later step fails only the
     * resources opened so far are closed.
     */
    private void createReceiver() throws Exception {
        try {
            log.debug("Search JMS connection factory");
            ConnectionFactory connectionFactory = AppServerUtils.getInstance().getLocalJmsConnectionFactory();
            log.debug("Create JMS connection");
            connection = connectionFactory.createConnection(JMSAppender.JMS_USER_NAME, JMSAppender.JMS_PASSWORD);
            closer.new Resource(connection){
                @Override
                protected void close() throws JMSException {
                    ((Connection) ref).close();
                }
            }.first();
            log.debug("Search JMS queue '{}'", "java:/jms/queue/logViewQueue");
            Queue queue = JndiUtils.lookup("java:/jms/queue/logViewQueue");
            log.debug("Create JMS session");
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            closer.new Resource(session){
                @Override
                protected void close() throws JMSException {
                    ((Session) ref).close();
                }
            }.first();
            log.debug("Create JMS consumer");
            consumer = session.createConsumer(queue);
            closer.new Resource(consumer){
                @Override
                protected void close() throws JMSException {
                    ((MessageConsumer) ref).close();
                }
            }.first();

            log.debug("Start JMS connection");
            // A stopped JMS connection delivers no messages, so it must be started or the
            // receiver's receive() would never return a message.
            connection.start();

            log.debug("Start receiver thread");
            receiver = new Receiver();
            receiver.start();
            // Registered last and added with first(), so this action runs before the session and
            // connection are closed.
            closer.new Action() {
                              @Override
                              protected void close() {
                                  stopReceiver();
                              }
                          }.first();
        } catch (Exception e) {
            // Closes whatever was registered before the failure, then rethrows the original
            // exception to fail construction.
            closer.suppress();
            closer.close();
            throw e;
        }
    }

    /**
     * Written by stopReceiver and read by the receiver thread, both under the service monitor.
     */
    boolean stop = false;

    /**
     * Sets the flag, then closes the consumer so a receive() blocked in the receiver thread
     * returns null and the loop sees stop on its next check. The join is retried after every
     * interrupt until the thread has ended, and receiver is then cleared.
     */
    void stopReceiver() {
        synchronized(this){
            stop = true;
        }
        try {
            consumer.close();
        } catch (JMSException e) {
            log.error("while consumer close: {}", e);
        }
        while (receiver != null) {
            try {
                receiver.join();
                receiver = null;
            } catch (InterruptedException e) {
                // just continue
            }
        }
    }


    /**
     * Loops until stop is set or receive() throws; an exception from handling a single message is
     * logged and the loop goes on to the next message.
     */
    protected class Receiver extends Thread {

        private final Logger log;

        public Receiver() {
            this.log = LoggerFactory.getLogger(Receiver.class);
        }

        @Override
        public void run() {
            log.debug("start to receive messages");
            for(;;) {
                synchronized(LogViewService.this) {
                    if (LogViewService.this.stop) break;
                }
                Message msg = null;
                try {
                    // No timeout: this blocks until a message arrives or the consumer is closed,
                    // in which case it returns null.
                    msg = consumer.receive();
                } catch (Exception e) {
                    log.error("can't receive message with error: {}", e);
                    break;
                }
                // A null result (consumer closed) is skipped, and the next iteration's stop check
                // ends the loop.
                if (msg != null) {
                    try {
                        onMessage(msg);
                    } catch (Exception e) {
                        log.error("message handling error: {}", e);
                    }
                }
            }
            log.debug("stop to receive messages");
        }
    }

    /**
     * Synchronized so each update to the counters and lists happens as one step with respect to
     * the MBean accessors.
     */
    synchronized void onMessage(Message message) {
        try{
            if (message instanceof ObjectMessage) {
                Object obj = ((ObjectMessage)message).getObject();
                if (obj instanceof JMSAppender.LoggingMessage) {
                    onLoggingMessage((JMSAppender.LoggingMessage)obj);
                } else {
                    internalErrorCount++;
                }
            } else {
                internalErrorCount++;
            }
        } catch (Exception e) {
            internalErrorCount++;
        }
    }

    /**
     * Runs under the monitor held by onMessage. Example: after 25 ERROR events, headErrors holds
     * events 1 to 20 and tailErrors holds events 6 to 25.
     */
    private void onLoggingMessage(JMSAppender.LoggingMessage loggingMessage) {
        // count messages
        Level level = loggingMessage.event.getLevel();
        if (level == Level.FATAL) fatalCount++;
        else if (level == Level.ERROR) errorCount++;
        else if (level == Level.WARN) warnCount++;

        // WARN events are counted above but their text is not stored.
        if (level == Level.FATAL || level == Level.ERROR) {
            if (headErrors.size()<WINDOW_SIZE) {
                headErrors.add(loggingMessage.formattedText);
            }
            tailErrors.addLast(loggingMessage.formattedText);
            if (tailErrors.size()>WINDOW_SIZE) tailErrors.removeFirst();
        }
    }

    @MBeanAttribute(description = "Returns internal error count.")
    public synchronized int getInternalErrorCount(){
        return internalErrorCount;
    }

    @MBeanAttribute(description = "Returns message count of FATAL level.")
    public synchronized int getFatalMessageCount(){
        return fatalCount;
    }

    @MBeanAttribute(description = "Returns message count of ERROR level.")
    public synchronized int getErrorMessageCount(){
        return errorCount;
    }

    @MBeanAttribute(description = "Returns message count of WARN level.")
    public synchronized int getWarnMessageCount(){
        return warnCount;
    }

    @MBeanOperation(description = "Returns a few first error messages.",
            impactType = MBeanOperation.ImpactType.ACTION)
    public synchronized ArrayList<String> headErrorList(){
        return headErrors;
    }

    @MBeanOperation(description = "Returns a few last error messages.",
            impactType = MBeanOperation.ImpactType.ACTION)
    public synchronized LinkedList<String> tailErrorList(){
        return tailErrors;
    }
}
