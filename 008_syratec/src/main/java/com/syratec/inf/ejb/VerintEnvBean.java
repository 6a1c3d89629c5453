package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.RisPairLocal;
import com.syratec.inf.interfaces.TranscriptApiLocal;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;

import java.util.Collection;
import java.util.function.Consumer;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

/**
 * Entity bean for VerintEnv.
 *
 * @ejb.bean type="CMP" cmp-version="2.x" view-type="local"
 * name="ejb/VerintEnv"
 * local-jndi-name="ejb/VerintEnvHome" primkey-field="id"
 * @ejb.persistence table-name="verint_env"
 * @ejb.finder signature="java.util.Collection findAll()"
 * query="SELECT OBJECT(o) FROM VerintEnv o"
 * @jonas.bean ejb-name="VerintEnv"
 * jndi-name="VerintEnv"
 * use-fast-hash="true" table-name-hash-size="2"
 * @com.syratec.annotation(name="display")
 * @com.syratec.annotation(name="addlink")
 * @com.syratec.annotation(name="sat-security-group", value="Environments")
 * @com.syratec.annotation(name="No config push")
 */
public abstract class VerintEnvBean implements EntityBean {

    /**
     * This is also the key passed to IdFactory.getIdFor in ejbCreate. Changing it changes which id
     * sequence new rows draw from.
     */
    public static final String ENTITY_NAME = "VerintEnv";

    private static final Logger LOG = Logger.getLogger(VerintEnvBean.class);
    /**
     * Each bean instance gets its own helper. The setter callback lets the helper write a secret
     * id into this entity's auth_secret_fk column through the CMP setter, rather than by touching
     * the column itself.
     */
    private SecretVaultUtils secretVaultUtils = new SecretVaultUtils(createAuthSecreIdSetter(), "verint_env", "auth_secret_fk");

    /**
     * @ejb.interface-method
     * @ejb.pk-field
     * @ejb.persistence column-name="id" sql-type="SERIAL"
     * @jonas.sql.mapping type="INTEGER"
     * @jonas.persistence number-field="true"
     * @com.syratec.annotation(name="sat-field", value="id")
     */
    public abstract Long getId();

    /**
     * There is no interface-method tag, so the key can only be assigned inside the bean, which
     * ejbCreate does.
     */
    public abstract void setId(Long id);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="entity_version"
     */
    public abstract String getEntityVersion();

    /**
     * @ejb.interface-method
     */
    public abstract void setEntityVersion(String version);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="name"
     * @com.syratec.annotation(name="sat-field", value="name")
     * @com.syratec.annotation(name="searchable", value="true")
     */
    public abstract String getName();

    /**
     * @ejb.interface-method
     */
    public abstract void setName(String name);

    /**
     * @ejb.interface-method
     * @com.syratec.annotation(name="sat-field", value="login_url")
     * @ejb.persistence column-name="login_url"
     * @jonas.persistence number-field="false"
     */
    @AdvancedSearch.Name(value = "Login URL")
    public abstract String getLoginUrl();

    /**
     * @ejb.interface-method
     */
    public abstract void setLoginUrl(String loginUrl);

    /**
     * @ejb.interface-method
     * @com.syratec.annotation(name="sat-field", value="enterprise_management_url")
     * @ejb.persistence column-name="enterprise_management_url"
     * @jonas.persistence number-field="false"
     */
    @AdvancedSearch.Name(value = "Enterprise Management URL")
    public abstract String getEnterpriseManagementUrl();

    /**
     * @ejb.interface-method
     */
    public abstract void setEnterpriseManagementUrl(String enterpriseManagementUrl);

    /**
     * @ejb.interface-method
     * @com.syratec.annotation(name="sat-field", value="secure_enterprise_management_url")
     * @ejb.persistence column-name="secure_enterprise_management_url"
     * @jonas.sql.mapping type="BOOLEAN"
     */
    @AdvancedSearch.Name(value = "Secure Enterprise Management URL")
    public abstract boolean getSecureEnterpriseManagementUrl();

    /**
     * @ejb.interface-method
     */
    public abstract void setSecureEnterpriseManagementUrl(boolean secureEnterpriseManagementUrl);

    /**
     * @ejb.interface-method
     * @com.syratec.annotation(name="sat-field", value="export_file_template")
     * @ejb.persistence column-name="export_file_template"
     */
    @AdvancedSearch.Name(value = "AIE Export File Template")
    public abstract String getExportFileTemplate();

    /**
     * @ejb.interface-method
     */
    public abstract void setExportFileTemplate(String exportFileTemplate);

    /**
     * @ejb.interface-method
     * @com.syratec.annotation(name="sat-field", value="otg_id")
     * @ejb.persistence column-name="otg_id"
     */
    @AdvancedSearch.Name(value = "OTG ID")
    public abstract String getOtgId();

    /**
     * @ejb.interface-method
     */
    public abstract void setOtgId(String otgId);

    /**
     * @ejb.interface-method
     * @com.syratec.annotation(name="sat-field", value="enabled")
     * @ejb.persistence column-name="enabled"
     * @jonas.sql.mapping type="BOOLEAN"
     */
    public abstract boolean getEnabled();

    /**
     * @ejb.interface-method
     */
    public abstract void setEnabled(boolean enabled);

    /**
     * @ejb.interface-method
     * @com.syratec.annotation(name="sat-field", value="auth_token_id")
     * @ejb.persistence column-name="auth_token_id"
     */
    @AdvancedSearch.Name(value = "Auth Token ID")
    public abstract String getAuthTokenId();

    /**
     * @ejb.interface-method
     */
    public abstract void setAuthTokenId(String authTokenId);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="auth_secret_fk"
     */
    @AdvancedSearch.Ignore
    public abstract Long getAuthSecretId();

    /**
     * @ejb.interface-method
     */
    public abstract void setAuthSecretId(Long authSecretId);

    /**
     * @ejb.interface-method
     * @com.syratec.annotation(name="sat-field", value="auth_token")
     */
    public String getAuthTokenValue() {
        // The token value has no column of its own. It is looked up through the helper from the
        // stored secret id and this entity's id, so it is never read from verint_env directly.
        return secretVaultUtils.readSecret(getAuthSecretId(), getId());
    }

    /**
     * @ejb.interface-method
     */
    public void setAuthTokenValue(String value) {
        // Writes go through the helper with the current secret id and this entity's id. Any new
        // secret id comes back through the setter callback given to the helper at construction.
        secretVaultUtils.modifySecret(getAuthSecretId(), value, getId());
    }

    /**
     * @ejb.interface-method
     * @ejb.relation role-name="verint-env"
     * name="verint-env-asi-pdc--nas" cascade-delete="yes"
     * cmr-field="pdcAsiNas" column-name="pdc_asi_nas_id"
     * @jboss.relation related-pk-field="id" fk-column="pdc_asi_nas_id"
     */
    @AdvancedSearch.Name(value = "PDC ASI NAS")
    public abstract NASLocal getPdcAsiNas();

    /**
     * @ejb.interface-method
     */
    public abstract void setPdcAsiNas(NASLocal pdcAsiNas);

    /**
     * @ejb.interface-method
     * @ejb.relation role-name="verint-env"
     * name="verint-env-asi-bdc--nas" cascade-delete="yes"
     * cmr-field="bdcAsiNas" column-name="bdc_asi_nas_id"
     * @jboss.relation related-pk-field="id" fk-column="bdc_asi_nas_id"
     */
    @AdvancedSearch.Name(value = "BDC ASI NAS")
    public abstract NASLocal getBdcAsiNas();

    /**
     * @ejb.interface-method
     */
    public abstract void setBdcAsiNas(NASLocal bdcAsiNas);

    /**
     * @ejb.interface-method
     * @ejb.relation role-name="verint-env"
     * name="verint-env-wfm-pdc--nas" cascade-delete="yes"
     * cmr-field="pdcWfmNas" column-name="pdc_wfm_nas_id"
     * @jboss.relation related-pk-field="id" fk-column="pdc_wfm_nas_id"
     */
    @AdvancedSearch.Name(value = "PDC WFM NAS")
    public abstract NASLocal getPdcWfmNas();

    /**
     * @ejb.interface-method
     */
    public abstract void setPdcWfmNas(NASLocal pdcWfmNas);

    /**
     * @ejb.interface-method
     * @ejb.relation role-name="verint-env"
     * name="verint-env-wfm-bdc--nas" cascade-delete="yes"
     * cmr-field="bdcWfmNas" column-name="bdc_wfm_nas_id"
     * @jboss.relation related-pk-field="id" fk-column="bdc_wfm_nas_id"
     */
    @AdvancedSearch.Name(value = "BDC WFM NAS")
    public abstract NASLocal getBdcWfmNas();

    /**
     * @ejb.interface-method
     */
    public abstract void setBdcWfmNas(NASLocal bdcWfmNas);

    /**
     * @ejb.interface-method
     * @ejb.relation role-name="verint-env"
     * name="verint-env-ris-pairs--ris-pair" cascade-delete="yes"
     * cmr-field="risPairs"
     * @jboss.relation related-pk-field="id" fk-column="verint_env_fk" order-by="verint_env_fk, sequence"
     */
    public abstract Collection<RisPairLocal> getRisPairs();

    /**
     * Related rows are loaded ordered by verint_env_fk and then sequence, so iteration follows
     * each pair's sequence value.
     */
    public abstract void setRisPairs(Collection<RisPairLocal> risPairs);

    /**
     * @ejb.interface-method
     * @ejb.relation role-name="verint-env"
     * name="verint-env-transcript-apis--transcript-api" cascade-delete="yes"
     * cmr-field="transcriptApis"
     * @com.syratec.annotation(name="ui", value="virtual")
     * @jboss.relation related-pk-field="id" fk-column="verint_env_fk" order-by="verint_env_fk, sequence"
     */
    public abstract Collection<TranscriptApiLocal> getTranscriptApis();

    /**
     * Ordered by sequence like the RIS pairs. The ui value "virtual" annotation applies only to
     * this relation and the domains one.
     */
    public abstract void setTranscriptApis(Collection<TranscriptApiLocal> transcriptApis);

    /**
     * @ejb.interface-method
     * @ejb.relation role-name="verint-env"
     * name="verint-env-domains--domains" cascade-delete="yes"
     * cmr-field="domains"
     * @com.syratec.annotation(name="ui", value="virtual")
     * @jboss.relation related-pk-field="id" fk-column="verint_env_fk"
     */
    public abstract Collection<DomainLocal> getDomains();

    /**
     * This relation has no order-by, so the mapping fixes no iteration order for domains.
     */
    public abstract void setDomains(Collection<DomainLocal> domains);

    /**
     * @ejb.select signature="java.util.Collection ejbSelectSATSearch(java.lang.String)"
     * result-type-mapping="Local"
     * read-group="sat.search"
     * @ejb.permission view-type="local" role-name="sat.search"
     * unchecked="true"
     * @com.syratec.annotation(name="no-injection")
     */
    public abstract Collection<?> ejbSelectSATSearch(String query,
            Object[] parameters) throws FinderException;

    /**
     * Execute arbitrary query via home interface
     *
     * @ejb.home-method
     * @ejb.permission role-name="ejbquery"
     * unchecked="true"
     * @com.syratec.annotation(name="no-injection")
     */
    public Collection<?> ejbHomeExecuteQL(String query, Object[] parameters)
            throws FinderException {

        // The caller's query text and parameters are passed to the select method unchanged. The
        // parameters fill the query's positional placeholders in order.
        return ejbSelectSATSearch(query, parameters);

    }

    /*
     * createVerintEnv
     *
     * @ejb.create-method
	 * @ejb.permission unchecked="true"
     */
    public Long ejbCreate(String name) throws CreateException {
        // The field dump is built only when debug logging is on, so normal creates skip the
        // FieldAppender work.
        if (LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("name", name);
            LOG.debug("ejbCreate(): " + fa);
        }

        // The primary key comes from IdFactory keyed by ENTITY_NAME, not from the SERIAL column.
        // Only name is set at creation, so every other CMP field keeps its Java default (null or
        // false) until a setter runs.
        setId(IdFactory.getIdFor(ENTITY_NAME));
        setName(name);


        return getId();
    }

    /**
     * @ejb.remove-method
     */
    public void ejbRemove() throws RemoveException {
        // Note the argument order here, (entity id, secret id), which is the reverse of readSecret
        // and modifySecret. Removing the entity also asks the helper to delete its vault secret.
        LOG.debug("ejbRemove(): " + getId());
        secretVaultUtils.deleteSecret(getId(), getAuthSecretId());
    }

    /**
     * The callback only captures this bean instance, and setAuthSecretId runs later, when the
     * helper invokes it. Building the consumer during field initialization therefore touches no
     * CMP field.
     */
    private Consumer<Long> createAuthSecreIdSetter() {
        return new Consumer<Long>() {
            @Override
            public void accept(Long secretId) {
                VerintEnvBean.this.setAuthSecretId(secretId);
            }
        };
    }
}
