/*
 * Builds access to secret storage. A vault provider is created around a connection supplier for
 * either one customer's database or the application database, and is then wrapped as a UTF-8
 * secret store. Station, load balancer and NAS passwords are kept as secrets, and each entity
 * stores the secret's id. The setters write a new secret or update the existing one inside a
 * joinable transaction, and the clear methods detach the id before deleting the secret. The master
 * key name is resolved from system properties.
 */
package com.syratec.inf.utils;

import com.syratec.crypto.customer.vault.ConnectionSupplier;
import com.syratec.crypto.customer.vault.CustomerVaultProvider;
import com.syratec.crypto.customer.vault.CustomerVaultProviderFactory;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.EntityUtils;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.LoadBalancerLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.SecretStore;
import com.syratec.inf.interfaces.StationLocal;
import com.syratec.inf.interfaces.StringSecretStore;
import com.syratec.inf.interfaces.impl.CustomerSecretStore;
import com.syratec.inf.interfaces.impl.CustomerSecretStoreFactory;
import com.syratec.util.StrUtils;
import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.google.common.io.Files;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class CustomerVaultUtils {
    /**
     * Used only by the error callback that createSecretStore passes to getCustomerVaultProvider.
     */
    private static final Logger LOG = Logger.getLogger(CustomerVaultUtils.class);

    private CustomerVaultUtils() {
    }

    /**
     * Wraps the customer's database in a connection supplier. Each time the supplier is invoked it
     * opens a connection from dbInfo. On a naming or SQL failure it first hands a message and the
     * cause to errorConsumer, then rethrows the cause wrapped by Guava's propagate, so callers see
     * an unchecked exception.
     */
    public static CustomerVaultProvider getCustomerVaultProvider(long customerId, final DBInfo dbInfo, final ErrorConsumer errorConsumer) {
        Supplier<Connection> connectionSupplier = () -> {
            try {
                return DBCon.getCustomerConnection(dbInfo);
            } catch (NamingException | SQLException e) {
                errorConsumer.onError("Exception while getting customer connection", e);
                throw Throwables.propagate(e);
            }
        };

        return CustomerVaultProviderFactory.create(customerId, connectionSupplier);
    }

    /**
     * Works like the customer provider but over the application database. readWrite is passed
     * through on every invocation of the supplier, and failures are rethrown unchecked with no
     * callback.
     */
    public static CustomerVaultProvider getMainVaultProvider(boolean readWrite) {
        ConnectionSupplier conSupl = () -> getConnection(readWrite);
        return CustomerVaultProviderFactory.createMain(conSupl);
    }

    /**
     * Shared by the main provider and both clear methods; it turns checked naming and SQL
     * exceptions into unchecked ones.
     */
    private static Connection getConnection(boolean readWrite) {
        try {
            return DBCon.getAppConnection(readWrite);
        } catch (NamingException | SQLException e) {
            throw Throwables.propagate(e);
        }
    }


    /**
     * Both main-store getters build the store the same way with UTF-8 and differ only in the
     * declared interface they return.
     */
    public static StringSecretStore getMainStringSecretStore(boolean readWrite) {
        return CustomerSecretStore.create(getMainVaultProvider(readWrite), Charsets.UTF_8);
    }

    public static SecretStore getMainSecretStore(boolean readWrite) {
        return CustomerSecretStore.create(getMainVaultProvider(readWrite), Charsets.UTF_8);
    }

    /**
     * Reads only when both the station id and the secret id are set, and passes the station id
     * along with the secret id. Otherwise nothing is read and the result wraps null.
     */
    public static SecureValue getStationPassword(StationLocal station, boolean readWrite) {
        String stationId = station.getId();
        Long secretId = station.getSecretId();
        String newPassword = null;

        if (stationId != null && secretId != null) {
            newPassword = getMainStringSecretStore(readWrite).readSecret(secretId, stationId);
        }
        return SecureValue.create(true, newPassword);
    }

    /**
     * Uses a read-write store. If a secret id is already set, the secret is overwritten under the
     * same id. Otherwise a new secret is written and its returned id is saved on the station so
     * later reads can find it. The commit is reached only if no exception is thrown.
     */
    public static void setStationPassword(StationLocal station, String password) {
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {

            if (station.getSecretId() != null) {
                getMainStringSecretStore(true).updateSecret(station.getSecretId(), password, station.getId());
            } else {
                station.setSecretId(getMainStringSecretStore(true).writeSecret(password, station.getId()));
            }
            tx.commit();
        }
    }

    /**
     * Returns null without touching the store when no secret id is set.
     */
    public static String getLoadBalancerPassword(LoadBalancerLocal loadBalancer, boolean readWrite) {
        Long loadBalancerId = loadBalancer.getId();
        Long secretId = loadBalancer.getSecretId();
        if (secretId != null) {

            return getMainSecretStore(readWrite).readSecret(secretId, loadBalancerId);
        }
        return null;
    }

    /**
     * Covers four cases. With a secret and a password, the secret is updated in place. With a
     * secret and a null password, it is deleted through clearLoadBalancerPassword. With no secret
     * and a password, a new secret is written and its id is stored. With neither, nothing happens
     * except the commit.
     */
    public static void setLoadBalancerPassword(LoadBalancerLocal loadBalancer, String password) {
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {

            Long loadBalancerId = loadBalancer.getId();
            Long secretId = loadBalancer.getSecretId();
            SecretStore secretStore = getMainSecretStore(true);
            if (secretId != null) {
                if (password != null) {
                    secretStore.updateSecret(secretId, password, loadBalancerId);
                } else {
                    clearLoadBalancerPassword(loadBalancer);
                }
            } else if (password != null) {

                loadBalancer.setSecretId(secretStore.writeSecret(password, loadBalancerId));
            }

            tx.commit();
        }
    }


    /**
     * The id must be set because setLong unboxes it; a null id throws NullPointerException.
     */
    public static void clearLoadBalancerPassword(LoadBalancerLocal loadBalancer) {
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {

            Long id = loadBalancer.getId();
            Long secretId = loadBalancer.getSecretId();

            // secret_fk is nulled before the secret is deleted, so the row never refers to a
            // secret that no longer exists. The entity field is cleared afterwards to match.
            try (Connection con = getConnection(true)) {
                try (PreparedStatement deleteFk = con.prepareStatement("UPDATE loadbalancer SET secret_fk = NULL WHERE id = ?")) {
                    deleteFk.setLong(1, id);
                    deleteFk.executeUpdate();
                }
            } catch (SQLException e) {
                throw Throwables.propagate(e);
            }
            SecretStore secretStore = getMainSecretStore(true);
            secretStore.deleteSecret(secretId);
            loadBalancer.setSecretId(null);
            tx.commit();
        }
    }

    /**
     * Mirrors getLoadBalancerPassword for NAS entities and returns null when no secret id is set.
     */
    public static String getNasPassword(NASLocal nas, boolean readWrite) {
        Long nasId = nas.getId();
        Long secretId = nas.getSecretId();
        if (secretId != null) {

            return getMainSecretStore(readWrite).readSecret(secretId, nasId);
        }
        return null;
    }

    /**
     * Uses the same four-case logic as setLoadBalancerPassword, with a null password clearing the
     * NAS secret.
     */
    public static void setNasPassword(NASLocal nas, String password) {
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {

            Long nasId = nas.getId();
            Long secretId = nas.getSecretId();
            SecretStore secretStore = getMainSecretStore(true);
            if (secretId != null) {
                if (password != null) {
                    secretStore.updateSecret(secretId, password, nasId);
                } else {
                    clearNasPassword(nas);
                }
            } else if (password != null) {

                nas.setSecretId(secretStore.writeSecret(password, nasId));
            }

            tx.commit();
        }
    }

    public static void clearNasPassword(NASLocal nas) {
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {

            Long id = nas.getId();
            Long secretId = nas.getSecretId();

            // Follows the same order as for load balancers: drop the nas row's reference, delete
            // the secret, then clear the entity field.
            try (Connection con = getConnection(true)) {
                try (PreparedStatement deleteFk = con.prepareStatement("UPDATE nas SET secret_fk = NULL WHERE id = ?")) {
                    deleteFk.setLong(1, id);
                    deleteFk.executeUpdate();
                }
            } catch (SQLException e) {
                throw Throwables.propagate(e);
            }
            SecretStore secretStore = getMainSecretStore(true);
            secretStore.deleteSecret(secretId);
            nas.setSecretId(null);
            tx.commit();
        }
    }

    /**
     * Failures to obtain the customer connection are logged at error level before they are
     * rethrown unchecked.
     */
    public static SecretStore createSecretStore(long domainId, DBInfo dbInfo) {
        CustomerVaultProvider cvp = CustomerVaultUtils.getCustomerVaultProvider(domainId, dbInfo, (m, t) -> LOG.error(m, t));
        return CustomerSecretStoreFactory.createForUTF8(cvp).get();
    }

    /**
     * Uses the current customer's domain id as the vault's customer id and the customer's DBInfo
     * for connections.
     */
    public static SecretStore createCurrentSecretStore() {
        CustomerInfo custInfo = EntityUtils.getCurrentCustomerInfo();
        return createSecretStore(custInfo.getDomainId(), custInfo.getDBInfo());
    }

    /**
     * Checks the two properties in the listed order and treats an unset property as empty. The
     * first one whose base name is non-empty wins, otherwise the default is returned. For example,
     * /keys/master.pem gives master.
     */
    public static String getMasterKeyName() {
        List<String> props = Arrays.asList("five9.crypto.customer.vault.masterKeyName", "vcc.crypto.master-key");

        return props.stream()
                .map(p -> PropUtil.getSystemPropertyString(p, ""))
                .filter(StrUtils::isNotEmpty)
                .map(CustomerVaultUtils::getBaseNameOfPemFile)
                .filter(StrUtils::isNotEmpty)
                .findFirst()
                .orElse("master-key");
    }

    /**
     * Drops the directory and a .pem extension but keeps any other extension: /k/a.b.pem gives
     * a.b, /k/key.bin gives key.bin, and /k/key gives key.
     */
    private static String getBaseNameOfPemFile(String pemFilePath) {
        String extension = Files.getFileExtension(pemFilePath);
        String nameWithoutExtension = Files.getNameWithoutExtension(pemFilePath);
        if (extension.isEmpty() || "pem".equals(extension)) {
            return nameWithoutExtension;
        } else {
            return nameWithoutExtension + '.' + extension;
        }
    }

    /**
     * Callback that receives a message and the cause of a failure before the failure is rethrown.
     */
    public interface ErrorConsumer {
        void onError(String msg, Throwable e);
    }
}
