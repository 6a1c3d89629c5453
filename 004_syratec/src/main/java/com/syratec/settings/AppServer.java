package com.syratec.settings;

import com.syratec.db.DataSourceStatistics;

import java.util.Collection;

import javax.jms.ConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.mail.Session;
import javax.naming.NamingException;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.jboss.logging.Logger;

/**
 * What the program needs from the application server it runs in: its transaction, mail and JMS
 * resources, and the deployment of applications, data sources and JMS topics.
 */
public interface AppServer {

	UserTransaction getUserTransaction();

	TransactionManager getTransactionManager();

	Session getMailSession() throws NamingException;

	ConnectionFactory getLocalJmsConnectionFactory();

	TopicConnectionFactory getLocalJmsTopicConnectionFactory();

	/** The connection factory that clients on other hosts use (over SSL when secure). */
	TopicConnectionFactory getRemoteJmsTopicConnectionFactory(boolean secure);

	/** The topic, or null when there is none of that name. */
	Topic getJmsTopic(String topicName) throws Exception;

	/**
	 * Returns the topic of that name, creating it when it does not exist yet.
	 */
	Topic createJmsTopic(String topicName) throws Exception;

	void removeJmsTopic(String topicName) throws Exception;

	/** Deploys the application archive of the name (e.g. "vcc-sat.war"). */
	void deployApplication(String appName) throws Exception;

	void undeployApplication(String appName) throws Exception;

	/**
	 * Returns once the server has answered for every data source; a null log means the
	 * implementation's own logger.
	 */
	void deployCustomerDatasources(Collection<DataSourceInfo> datasources, Logger log) throws Exception;

	/**
	 * Waits for the server to undeploy them, then removes their descriptors.
	 */
	void undeployDatasources(Collection<String> datasourceNames, Logger log) throws Exception;

	String showDeployedDatasources() throws Exception;

	/**
	 * Pool figures of the named data source, or null when the server reports none for it.
	 */
	DataSourceStatistics getDataSourceStatistics(String dsName) throws Exception;
}
