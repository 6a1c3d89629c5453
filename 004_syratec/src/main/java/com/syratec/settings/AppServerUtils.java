/*
 * Connects the program to the JBoss/WildFly server in two ways: JNDI lookups, where the JMS
 * connection factories are cached in volatile fields after their first successful lookup, and
 * file-based deployment through the deployments directory. Every deployment follows the same path:
 * the name is checked, the deployments directory is confirmed, the archive or descriptor is put in
 * place, requestDeploy writes a .dodeploy marker, and awaitDeployed polls every 200 ms until each
 * entry has a .deployed or .failed marker or the timeout passes. Undeployment runs
 * requestUndeploy, then awaitUndeployed, then removeDescriptor for descriptors. One shared
 * instance comes from getInstance.
 */
package com.syratec.settings;

import com.syratec.db.DataSourceStatistics;
import com.syratec.rr.CustomerDBCredentialsGetter;
import com.syratec.util.JndiUtils;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.jms.ConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.mail.Session;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.jboss.logging.Logger;

/**
 * {@link AppServer} for the JBoss/WildFly server the program runs in.
 * <p>
 * Resources are looked up in JNDI. Applications, data sources and JMS topics are deployed through
 * the deployment scanner of the server: the archive or descriptor sits in the deployments
 * directory, a {@code <name>.dodeploy} marker asks for the deployment, and the scanner answers
 * with {@code <name>.deployed} or {@code <name>.failed}; removing {@code <name>.deployed} undeploys,
 * answered by {@code <name>.undeployed}. Data source statistics come from the management beans the
 * server registers in the platform MBean server.
 * <p>
 * System properties:
 * <ul>
 * <li>{@value #DEPLOYMENTS_DIR_PROPERTY}: the deployments directory, by default
 *     {@code ${jboss.server.base.dir}/deployments};</li>
 * <li>{@value #APPS_DIR_PROPERTY}: where archives deployed on demand are kept when they are not in
 *     the deployments directory already;</li>
 * <li>{@value #DEPLOY_TIMEOUT_PROPERTY}: seconds to wait for the scanner (default 300);</li>
 * <li>{@value #DS_DRIVER_PROPERTY}: the JDBC driver name of customer data sources (default mysql);</li>
 * <li>{@value #DS_SECURITY_DOMAIN_PROPERTY}: the security domain of customer data sources; without
 *     it the CustomerDB user name and password are written to the descriptor.</li>
 * </ul>
 */
public class AppServerUtils implements AppServer {

	/**
	 * Shared logger, used by the static helpers and whenever a caller passes a null logger.
	 */
	private static final Logger LOG = Logger.getLogger(AppServerUtils.class);

	/**
	 * The first three properties are read once, when getInstance builds the shared instance; the
	 * last two are read again on each deployCustomerDatasources call.
	 */
	public static final String DEPLOYMENTS_DIR_PROPERTY = "vcc.appserver.deployments.dir";
	public static final String APPS_DIR_PROPERTY = "vcc.appserver.apps.dir";
	public static final String DEPLOY_TIMEOUT_PROPERTY = "vcc.appserver.deploy.timeout";
	public static final String DS_DRIVER_PROPERTY = "vcc.ds.driver";
	public static final String DS_SECURITY_DOMAIN_PROPERTY = "vcc.ds.CustomerDB.security-domain";

	/**
	 * Each pair is tried in order by lookupFirst: the java:comp name first, then the java:jboss
	 * name.
	 */
	static final String USER_TRANSACTION = "java:comp/UserTransaction";
	static final String USER_TRANSACTION_ALT = "java:jboss/UserTransaction";
	static final String TRANSACTION_MANAGER = "java:/TransactionManager";
	static final String TRANSACTION_MANAGER_ALT = "java:jboss/TransactionManager";
	static final String MAIL_SESSION = "java:jboss/mail/Default";
	static final String LOCAL_CONNECTION_FACTORY = "java:/ConnectionFactory";
	/**
	 * The plain and SSL remote factories are chosen by the secure flag of
	 * getRemoteJmsTopicConnectionFactory.
	 */
	static final String REMOTE_CONNECTION_FACTORY = "java:jboss/exported/jms/RemoteConnectionFactory";
	static final String REMOTE_SSL_CONNECTION_FACTORY = "java:jboss/exported/jms/RemoteSslConnectionFactory";
	/**
	 * A topic deployed here is bound under both prefixes, but getJmsTopic looks it up only under
	 * TOPIC_PREFIX.
	 */
	static final String TOPIC_PREFIX = "java:/jms/topic/";
	static final String EXPORTED_TOPIC_PREFIX = "java:jboss/exported/jms/topic/";

	/**
	 * Appended to a data source or topic name to form its descriptor file name, e.g. "customer1"
	 * gives "customer1-ds.xml".
	 */
	static final String DS_SUFFIX = "-ds.xml";
	static final String JMS_SUFFIX = "-jms.xml";

	/**
	 * Marker suffixes are appended to the full deployment file name, e.g.
	 * "customer1-ds.xml.deployed"; this class writes only .dodeploy and reads or deletes the
	 * others.
	 */
	static final String DODEPLOY = ".dodeploy";
	static final String DEPLOYED = ".deployed";
	static final String FAILED = ".failed";
	static final String UNDEPLOYED = ".undeployed";
	static final String PENDING = ".pending";
	static final String ISDEPLOYING = ".isdeploying";
	static final String ISUNDEPLOYING = ".isundeploying";

	/**
	 * Poll interval of both wait loops; with the default 300 s timeout that is at most about 1500
	 * checks.
	 */
	private static final long POLL_MILLIS = 200;

	/**
	 * Volatile so that the unlocked read in getInstance sees a fully constructed object
	 * (double-checked locking).
	 */
	private static volatile AppServerUtils instance;

	public static AppServerUtils getInstance() {
		// A single volatile read on the fast path; the second check under the lock keeps two
		// threads from both constructing an instance.
		AppServerUtils result = instance;
		if (result == null) {
			synchronized (AppServerUtils.class) {
				result = instance;
				if (result == null) {
					// The property is in seconds, and Long.getLong falls back to 300 when it is
					// unset or not a number, so the default is 300000 ms.
					instance = result = new AppServerUtils(defaultDeploymentsDir(), defaultAppsDir(),
							Long.getLong(DEPLOY_TIMEOUT_PROPERTY, 300) * 1000);
				}
			}
		}
		return result;
	}

	private static Path defaultDeploymentsDir() {
		// An empty property counts as unset; without it and without jboss.server.base.dir the
		// result is null, and requireDeploymentsDir then fails each deployment.
		String dir = System.getProperty(DEPLOYMENTS_DIR_PROPERTY);
		if (dir != null && !dir.isEmpty())
			return Paths.get(dir);
		String base = System.getProperty("jboss.server.base.dir");
		return base == null ? null : Paths.get(base, "deployments");
	}

	private static Path defaultAppsDir() {
		String dir = System.getProperty(APPS_DIR_PROPERTY);
		// Null means deployApplication looks only in the deployments directory.
		return dir == null || dir.isEmpty() ? null : Paths.get(dir);
	}

	private final Path deploymentsDir;
	private final Path appsDir;
	private final long timeoutMillis;

	/**
	 * Each cache is filled only after a successful lookup, since lookupRequired throws otherwise,
	 * so a later call tries again.
	 */
	private volatile ConnectionFactory localConnectionFactory;
	private volatile TopicConnectionFactory remoteTopicConnectionFactory;
	private volatile TopicConnectionFactory secureRemoteTopicConnectionFactory;

	/**
	 * @param deploymentsDir the directory the deployment scanner watches; null when unknown, and
	 *        then every deployment fails
	 * @param appsDir where archives wait to be deployed, or null when they are kept in the
	 *        deployments directory
	 * @param timeoutMillis how long to wait for the scanner to answer
	 */
	AppServerUtils(Path deploymentsDir, Path appsDir, long timeoutMillis) {
		this.deploymentsDir = deploymentsDir;
		this.appsDir = appsDir;
		this.timeoutMillis = timeoutMillis;
		LOG.debugf("AppServerUtils: deployments in %s, archives in %s", deploymentsDir, appsDir);
	}

	// ---------------------------------------------------------------------------------------------
	// JNDI resources

	/** Null when the server has none, so that callers can try again later. */
	@Override
	public UserTransaction getUserTransaction() {
		// lookupFirst returns null instead of throwing when neither name is bound.
		return lookupFirst(USER_TRANSACTION, USER_TRANSACTION_ALT);
	}

	/** Null when the server has none, so that callers can try again later. */
	@Override
	public TransactionManager getTransactionManager() {
		return lookupFirst(TRANSACTION_MANAGER, TRANSACTION_MANAGER_ALT);
	}

	@Override
	public Session getMailSession() throws NamingException {
		// Not cached: each call looks the session up again, and a missing binding surfaces as a
		// NamingException.
		return JndiUtils.lookup(MAIL_SESSION);
	}

	@Override
	public ConnectionFactory getLocalJmsConnectionFactory() {
		ConnectionFactory result = localConnectionFactory;
		if (result == null)
			localConnectionFactory = result = lookupRequired(LOCAL_CONNECTION_FACTORY);
		return result;
	}

	/** The in-VM connection factory; the server's factories serve topics as well. */
	@Override
	public TopicConnectionFactory getLocalJmsTopicConnectionFactory() {
		// Reuses the cached local factory; the type check turns a ClassCastException into a
		// message that names the JNDI name.
		ConnectionFactory factory = getLocalJmsConnectionFactory();
		if (!(factory instanceof TopicConnectionFactory))
			throw new IllegalStateException(LOCAL_CONNECTION_FACTORY + " is not a TopicConnectionFactory: " + factory);
		return (TopicConnectionFactory) factory;
	}

	@Override
	public TopicConnectionFactory getRemoteJmsTopicConnectionFactory(boolean secure) {
		// Each flag value has its own cache field, so the plain and the SSL factory can both be
		// held.
		if (secure) {
			TopicConnectionFactory result = secureRemoteTopicConnectionFactory;
			if (result == null)
				secureRemoteTopicConnectionFactory = result = lookupRequired(REMOTE_SSL_CONNECTION_FACTORY);
			return result;
		}
		TopicConnectionFactory result = remoteTopicConnectionFactory;
		if (result == null)
			remoteTopicConnectionFactory = result = lookupRequired(REMOTE_CONNECTION_FACTORY);
		return result;
	}

	@Override
	public Topic getJmsTopic(String topicName) throws Exception {
		try {
			// Only NameNotFoundException means "no such topic"; other NamingExceptions reach the
			// caller.
			return JndiUtils.lookup(TOPIC_PREFIX + topicName);
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	/** Deploys a descriptor for the topic unless the topic is bound already, and returns the topic. */
	@Override
	public Topic createJmsTopic(String topicName) throws Exception {
		// Checked before any file work, because the name becomes the file name "<name>-jms.xml".
		checkName(topicName);
		Topic topic = getJmsTopic(topicName);
		if (topic != null)
			return topic;
		// deployDescriptors returns only once the scanner has answered, so the second lookup
		// confirms that the deployment actually bound the topic.
		deployDescriptors(Collections.singletonMap(topicName + JMS_SUFFIX, topicDescriptor(topicName)), LOG);
		topic = getJmsTopic(topicName);
		if (topic == null)
			throw new IllegalStateException("JMS topic '" + topicName + "' deployed but not bound at " + TOPIC_PREFIX + topicName);
		return topic;
	}

	/** Undeploys a topic this class deployed; topics configured in the server stay. */
	@Override
	public void removeJmsTopic(String topicName) throws Exception {
		checkName(topicName);
		// A topic from the server configuration has no "<name>-jms.xml" file, so no marker is
		// found, no wait happens and nothing is deleted.
		undeployDescriptor(topicName + JMS_SUFFIX, LOG);
	}

	// ---------------------------------------------------------------------------------------------
	// deployments

	@Override
	public void deployApplication(String appName) throws Exception {
		checkName(appName);
		Path dir = requireDeploymentsDir();
		Path archive = dir.resolve(appName);
		// An archive already in the deployments directory is used as it is; otherwise it is copied
		// from appsDir, as a file or as an exploded directory.
		if (!Files.exists(archive)) {
			Path source = appsDir == null ? null : appsDir.resolve(appName);
			if (source == null || !Files.exists(source))
				throw new IOException("Application archive '" + appName + "' not found in " + dir
						+ (appsDir == null ? "" : " nor in " + appsDir));
			LOG.infof("Copying %s to %s", source, dir);
			copyRecursively(source, archive);
		}
		LOG.infof("Deploying application %s", appName);
		// requestDeploy first clears old result markers, so awaitDeployed cannot accept a
		// .deployed left by an earlier deployment.
		requestDeploy(dir, appName);
		awaitDeployed(dir, Collections.singletonList(appName), LOG);
		LOG.infof("Application %s deployed", appName);
	}

	/** Undeploys the application; the archive stays for the next deployment. */
	@Override
	public void undeployApplication(String appName) throws Exception {
		checkName(appName);
		Path dir = requireDeploymentsDir();
		LOG.infof("Undeploying application %s", appName);
		// When requestUndeploy finds nothing to undeploy there is no wait, and the completion
		// message is still logged.
		if (requestUndeploy(dir, appName))
			awaitUndeployed(dir, Collections.singletonList(appName), LOG);
		LOG.infof("Application %s undeployed", appName);
	}

	@Override
	public void deployCustomerDatasources(Collection<DataSourceInfo> datasources, Logger log) throws Exception {
		// A null or empty collection writes nothing, fetches no credentials and does not wait.
		if (datasources == null || datasources.isEmpty())
			return;
		// The TreeMap writes descriptors in file-name order; a repeated data source name
		// overwrites the earlier entry, so the last one wins.
		Map<String, String> descriptors = new TreeMap<>();
		String[] credentials = null;
		String securityDomain = System.getProperty(DS_SECURITY_DOMAIN_PROPERTY);
		// An empty security domain counts as unset; only then are the CustomerDB credentials
		// fetched, and they are fetched once for the whole batch.
		if (securityDomain == null || securityDomain.isEmpty()) {
			securityDomain = null;
			CustomerDBCredentialsGetter getter = CustomerDBCredentialsGetter.get();
			credentials = new String[] {getter.getUserName(), getter.getPassword()};
		}
		String driver = System.getProperty(DS_DRIVER_PROPERTY, "mysql");
		for (DataSourceInfo ds : datasources) {
			checkName(ds.name);
			// Every descriptor of the batch gets the same driver and the same credentials or
			// security domain.
			descriptors.put(ds.name + DS_SUFFIX, datasourceDescriptor(ds, driver, securityDomain,
					credentials == null ? null : credentials[0], credentials == null ? null : credentials[1]));
		}
		// One wait covers the whole batch, so the timeout applies to all descriptors together, not
		// to each one.
		deployDescriptors(descriptors, log == null ? LOG : log);
	}

	@Override
	public void undeployDatasources(Collection<String> datasourceNames, Logger log) throws Exception {
		Logger logger = log == null ? LOG : log;
		Path dir = requireDeploymentsDir();
		List<String> undeploying = new ArrayList<>();
		// Names are checked one at a time, so an invalid name throws after the earlier names have
		// already had undeployment requested.
		for (String name : datasourceNames) {
			checkName(name);
			if (requestUndeploy(dir, name + DS_SUFFIX))
				undeploying.add(name + DS_SUFFIX);
		}
		// A single wait covers every data source that had something to undeploy; an empty list
		// returns at once.
		awaitUndeployed(dir, undeploying, logger);
		// Descriptor files and markers are deleted for every name, including names that were never
		// deployed.
		for (String name : datasourceNames)
			removeDescriptor(dir, name + DS_SUFFIX);
		logger.infof("Datasources undeployed: %s", datasourceNames);
	}

	/** One line per data source descriptor of the deployments directory: its name and state. */
	@Override
	public String showDeployedDatasources() throws Exception {
		Path dir = requireDeploymentsDir();
		StringBuilder out = new StringBuilder();
		// Files.list is not recursive, and try-with-resources closes the directory stream.
		try (Stream<Path> files = Files.list(dir)) {
			// Strips the suffix, so "customer1-ds.xml" in the deployed state gives the line
			// "customer1 = deployed".
			files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(DS_SUFFIX)).sorted()
					.forEach(n -> out.append(n, 0, n.length() - DS_SUFFIX.length()).append(" = ")
							.append(state(dir, n)).append('\n'));
		}
		return out.toString();
	}

	/** The pool figures of the data source, or null when the server shows none for it. */
	@Override
	public DataSourceStatistics getDataSourceStatistics(String dsName) throws Exception {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		// The wildcard pattern matches every pool statistics bean of the datasources subsystem.
		Set<ObjectName> names = server.queryNames(new ObjectName("jboss.as:subsystem=datasources,statistics=pool,*"), null);
		for (ObjectName name : names) {
			String ds = name.getKeyProperty("data-source");
			// The key may hold the plain name, the JNDI name, or the JNDI name in quotes, because
			// ObjectName quotes values that contain ':'; for dsName "customer1" these are
			// customer1, java:/customer1 and "java:/customer1". The first match wins.
			if (ds != null && (ds.equals(dsName) || ds.equals("java:/" + dsName) || ds.equals("\"java:/" + dsName + "\""))) {
				return new DataSourceStatistics(dsName,
						intAttribute(server, name, "activeCount"),
						intAttribute(server, name, "availableCount"),
						intAttribute(server, name, "inUseCount"),
						intAttribute(server, name, "maxUsedCount"));
			}
		}
		// Reached when no bean matches, for example when the data source is not deployed.
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// descriptors

	static String datasourceDescriptor(DataSourceInfo ds, String driver, String securityDomain, String user, String password) {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<datasources xmlns=\"http://www.jboss.org/ironjacamar/schema\">\n");
		// The JNDI name "java:/<name>" is the same form that getDataSourceStatistics matches.
		sb.append("  <datasource jndi-name=\"java:/").append(xml(ds.name)).append("\" pool-name=\"").append(xml(ds.name))
				.append("\" enabled=\"true\" use-java-context=\"true\" statistics-enabled=\"true\">\n");
		sb.append("    <connection-url>").append(xml(ds.connectionUrl)).append("</connection-url>\n");
		if (ds.connectionProperties != null) {
			// Copying into a TreeMap sorts the properties, so the same input always yields the
			// same bytes; deployDescriptors compares those bytes to skip a redeployment.
			for (Map.Entry<String, String> e : new TreeMap<>(ds.connectionProperties).entrySet())
				sb.append("    <connection-property name=\"").append(xml(e.getKey())).append("\">")
						.append(xml(e.getValue())).append("</connection-property>\n");
		}
		sb.append("    <driver>").append(xml(driver)).append("</driver>\n");
		sb.append("    <security>\n");
		// Either a security domain or a user name and password is written; a null user or password
		// leaves its element out.
		if (securityDomain != null) {
			sb.append("      <security-domain>").append(xml(securityDomain)).append("</security-domain>\n");
		} else {
			if (user != null)
				sb.append("      <user-name>").append(xml(user)).append("</user-name>\n");
			if (password != null)
				sb.append("      <password>").append(xml(password)).append("</password>\n");
		}
		sb.append("    </security>\n");
		sb.append("  </datasource>\n");
		sb.append("</datasources>\n");
		return sb.toString();
	}

	static String topicDescriptor(String topicName) {
		// Escaped once and used three times; the two entries bind the topic under both prefixes.
		String name = xml(topicName);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<messaging-deployment xmlns=\"urn:jboss:messaging-activemq-deployment:1.0\">\n"
				+ "  <server>\n"
				+ "    <jms-destinations>\n"
				+ "      <jms-topic name=\"" + name + "\">\n"
				+ "        <entry name=\"" + TOPIC_PREFIX + name + "\"/>\n"
				+ "        <entry name=\"" + EXPORTED_TOPIC_PREFIX + name + "\"/>\n"
				+ "      </jms-topic>\n"
				+ "    </jms-destinations>\n"
				+ "  </server>\n"
				+ "</messaging-deployment>\n";
	}

	static String xml(String s) {
		// Null becomes an empty string, so an absent value produces an empty element or attribute.
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Replaces the five predefined XML entities, e.g. a&b<c becomes a&amp;b&lt;c; every
			// other character is copied unchanged.
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the descriptors (file name to content) and waits until the scanner deployed them all.
	 * A descriptor already deployed with the same content is left alone.
	 */
	private void deployDescriptors(Map<String, String> descriptors, Logger log) throws Exception {
		Path dir = requireDeploymentsDir();
		List<String> deploying = new ArrayList<>();
		for (Map.Entry<String, String> e : descriptors.entrySet()) {
			Path file = dir.resolve(e.getKey());
			byte[] content = e.getValue().getBytes(StandardCharsets.UTF_8);
			// Skipped only when the file exists, its .deployed marker exists and the bytes are
			// equal; changed content or a failed deployment is rewritten and requested again.
			if (Files.exists(file) && Files.exists(marker(dir, e.getKey(), DEPLOYED))
					&& java.util.Arrays.equals(Files.readAllBytes(file), content)) {
				log.debugf("%s is deployed already", e.getKey());
				continue;
			}
			// The leading dot keeps the temp name apart from deployment names, which checkName
			// rejects when they start with "."; writing first and then moving atomically means the
			// scanner never sees a half-written descriptor.
			Path tmp = dir.resolve("." + e.getKey() + ".tmp");
			Files.write(tmp, content);
			Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			// The marker is written only after the descriptor is in place.
			requestDeploy(dir, e.getKey());
			deploying.add(e.getKey());
			log.infof("Deploying %s", e.getKey());
		}
		// When every descriptor was already deployed the list is empty and the wait returns at
		// once.
		awaitDeployed(dir, deploying, log);
	}

	private void undeployDescriptor(String fileName, Logger log) throws Exception {
		Path dir = requireDeploymentsDir();
		if (requestUndeploy(dir, fileName))
			awaitUndeployed(dir, Collections.singletonList(fileName), log);
		// Runs even when nothing was deployed, which clears leftover markers from earlier
		// attempts.
		removeDescriptor(dir, fileName);
	}

	private static void removeDescriptor(Path dir, String fileName) throws IOException {
		Files.deleteIfExists(dir.resolve(fileName));
		// The .isdeploying and .isundeploying markers are left as they are.
		for (String suffix : new String[] {DODEPLOY, DEPLOYED, FAILED, UNDEPLOYED, PENDING})
			Files.deleteIfExists(marker(dir, fileName, suffix));
	}

	// ---------------------------------------------------------------------------------------------
	// deployment scanner markers

	private static Path marker(Path dir, String deployment, String suffix) {
		// E.g. "app.war" and ".deployed" give "app.war.deployed".
		return dir.resolve(deployment + suffix);
	}

	private static void requestDeploy(Path dir, String deployment) throws IOException {
		Files.deleteIfExists(marker(dir, deployment, FAILED));
		Files.deleteIfExists(marker(dir, deployment, UNDEPLOYED));
		Files.deleteIfExists(marker(dir, deployment, DEPLOYED));
		Path doDeploy = marker(dir, deployment, DODEPLOY);
		// The marker's content is the deployment name.
		Files.write(doDeploy, deployment.getBytes(StandardCharsets.UTF_8));
	}

	/** @return whether the scanner has something to undeploy */
	private static boolean requestUndeploy(Path dir, String deployment) throws IOException {
		// deleteIfExists returns true only when it deleted a file; a pending .dodeploy counts only
		// if .isdeploying shows that deployment has already started, and a deployment with only
		// .failed returns false.
		boolean pending = Files.deleteIfExists(marker(dir, deployment, DODEPLOY));
		boolean deployed = Files.deleteIfExists(marker(dir, deployment, DEPLOYED));
		Files.deleteIfExists(marker(dir, deployment, FAILED));
		return deployed || (pending && Files.exists(marker(dir, deployment, ISDEPLOYING)));
	}

	/** The state of a deployment as its markers tell it. */
	static String state(Path dir, String deployment) {
		// Checked in order and the first match wins, so a .failed marker reports "failed" whatever
		// other markers exist.
		if (Files.exists(marker(dir, deployment, FAILED)))
			return "failed";
		if (Files.exists(marker(dir, deployment, ISDEPLOYING)) || Files.exists(marker(dir, deployment, DODEPLOY))
				|| Files.exists(marker(dir, deployment, PENDING)))
			return "deploying";
		if (Files.exists(marker(dir, deployment, ISUNDEPLOYING)))
			return "undeploying";
		if (Files.exists(marker(dir, deployment, DEPLOYED)))
			return "deployed";
		// With none of these markers present, the deployment counts as undeployed.
		return "undeployed";
	}

	private void awaitDeployed(Path dir, Collection<String> deployments, Logger log) throws Exception {
		// Copied because entries are removed as each one settles.
		List<String> waiting = new ArrayList<>(deployments);
		List<String> failed = new ArrayList<>();
		// The deadline is checked after each full pass, so even a zero timeout checks every entry
		// once.
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (!waiting.isEmpty()) {
			for (java.util.Iterator<String> it = waiting.iterator(); it.hasNext();) {
				String d = it.next();
				if (Files.exists(marker(dir, d, DEPLOYED))) {
					it.remove();
					log.debugf("%s deployed", d);
				} else if (Files.exists(marker(dir, d, FAILED))) {
					it.remove();
					failed.add(d + ": " + readMarker(dir, d, FAILED));
				}
			}
			if (waiting.isEmpty())
				break;
			// The timeout message lists both the entries still waiting and the failures seen so
			// far.
			if (System.currentTimeMillis() > deadline)
				throw new IllegalStateException("Timed out after " + timeoutMillis + " ms waiting for deployment of " + waiting
						+ (failed.isEmpty() ? "" : "; failed: " + failed));
			Thread.sleep(POLL_MILLIS);
		}
		if (!failed.isEmpty())
			throw new IllegalStateException("Deployment failed: " + failed);
	}

	private void awaitUndeployed(Path dir, Collection<String> deployments, Logger log) throws Exception {
		List<String> waiting = new ArrayList<>(deployments);
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (!waiting.isEmpty()) {
			// An entry is done once its .undeployed marker appears or its deployment file is gone.
			waiting.removeIf(d -> Files.exists(marker(dir, d, UNDEPLOYED)) || !Files.exists(dir.resolve(d)));
			if (waiting.isEmpty())
				break;
			if (System.currentTimeMillis() > deadline)
				throw new IllegalStateException("Timed out after " + timeoutMillis + " ms waiting for undeployment of " + waiting);
			Thread.sleep(POLL_MILLIS);
		}
		log.debugf("Undeployed: %s", deployments);
	}

	private static String readMarker(Path dir, String deployment, String suffix) {
		try {
			// An I/O error while reading is returned as the message text, so the reported failure
			// still names its deployment.
			return new String(Files.readAllBytes(marker(dir, deployment, suffix)), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			return e.toString();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// helpers

	private Path requireDeploymentsDir() throws IOException {
		// Null when neither the property nor jboss.server.base.dir was set when the instance was
		// built.
		if (deploymentsDir == null)
			throw new IOException("Deployments directory unknown: set " + DEPLOYMENTS_DIR_PROPERTY + " or jboss.server.base.dir");
		if (!Files.isDirectory(deploymentsDir))
			throw new IOException("Deployments directory " + deploymentsDir + " does not exist");
		return deploymentsDir;
	}

	/** Names become file names in the deployments directory, so they must not walk out of it. */
	private static void checkName(String name) {
		// Rejects null, empty, either path separator and a leading dot; e.g. "../x" fails on both
		// "/" and the dot.
		if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith("."))
			throw new IllegalArgumentException("Invalid deployment name: '" + name + "'");
	}

	private static void copyRecursively(Path source, Path target) throws IOException {
		// A plain archive is copied as one file; a directory (exploded archive) is walked.
		if (!Files.isDirectory(source)) {
			Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
			return;
		}
		// Files.walk yields a directory before its contents, so each directory is created before
		// the files inside it.
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				// Resolving the relative path as a string works even when source and target belong
				// to different file system providers.
				Path t = target.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private static int intAttribute(MBeanServer server, ObjectName name, String attribute) throws Exception {
		Object value = server.getAttribute(name, attribute);
		// A Number gives its int value and null gives 0; any other value is parsed from its string
		// and throws NumberFormatException if it is not numeric.
		return value instanceof Number ? ((Number) value).intValue() : value == null ? 0 : Integer.parseInt(value.toString());
	}

	/**
	 * The first non-null result wins; a NamingException or a null binding moves on to the next
	 * name.
	 */
	private static <T> T lookupFirst(String... names) {
		for (String name : names) {
			try {
				T result = JndiUtils.lookup(name);
				if (result != null)
					return result;
			} catch (NamingException e) {
				LOG.debugf("%s not bound: %s", name, e);
			}
		}
		LOG.warnf("None of %s is bound", java.util.Arrays.toString(names));
		return null;
	}

	/**
	 * A null binding and a NamingException both become IllegalStateException, so callers need not
	 * declare checked exceptions.
	 */
	private static <T> T lookupRequired(String name) {
		try {
			T result = JndiUtils.lookup(name);
			if (result == null)
				throw new IllegalStateException(name + " is bound to null");
			return result;
		} catch (NamingException e) {
			throw new IllegalStateException("Unable to look up " + name, e);
		}
	}
}
