/*
 * Serves JMX requests over plain HTTP, HTTPS or both on Netty, passing each fully aggregated
 * request to JmxRequestHandler together with the platform MBean server and a bounded executor.
 * After construction, initialize reads every setting from system properties and builds the SSL
 * context when the HTTPS port is positive. It then creates the executor and the boss and worker
 * event loop groups and binds each port that is positive. Every accepted connection gets a
 * pipeline built from those fields, so configuration and SSL setup must finish before any bind.
 * destroy releases the loop groups and the executor, and package-private getters expose the
 * resolved state.
 */
package com.syratec.jmx.remoting.http.server.impl;

import com.syratec.concurrent.BoundedThreadPoolExecutor;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanFieldAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslProvider;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.security.KeyStore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.management.MBeanServer;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@VccService(name = JmxRemoteService.SERVICE_NAME)
@MBean(objectName = JmxRemoteService.OBJECT_NAME, description = "This service provides JMX via HTTP.")
public class JmxRemoteService {
    private static final Logger log = LoggerFactory.getLogger(JmxRemoteService.class);
    public static final String SERVICE_NAME = "JmxRemoteHttp";
    public static final String OBJECT_NAME = "five9:service=" + SERVICE_NAME;

    /**
     * Every setting read here is this prefix plus a short key, e.g. "httpPort" is looked up as
     * com.syratec.jmx.remoting.http.server.httpPort.
     */
    static final String SYSTEM_PROPERTY_PREFIX = "com.syratec.jmx.remoting.http.server.";

    @MBeanFieldAttribute(writable = false)
    private int maxBossThreads;
    @MBeanFieldAttribute(writable = false)
    private int maxWorkerThreads;
    @MBeanFieldAttribute(writable = false)
    private int minExecutorThreads;
    @MBeanFieldAttribute(writable = false)
    private int maxExecutorThreads;
    @MBeanFieldAttribute(writable = false)
    private int maxExecutorKeepAliveTimeSecs;
    @MBeanFieldAttribute(writable = false)
    private int maxExecutorQueueSize;

    @MBeanFieldAttribute(writable = false)
    private int httpPort;
    @MBeanFieldAttribute(writable = false)
    private int httpsPort;
    @MBeanFieldAttribute(writable = false)
    private int maxInitialLineSize;
    @MBeanFieldAttribute(writable = false)
    private int maxHeadersSize;
    @MBeanFieldAttribute(writable = false)
    private int maxChunkSize;
    @MBeanFieldAttribute(writable = false)
    private int maxContentSize;
    /**
     * Not annotated like its neighbours; getNettyLogLevel publishes it as text instead.
     */
    private LogLevel nettyLogLevel;

    @MBeanFieldAttribute(writable = false)
    private SslProvider sslProvider;
    @MBeanFieldAttribute(writable = false)
    private String sslKeyStoreFile;
    @MBeanFieldAttribute(writable = false)
    private String sslKeyStoreType;
    /**
     * The passwords carry no attribute annotation, so only the package-private getters return
     * them, and the configuration log line leaves them out.
     */
    private String sslKeyStorePass;
    private String sslKeyPass;
    @MBeanFieldAttribute(writable = false)
    private String sslTrustStoreFile;
    @MBeanFieldAttribute(writable = false)
    private String sslTrustStoreType;
    private String sslTrustStorePass;

    /**
     * Set only by initializeSslContext, so it stays null when httpsPort is 0 or below;
     * formPipeline reads it only for channels from the HTTPS bootstrap, which is bound only in
     * that positive case.
     */
    private SslContext sslContext;
    private MBeanServer mbeanServer;

    /**
     * The executor and both loop groups stay null until initialize creates them; destroy and a
     * failed bind set them back to null.
     */
    private BoundedThreadPoolExecutor executor = null;
    private NioEventLoopGroup bossLoopGroup = null;
    private NioEventLoopGroup workerLoopGroup = null;

    /**
     * The default may itself be null, which is how the key store file and key password end up
     * unset when no source supplies them.
     */
    private static String getStringProperty(String name, String defaultValue) {
        String propName = SYSTEM_PROPERTY_PREFIX + name;
        return System.getProperty(propName, defaultValue);
    }

    /**
     * An absent property gives the default silently, and a value Integer.parseInt rejects, e.g.
     * "81a0", gives the default with a warning. No range check is applied, so a port of 0 or -1
     * passes through and disables that listener in initialize.
     */
    private static int getIntProperty(String name, int defaultValue) {
        String propName = SYSTEM_PROPERTY_PREFIX + name;
        String sval = System.getProperty(propName);
        if (sval != null) {
            try {
                return Integer.parseInt(sval);
            } catch (NumberFormatException e) {
                log.warn("Bad value \"{}\" for integer property \"{}\", default value will be used", sval, propName);
            }
        }

        return defaultValue;
    }

    /**
     * Enum.valueOf needs the exact constant name, so "DEBUG" selects LogLevel.DEBUG while "debug"
     * falls back to the default with a warning.
     */
    private static <T extends Enum<T>> T getEnumProperty(String name, Class<T> enumClass, T defaultValue) {
        String propName = SYSTEM_PROPERTY_PREFIX + name;
        String sval = System.getProperty(propName);
        if (sval != null) {
            try {
                return Enum.valueOf(enumClass, sval);
            } catch (IllegalArgumentException e) {
                log.warn("Bad value \"{}\" for enum property \"{}\", default value will be used", sval, propName);
            }
        }

        return defaultValue;
    }

    @MBeanAttribute
    public String getNettyLogLevel() {
        // String.valueOf turns a still-null level into "null" instead of throwing before
        // configuration has run.
        return String.valueOf(nettyLogLevel);
    }

    @MBeanAttribute
    public String getSslProvider() {
        return String.valueOf(sslProvider);
    }

    @MBeanOperation
    public String showStatistics() {
        StringBuilder out = new StringBuilder(256);
        out.append("{\"executorPoolSize\": ").append(executor.getPoolSize());
        out.append(", \"executorTasksQueueSize\": ").append(executor.getTasksQueueSize());
        out.append("}");
        return out.toString();
    }

    /**
     * Integer and enum settings fall back to fixed defaults. Each SSL setting is resolved in
     * order: the prefixed property, then the vcc.ssl.* property, then the standard javax.net.ssl.*
     * property, then a fixed default where one is given. The key store file has no final default
     * and can be null, as can the key password, which has no standard fallback either.
     */
    void initializeConfiguration() throws Exception {
        maxBossThreads       = getIntProperty("maxBossThreads",       4);
        // Defaults to the processor count, e.g. 8 worker event loops on an 8-CPU host.
        maxWorkerThreads     = getIntProperty("maxWorkerThreads",     Runtime.getRuntime().availableProcessors());
        minExecutorThreads   = getIntProperty("minExecutorThreads",   4);
        maxExecutorThreads   = getIntProperty("maxExecutorThreads",   200);
        maxExecutorKeepAliveTimeSecs = getIntProperty("maxExecutorKeepAliveTimeSecs", 30);
        maxExecutorQueueSize = getIntProperty("maxExecutorQueueSize", 5000);

        httpPort             = getIntProperty("httpPort",           8180);
        httpsPort            = getIntProperty("httpsPort",          8181);
        maxInitialLineSize   = getIntProperty("maxInitialLineSize", 256);
        maxHeadersSize       = getIntProperty("maxHeadersSize",     1024);
        maxChunkSize         = getIntProperty("maxChunkSize",       8192);
        // 2*1024*1024 = 2,097,152 bytes is the largest request body the aggregator will assemble.
        maxContentSize       = getIntProperty("maxContentSize",     2*1024*1024);

        nettyLogLevel        = getEnumProperty("nettyLogLevel",  LogLevel.class, LogLevel.TRACE);
        sslProvider          = getEnumProperty("sslProvider",    SslProvider.class, SslProvider.JDK);

        sslKeyStoreFile      = getStringProperty("sslKeyStoreFile", System.getProperty("vcc.ssl.keystore-file", System.getProperty("javax.net.ssl.keyStore")));
        sslKeyStoreType      = getStringProperty("sslKeyStoreType", System.getProperty("vcc.ssl.keystore-type", System.getProperty("javax.net.ssl.keyStoreType", KeyStore.getDefaultType())));
        sslKeyStorePass      = getStringProperty("sslKeyStorePass", System.getProperty("vcc.ssl.keystore-password", System.getProperty("javax.net.ssl.keyStorePassword", "password")));
        // Left null when no source defines it; createKeyManagerFactory then unlocks the key with
        // the store password.
        sslKeyPass           = getStringProperty("sslKeyPass", System.getProperty("vcc.ssl.key-password"));
        // HTTPS needs a key store, so an HTTPS port above 0 without a resolved file aborts
        // startup. Setting httpsPort to 0 or below lets the service start with HTTP only.
        if (httpsPort > 0 && sslKeyStoreFile == null) {
            throw new Exception("Property " + SYSTEM_PROPERTY_PREFIX + "sslKeyStoreFile" +
                    " is not defined, it must point to key store file");
        }

        sslTrustStoreFile    = getStringProperty("sslTrustStoreFile", System.getProperty("vcc.ssl.truststore-file", System.getProperty("javax.net.ssl.trustStore")));
        sslTrustStoreType    = getStringProperty("sslTrustStoreType", System.getProperty("vcc.ssl.truststore-type", System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType())));
        sslTrustStorePass    = getStringProperty("sslTrustStorePass", System.getProperty("vcc.ssl.truststore-password", System.getProperty("javax.net.ssl.trustStorePassword", "password")));

        log.info("Configuration: maxBossThreads={}, maxWorkerThreads={}, minExecutorThreads={}, maxExecutorThreads={}, " +
                "maxExecutorKeepAliveTimeSecs={}, maxExecutorQueueSize={}, httpPort={}, httpsPort={}, " +
                "maxInitialLineSize={}, maxHeadersSize={}, maxChunkSize={}, maxContentSize={}, nettyLogLevel={}, " +
                "sslProvider={}, sslKeyStoreFile='{}', sslKeyStoreType='{}', sslTrustStoreFile='{}', sslTrustStoreType='{}'",
                maxBossThreads, maxWorkerThreads, minExecutorThreads, maxExecutorThreads,
                maxExecutorKeepAliveTimeSecs, maxExecutorQueueSize, httpPort, httpsPort,
                maxInitialLineSize, maxHeadersSize, maxChunkSize, maxContentSize, nettyLogLevel,
                sslProvider, sslKeyStoreFile, sslKeyStoreType, sslTrustStoreFile, sslTrustStoreType);
    }

    /**
     * The key store file must exist, and the trust store is opened only when a path resolved. A
     * null resource is legal in try-with-resources and is skipped on close, and both streams are
     * closed once the context is built or building fails.
     */
    void initSsl() throws Exception {
        try (InputStream keyStore = new FileInputStream(sslKeyStoreFile)) {
            try (InputStream trustStore = sslTrustStoreFile != null ? new FileInputStream(sslTrustStoreFile) : null) {
                initializeSslContext(keyStore, trustStore);
            }
        }
    }

    /**
     * Order matters: TLS comes first so the decoder sees decrypted bytes. The aggregator merges
     * the decoded parts into one full request of at most maxContentSize, and JmxRequestHandler,
     * added last, receives only those full requests. Each channel gets its own handler sharing the
     * executor and MBean server.
     */
    void formPipeline(boolean ssl, ChannelPipeline p, ByteBufAllocator alloc) {
        if (ssl) {
            p.addLast(sslContext.newHandler(alloc));
        }
        // Caps the request line, the total header size and each chunk at the configured sizes, by
        // default 256, 1024 and 8192 bytes.
        p.addLast(new HttpRequestDecoder(maxInitialLineSize, maxHeadersSize, maxChunkSize));
        p.addLast(new HttpResponseEncoder());
        p.addLast(new HttpObjectAggregator(maxContentSize));
        p.addLast(new JmxRequestHandler(executor, mbeanServer));
    }

    /**
     * The HTTP and HTTPS bootstraps share the same boss and worker groups. The LoggingHandler sits
     * on the listening channel, while initChannel runs once per accepted connection with the ssl
     * flag captured here.
     */
    ServerBootstrap initBootstrap(final boolean ssl) {
        ServerBootstrap sb = new ServerBootstrap()
                .group(bossLoopGroup, workerLoopGroup)
                .channel(NioServerSocketChannel.class)
                .handler(new LoggingHandler(nettyLogLevel))
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) throws Exception {
                        formPipeline(ssl, ch.pipeline(), ch.alloc());
                    }
                });
        return sb;
    }

    BoundedThreadPoolExecutor initExecutor(ThreadFactory threadFactory) {
        // Passes the configured minimum and maximum thread counts, keep-alive seconds and queue
        // capacity to the executor.
        BoundedThreadPoolExecutor e = new BoundedThreadPoolExecutor(
                minExecutorThreads, maxExecutorThreads, maxExecutorKeepAliveTimeSecs, TimeUnit.SECONDS,
                threadFactory, maxExecutorQueueSize);
        // The lambdas append the task's string form, or "/Idle", to whatever thread name they
        // receive.
        e.setThreadNameTransformer((name, task) -> name + "/" + task);
        e.setIdleThreadNameTransformer(name -> name + "/Idle");
        return e;
    }

    @PostConstruct
    void initialize() throws Exception {
        log.info("Starting service");
        initializeConfiguration();
        // Building the SSL context before anything is bound means a bad key store throws before
        // any port opens.
        if (httpsPort > 0) {
            initSsl();
        }
        mbeanServer = ManagementFactory.getPlatformMBeanServer();

        // The boss, worker and executor thread factories are all derived from one root factory
        // created with the service name.
        F9ThreadFactory rootFactory = F9ThreadFactoryFactory.newThreadFactory(SERVICE_NAME);
        F9ThreadFactory bossFactory = rootFactory.newThreadFactory("Boss");
        F9ThreadFactory workerFactory = rootFactory.newThreadFactory("Worker");
        F9ThreadFactory executorFactory = rootFactory.newThreadFactory("Executor");

        executor = initExecutor(executorFactory);
        // Use custom thread factories for the LoopGroups
        bossLoopGroup = new NioEventLoopGroup(
                maxBossThreads, bossFactory::newThread);
        workerLoopGroup = new NioEventLoopGroup(
                maxWorkerThreads, workerFactory::newThread);
        try {
            if (httpPort > 0) {
                ServerBootstrap sb = initBootstrap(false);
                // sync blocks until the bind finishes and rethrows its failure, e.g. a port
                // already in use, into the catch below.
                sb.bind(httpPort).sync();
            }
            if (httpsPort > 0) {
                ServerBootstrap sb = initBootstrap(true);
                sb.bind(httpsPort).sync();
            }
        } catch (Exception e) {
            // Shutting down both groups also closes a listener that was already bound, e.g. HTTP
            // when only the HTTPS bind fails. Nulling them makes a later destroy skip them.
            log.error("Exception when initializing netty", e);
            bossLoopGroup.shutdownGracefully();
            bossLoopGroup = null;
            workerLoopGroup.shutdownGracefully();
            workerLoopGroup = null;

            throw e;
        }
        log.info("successfully started on ports {}/{}", httpPort, httpsPort);
    }

    @PreDestroy
    void destroy() throws Exception {
        log.info("Destroying service");
        if (bossLoopGroup != null) {
            bossLoopGroup.shutdownGracefully();
        }
        if (workerLoopGroup != null) {
            workerLoopGroup.shutdownGracefully();
        }
        if (executor != null) {
            executor.shutdownNow();
            // Clears any pending interrupt of the calling thread, which would otherwise make
            // awaitTermination throw InterruptedException at once.
            Thread.interrupted();
            executor.awaitTermination(10, TimeUnit.SECONDS);
            executor = null;
        }
    }

    /**
     * The store password unlocks the store itself, and keyPass, when present, unlocks the private
     * key. When keyPass is null the store password is used for both.
     */
    private static KeyManagerFactory createKeyManagerFactory(
            InputStream keyStore, String keyStoreType, String keyStorePass, String keyPass) throws Exception {
        KeyStore ks = KeyStore.getInstance(keyStoreType);
        ks.load(keyStore, keyStorePass.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, keyPass != null ? keyPass.toCharArray() : keyStorePass.toCharArray());
        return kmf;
    }

    /**
     * initializeSslContext passes the trust store's type and password into these parameters.
     */
    private static TrustManagerFactory createTrustManagerFactory(
            InputStream trustStore, String keyStoreType, String keyStorePass) throws Exception {
        KeyStore ks = KeyStore.getInstance(keyStoreType);
        ks.load(trustStore, keyStorePass.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        return tmf;
    }

    /**
     * Without a trust store tmf stays null, and that null is what gets passed to trustManager.
     */
    void initializeSslContext(InputStream keyStore, InputStream trustStore) throws Exception {
        log.info("Initializing SSL context...");
        KeyManagerFactory kmf = createKeyManagerFactory(keyStore, sslKeyStoreType, sslKeyStorePass, sslKeyPass);
        TrustManagerFactory tmf = (trustStore != null) ?
                createTrustManagerFactory(trustStore, sslTrustStoreType, sslTrustStorePass) : null;

        sslContext = SslContextBuilder.forServer(kmf).sslProvider(sslProvider).trustManager(tmf).build();

        log.info("SSL context has been successfully initialized");
    }

    /**
     * These package-private getters are not MBean attributes. They return what
     * initializeConfiguration resolved, or 0 and null before it has run.
     */
    int getMaxBossThreads() {
        return maxBossThreads;
    }

    int getMaxWorkerThreads() {
        return maxWorkerThreads;
    }

    int getMinExecutorThreads() {
        return minExecutorThreads;
    }

    int getMaxExecutorThreads() {
        return maxExecutorThreads;
    }

    int getMaxExecutorKeepAliveTimeSecs() {
        return maxExecutorKeepAliveTimeSecs;
    }

    int getMaxExecutorQueueSize() {
        return maxExecutorQueueSize;
    }

    int getHttpPort() {
        return httpPort;
    }

    int getHttpsPort() {
        return httpsPort;
    }

    int getMaxInitialLineSize() {
        return maxInitialLineSize;
    }

    int getMaxHeadersSize() {
        return maxHeadersSize;
    }

    int getMaxChunkSize() {
        return maxChunkSize;
    }

    int getMaxContentSize() {
        return maxContentSize;
    }

    String getSslKeyStoreFile() {
        return sslKeyStoreFile;
    }

    String getSslKeyStoreType() {
        return sslKeyStoreType;
    }

    String getSslKeyStorePass() {
        return sslKeyStorePass;
    }

    String getSslKeyPass() {
        return sslKeyPass;
    }

    String getSslTrustStoreFile() {
        return sslTrustStoreFile;
    }

    String getSslTrustStoreType() {
        return sslTrustStoreType;
    }

    String getSslTrustStorePass() {
        return sslTrustStorePass;
    }

    /**
     * Null until initSsl has run, which happens only when httpsPort is positive.
     */
    SslContext getSslContext() {
        return sslContext;
    }

    MBeanServer getMbeanServer() {
        return mbeanServer;
    }

    BoundedThreadPoolExecutor getExecutor() {
        return executor;
    }

    /**
     * Both loop groups are null before initialize and again after a failed bind.
     */
    NioEventLoopGroup getBossLoopGroup() {
        return bossLoopGroup;
    }

    NioEventLoopGroup getWorkerLoopGroup() {
        return workerLoopGroup;
    }
}
