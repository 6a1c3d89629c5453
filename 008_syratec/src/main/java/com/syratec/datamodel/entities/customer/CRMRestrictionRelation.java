/*
 * Maps rows of crm_restrictions, each linking a partition id and field id pair to exactly one
 * CRMFieldRestriction, and declares the JPQL lookups over them. The pair can be read or written as
 * a single CRMFieldId through transient accessors that split it into the two stored columns. The
 * restriction is loaded lazily but is persisted and removed together with the relation row, so
 * creating or deleting a relation also creates or deletes its restriction.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.CRMFieldId;
import com.syratec.datamodel.entities.IdEntity;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;

/**
 * This is CRM Restriction entity that is a representation of the CRM Restriction object.
 *
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Table(name = "crm_restrictions")
//@formatter:off
@NamedQueries({
	// The first query returns the restrictions themselves for one partition and field. The second
	// returns whole relations for a partition with their restrictions fetched in the same query,
	// so the lazy association is already loaded. The third returns bare relations for one
	// partition and field.
	@NamedQuery(
			name = CRMRestrictionRelation.SELECT_FIELD_RESTRICTIONS_BY_PARTITIONID_TYPE,
			query = "SELECT u " +
					"FROM CRMRestrictionRelation o " +
	                "INNER JOIN o.fieldRestriction u " +
					"WHERE o.partitionId = :partitionId AND " +
					"o.fieldId = :fieldId"),
	@NamedQuery(
			name = CRMRestrictionRelation.SELECT_FIELD_RESTRICTIONS_BY_PARTITIONID,
			query = "SELECT restrictionRelation " +
					"FROM CRMRestrictionRelation restrictionRelation " +
			        "INNER JOIN FETCH restrictionRelation.fieldRestriction fieldRestriction " +
					"WHERE restrictionRelation.partitionId = :partitionId"),
	@NamedQuery(
			name = CRMRestrictionRelation.SELECT_RESTRICTION_RELATIONS_BY_PARTITIONID_TYPE,
			query = "SELECT o FROM CRMRestrictionRelation o WHERE o.partitionId = :partitionId AND o.fieldId = :fieldId")
})
//@formatter:on
public class CRMRestrictionRelation extends IdEntity {

	public static final String IDENTITY_NAME = "CRMRestrictionRelation";

	// Each query name is IDENTITY_NAME plus a suffix, giving for example
	// CRMRestrictionRelation.selectFieldRestrictionsByPartitionId.
	public static final String SELECT_FIELD_RESTRICTIONS_BY_PARTITIONID_TYPE = IDENTITY_NAME + ".selectFieldRestrictionsByPartitionIdType";
	public static final String SELECT_FIELD_RESTRICTIONS_BY_PARTITIONID = IDENTITY_NAME + ".selectFieldRestrictionsByPartitionId";
	public static final String SELECT_RESTRICTION_RELATIONS_BY_PARTITIONID_TYPE = IDENTITY_NAME + ".selectRestrictionRelationsByPartitionIdType";

	private long partitionId;
	private long fieldId;
	private CRMFieldRestriction fieldRestriction;

	public CRMRestrictionRelation() {
		super();
	}

	public CRMRestrictionRelation(long id) {
		super(id);
	}

	@Override
	@Transient
	public String getIdentityName() {
		return IDENTITY_NAME;
	}

	@Column(name="partition_fk" , nullable=false)
	public long getPartitionId() {
		return partitionId;
	}

	public void setPartitionId(long partitionId) {
		this.partitionId = partitionId;
	}

	// The field id is stored in the column named type, and the queries compare their :fieldId
	// parameter against it.
	@Column(name="type" , nullable=false)
	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	// Built fresh on each call from the two stored columns; a relation with partition 3 and field
	// 9 yields CRMFieldId(3, 9).
	@Transient
	public CRMFieldId getCRMFieldId() {
		return new CRMFieldId(getPartitionId(), getFieldId());
	}

	// Copies both parts into the stored columns; a null argument throws NullPointerException on
	// the first getter call.
	@Transient
	public void setCRMFieldId(CRMFieldId crmFieldId) {
		setPartitionId(crmFieldId.getPartitionId());
		setFieldId(crmFieldId.getFieldId());
	}

	// optional=false marks the restriction as required, and the cascades make persisting or
	// removing this relation do the same to its restriction.
	@OneToOne(fetch=FetchType.LAZY , cascade=  { CascadeType.PERSIST , CascadeType.REMOVE } , optional=false)
	@JoinColumn(name="crm_field_restriction_fk")
	@ForeignKey(name="fk_crm_restrictions_crm_field_restriction")
	public CRMFieldRestriction getFieldRestriction() {
		return fieldRestriction;
	}

	public void setFieldRestriction(CRMFieldRestriction fieldRestriction) {
		this.fieldRestriction = fieldRestriction;
	}
}
