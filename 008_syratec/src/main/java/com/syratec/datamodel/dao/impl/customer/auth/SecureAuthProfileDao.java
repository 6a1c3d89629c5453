/*
 * Keeps the real auth configuration of each auth profile in a secret store and leaves only a
 * placeholder-filled copy in the profile row, by wrapping another auth profile DAO. On a write,
 * the profile goes through the delegate first so it has an id. The secret is then written or
 * updated under that id, and the row's config is replaced by a dummy of the same auth type and
 * persisted again. On a read, rows come from the delegate, and any profile with a secret store id
 * is returned as a new copy whose config is read back from the store. A delete removes the row
 * first and then its secret.
 */
package com.syratec.datamodel.dao.impl.customer.auth;

import com.syratec.cc.conf.auth.AuthCfg;
import com.syratec.cc.conf.auth.AuthType;
import com.syratec.cc.conf.auth.basic.BasicAuthCfg;
import com.syratec.cc.conf.auth.impl.AuthCfgMapper;
import com.syratec.cc.conf.auth.oauth2.ClientCredentialsFlow;
import com.syratec.cc.conf.auth.oauth2.CredentialsSupplyOption;
import com.syratec.cc.conf.auth.oauth2.JwtFlow;
import com.syratec.cc.conf.auth.oauth2.OAuth2Cfg;
import com.syratec.cc.conf.auth.oauth2.OAuth2Flow;
import com.syratec.cc.conf.auth.oauth2.OAuth2FlowType;
import com.syratec.datamodel.dao.impl.AbstractDaoImpl;
import com.syratec.datamodel.dao.interfaces.AbstractDao;
import com.syratec.datamodel.dao.interfaces.RequiresTransaction;
import com.syratec.datamodel.dao.interfaces.customer.AuthProfileDao;
import com.syratec.datamodel.entities.customer.AuthProfile;
import com.syratec.inf.interfaces.SecretStore;
import com.syratec.util.CastUtils;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jboss.logging.Logger;

/**
 * Implementation of auth profile dao delegating operations {@link com.syratec.inf.interfaces.SecretStore}.
 * <p>
 * This is used to provide security of sensitive data of authentication profiles.
 *
 */
public class SecureAuthProfileDao extends AbstractDaoImpl<AuthProfile, Long> implements AuthProfileDao {

    /**
     * Written into every credential-like field of the config kept in the row, so a row read
     * without unsecure shows this text instead of real values.
     */
    public static final String ENCRYPTED_PROFILE_PLACEHOLDER = "=== ENCRYPTED ===";

    private final AuthProfileDao delegate;
    private final SecretStore secretStore;
    /**
     * secondToFirst parses config JSON into an AuthCfg and firstToSecond serializes it back; both
     * are used when the dummy config is built.
     */
    private final AuthCfgMapper authCfgMapper = AuthCfgMapper.create();

    /**
     * Private, so instances come only from create, which hands construction to AbstractDaoImpl.
     */
    private SecureAuthProfileDao(AuthProfileDao delegate, SecretStore secretStore) {
        this.delegate = delegate;
        this.secretStore = secretStore;
    }



    private static final Logger LOG = Logger.getLogger(SecureAuthProfileDao.class);

    /**
     * Instantiates new instance of this dao.
     *
     * @param delegate       that will do accesses to db
     * @param secretStore must be non null
     * @return new instance of this class
     */
    public static AuthProfileDao create(AuthProfileDao delegate, SecretStore secretStore) {
        Preconditions.checkNotNull(delegate, "delegate");
        Preconditions.checkNotNull(secretStore, "secretStore");
        // The lambda defers construction to AbstractDaoImpl.create, which is given the delegate's
        // partition id so the wrapper reports the same partition.
        return AbstractDaoImpl.create(AuthProfileDao.class, SecureAuthProfileDao.class, delegate.getPartitionId(), () -> new SecureAuthProfileDao(delegate, secretStore));
    }

    @Override
    @RequiresTransaction
    public Collection<AuthProfile> findAllInDomain() {
        return delegate.findAllInDomain().stream().map(this::unsecure).collect(Collectors.toList());
    }

    private AuthProfile unsecure(AuthProfile authProfile) {
        return unsecure(authProfile, secretStore);
    }

    /**
     * A profile without a secret store id is returned as passed. Otherwise its fields are copied
     * into a new entity, and the copy's config is set to the secret read under (secret id, profile
     * id). The real config therefore goes only on the copy, never on the instance the delegate
     * returned.
     */
    public static AuthProfile unsecure(AuthProfile authProfile, SecretStore secretStore) {
        final Long authCfgSecretStoreId = authProfile.getAuthCfgSecretStoreId();
        if (authCfgSecretStoreId == null) {
            return authProfile;
        }

        final AuthProfile transientCopy = new AuthProfile();
        transientCopy.setId(authProfile.getId());
        transientCopy.setName(authProfile.getName());
        transientCopy.setAuthCfg(authProfile.getAuthCfg());
        transientCopy.setDomainId(authProfile.getDomainId());
        transientCopy.setAuthCfgSecretStoreId(authProfile.getAuthCfgSecretStoreId());
        transientCopy.setNotes(authProfile.getNotes());

        // store secured data into transient field
        final String authCfgJson = secretStore.readSecret(authCfgSecretStoreId, authProfile.getId());
        // Replaces the placeholder JSON copied a few lines above with the stored secret.
        transientCopy.setAuthCfg(authCfgJson);

        return transientCopy;
    }

    @Override
    @RequiresTransaction
    public void deleteById(Long id) throws AbstractDao.ObjectNotFoundException {
        Preconditions.checkNotNull(id, "id");

        // Loads through the delegate rather than this.findById, so no secret is read just to
        // delete it.
        final AuthProfile authProfileForRemove = delegate.findById(id);

        final Long existingSecretStoreId = authProfileForRemove.getAuthCfgSecretStoreId();

        LOG.debug("deleteById authProfileForRemove=" + authProfileForRemove);

        delegate.delete(authProfileForRemove);

        // Runs after the row is gone; for a profile that never got a secret, null is passed here.
        secretStore.deleteSecret(existingSecretStoreId);
    }

    @RequiresTransaction
    @Override
    public Long create(AuthProfile authProfile) {
        Preconditions.checkNotNull(authProfile, "authProfile");

        // The profile is created first because the secret is written under the profile id that
        // only exists after this call.
        final Long profileId = delegate.create(authProfile);

        final String authCfgJson = authProfile.getAuthCfg();
        final Long secretStoreId = secretStore.writeSecret(authCfgJson, profileId);
        authProfile.setAuthCfgSecretStoreId(secretStoreId);

        // Mutates the caller's object: afterwards it holds the secret store id and placeholder
        // JSON instead of the real config.
        setDummyAuthCfgJson(authProfile, authCfgJson);

        LOG.debug("create authProfile=" + authProfile);
        // Goes to the delegate rather than this.update, so the secret is not written a second
        // time.
        delegate.update(authProfile);

        return profileId;
    }

    @RequiresTransaction
    @Override
    public AuthProfile findById(Long id) throws AbstractDao.ObjectNotFoundException {
        Preconditions.checkNotNull(id, "id");

        final AuthProfile foundAuthProfile = delegate.findById(id);
        return foundAuthProfile != null ? unsecure(foundAuthProfile) : null;
    }

    @RequiresTransaction
    @Override
    public AuthProfile fetchById(Long id) throws AbstractDao.ObjectNotFoundException {
        Preconditions.checkNotNull(id, "id");
        final AuthProfile foundAuthProfile = delegate.fetchById(id);
        return foundAuthProfile != null ? unsecure(foundAuthProfile) : null;
    }

    @RequiresTransaction
    @Override
    public List<AuthProfile> findAll() {
        return delegate.findAll().stream().map(this::unsecure).collect(Collectors.toList());
    }

    @RequiresTransaction
    @Override
    public List<AuthProfile> fetchAll() {
        return delegate.fetchAll().stream().map(this::unsecure).collect(Collectors.toList());
    }

    @RequiresTransaction
    @Override
    public void delete(AuthProfile authProfile) {
        Preconditions.checkNotNull(authProfile, "authProfile");
        LOG.debug("delete authProfile=" + authProfile);

        final Long existingSecretStoreId = authProfile.getAuthCfgSecretStoreId();

        delegate.delete(authProfile);

        secretStore.deleteSecret(existingSecretStoreId);
    }

    @RequiresTransaction
    @Override
    public void saveOrUpdate(AuthProfile authProfile) {
        Preconditions.checkNotNull(authProfile, "authProfile");
        LOG.debug("saveOrUpdate authProfile=" + authProfile);
        // A null id means a new profile, which goes through create; any other id means an update
        // of an existing row.
        if (authProfile.getId() == null) {
            save(authProfile);
        } else {
            update(authProfile);
        }
    }

    @RequiresTransaction
    @Override
    public Long save(AuthProfile authProfile) {
        return create(authProfile);
    }

    @RequiresTransaction
    @Override
    public void update(AuthProfile authProfile) {
        Preconditions.checkNotNull(authProfile, "authProfile");

        final Long profileId = authProfile.getId();

        final AuthProfile existingAuthProfile;
        try {
            existingAuthProfile = delegate.findById(profileId);
        } catch (AbstractDao.ObjectNotFoundException e) {
            LOG.error("update object not found", e);
            // findById's checked exception is rethrown unchecked, because update declares none.
            throw Throwables.propagate(e);
        }

        // The secret id comes from the stored row, overwriting whatever the caller's object
        // carried, so an update always targets the secret already linked to this profile.
        Long authCfgSecretStoreId = existingAuthProfile.getAuthCfgSecretStoreId();
        authProfile.setAuthCfgSecretStoreId(authCfgSecretStoreId);

        LOG.debug("update authProfile=" + authProfile);

        final String authCfgJson = authProfile.getAuthCfg();

        // A profile stored without a secret gets one on its first update; later updates rewrite
        // the same secret id.
        if (authCfgSecretStoreId == null) {
            authCfgSecretStoreId = secretStore.writeSecret(authCfgJson, profileId);
            authProfile.setAuthCfgSecretStoreId(authCfgSecretStoreId);
        } else {
            secretStore.updateSecret(authCfgSecretStoreId, authCfgJson, profileId);
        }

        setDummyAuthCfgJson(authProfile, authCfgJson);

        delegate.update(authProfile);
    }

    /**
     * Parses the real JSON, builds a placeholder config of the same shape, and stores its JSON on
     * the entity in place of the real one.
     */
    private void setDummyAuthCfgJson(AuthProfile authProfile, String authCfgJson) {
        final AuthCfg authCfg = authCfgMapper.secondToFirst(authCfgJson);
        final AuthCfg dummyAuthCfg = createDummyConfigFrom(authCfg, ENCRYPTED_PROFILE_PLACEHOLDER);
        authProfile.setAuthCfg(authCfgMapper.firstToSecond(dummyAuthCfg));
    }

    /**
     * Only the structure survives. An OAUTH2 config keeps its flow kind, a JWT flow also keeps
     * expiration, signature type and claim names, and every other auth type becomes a basic config
     * with both values set to the placeholder.
     */
    private static AuthCfg createDummyConfigFrom(AuthCfg authCfg, String placeholder) {
        final AuthType authType = authCfg.getAuthType();
        if (AuthType.OAUTH2.equals(authType)) {
            final OAuth2Cfg oAuth2Cfg = (OAuth2Cfg) CastUtils.cast(authCfg);
            final OAuth2Flow flow = oAuth2Cfg.getOAuth2Flow();
            final OAuth2FlowType flowType = flow.getFlowType();

            final OAuth2Flow dummyFlow;
            if (OAuth2FlowType.JWT.equals(flowType)) {
                final JwtFlow jwtFlow = (JwtFlow) CastUtils.cast(flow);
                // Claim values are masked but keys are kept, so claims {tenant=a, role=b} become
                // {tenant=placeholder, role=placeholder}.
                dummyFlow = JwtFlow.builder()
                        .audience(placeholder)
                        .issuer(placeholder)
                        .key(placeholder)
                        .subject(placeholder)
                        .expiration(jwtFlow.getExpiration())
                        .signatureType(jwtFlow.getSignatureType())
                        .customClaims(jwtFlow
                                .getCustomClaims()
                                .entrySet()
                                .stream()
                                .collect(Collectors.toMap(Map.Entry::getKey, e -> placeholder)))
                        .build();
            } else {
                // Any OAuth2 flow other than JWT becomes a client credentials flow with
                // INTO_REQUEST_BODY, whatever supply option the original used.
                dummyFlow = new ClientCredentialsFlow(
                        placeholder,
                        placeholder,
                        placeholder,
                        placeholder,
                        CredentialsSupplyOption.INTO_REQUEST_BODY
                );
            }

            return new OAuth2Cfg(dummyFlow);
        } else {
            return new BasicAuthCfg(placeholder, placeholder);
        }
    }
}
