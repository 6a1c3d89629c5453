/*
 * Maps an auto_rule row: a flagged, named rule belonging to a domain, with a description and
 * MEDIUMTEXT conditions and actions. getAutoRuleValue packs these fields into an AutoRuleValue,
 * and setAutoRuleValue copies them back onto the entity. The id and domainId are set outside those
 * two methods and are not touched by setAutoRuleValue.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.AutoRuleValue;
import com.syratec.datamodel.entities.FlaggedNamedIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.Index;

@Entity
@Table(name = "auto_rule")
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@NamedQueries({
    // Every query binds both the rule id or domain and :domainId where given, so a rule from
    // another domain is not returned. FIND_ID_BY_ID_DOMAINID returns only the id, which is enough
    // to check that a rule exists in a domain without loading it.
    @NamedQuery(name = AutoRule.FIND_BY_DOMAINID,
            query = "SELECT o FROM AutoRule o WHERE o.domainId = :domainId"),

    @NamedQuery(name = AutoRule.FIND_ID_BY_ID_DOMAINID,
            query = "SELECT o.id FROM AutoRule o WHERE o.id = :id AND o.domainId = :domainId"),

    @NamedQuery(name = AutoRule.FIND_BY_ID_DOMAINID,
            query = "SELECT o FROM AutoRule o WHERE o.id = :id AND o.domainId = :domainId")
})
public class AutoRule extends FlaggedNamedIdEntity {

    public static final String IDENTITY_NAME = "AutoRule";
    public static final String FIND_BY_DOMAINID = "AutoRule.findByDomainId";
    public static final String FIND_ID_BY_ID_DOMAINID = "AutoRule.findIdByIdDomainId";
    public static final String FIND_BY_ID_DOMAINID = "AutoRule.findByIdDomainId";

    // Attributes
    private Long domainId;
    private String description;
    private String conditions;
    private String actions;

    public AutoRule() {
    }

    public AutoRule(long id) {
        super(id);
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    // Attributes getters/setters
    @Column(name = "domain_fk")
    @Index(name = "domain_fk")
    public Long getDomainId() {
        // The column is nullable and indexed for the domain-scoped queries.
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }
    
    @Column(name = "description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // Conditions and actions are stored as text; this class does not parse or validate them.
    @Column(name = "conditions", columnDefinition = "MEDIUMTEXT")
    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }
    
    @Column(name = "actions", columnDefinition = "MEDIUMTEXT")
    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }
    
    
    // Value setter/getter
    @Transient
    public AutoRuleValue getAutoRuleValue() {
        // Argument order is id, name, description, flags, conditions, actions; domainId is not
        // carried in the value.
        return new AutoRuleValue(getId(),
                                 getName(),
                                 getDescription(),
                                 getFlags(),
                                 getConditions(),
                                 getActions());
    }

    @Transient
    public void setAutoRuleValue(Session session, AutoRuleValue value) {

        // Copies name, flags, description, conditions and actions only. Id and domainId keep their
        // values, so a rule cannot move to another domain through this call.
        setName(value.getName());
        setFlags(value.getFlags());
        setDescription(value.getDescription());
        setConditions(value.getConditions());
        setActions(value.getActions());

    }
}
