/*
 * Stores a reason code: a name of up to 32 characters, a numeric type, an optional one-character
 * shortcut, enabled and paid-time flags, and a domain id that may be null. The type is kept as an
 * int column and converted to and from ReasonCodeType in the accessors. The entity copies its
 * fields to and from ReasonCodeLightValue. Every named query filters by domain, and four of the
 * six also filter by type, to count codes, find ids by name, shortcut or id, or list a domain's
 * codes.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.datamodel.entities.NamedIdEntity;
import com.syratec.inf.interfaces.ReasonCodeType;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.Index;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "reason_code")
@NamedQueries(
    {
        @NamedQuery(
                name = ReasonCode.SELECT_COUNT_BY_DOMAINID_CODE_TYPE,
                query = "SELECT COUNT(o) FROM ReasonCode o WHERE o.domainId = :domainId AND o.internalType = :type"
        ),
        @NamedQuery(
                name = ReasonCode.SELECT_ID_BY_DOMAINID_CODE_NAME_CODE_TYPE,
                query = "SELECT o.id FROM ReasonCode o WHERE o.domainId = :domainId AND o.name = :codeName AND o.internalType = :type"
        ),
        @NamedQuery(
                name = ReasonCode.SELECT_ID_BY_NULL_DOMAINID_CODE_NAME_CODE_TYPE,
                query = "SELECT o.id FROM ReasonCode o WHERE o.domainId IS NULL AND o.name = :codeName AND o.internalType = :type"
        ),
        @NamedQuery(
                name = ReasonCode.SELECT_ID_BY_DOMAINID_CODE_SHORTCUT_CODE_TYPE,
                query = "SELECT o.id FROM ReasonCode o WHERE o.domainId = :domainId AND o.shortcut = :shortcut AND o.internalType = :type"
        ),
        @NamedQuery(
                name = ReasonCode.FIND_BY_DOMAINID,
                query = "SELECT o FROM ReasonCode o WHERE o.domainId = :domainId"
        ),
        @NamedQuery(
                name = ReasonCode.FIND_ID_BY_ID_DOMAINID,
                query = "SELECT o.id FROM ReasonCode o WHERE o.id = :id AND o.domainId = :domainId"
        )
    }
)
@AttributeOverride(name="name", column = @Column(name="name", nullable=false, length=32))
public class ReasonCode extends NamedIdEntity {
    public static final String IDENTITY_NAME = "ReasonCode";
    // COUNT in JPQL returns a Long, one for each domain and type pair queried.
    public static final String SELECT_COUNT_BY_DOMAINID_CODE_TYPE = "ReasonCode.selectCountByDomainIdCodeType";
    public static final String SELECT_ID_BY_DOMAINID_CODE_NAME_CODE_TYPE = "ReasonCode.selectIdByDomainIdCodeNameCodeType";
    // Kept separate from the name lookup above because "= :domainId" never matches a NULL column,
    // so codes without a domain need IS NULL.
    public static final String SELECT_ID_BY_NULL_DOMAINID_CODE_NAME_CODE_TYPE = "ReasonCode.selectIdByNullDomainIdCodeNameCodeType";
    public static final String SELECT_ID_BY_DOMAINID_CODE_SHORTCUT_CODE_TYPE = "ReasonCode.selectIdByDomainIdCodeShortcutCodeType";
    public static final String FIND_BY_DOMAINID = "ReasonCode.findByDomainId";
    // Returns the id only when that code belongs to the given domain, so an empty result means
    // either no such id or a different domain.
    public static final String FIND_ID_BY_ID_DOMAINID = "ReasonCode.findIdByIdDomainId";

    // Holds the raw stored value of the type; getType and setType translate it through
    // ReasonCodeType.
    private int internalType;
    private Character shortcut;
    private boolean enabled;
    // May be null; rows with a null domain are reached only by the IS NULL query, not by any "=
    // :domainId" query.
    private Long domainId;
    private boolean paidTime;
    
    private Set<PDCampaign> pdCampaigns = new HashSet<PDCampaign>();

    // The name starts as an empty string rather than null because the overridden name column is
    // declared not nullable.
    public ReasonCode() {
        name = "";
    }

    public ReasonCode(Long id) {
        super(id);
        name = "";
    }

    // The type must be non-null here, because setType reads its database value.
    public ReasonCode(long id, Long domainId, String name, ReasonCodeType type, Character shortcut, boolean enabled) {
        super(id, name);
        setDomainId(domainId);
        setType(type);
        setShortcut(shortcut);
        setEnabled(enabled);
    }

    @Transient
    @Override
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "type", nullable = false)
    public int getInternalType() {
        return internalType;
    }

    public void setInternalType(int internalType) {
        this.internalType = internalType;
    }

    @Transient
    public ReasonCodeType getType() {
        return ReasonCodeType.getType(getInternalType());
    }

    // A null type throws NullPointerException from getDbValue before anything is stored.
    public void setType(ReasonCodeType type) {
        setInternalType(type.getDbValue());
    }

    @Column(name = "shortcut")
    public Character getShortcut() {
        return shortcut;
    }

    public void setShortcut(Character shortcut) {
        this.shortcut = shortcut;
    }

    // The column definition fixes the SQL type as TINYINT, and Hibernate maps the Java boolean
    // onto it.
    @Column(name = "enabled", columnDefinition = "TINYINT(4) NOT NULL", nullable = false)
    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // With DEFAULT 0, rows inserted by SQL that leaves out this column read back as false.
    @Column(name = "paid_time", columnDefinition = "TINYINT(4) NOT NULL DEFAULT 0", nullable = false)
    public boolean getPaidTime() {
        return paidTime;
    }

    public void setPaidTime(boolean paidTime) {
        this.paidTime = paidTime;
    }

    @Column(name = "domain_fk")
    @Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    // This is the inverse side of the campaigns' callWrapupReasonCode association, so adding to
    // this set writes nothing. The link is saved only when it is set on the campaign.
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "callWrapupReasonCode")
    public Set<PDCampaign> getPDCampaigns() {
        return pdCampaigns;
    }

    public void setPDCampaigns(Set<PDCampaign> pdCampaigns) {
        this.pdCampaigns = pdCampaigns;
    }

    // Builds the value from the current fields, so getType must be able to map the stored int back
    // to a ReasonCodeType.
    @Transient
    public ReasonCodeLightValue getReasonCodeLightValue() {
        return new ReasonCodeLightValue(
                getId(),
                getName(),
                getType(),
                getShortcut(),
                getEnabled(),
                getPaidTime()
        );
    }

    // Copies name, type, shortcut, enabled and paid time; id and domain id keep their current
    // values. A value with a null type fails in setType, after the name has already been
    // overwritten.
    @Transient
    public void setReasonCodeLightValue(Session session, ReasonCodeLightValue value) {
        setName(value.getName());
        setType(value.getType());
        setShortcut(value.getShortcut());
        setEnabled(value.getEnabled());
        setPaidTime(value.getPaidTime());
    }
}
