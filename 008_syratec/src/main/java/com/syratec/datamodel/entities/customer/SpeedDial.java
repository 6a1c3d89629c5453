/*
 * Stores a short dial code mapped to a number and a description inside a domain, in the speed_dial
 * table. The table's unique constraint allows each code only once per domain. Each named query
 * filters by domain id, so lookups by code, by number or by id return only that domain's rows.
 * Converting to the value object carries the id, code, number and description. Converting back
 * copies the last three only, leaving the id and domain unchanged.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.SpeedDialValue;
import com.syratec.datamodel.entities.IdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.Session;
import org.hibernate.annotations.Index;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "speed_dial",
uniqueConstraints = @UniqueConstraint(columnNames = {"domain_fk", "code"}))
@NamedQueries({
	// Each query is registered under the string held by its constant below, so callers look
	// queries up through those constants.
	@NamedQuery(name = SpeedDial.FIND_BY_DOMAINID,
    query = "SELECT o FROM SpeedDial o WHERE o.domainId = :domainId"),
	@NamedQuery(name = SpeedDial.FIND_BY_DOMAINID_CODE,
    query = "SELECT o FROM SpeedDial o WHERE o.domainId = :domainId AND o.code = :code"),
	@NamedQuery(name = SpeedDial.FIND_BY_DOMAINID_NUMBER,
    query = "SELECT o FROM SpeedDial o WHERE o.domainId = :domainId AND o.number = :number"),
	@NamedQuery(name = SpeedDial.FIND_BY_ID_DOMAINID,
    query = "SELECT o FROM SpeedDial o WHERE o.id = :id AND o.domainId = :domainId")
})
public class SpeedDial extends IdEntity {
	// The fixed name that getIdentityName returns.
	public final static String IDENTITY_NAME = "SpeedDial";
	    public static final String FIND_BY_DOMAINID = "SpeedDial.findByDomainId";
	    public static final String FIND_BY_DOMAINID_CODE = "SpeedDial.findByDomainIdCode";
	    public static final String FIND_BY_DOMAINID_NUMBER = "SpeedDial.findByDomainIdNumber";
	    public static final String FIND_BY_ID_DOMAINID = "SpeedDial.findByIdDomainId";
    private String code;
    private String number;
    private String description;
    private Long domainId;

    public SpeedDial() {
    }

    public SpeedDial(long id) {
        super(id);
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

	// Together with domain_fk this is covered by the table's unique constraint, so saving a second
	// row with the same code in one domain is rejected.
	@Column(name = "code")
    public String getCode() {
        return code;
    }
	
    public void setCode(String code) {
        this.code = code;
    }

    @Column(name = "number")
    public String getNumber() {
        return number;
    }
	
    public void setNumber(String number) {
        this.number = number;
    }

    @Column(name = "description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // Indexed because all four named queries filter on this column.
    @Column(name = "domain_fk")
    @Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    @Transient
    public SpeedDialValue getSpeedDialValue() {
        return new SpeedDialValue(getId(), getCode(), getNumber(), getDescription());
    }

    // The domain is not part of the value, so it must already be set on the entity.
    public void setSpeedDialValue(Session session, SpeedDialValue v) {
        setCode(v.getCode());
        setNumber(v.getNumber());
        setDescription(v.getDescription());
    }
	
}
