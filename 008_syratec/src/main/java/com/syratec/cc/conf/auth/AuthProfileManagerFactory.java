/*
 * Assembles an AuthProfileManager for one call center service. It builds a DAO scoped to the
 * service's partition and domain, wraps it in a SecureAuthProfileDao backed by the domain's
 * customer vault secret store, and passes the wrapper, a domain-stamped mapper, an in-use checker,
 * a validator and the service's logger and dependency manager to the builder. An event publisher
 * is subscribed, and init() is called before the manager is returned.
 */
package com.syratec.cc.conf.auth;

import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.conf.auth.validation.AuthProfileValidator;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.crypto.customer.vault.CustomerVaultProvider;
import com.syratec.datamodel.dao.impl.customer.AuthProfileDaoImpl;
import com.syratec.datamodel.dao.impl.customer.auth.SecureAuthProfileDao;
import com.syratec.datamodel.dao.interfaces.customer.AuthProfileDao;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.SecretStore;
import com.syratec.inf.interfaces.impl.CustomerSecretStoreFactory;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.google.common.base.Preconditions;

import org.jboss.logging.Logger;

public class AuthProfileManagerFactory {
    private static final Logger LOG = Logger.getLogger(AuthProfileManagerFactory.class);

    private AuthProfileManagerFactory() {
    }

    public static AuthProfileManager create(CallCenterService ccs) {
        // Fails at once with the message "ccs" instead of later on the first accessor call.
        Preconditions.checkNotNull(ccs, "ccs");

        CCConfigurationManager configManager = ccs.getConfigManager();
        Long domainId = ccs.getDomainId();

        SecretStore secretStore = getDbSecretStore(domainId, ccs.getDBInfo());

        // The partition id is boxed to Long for the DAO factory.
        AuthProfileDao authProfileDao = AuthProfileDaoImpl.create(Long.valueOf(ccs.getPartitionId()), domainId);
        // The manager is given only this wrapper, so every read and write goes through the secret
        // store.
        AuthProfileDao secureAuthProfileDao = SecureAuthProfileDao.create(authProfileDao, secretStore);

        AuthProfileManagerImpl authProfileManager = AuthProfileManagerImpl.builder()
                .withAuthProfileMapper(AuthProfileDaoMapper.create(domainId))
                .withObjectUseChecker(authProfile -> {
                    // Checks IVR scripts, then connectors, then domain configuration, each against
                    // the same profile.
                    configManager.checkIsObjectInUseByIvrScript(authProfile);
                    ccs.getConnectors().checkIsObjectInUse(authProfile);
                    configManager.checkIsAuthProfileInUseByDomainConfig(authProfile);
                })
                .withDependManager(ccs.getDependManager())
                .withBaseLogger(ccs.getLogger())
                .withAuthProfileDao(secureAuthProfileDao)
                .addAuthProfileValidator(AuthProfileValidator.builder()
                        .isUnicodeAllowed(configManager.isUnicodeAllowed())
                        .build())
                .build();

        // Subscribed before init(), so the publisher is registered when initialization runs.
        authProfileManager.subscribeToNotifications(AuthProfileEventPublisher.create(ccs.getEventBus()));

        authProfileManager.init();

        return authProfileManager;
    }

    /**
     * Public so a secret store for a domain can be built without creating a manager.
     */
    public static SecretStore getDbSecretStore(Long domainId, DBInfo dbInfo) {
        // Errors reported by the vault lookup are logged at error level through this class's
        // logger.
        CustomerVaultProvider customerVaultProvider = CustomerVaultUtils.getCustomerVaultProvider(domainId, dbInfo, (msg, err) -> LOG.error(msg, err));
        CustomerSecretStoreFactory secretStoreFactory = CustomerSecretStoreFactory.createForUTF8(customerVaultProvider);
        return secretStoreFactory.get();
    }
}
