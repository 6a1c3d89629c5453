/*
 * Stores one string value per unified-communication field id per domain, and the table constraint
 * keeps each pair of domain settings and field id unique. Named queries load every value for a
 * domain, or the single value for one field in a domain. The PARAMETER constants name their bind
 * parameters.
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
 *			@table unified_communication_field_value
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Table(
	name="unified_communication_field_value",
	uniqueConstraints={
		@UniqueConstraint(columnNames={"domain_settings_fk", "unified_communication_field_id"})
	}
)
@NamedQueries({
	// Because of the unique constraint, the second query returns at most one row for a given
	// domain and field id.
	@NamedQuery(name=UnifiedCommunicationFieldValueEntity.FIND_BY_DOMAIN_ID, 
        query=
        	"SELECT o FROM UnifiedCommunicationFieldValueEntity o "
        	+"WHERE o.domainSettings.id = :domainId"
    		),
	@NamedQuery(name=UnifiedCommunicationFieldValueEntity.FIND_BY_DOMAIN_ID_UNIFIED_COMMUNICATION_FIELD_ID, 
        query=
        	"SELECT o FROM UnifiedCommunicationFieldValueEntity o "
         	+"WHERE o.domainSettings.id = :domainId "
         	+"AND o.unifiedCommunicationFieldId = :unifiedCommunicationFieldId"
    )
})
public class UnifiedCommunicationFieldValueEntity extends IdEntity {

	public static final String	IDENTITY_NAME="UnifiedCommunicationFieldValueEntity";
	// These query names do not begin with this entity's class name, so lookups should go through
	// the constants rather than spelling the names out.
	public static final String	FIND_BY_DOMAIN_ID="UnifiedCommunicationField.FIND_BY_DOMAIN_ID";
	public static final String	FIND_BY_DOMAIN_ID_UNIFIED_COMMUNICATION_FIELD_ID="UnifiedCommunicationField.FIND_BY_DOMAIN_ID_UNIFIED_COMMUNICATION_FIELD_ID";
	
	public static final String	PARAMETER_DOMAIN_ID				= "domainId";
	public static final String	PARAMETER_UNIFIED_COMMUNICATION_FIELD_ID	= "unifiedCommunicationFieldId";
	
	@Override
	@Transient
	public String getIdentityName() {
		return IDENTITY_NAME;
	}

	@ManyToOne( fetch=FetchType.LAZY )
	@JoinColumn( name="domain_settings_fk", nullable=false)
	@ForeignKey(name="fk_domain_settings_uc_field_value")
	public DomainSettings getDomainSettings() {
		return this.domainSettings;
	}

	public void setDomainSettings( DomainSettings domainSettings ) {
		this.domainSettings = domainSettings;
	}
	private DomainSettings domainSettings;	
	
    @Column(name="unified_communication_field_id")
    public long getUnifiedCommunicationFieldId() {
        return unifiedCommunicationFieldId;
    }    
    public void setUnifiedCommunicationFieldId( long unifiedCommunicationFieldId ) {
        this.unifiedCommunicationFieldId = unifiedCommunicationFieldId;
    }
    private long unifiedCommunicationFieldId;
    
    // The column sets no nullable flag and no length, so under the JPA defaults the value may be
    // null and is limited to 255 characters.
    @Column(name="value")
    public String getValue() {
        return value;
    }    
    public void setValue( String value ) {
        this.value = value;
    }
    private String value;
}
