/*
 * Maps the domain_blacklisted_password table, where each row is a password pattern blocked for one
 * domain together with a match-type code. The named queries list a domain's patterns, filter them
 * by match type, find one pattern by value and type, and count them per type. The PARAMETER_*
 * constants give the parameter names these queries expect. getValue and setValue convert to and
 * from BlacklistedPasswordValue, which uses the BlacklistedPasswordMatchType enum in place of the
 * stored byte.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.IdEntity;
import com.syratec.inf.interfaces.BlacklistedPasswordMatchType;
import com.syratec.inf.interfaces.BlacklistedPasswordValue;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

/**
 * The unique key on domain_fk, match_type and pattern allows the same pattern under different
 * match types, but not twice under the same one.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "domain_blacklisted_password",
        uniqueConstraints = {
                @UniqueConstraint(columnNames = {
                        "domain_fk",
                        "match_type",
                        "pattern"
                })
        })
@NamedQueries({
        // The query strings use the entity name DomainBlacklistedPassword, while the query names
        // below are prefixed with IDENTITY_NAME. Parameter names match PARAMETER_DOMAIN_ID,
        // PARAMETER_PATTERN and PARAMETER_MATCH_TYPE.
        @NamedQuery(
                name = DomainBlacklistedPassword.FIND_BY_DOMAIN_ID,
                query = "SELECT o FROM DomainBlacklistedPassword o WHERE o.domainId = :domainId"
        ),
        @NamedQuery(
                name = DomainBlacklistedPassword.FIND_BY_MATCH_TYPE,
                query = "SELECT o FROM DomainBlacklistedPassword o WHERE o.domainId = :domainId AND o.matchType = :matchType"
        ),
        @NamedQuery(
                name = DomainBlacklistedPassword.FIND_BY_VALUE,
                query = "SELECT o FROM DomainBlacklistedPassword o WHERE o.domainId = :domainId AND o.pattern = :pattern" +
                        " AND o.matchType = :matchType"
        ),
        @NamedQuery(
                name = DomainBlacklistedPassword.SELECT_COUNT_BY_MATCH_TYPE,
                query = "SELECT COUNT(o) FROM DomainBlacklistedPassword o WHERE o.domainId = :domainId AND o.matchType = :matchType"
        )
})
public class DomainBlacklistedPassword extends IdEntity {
    public static final String IDENTITY_NAME = "BlacklistedPassword";
    public static final String FIND_BY_DOMAIN_ID = IDENTITY_NAME + ".findByDomainId";
    public static final String FIND_BY_MATCH_TYPE = IDENTITY_NAME + ".findByMatchType";
    public static final String FIND_BY_VALUE = IDENTITY_NAME + ".findByValue";
    // This query returns a Long count rather than entities.
    public static final String SELECT_COUNT_BY_MATCH_TYPE = IDENTITY_NAME + ".countByMatchType";
    public static final String PARAMETER_DOMAIN_ID = "domainId";
    public static final String PARAMETER_PATTERN = "pattern";
    public static final String PARAMETER_MATCH_TYPE = "matchType";

    private Long domainId;
    private String pattern;
    // Stores BlacklistedPasswordMatchType.getId; getValue decodes it with getById.
    private byte matchType;

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "domain_fk", nullable = false)
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    // The column is varchar(250), so longer patterns do not fit.
    @Column(name = "pattern", nullable = false, columnDefinition = "varchar(250)")
    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    @Column(name = "match_type", nullable = false)
    public byte getMatchType() {
        return matchType;
    }

    public void setMatchType(byte matchType) {
        this.matchType = matchType;
    }

    @Transient
    public BlacklistedPasswordValue getValue() {
        // The value object carries the id but not domainId.
        return new BlacklistedPasswordValue(getId(), this.getPattern(), BlacklistedPasswordMatchType.getById(getMatchType()));
    }

    @Transient
    public void setValue(BlacklistedPasswordValue value) {
        setPattern(value.getPattern());
        setMatchType(value.getMatchType().getId());
    }
}
