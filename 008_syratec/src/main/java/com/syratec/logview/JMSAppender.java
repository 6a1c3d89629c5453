package com.syratec.logview;

import com.syratec.inf.jms.JMSLoginParams;
import com.syratec.settings.AppServerUtils;
import com.syratec.util.JndiUtils;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4j appender that sends each log event, with its text as the layout formats it, as a JMS object
 * message ({@link LoggingMessage}) to the log view queue read by {@link LogViewService}.
 * The JMS resources are opened on the first event and closed with the appender.
 */
public class JMSAppender extends AppenderSkeleton {

    /** The account both ends use with the JMS provider: the server's own one. */
    public static final String JMS_USER_NAME = JMSLoginParams.USER;
    public static final String JMS_PASSWORD = JMSLoginParams.HASH;

    /**
     * JNDI name of the queue that every event is sent to.
     */
    public static final String QUEUE_NAME = "java:/jms/queue/logViewQueue";

    /**
     * What travels on the queue: the event and its formatted text.
     */
    public static class LoggingMessage implements Serializable {

        /**
         * The message is serialized into a JMS object message, event included.
         */
        private static final long serialVersionUID = 1L;

        public final LoggingEvent event;
        public final String formattedText;

        public LoggingMessage(LoggingEvent event, String formattedText) {
            this.event = event;
            this.formattedText = formattedText;
        }
    }

    /**
     * These three are all null or all set; a null producer means the appender must connect first.
     */
    private Connection connection;
    private Session session;
    private MessageProducer producer;

    @Override
    protected synchronized void append(LoggingEvent event) {
        try {
            // Runs on the first event and again after any failure, because closeJms sets producer
            // back to null.
            if (producer == null) {
                open();
            }
            // The event's own fields are read here, on the logging thread, before it is serialized.
            event.getThreadName();
            // NDC and MDC are per thread, so they must be copied into the event on the logging
            // thread.
            event.getNDC();
            event.getMDCCopy();
            event.getRenderedMessage();
            event.getThrowableStrRep();
            producer.send(session.createObjectMessage(new LoggingMessage(event, format(event))));
        } catch (Exception e) {
            // Drops the connection so that the next event reconnects; the failed event is not
            // resent.
            closeJms();
            errorHandler.error("Can't send a logging event to " + QUEUE_NAME, e, 0, event);
        }
    }

    private String format(LoggingEvent event) {
        StringBuilder text = new StringBuilder();
        // With no layout, only the rendered message is used.
        text.append(layout != null ? layout.format(event) : event.getRenderedMessage());
        // When the layout leaves the throwable out, the stack trace lines are appended after the
        // text.
        if (layout == null || layout.ignoresThrowable()) {
            String[] lines = event.getThrowableStrRep();
            if (lines != null) {
                for (String line : lines) {
                    text.append(System.lineSeparator()).append(line);
                }
            }
        }
        return text.toString();
    }

    private void open() throws Exception {
        connection = AppServerUtils.getInstance().getLocalJmsConnectionFactory()
                .createConnection(JMS_USER_NAME, JMS_PASSWORD);
        // Not transacted and auto-acknowledged, so each send goes out by itself.
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        Queue queue = JndiUtils.lookup(QUEUE_NAME);
        producer = session.createProducer(queue);
    }

    private void closeJms() {
        if (connection != null) {
            try {
                connection.close();
            } catch (JMSException e) {
                // the connection is dropped anyway
            }
        }
        connection = null;
        session = null;
        producer = null;
    }

    @Override
    public synchronized void close() {
        // Marks the appender closed in AppenderSkeleton, so doAppend stops passing on events.
        closed = true;
        closeJms();
    }

    @Override
    public boolean requiresLayout() {
        // A configuration may leave out the layout; format then falls back to the rendered
        // message.
        return false;
    }
}
