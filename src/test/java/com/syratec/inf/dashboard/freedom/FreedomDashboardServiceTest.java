/*
 * Checks that FreedomDashboardService fails to start, and is left in FAIL_STOPPED, when the JMS
 * broker refuses connections. UnreachableBroker is registered as both the EJB and the JMS provider
 * service. Its connection factory is a dynamic proxy whose every method throws JMSException, and
 * its other members return null or false or do nothing. The test sets the domain-host system
 * property, tries to start the service, and removes the services and the property in finally.
 */
package com.syratec.inf.dashboard.freedom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.jms.JmsProvider;
import com.syratec.service.VccServiceException;
import com.syratec.service.VccServiceManager;
import com.syratec.service.VccServiceStatus;
import com.syratec.service.annotations.VccService;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;

import org.junit.jupiter.api.Test;

/** Starting the Freedom dashboard service on a dashboard host. */
class FreedomDashboardServiceTest {

    /** The JMS service of a host whose broker cannot be reached; it also stands for the EJB service. */
    @VccService
    public static class UnreachableBroker implements JmsProvider {
        /**
         * Every call on the returned factory throws, so any attempt to use it fails with
         * JMSException.
         */
        public TopicConnectionFactory getTopicConnectionFactory(String clientId) {
            return (TopicConnectionFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {TopicConnectionFactory.class}, (p, m, a) -> {
                        throw new JMSException("Connection refused");
                    });
        }
        public TopicConnectionFactory getSecureTopicConnectionFactory() { return null; }
        public Topic createTopic(String accessToken, String topicName) { return null; }
        public Topic getTopic(String accessToken, String topicName) { return null; }
        public Map<String, Topic> getActiveTopics(Set<String> accessTokens) { return null; }
        public void removeTopic(String topicName) { }
        /**
         * ping always reports the broker as unreachable.
         */
        public boolean ping() { return false; }
    }

    @Test
    void serviceDoesNotStartWhenTheBrokerIsUnreachable() throws Exception {
        // Set for the start below and cleared in finally so it does not leak into other tests in
        // the JVM.
        System.setProperty("five9.domainhost", "dashboard-host");
        VccServiceManager services = new VccServiceManager("com.syratec.inf.dashboard.freedom");
        services.open();
        try {
            // The EJB service is registered with the same class, so it also hands out the failing
            // factory.
            services.registerService("EJB", null, null, UnreachableBroker.class);
            services.registerService(JmsProvider.SERVICE_NAME, null, null, UnreachableBroker.class);
            assertThrows(VccServiceException.class, () -> services.startService(FreedomDashboardService.SERVICE_NAME,
                    Collections.singleton("freedom-dashboard")));
            // Besides throwing, the manager must record the service's status as FAIL_STOPPED.
            assertEquals(VccServiceStatus.FAIL_STOPPED, services.getStatus(FreedomDashboardService.SERVICE_NAME));
        } finally {
            services.stopServices();
            services.close();
            System.clearProperty("five9.domainhost");
        }
    }
}
