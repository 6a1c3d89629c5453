/*
 * Maintains the SSL trust setup for one call-center domain by merging the JVM's default CA
 * keystore with a per-domain keystore file on NAS storage. It then builds an SSLContext either
 * from that merged store or from a trust manager that accepts any chain, as chosen by a domain
 * setting. init must succeed before the checked accessors and setters work, and it runs again
 * whenever the custom certificates are replaced. Each rebuilt context is handed to the connector
 * manager and announced to listeners, certificate and trust-flag changes are posted on the service
 * event bus, and each written store file is reported to file replication.
 */
package com.syratec.cc.ssl;

import com.syratec.cc.conf.interfaces.events.certificates.CertificatesUpdatedEvent;
import com.syratec.cc.conf.interfaces.events.certificates.TrustAllOptionUpdatedEvent;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.filerepl.FileUpdatesRegistry;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.util.Listenable;
import com.syratec.util.ListenersProxy;
import com.syratec.util.NASFile;
import com.google.common.base.Verify;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.jboss.logging.Logger;

public class CCCertificateManager implements Listenable<CertificateManagerEventListener> {

    private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/cc/ssl/CCCertificateManager.java#1 $";
    /**
     * Default root folder for the per-domain stores, used by the one-argument constructor.
     */
    protected static final String STORAGE_PATH = "certs";
    protected static final String TRUSTED_STORAGE_FILE_NAME = "trusted.jks";

    /**
     * Used only when the custom store is written; every load in this class passes a null password
     * instead.
     */
    protected static final String DEFAULT_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";
    protected org.jboss.logging.Logger logger;

    protected final String storagePath;

    /**
     * Merged system and custom certificates, rebuilt by each call to init.
     */
    protected KeyStore trustedStore;

    protected SSLContext sslContext;

    protected DomainLocal domain;

    protected DomainSettingsLocal domainSettingsLocal;

    /**
     * Set to true only at the end of a successful SSL context build, so checkInitialized and
     * verifyInitialized fail until init has run once.
     */
    protected boolean initialized = false;

    protected CallCenterService ccs;

    /**
     * Listeners registered here receive onSslContextUpdate each time the SSL context is rebuilt.
     */
    private final ListenersProxy<CertificateManagerEventListener> notificator;

    @Override
    public void addListener(CertificateManagerEventListener listener) {
        notificator.addListener(listener);
    }

    @Override
    public void removeListener(CertificateManagerEventListener listener) {
        notificator.removeListener(listener);
    }

    /**
     * Accepts everything, even revoked and expired certs.
     */
    static class AllAcceptingTrustManager implements X509TrustManager {
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) {
            // do nothing
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) {
            // do nothing
        }
    }

    public CCCertificateManager(CallCenterService ccs) {
        this(ccs, STORAGE_PATH);
    }

    public CCCertificateManager(CallCenterService ccs, String storagePath) {
        this.storagePath = storagePath;
        this.domain = ccs.getDomainLocal();
        this.domainSettingsLocal = ccs.getDomainSettingsLocal();
        this.logger = Logger.getLogger(ccs.getLogger().getName(), getClass().getSimpleName());
        this.ccs = ccs;
        this.notificator = ListenersProxy.createWeakProxy(CertificateManagerEventListener.class, org.apache.log4j.Logger.getLogger(CCCertificateManager.class));
    }

    protected NASFile getDomainStoreNASFile() {
        // The path is relative to the prompt manager's NAS id; with storagePath "certs" and domain
        // "sales" on Unix it is certs/sales/trusted.jks.
        return new NASFile(ccs.getPromptManager().getNasId(), storagePath + File.separatorChar + domain.getName() + File.separatorChar + TRUSTED_STORAGE_FILE_NAME);
    }

    protected File getDomainStoreFile() {
        return getDomainStoreNASFile().getFile();
    }

    public void init() throws CertificateManagerException {
        logger.debug("Attempting to initialize Cert Manager");
        // Only the literal suffix has its slashes replaced, so with java.home "/opt/jre" this
        // gives "/opt/jre/lib/security/cacerts" and keeps the home path as the JVM reports it.
        String commonStorePath = System.getProperty("java.home") + "/lib/security/cacerts".replace('/', File.separatorChar);
        FileInputStream in = null;
        try {
            KeyStore systemTrustedStore = KeyStore.getInstance(KeyStore.getDefaultType());
            in = new FileInputStream(commonStorePath);
            // A null password loads the keystore without checking its integrity, so the store's
            // password need not be known here.
            systemTrustedStore.load(in, null);
            KeyStore domainTrustedStore = loadCustomStore();
            // The custom store goes second, so on an alias present in both its certificate
            // replaces the system one.
            trustedStore = mergeStores(systemTrustedStore, domainTrustedStore);
            // The trust-all flag is read from domain settings on every init, so a rebuild keeps
            // the persisted choice.
            initSslContext(isAcceptAllCerts());
        } catch (Exception e) {
            logger.error("Failed to load certificates", e);
            throw new CertificateManagerException(e);
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                logger.error("Error during file closing", e);
            }
        }
        logger.debug("Cert Manager initialized");
    }


    public KeyStore getTrustedStore() throws CertificateManagerException {
        logger.debug("Attempting to get trusted store");
        checkInitialized();
        return trustedStore;
    }

    /**
     * Reads the custom store from disk rather than the merged in-memory store, so a missing or
     * unreadable file yields an empty collection; any failure, including not being initialized, is
     * wrapped in CertificateManagerException.
     */
    public Collection<Certificate> getCustomCertificates() throws CertificateManagerException {
        Collection<Certificate> certs = new ArrayList<Certificate>();

        try {
            checkInitialized();
            KeyStore ks = loadCustomStore();
            for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                certs.add(ks.getCertificate(alias));
            }
            return certs;
        } catch (Exception e) {
            logger.error("Error during getCustomTrustedStore. ", e);
            throw new CertificateManagerException(e);
        }
    }

    /**
     * Replaces the whole custom store rather than adding to it; a non-X509 certificate aborts the
     * call before anything is written.
     */
    public void setCustomCertificates(Collection<Certificate> certs) throws CertificateManagerException, UnsupportedCertificateException {
        checkInitialized();
        try {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            for (Certificate cert : certs) {
                if (!(cert instanceof X509Certificate)) {
                    throw new UnsupportedCertificateException(cert);
                }
                X509Certificate x509cert = (X509Certificate) cert;
                // Two certificates with the same issuer and serial number share an alias, so the
                // later one replaces the earlier.
                ks.setCertificateEntry(generateAlias(x509cert), x509cert);
            }
            // The file must be written before init, because init reloads the custom store from
            // disk; listeners on the event bus are told only after the new context is in place.
            writeCustomStore(ks);
            init();
            postCertificatesUpdatedEvent();
        } catch (UnsupportedCertificateException e) {
            throw e;
        } catch (CertificateManagerException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error during setCustomTrustedStore. ", e);
            throw new CertificateManagerException(e);
        }
    }

    /**
     * Builds the alias as issuer and serial joined by a slash, for example "CN=Root CA,
     * O=Example/4096".
     */
    private String generateAlias(X509Certificate cert) {
        String issuer = cert.getIssuerX500Principal().toString();
        String serial = cert.getSerialNumber().toString();
        String alias = issuer + "/" + serial;
        logger.debug("generated certificate alias: " + alias);
        return alias;
    }

    public SSLContext getSslContext() throws CertificateManagerException {
        checkInitialized();
        return sslContext;
    }

    /**
     * Returns initialized ssl context. If certificate manager is not initialized, verification error
     * will be thrown.
     *
     * @return ssl context
     */
    public SSLContext verifyInitAndGetSslContext() {
        verifyInitialized();
        return sslContext;
    }

    /**
     * The setting is persisted before the context is rebuilt, so if the rebuild fails the stored
     * flag has already changed.
     */
    public void setAcceptAllCerts(boolean accept) throws CertificateManagerException {
        logger.debug("Going to set Accept all Certs flag for the domain to " + accept);
        checkInitialized();
        try {
            domainSettingsLocal.setSslAcceptAllCertificates(accept);
            initSslContext(accept);
            postTrustAllOptionUpdatedEvent(accept);
        } catch (Exception e) {
            logger.error("Error during setAcceptAllCerts", e);
            throw new CertificateManagerException(e);
        }
    }

    public boolean isAcceptAllCerts() {
        return domainSettingsLocal.getSslAcceptAllCertificates();
    }

    /**
     * Lists every merged entry as alias, issuer and subject; any exception, including the
     * not-initialized one, becomes the returned text instead of being thrown.
     */
    public String printCerts() {
        StringBuffer buf = new StringBuffer();
        try {
            checkInitialized();
            for (Enumeration<String> aliases = trustedStore.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                // Assumes every entry in the merged store is an X509 certificate; any other type
                // makes the cast fail and ends the listing through the catch.
                X509Certificate cert = (X509Certificate) trustedStore.getCertificate(alias);
                buf.append("\n=================================================\n");
                buf.append(alias);
                buf.append("\n");
                buf.append("\nISSUER:\n");
                buf.append(cert.getIssuerX500Principal().toString());
                buf.append("\nISSUED TO:\n");
                buf.append(cert.getSubjectX500Principal().toString());
            }
            return buf.toString();
        } catch (Exception e) {
            return "Exception during printCerts: " + e.getMessage();
        }
    }

    /**
     * Builds a fresh context on each call, so callers holding an older context keep it until they
     * fetch the new one.
     */
    protected void initSslContext(boolean sslAcceptAllCerts) throws Exception {
        logger.debug("Goinig to init SSL Context");
        sslContext = SSLContext.getInstance("SSL");
        if (sslAcceptAllCerts) {
            TrustManager[] trustAllCerts = new TrustManager[]{new AllAcceptingTrustManager()};
            sslContext.init(null, trustAllCerts, new SecureRandom());
        } else {
            // The factory is initialized with trustedStore, so that field must already hold the
            // merged store before this call.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
            tmf.init(trustedStore);
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
        }
        // The flag is set before the connector update, so a connector failure still leaves the
        // manager usable.
        initialized = true;

        try {
            // Failures here are only logged, and listeners are notified whatever the outcome.
            ccs.getConnectorManager().reinitialize(sslContext);
        } catch (Throwable th) {
            logger.error("Cannot initalize connector manager ", th);
        }

        notificator.proxy().onSslContextUpdate();
    }

    /**
     * A missing file yields an empty store without touching disk.
     */
    protected KeyStore loadCustomStore() throws NoSuchAlgorithmException, CertificateException, IOException {
        File file = getDomainStoreFile();
        logger.debug("Attempting to load key store from " + file);
        FileInputStream in = null;
        KeyStore ks = null;
        try {
            ks = KeyStore.getInstance(KeyStore.getDefaultType());
            if (!file.exists()) {
                logger.debug("no trusted keystore found for this domain");
                ks.load(null, null);
            } else {
                in = new FileInputStream(file);
                ks.load(in, null);
            }
        } catch (Exception e) {
            // Any load error deletes the stored file and falls back to an empty store, so one
            // unreadable file drops all of the domain's custom certificates.
            logger.error("Cannot load certificates from file " + file.getAbsolutePath() + ", exception:" + e.getMessage());
            logger.error("Storage file seems to be corrupted or zero-length. Going to delete it");
            file.delete();
            if (ks != null) {
                ks.load(null, null);
            }
        } finally {
            if (in != null) in.close();
        }
        return ks;
    }

    /**
     * Creates missing parent folders, then overwrites the domain's store file in full.
     */
    protected void writeCustomStore(KeyStore ks) throws Exception {
        NASFile nasFile = getDomainStoreNASFile();
        File file = nasFile.getFile();
        logger.debug("Attempting to write key store to " + file);
        FileOutputStream out = null;
        try {
            if (!file.getParentFile().exists()) {
                logger.debug("Parent directory does not exist, going to create one");
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            ks.store(out, DEFAULT_PASSWORD.toCharArray());
        } catch (Exception e) {
            logger.error("Error during writeKeyStore. " + e.getMessage());
            throw e;
        } finally {
            // Replication is told only when the stream was opened, and only after closing it so
            // that the reported length is final.
            if (out != null) {
                out.close();

                FileUpdatesRegistry fileUpdatesRegistry = ccs.getFileReplicationService().getReplicationSession(domain);
                fileUpdatesRegistry.onFileUpdated(nasFile.relativePath, nasFile.nasId, ReplicableFileType.CERTIFICATE, file.length());
            }
        }
    }

    /**
     * Copies both stores into a new empty one, leaving the inputs unchanged.
     */
    protected KeyStore mergeStores(KeyStore ks1, KeyStore ks2) throws Exception {
        try {
            KeyStore newStore = KeyStore.getInstance(KeyStore.getDefaultType());
            newStore.load(null, null);
            for (Enumeration<String> aliases = ks1.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                newStore.setCertificateEntry(alias, ks1.getCertificate(alias));
            }
            for (Enumeration<String> aliases = ks2.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                newStore.setCertificateEntry(alias, ks2.getCertificate(alias));
            }
            return newStore;
        } catch (Exception e) {
            logger.error("Failed to merge key stores. " + e.getMessage());
            throw e;
        }
    }

    protected void postCertificatesUpdatedEvent() {
        ccs.getEventBus().post(new CertificatesUpdatedEvent());
    }

    protected void postTrustAllOptionUpdatedEvent(boolean acceptAllCerts) {
        ccs.getEventBus().post(new TrustAllOptionUpdatedEvent(acceptAllCerts));
    }


    /**
     * Checked variant used by the public accessors, raising the manager's own exception type.
     */
    protected void checkInitialized() throws CertificateManagerException {
        if (!initialized) {
            throw new CertificateManagerException("CertificateManager not initialized");
        }
    }

    /**
     * Verifies that certificate manager is initialized
     */
    protected void verifyInitialized() {
        // Throws Guava's unchecked VerifyException, so callers need no throws clause.
        Verify.verify(initialized, "CertificateManager not initialized");
    }
}
