/*
 * Records which unified-communication ids are configured for a domain. The unique constraint
 * allows one row per pair of domain settings and id. The named queries fetch all ids for a domain
 * as scalars, or the single row for a domain and an id. The PARAMETER constants hold the bind
 * names those queries use.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.IdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.ForeignKey;

/**
 *			@table unified_communication_config
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Table(
	name="unified_communication_config",
	uniqueConstraints={
		@UniqueConstraint(columnNames={"domain_settings_fk", "unified_communication_id"})
	}
)
@NamedQueries({
	// The first query returns long ids rather than entities. Because of the unique constraint, the
	// second returns at most one row.
	@NamedQuery(name=UnifiedCommunicationConfig.FIND_UC_ID_BY_DOMAIN_ID, 
        query=
        	"SELECT o.unifiedCommunicationId FROM UnifiedCommunicationConfig o "
        	+"WHERE o.domainSettings.id = :domainId"
    ),
	@NamedQuery(name=UnifiedCommunicationConfig.FIND_BY_DOMAIN_ID_UNIFIED_COMMUNICATION_ID, 
        query=
        	"SELECT o FROM UnifiedCommunicationConfig o "
         	+"WHERE o.domainSettings.id = :domainId "
         	+"AND o.unifiedCommunicationId = :unifiedCommunicationId"
    )
})
public class UnifiedCommunicationConfig extends IdEntity {

	public static final String	IDENTITY_NAME="UnifiedCommunicationConfig";
	public static final String	FIND_UC_ID_BY_DOMAIN_ID="UnifiedCommunicationConfig.FIND_ID_BY_DOMAIN_ID";
	public static final String	FIND_BY_DOMAIN_ID_UNIFIED_COMMUNICATION_ID="UnifiedCommunicationConfig.FIND_BY_DOMAIN_ID_UNIFIED_COMMUNICATION_ID";
	
	public static final String	PARAMETER_DOMAIN_ID				= "domainId";
	public static final String	PARAMETER_UNIFIED_COMMUNICATION_ID	= "unifiedCommunicationId";
	
	@Override
	@Transient
	public String getIdentityName() {
		return IDENTITY_NAME;
	}

    // A primitive long, so an id that is never set is stored as 0.
    @Column(name="unified_communication_id")
    public long getUnifiedCommunicationId() {
        return unifiedCommunicationId;
    }    
    public void setUnifiedCommunicationId( long unifiedCommunicationId ) {
        this.unifiedCommunicationId = unifiedCommunicationId;
    }
    private long unifiedCommunicationId;
    
	// A required lazy link; both queries compare its id with :domainId.
	@ManyToOne( fetch=FetchType.LAZY )
	@JoinColumn( name="domain_settings_fk", nullable=false)
	@ForeignKey(name="fk_domain_settings_uc_cfg")
	public DomainSettings getDomainSettings() {
		return this.domainSettings;
	}

	public void setDomainSettings( DomainSettings domainSettings ) {
		this.domainSettings = domainSettings;
	}
	private DomainSettings domainSettings;	
}
