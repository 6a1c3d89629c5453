/*
 * Turns calls on an interface into published JMS messages. createProxy wraps the interface in a
 * dynamic proxy whose Handler packs each call's method name, parameter types and arguments into
 * InvocationParams, then publishes a MethodInvocationMessage to the given topic. At build time
 * that message becomes an object message carrying the params, goes to the customizer, and is then
 * filled in by NotificationMessage.build. Per-method Priority and ExpirationTimeout annotations
 * override the JMS default priority and the proxy-wide expiration.
 */
package com.syratec.messenger;

import com.syratec.inf.notification.NotificationMessage;
import com.syratec.inf.notification.PublishingService;
import com.syratec.util.Logger;
import com.syratec.util.proxy.BaseInvocationHandler;
import com.syratec.util.proxy.ProxyUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TopicSession;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Level;

public final class MessageProducerProxy<T> {

    public static <T> T createProxy(Class<T> interfaceToProxy,
                                    PublishingService publisher,
                                    String topicName,
                                    int messageType,
                                    long expirationTimeout,
                                    MessageCustomizer customizer) {

        // The interface goes through ProxyUtils' one-way check before any proxy is built.
        ProxyUtils.checkIfOneWayInterface(interfaceToProxy);

        //noinspection unchecked
        return (T) Proxy.newProxyInstance(
                interfaceToProxy.getClassLoader(),
                new Class[]{interfaceToProxy},
                new Handler(
                        publisher,
                        topicName,
                        messageType,
                        expirationTimeout,
                        (customizer == null) ? EMPTY_MESSAGE_CUSTOMIZER : customizer
                )
        );
    }

    /**
     * The defaults are an expiration of 3600000 ms, which is one hour, and no customizer, which
     * the full overload replaces with the no-op one.
     */
    public static <T> T createProxy(Class<T> interfaceToProxy, PublishingService publisher, String topicName, int messageType) {
        return createProxy(interfaceToProxy, publisher, topicName, messageType, 3600000L, null);
    }

    private MessageProducerProxy() {
    }

    /**
     * Holds the per-proxy publishing settings, and doInvoke turns each proxied call into a
     * message.
     */
    private static final class Handler extends BaseInvocationHandler {

        private static final Logger LOG = new Logger(Handler.class);

        private final PublishingService publisher;
        private final String topicName;
        private final int messageType;
        private final MessageCustomizer customizer;
        private final long expirationTimeout;

        public Handler(PublishingService publisher,
                       String topicName,
                       int messageType,
                       long expirationTimeout,
                       MessageCustomizer customizer) {
            // A plain Object is passed as the target because doInvoke never uses it: calls are
            // published rather than forwarded.
            super(new Object());

            LOG.entering("<init>", new Object[]{publisher, topicName});

            this.publisher = publisher;
            this.topicName = topicName;
            this.messageType = messageType;
            this.customizer = customizer;
            this.expirationTimeout = expirationTimeout;
        }

        protected Object doInvoke(Object original, Method method, Object[] args) {

            LOG.debug("send message, method: " + method + "; args: " + ArrayUtils.toString(args));

            // A method without @Priority gets Message.DEFAULT_PRIORITY, which is 4 in JMS, and
            // @Priority(9) gives 9.
            Priority priorityAnnotation = method.getAnnotation(Priority.class);

            int priority =
                    (priorityAnnotation == null) ?
                            Message.DEFAULT_PRIORITY :
                            priorityAnnotation.value();

            InvocationParams params = new InvocationParams(
                    method.getName(),
                    method.getParameterTypes(),
                    args
            );

            // The message only becomes a JMS message later, when its build is called with a
            // TopicSession.
            publisher.publishMessage(
                    new MethodInvocationMessage(messageType, topicName, params, customizer, priority, getExpirationTimeout(method))
            );

            // Every proxied call returns null, so the interface's methods yield no result.
            return null;
        }

        private long getExpirationTimeout(Method method) {
            ExpirationTimeout expirationTimeoutAnnotation = method.getAnnotation(ExpirationTimeout.class);
            return expirationTimeoutAnnotation != null ? expirationTimeoutAnnotation.value() : expirationTimeout;
        }
    }

    /**
     * Carries one invocation, with the priority and expiration resolved by the handler and exposed
     * through the overridden getters.
     */
    private static final class MethodInvocationMessage extends NotificationMessage {

        private static final Logger LOG = new Logger(MethodInvocationMessage.class);
        private static final org.jboss.logging.Logger JBOSS_LOG = org.jboss.logging.Logger.getLogger(MethodInvocationMessage.class);

        private final InvocationParams invocationParams;
        private final MessageCustomizer customizer;
        private final int priority;
        private final long expirationTimeout;

        public MethodInvocationMessage(int type, String topicName, InvocationParams invocationParams,
                                       MessageCustomizer customizer, int priority, long expirationTimeout) {
            super(type, topicName);

            LOG.entering(Level.TRACE, "<init>", new Object[]{type, topicName, invocationParams, customizer, priority, expirationTimeout});

            this.invocationParams = invocationParams;
            this.customizer = customizer;
            this.priority = priority;
            this.expirationTimeout = expirationTimeout;
        }

        @Override
        public final Message build(TopicSession session) throws JMSException {
            Message message = session.createObjectMessage(invocationParams);
            // The customizer sees the message before NotificationMessage.build fills it in.
            customizer.customize(message);
            super.build(message);
            return message;
        }

        @Override
        public int getPriority() {
            return priority;
        }

        @Override
        public long getExpirationTimeout() {
            return this.expirationTimeout;
        }

        @Override
        public org.jboss.logging.Logger getLog() {
            return JBOSS_LOG;
        }

        @Override
        public String toString() {
            // Shows only the method name and leaves the arguments out of the text.
            return "MethodInvocationMessage{" +
                    invocationParams.getMethodName() +
                    '}';
        }
    }

    /**
     * Shared no-op customizer used in place of null, so build can call customize without a null
     * check.
     */
    private static final MessageCustomizer EMPTY_MESSAGE_CUSTOMIZER = new DefaultEmptyMessageCustomizer();

    private static final class DefaultEmptyMessageCustomizer implements MessageCustomizer {

        @Override
        public void customize(Message msg) throws JMSException {
            // do nothing
        }
    }
}
