/*
 * Maps the dialing_rule table: a named rule owned by a domain, with a numeric type, a free-text
 * field-values payload and an optional start and end time. getDialingRuleValue and
 * setDialingRuleValue convert between the entity and DialingRuleValue. The two named queries load
 * rules for a domain, and the second also restricts by id.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.DialingRuleValue;
import com.syratec.datamodel.entities.NamedIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "dialing_rule")
@NamedQueries({
        // FIND_BY_ID_DOMAINID checks both id and domain, so a rule id from another domain returns
        // no row.
        @NamedQuery(name = DialingRule.FIND_BY_DOMAINID, query = "SELECT o FROM " + DialingRule.IDENTITY_NAME + " o WHERE o.domainId = :domainId"),
        @NamedQuery(name = DialingRule.FIND_BY_ID_DOMAINID, query = "SELECT o FROM " + DialingRule.IDENTITY_NAME + " o WHERE o.id = :id AND o.domainId = :domainId"),
})
public class DialingRule extends NamedIdEntity {
    public static final String IDENTITY_NAME = "DialingRule";
    public static final String FIND_BY_DOMAINID = IDENTITY_NAME + ".findByDomainId";
    public static final String FIND_BY_ID_DOMAINID = IDENTITY_NAME + ".findByIdDomainId";

    private Long domainId;
    // A nullable Long, unlike the int type codes in other entities here, so a row may have no type
    // at all.
    private Long type;
    // Stored as MEDIUMTEXT, which allows longer payloads than a default varchar column.
    private String fieldValues;
    // Both bounds are nullable Longs and no ordering between them is checked here.
    private Long startDateTime;
    private Long endDateTime;

    public DialingRule() {
        super();
    }

    public DialingRule(long id) {
        super(id);
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    @Column(name = "type")
    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    @Column(name = "field_values", columnDefinition = "MEDIUMTEXT")
    public String getFieldValues() {
        return fieldValues;
    }

    public void setFieldValues(String fieldValues) {
        this.fieldValues = fieldValues;
    }

    @Column(name = "start_date_time")
    public Long getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Long startDateTime) {
        this.startDateTime = startDateTime;
    }

    @Column(name = "end_date_time")
    public Long getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Long endDateTime) {
        this.endDateTime = endDateTime;
    }

    @Transient
    public DialingRuleValue getDialingRuleValue() {
        // The value object carries the id but not domainId.
        return new DialingRuleValue(getId(), getName(), getType(), getFieldValues(), getStartDateTime(), getEndDateTime());
    }

    @Transient
    public void setDialingRuleValue(Session session, DialingRuleValue dialingRuleValue) {
        setName(dialingRuleValue.getName());
        setType(dialingRuleValue.getType());
        setFieldValues(dialingRuleValue.getFieldValues());
        setStartDateTime(dialingRuleValue.getStartDateTime());
        setEndDateTime(dialingRuleValue.getEndDateTime());
    }
}
