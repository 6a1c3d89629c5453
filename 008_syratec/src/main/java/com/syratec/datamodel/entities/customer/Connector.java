/*
 * Maps connector rows, unique per domain and name, holding text settings, an auth profile id, a
 * subscription string and many-to-many links to dispositions, CAVs and campaigns. Data moves
 * between the entity and four value types: full, light, advanced and subscription. The getters
 * flatten linked entities into id collections, and the setters apply fields back. Disposition
 * links are changed incrementally through addPDDisposition and removePDDisposition, which keep
 * both sides of the association in step, while CAV links are replaced wholesale. The named queries
 * select by domain, id, name, CAV, auth profile or subscription, and split classic from advanced
 * connectors by a bit of flags.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.AdvancedConnectorValue;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.ConnectorSubscriptionValue;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.datamodel.entities.FlaggedNamedIdEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "connector", uniqueConstraints = {@UniqueConstraint(columnNames = {"domain_fk", "name"})})
@NamedQueries({
        // The classic and advanced queries divide flags by a constant and subtract MOD(q,1) from
        // MOD(q,2), leaving the integer part of the quotient modulo 2, which is 0 or 1. The
        // advanced query keeps rows where it is 1, and the classic query keeps the rest. For a
        // quotient of 3.25 the terms are 1.25 and 0.25, difference 1, so the row is advanced. For
        // 2.25 they are 0.25 and 0.25, difference 0, so the row is classic.
        @NamedQuery(
                name = Connector.FIND_BY_DOMAINID,
                query = "SELECT o FROM Connector o " +
                        " WHERE o.domainId = :domainId "),
        // the connector type flag bit is extracted arithmetically from the flags value
        @NamedQuery(
                name = Connector.FIND_CLASSIC_BY_DOMAIN_ID,
                query = "SELECT o FROM Connector o " +
                        "WHERE o.domainId = :domainId " +
                        "AND ((MOD(o.flags / 140737488355328, 2) - MOD(o.flags / 140737488355328, 1)) NOT BETWEEN 0.5 and 2)"),
        @NamedQuery(
                name = Connector.FIND_ADVANCED_BY_DOMAIN_ID,
                query = "SELECT o FROM Connector o " +
                        "WHERE o.domainId = :domainId " +
                        "AND ((MOD(o.flags / 140737488355328, 2) - MOD(o.flags / 140737488355328, 1)) BETWEEN 0.5 and 2)"),
        @NamedQuery(
                name = Connector.FIND_ID_BY_DOMAINID_NAME,
                query = "SELECT o.id FROM Connector o " +
                        "WHERE o.domainId = :domainId " +
                        "AND o.name = :name"),
        @NamedQuery(
                name = Connector.FIND_ID_BY_ID_DOMAINID,
                query = "SELECT o.id FROM Connector o " +
                        "WHERE o.id = :id " +
                        "AND o.domainId = :domainId"
        ),
        @NamedQuery(
                name = Connector.FIND_BY_ID_DOMAINID,
                query = "SELECT o FROM Connector o " +
                        "WHERE o.id = :id " +
                        "AND o.domainId = :domainId"),
        @NamedQuery(
                name = Connector.FIND_ID_BY_CAV_ID,
                query = "SELECT o.id FROM Connector o "
                        + "INNER JOIN o.cavs c "
                        + "WHERE c.id = :cavId "),
        @NamedQuery(
                name = Connector.FIND_ID_BY_AUTH_PROFILE_ID,
                query = "SELECT o.id FROM Connector o "
                        + "WHERE o.authProfileId = :authProfileId "),
        @NamedQuery(
                name = Connector.FIND_SBSCR_BY_ID,
                query = "SELECT o.id, o.subscription FROM Connector o " +
                        "WHERE o.id = :id "),
        @NamedQuery(
                name = Connector.FIND_ALL_SBSCRS_BY_DOMAIN_ID,
                query = "SELECT o.id, o.subscription FROM Connector o " +
                        "WHERE o.domainId = :domainId " +
                        "AND o.subscription IS NOT NULL")

})
public class Connector extends FlaggedNamedIdEntity {

    public static final String IDENTITY_NAME = "Connector";

    public static final String FIND_BY_DOMAINID = "Connector.findByDomainId";
    public static final String FIND_CLASSIC_BY_DOMAIN_ID = "Connector.findClassicByDomainId";
    public static final String FIND_ADVANCED_BY_DOMAIN_ID = "Connector.findAdvancedByDomainId";
    public static final String FIND_ID_BY_DOMAINID_NAME = "Connector.findIdByDomainIdName";
    public static final String FIND_ID_BY_ID_DOMAINID = "Connector.findIdByIdDomainId";
    public static final String FIND_BY_ID_DOMAINID = "Connector.findByIdDomainId";
    // Joins through connector_cav, so it finds each connector linked to the given CAV.
    public static final String FIND_ID_BY_CAV_ID = "Connector.findIdByCavId";
    public static final String FIND_ID_BY_AUTH_PROFILE_ID = "Connector.findIdByAuthProfileId";
    // Both subscription queries return rows of id and subscription rather than entities; the
    // domain-wide one skips connectors whose subscription is null.
    public static final String FIND_SBSCR_BY_ID = "Connector.findSubscriptionById";
    public static final String FIND_ALL_SBSCRS_BY_DOMAIN_ID = "Connector.findAllSubscriptions";

    private Long domainId;
    private String description;
    private String url;
    private String postQuery;
    private String startingConnectorMessage;
    private String className;
    // The collections start as empty HashSets so a new connector can be added to before any setter
    // runs; the setters replace the set instance outright.
    private Set<PDCampaign> pdCampaigns = new HashSet<>();
    private Set<PDDisposition> pdDispositions = new HashSet<>();
    private String advancedSettings;
    private String advancedSettings2;
    private Set<CAV> cavs = new HashSet<>();
    private Long authProfileId;
    private String subscription;


    public Connector() {
        super();
    }

    public Connector(Long id) {
        super(id);
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "domain_fk")
    @Index(name = "domain_fk")
    public Long getDomainId() {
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

    @Column(name = "url", columnDefinition = "TEXT")
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Column(name = "post_query", columnDefinition = "TEXT")
    public String getPostQuery() {
        return postQuery;
    }

    public void setPostQuery(String postQuery) {
        this.postQuery = postQuery;
    }

    // Owning side of the disposition link: the connector_disposition join table is written from
    // this set, so adding here is what persists the link.
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(
            name = "connector_disposition",
            joinColumns = @JoinColumn(name = "connector_fk", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "disposition_fk", nullable = false))
    @ForeignKey(name = "fk_connector_disposition_connector", inverseName = "fk_connector_disposition_pd_disposition")
    public Set<PDDisposition> getPDDispositions() {
        return pdDispositions;
    }

    public void setPDDispositions(Set<PDDisposition> pdDispositions) {
        this.pdDispositions = pdDispositions;
    }

    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(
            name = "connector_cav",
            joinColumns = @JoinColumn(name = "connector_fk", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "cav_fk", nullable = false))
    @ForeignKey(name = "fk_connector_cav_connector", inverseName = "fk_connector_cav_cav")
    public Set<CAV> getCavs() {
        return cavs;
    }

    public void setCavs(Set<CAV> cavs) {
        this.cavs = cavs;
    }

    @Column(name = "auth_profile_fk")
    public Long getAuthProfileId() {
        return authProfileId;
    }

    public void setAuthProfileId(Long authProfileId) {
        this.authProfileId = authProfileId;
    }

    // The binary column attribute makes MySQL compare subscription values byte by byte, so lookups
    // on it are case-sensitive.
    @Column(name = "subscription", nullable = true, columnDefinition = "VARCHAR(250) binary DEFAULT NULL")
    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    @Column(name = "starting_connector_msg")
    public String getStartingConnectorMessage() {
        return startingConnectorMessage;
    }

    public void setStartingConnectorMessage(String startingConnectorMessage) {
        this.startingConnectorMessage = startingConnectorMessage;
    }

    @Column(name = "class_name")
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    // Inverse side (mappedBy connectors): the campaign's connectors collection owns the
    // connector-campaign rows, so changes made only to this set are not written.
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "connectors")
    public Set<PDCampaign> getPDCampaigns() {
        return pdCampaigns;
    }

    public void setPDCampaigns(Set<PDCampaign> pdCampaigns) {
        this.pdCampaigns = pdCampaigns;
    }

    // Lazy basic fetch is requested only for adv_settings; adv_settings2, which the advanced value
    // reads, has no such hint.
    @Column(name = "adv_settings", columnDefinition = "MEDIUMTEXT")
    @Basic(fetch = FetchType.LAZY)
    public String getAdvancedSettings() {
        return advancedSettings;
    }

    public void setAdvancedSettings(String advancedSettings) {
        this.advancedSettings = advancedSettings;
    }

    @Column(name = "adv_settings2", columnDefinition = "MEDIUMTEXT")
    public String getAdvancedSettings2() {
        return advancedSettings2;
    }

    public void setAdvancedSettings2(String advancedSettings2) {
        this.advancedSettings2 = advancedSettings2;
    }


    // With a session, session.load gives a reference for the id without requiring a query; without
    // one, a new PDDisposition carrying only the id is used. The disposition is added to this
    // connector, and this connector is added to the disposition's connectorsUsedIn, so both
    // in-memory sides agree.
    @Transient
    public void addPDDisposition(Session session, Long dispoId) {
        PDDisposition relation;
        if (session != null) {
            relation = (PDDisposition) session.load(PDDisposition.class, dispoId);
        } else {
            relation = new PDDisposition(dispoId);
        }
        getPDDispositions().add(relation);
        relation.getConnectorsUsedIn().add(this);
    }

    // With a session, the loaded reference is removed from both sides. Without one,
    // removeFromCollection matches by id, and only if it returns the removed disposition is this
    // connector removed by its id from that disposition's back-reference.
    @Transient
    public void removePDDisposition(Session session, Long dispId) {
        if (session != null) {
            PDDisposition relation = (PDDisposition) session.load(PDDisposition.class, dispId);
            getPDDispositions().remove(relation);
            relation.getConnectorsUsedIn().remove(this);
        } else {
            PDDisposition relation = removeFromCollection(getPDDispositions(), dispId);
            if (relation != null) {
                removeFromCollection(relation.getConnectorsUsedIn(), getId());
            }
        }
    }


    // Scalar fields are copied, and the disposition set is flattened into a list of ids in the
    // set's iteration order; CAVs and the auth profile are not included.
    @Transient
    public ConnectorValue getConnectorValue() {
        ConnectorValue v = new ConnectorValue(getId(), getFlags(), getName(), getDescription(), getUrl(), getPostQuery(), getStartingConnectorMessage(), getClassName());

        Collection<PDDisposition> entities = getPDDispositions();
        Collection<Long> values = new ArrayList<>(entities.size());
        for (PDDisposition d : entities) {
            values.add(d.getId());
        }
        v.setPDDispositions(values);
        return v;
    }

    // Scalar fields are overwritten. Then the added disposition ids are linked before the removed
    // ones are unlinked, so an id listed in both ends up unlinked. Finally the CAV links are set
    // to an immutable empty set, so anything that later adds to getCavs must first call setCavs
    // with a mutable set.
    @Transient
    public void setConnectorValue(Session session, ConnectorValue value) {
        setName(value.getName());
        setFlags(value.getFlags());
        setDescription(value.getDescription());
        setUrl(value.getUrl());
        setPostQuery(value.getPostQuery());

        setStartingConnectorMessage(value.getStartingConnectorMessage());
        setClassName(value.getClassName());

        for (Long x : value.getPDDispositions().getAdded()) {
            addPDDisposition(session, x);
        }
        for (Long x : value.getPDDispositions().getRemoved()) {
            removePDDisposition(session, x);
        }

        setCavs(Collections.emptySet());
    }

    @Transient
    public ConnectorLightValue getConnectorLightValue() {
        return new ConnectorLightValue(getId(), getFlags(), getName(), getDescription());
    }

    // Applies the value through the inherited setNamedIdObject; no field declared in this class is
    // set here.
    @Transient
    public void setConnectorLightValue(Session session, ConnectorLightValue value) {
        setNamedIdObject(value);

    }

    // The value's advancedSettings comes from adv_settings2, not adv_settings. Disposition ids are
    // set as a whole on the value's pdDispositions, while CAV ids are appended one by one to its
    // cavIds collection.
    @Transient
    public AdvancedConnectorValue getAdvancedConnectorValue() {
        AdvancedConnectorValue v = AdvancedConnectorValue.builder().id(getId()).flags(getFlags()).name(getName()).description(getDescription()).advancedSettings(getAdvancedSettings2()).authProfileId(getAuthProfileId()).build();

        Collection<PDDisposition> entities = getPDDispositions();
        Collection<Long> values = new ArrayList<>(entities.size());
        for (PDDisposition d : entities) {
            values.add(d.getId());
        }
        v.getPdDispositions().set(values);

        for (CAV c : getCavs()) {
            v.getCavIds().add(c.getId());
        }
        return v;
    }

    // Unlike setConnectorValue, this replaces the CAV links with references built from the value's
    // ids; for example, ids 5 and 7 become new CAV(5) and new CAV(7). It also copies the auth
    // profile id. Dispositions are again applied as added first, then removed.
    @Transient
    public void setAdvancedConnectorValue(Session session, AdvancedConnectorValue value) {
        setName(value.getName());
        setFlags(value.getFlags());
        setDescription(value.getDescription());
        setAdvancedSettings2(value.getAdvancedSettings());

        for (Long x : value.getPdDispositions().getAdded()) {
            addPDDisposition(session, x);
        }
        for (Long x : value.getPdDispositions().getRemoved()) {
            removePDDisposition(session, x);
        }
        setCavs(value.getCavIds().stream().map(id -> new CAV(id)).collect(Collectors.toSet()));
        setAuthProfileId(value.getAuthProfileId());
    }

    @Transient
    public ConnectorSubscriptionValue getConnectorSubscriptionValue() {
        return new ConnectorSubscriptionValue(getId(), getSubscription());
    }

    // Only the subscription is applied; the value's id is not used, so the entity keeps its own.
    @Transient
    public void setConnectorSubscriptionValue(ConnectorSubscriptionValue value) {
        setSubscription(value.getSubscription());
    }
}
