/*
 * Registered as the "JMS" service and exposed as an MBean, this implements JmsProvider by
 * delegating each topic and connection-factory request to AppServerUtils. The host name captured
 * at startup decides whether a caller gets the local or the remote connection factory, so
 * initializeService must run before getTopicConnectionFactory. Topic operations log failures and
 * rethrow them wrapped in RuntimeException, except getActiveTopics, which skips topics that fail
 * or are missing.
 */
package com.syratec.jms.impl;

import com.syratec.inf.interfaces.PropUtil;
import com.syratec.jms.JmsProvider;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import com.syratec.settings.AppServerUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;

import org.jboss.logging.Logger;

@VccService(name = "JMS", roles={"messaging", "dashboard", "freedom-dashboard"}, dependsOn="EJB")
@MBean(objectName = "five9:service=JMS", description = "JMS Service.")
public class JmsService implements JmsProvider {
	
	// This is null until initializeService runs, and it is dereferenced in
	// getTopicConnectionFactory.
	private String thisHostname;
	@Inject
	private Logger log;
	
	
	@PostConstruct
	private void initializeService() throws Exception {
		thisHostname = PropUtil.getThisHostName();
	}
	
	@PreDestroy
	private void destroyService() {
	}
	
	// return connection factory depending on whether we are on the same host
	@Override
	@MBeanOperation(description = "Get JMS connection factory.")
	public TopicConnectionFactory getTopicConnectionFactory(String callerHostname) {
		// Only a case-insensitive exact match gets the local factory. A null or different caller
		// name falls through to the remote factory, with false selecting the non-secure variant.
		if (thisHostname.equalsIgnoreCase(callerHostname)) {
			//return local connection factory
			return AppServerUtils.getInstance().getLocalJmsTopicConnectionFactory();
		} else {
			//return remote connection factory
			return AppServerUtils.getInstance().getRemoteJmsTopicConnectionFactory(false);
		}
	}
	
	// return secure remote connection factory
	@Override
	@MBeanOperation(description = "Get secure JMS connection factory.")
	public TopicConnectionFactory getSecureTopicConnectionFactory() {
		// The secure remote factory is returned whatever host the caller is on.
		return AppServerUtils.getInstance().getRemoteJmsTopicConnectionFactory(true);
	}
	
	// create topic
	@Override
	@MBeanOperation(description = "Create JMS topic.")
	public Topic createTopic(String callerHostname, String topicName) {
		// The message is used only for the log line; the thrown exception carries its own text
		// plus the original cause.
		final String msg = "Exception when creating JMS topic '" + topicName + "'";
		try {
			return AppServerUtils.getInstance().createJmsTopic(topicName);
		} catch (Exception e) {
			log.error(msg + ", callerHostName=" + callerHostname, e);
			throw new RuntimeException("Unable to create JMS topic + '" + topicName +"'", e);
		}
	}
	
	// return topic
	@Override
	@MBeanOperation(description = "Get JMS topic.")
	public Topic getTopic(String callerHostname, String topicName) {
		final String msg = "Exception when getting JMS topic '" + topicName + "'";
		try {
			return AppServerUtils.getInstance().getJmsTopic(topicName);
		} catch (Exception e) {
			log.error(msg + ", callerHostName=" + callerHostname, e);
			throw new RuntimeException("Unable to get JMS topic + '" + topicName +"'", e);
		}
	}

	// retrieve existing topics by name
	@Override
	@MBeanOperation(description = "Get map of JMS topics.")
	public Map<String, Topic> getActiveTopics(Set<String> topicNames) {
		final Map<String, Topic> map = new HashMap<String, Topic>();
		// A failing topic is logged only at trace level and left out, so the map may have fewer
		// entries than the names requested. An empty set yields an empty map.
		topicNames.forEach(topicName -> {
			try {
				Topic topic = AppServerUtils.getInstance().getJmsTopic(topicName);
				if (topic != null) {
					map.put(topicName, topic);
				}
			} catch (Exception e) {
				log.tracef(e, "Exception when getting JMS topic " + topicName);
			}
		});
		return map;
	}	
	
	// remove topic
	@Override
	@MBeanOperation(description = "Remove JMS topic.")
	public void removeTopic(String topicName) {
		final String msg = "Exception when removing JMS topic '" + topicName + "'";
		try {
			AppServerUtils.getInstance().removeJmsTopic(topicName);
		} catch (Exception e) {
			log.error(msg, e);
			throw new RuntimeException("Unable to create JMS topic + '" + topicName +"'", e);
		}
	}


	// ping to make sure service is ready
	@Override
	@MBeanOperation(description = "Ping.")
	public boolean ping() {
		// This is constant; for a remote caller, an unreachable service shows up as a failure of
		// the proxy call itself.
		return true;
	}
	
}
