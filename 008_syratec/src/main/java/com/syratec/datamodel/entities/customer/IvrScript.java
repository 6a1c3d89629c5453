/*
 * Persists a domain's IVR script: its text, version and flags, and the campaigns and other scripts
 * linked to it. Scripts form a parent/child graph in a self-referencing join table whose owning
 * side is childScripts. getIvrScriptValue and setIvrScriptValue map between this entity and
 * IvrScriptValue. Child changes arrive as separate added and removed lists, which are applied
 * through a Session when one is given and through detached stubs otherwise. setBackup writes the
 * large data column, first flushing the session when the text is very long.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.datamodel.entities.FlaggedNamedIdEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "ivr_script", uniqueConstraints = @UniqueConstraint(columnNames = {"domain_fk", "name"}))
@NamedQueries({
        @NamedQuery(name = IvrScript.FIND_BY_DOMAINID, query = "SELECT o FROM IvrScript o WHERE o.domainId = :domainId"),
        @NamedQuery(name = IvrScript.FIND_ID_BY_DOMAINID_NAME, query = "SELECT o.id FROM IvrScript o WHERE o.domainId = :domainId AND o.name = :name"),
        @NamedQuery(name = IvrScript.FIND_BY_ID_DOMAINID, query = "SELECT o FROM IvrScript o WHERE o.id = :id AND o.domainId = :domainId"),
        @NamedQuery(name = IvrScript.SELECT_CAMPAIGN_ID_NAME_IVRSCHEDULE_BY_ID, query = "SELECT u.id,u.name,u.ivrSchedule FROM IvrScript o INNER JOIN o.campaigns u WHERE o.id = :id"),
        @NamedQuery(name = IvrScript.SELECT_RELATED_CAMPAIGN_NAMES_BY_ID, query = "SELECT u.name FROM IvrScript o INNER JOIN o.campaigns u WHERE o.id = :id"),
        @NamedQuery(name = IvrScript.SELECT_PARENT_SCRIPT_NAMES_BY_ID, query = "SELECT u.name FROM IvrScript o INNER JOIN o.parentScripts u WHERE o.id = :id"),
        @NamedQuery(name = IvrScript.SELECT_PARENT_SCRIPT_IDS_BY_ID, query = "SELECT u.id FROM IvrScript o INNER JOIN o.parentScripts u WHERE o.id = :id"),
        @NamedQuery(name = IvrScript.FIND_SCRIPTS_NEED_VERSION_UPDATE, query = "SELECT o FROM IvrScript o WHERE o.domainId = :domainId AND MOD ((o.flags / 1), 2) <> 0"),
        @NamedQuery(name = IvrScript.FIND_SCRIPT_IDS_USING_AUTH_PROFILE_WITH_ID, query = "SELECT o.id FROM IvrScript o JOIN o.authProfiles p WHERE o.domainId = :domainId AND p.id = :authProfileId"),
        @NamedQuery(name=IvrScript.FIND_IDS_BY_DOMAINID, query = "SELECT o.id FROM IvrScript o WHERE o.domainId = :domainId ORDER BY o.id ASC"),
        @NamedQuery(name=IvrScript.FIND_BY_DOMAINID_AND_IDS_RANGE, query = "SELECT o FROM IvrScript o WHERE o.domainId = :domainId AND o.id BETWEEN :minId AND :maxId")
})
public class IvrScript extends FlaggedNamedIdEntity {
    public static final String IDENTITY_NAME = "IvrScript";

    public static final String FIND_BY_DOMAINID = "IvrScript.findByDomainId";
    public static final String FIND_ID_BY_DOMAINID_NAME = "IvrScript.findIdByDomainIdName";
    public static final String FIND_BY_ID_DOMAINID = "IvrScript.findIdByIdDomainId";

    public static final String SELECT_CAMPAIGN_ID_NAME_IVRSCHEDULE_BY_ID = "IvrScript.selectCampaignIdNameIvrScheduleById";
    public static final String SELECT_RELATED_CAMPAIGN_NAMES_BY_ID = "IvrScript.selectRelatedCampaignNamesById";
    public static final String SELECT_PARENT_SCRIPT_NAMES_BY_ID = "IvrScript.selectParentScriptNamesById";
    public static final String SELECT_PARENT_SCRIPT_IDS_BY_ID = "IvrScript.selectParentScriptIdsById";
    public static final String FIND_SCRIPTS_NEED_VERSION_UPDATE = "IvrScript.selectScriptsNeedVersionUpdate";
    public static final String FIND_SCRIPT_IDS_USING_AUTH_PROFILE_WITH_ID ="IvrScript.findScriptNamesUsingAuthProfileWithId";
    public static final String FIND_IDS_BY_DOMAINID ="IvrScript.findIdsByDomainId";
    public static final String FIND_BY_DOMAINID_AND_IDS_RANGE = "IvrScript.findByDomainIdAndIdsRange";

    // 900 × 1024 = 921,600 characters; a backup at least this long makes setBackup flush the
    // session first.
    public static final int HUGE_DATA_SIZE = 900 * 1024;

    private Long domainId;
    private String description;
    private String data;
    private String data1;
    private int version;

    private Set<PDCampaign> campaigns = new HashSet<>();
    private Set<IvrScript> parentScripts = new HashSet<>();
    private Set<IvrScript> childScripts = new HashSet<>();
    private Set<PDCampaign> pdCampaignsWithAnswerMachine = new HashSet<>();
    private Set<PDCampaign> pdCampaignsWithQueueTimeout = new HashSet<>();
    // Has no initializer, so it is null on a new instance until it is set or loaded by Hibernate.
    private Set<AuthProfile> authProfiles;

    public IvrScript() {
    }

    public IvrScript(long id) {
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

    @Column(name = "description", columnDefinition = "MEDIUMTEXT")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // Loaded lazily because it holds the backup text written by setBackup; data1 is the text
    // exchanged through IvrScriptValue.
    @Column(name = "data", columnDefinition = "MEDIUMTEXT")
    @Basic(fetch = FetchType.LAZY)
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Column(name = "data1", columnDefinition = "MEDIUMTEXT")
    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    @Column(name = "version", nullable = false)
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    // Inverse side of PDCampaign.ivrScripts, so changes made only to this set are not written to
    // the database.
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "ivrScripts")
    public Set<PDCampaign> getCampaigns() {
        return campaigns;
    }

    public void setCampaigns(Set<PDCampaign> campaigns) {
        this.campaigns = campaigns;
    }

    // Inverse of childScripts, so only childScripts drives the link table; addChildScript and
    // removeChildScript keep this set in step in memory.
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "childScripts")
    public Set<IvrScript> getParentScripts() {
        return parentScripts;
    }

    public void setParentScripts(Set<IvrScript> parentScripts) {
        this.parentScripts = parentScripts;
    }

    // Owning side of the script graph: each row of ivrscript_ivrscript links this script as
    // parent_script_fk to one child as child_script_fk.
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "ivrscript_ivrscript",
            joinColumns = @JoinColumn(name = "parent_script_fk", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "child_script_fk", nullable = false))
    @ForeignKey(name = "fk_ivrscript_parent_script", inverseName = "fk_ivrscript_child_script")
    public Set<IvrScript> getChildScripts() {
        return childScripts;
    }

    public void setChildScripts(Set<IvrScript> childScripts) {
        this.childScripts = childScripts;
    }

    // Inverse sides of PDCampaign's answer-machine and queue-timeout script references; each lists
    // the campaigns that point at this script.
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "ivrScriptForAnswerMachine")
    public Set<PDCampaign> getPDCampaignsWithAnswerMachine() {
        return pdCampaignsWithAnswerMachine;
    }

    public void setPDCampaignsWithAnswerMachine(Set<PDCampaign> pdCampaignsWithAnswerMachine) {
        this.pdCampaignsWithAnswerMachine = pdCampaignsWithAnswerMachine;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "ivrScriptForQueueTimeout")
    public Set<PDCampaign> getPDCampaignsWithQueueTimeout() {
        return pdCampaignsWithQueueTimeout;
    }

    public void setPDCampaignsWithQueueTimeout(Set<PDCampaign> pdCampaignsWithQueueTimeout) {
        this.pdCampaignsWithQueueTimeout = pdCampaignsWithQueueTimeout;
    }

    @Transient
    private void addChildScript(Session session, IvrScriptLightValue value) {
        IvrScript relation;
        if (session != null) {
            relation = (IvrScript) session.load(IvrScript.class, value.getId());
        } else {
            relation = new IvrScript(value.getId());
            relation.setIvrScriptLightValue(null, value);
        }

        getChildScripts().add(relation);
        relation.getParentScripts().add(this);
    }

    @Transient
    private void removeChildScript(Session session, IvrScriptLightValue value) {
        // The session path removes the loaded reference; the detached path matches entries by id
        // through removeFromCollection and updates the child's parents only when the child was
        // found.
        if (session != null) {
            IvrScript relation = (IvrScript) session.load(IvrScript.class, value.getId());
            getChildScripts().remove(relation);
            relation.getParentScripts().remove(this);
        } else {
            IvrScript relation = removeFromCollection(getChildScripts(), value.getId());
            if (relation != null) {
                removeFromCollection(relation.getParentScripts(), getId());
            }
        }
    }

    @Transient
    public IvrScriptValue getIvrScriptValue() {
        // Child scripts become an array of light values sized to the set, in the set's iteration
        // order, which is not guaranteed to be stable.
        IvrScriptValue v = new IvrScriptValue(getId(), getName(), getDescription(), getData1(), getVersion(), getFlags());

        Collection<IvrScript> entities = getChildScripts();
        IvrScriptLightValue[] values = new IvrScriptLightValue[entities.size()];
        int i = 0;
        for (IvrScript s : entities) {
            values[i++] = s.getIvrScriptLightValue();
        }

        v.setIvrScripts(values);
        return v;
    }

    @Transient
    public void setIvrScriptValue(Session session, IvrScriptValue value) {
        // Scalar fields are copied as they are, so a null name or description in the value
        // overwrites the current one.
        setName(value.getName());
        setDescription(value.getDescription());
        setData1(value.getData1());
        setFlags(value.getFlags());
        setVersion(value.getVersion());

        // Additions run before removals, so a script listed in both lists ends up not being a
        // child.
        for (IvrScriptLightValue x : value.getAddedIvrScripts()) {
            addChildScript(session, x);
        }
        for (IvrScriptLightValue x : value.getRemovedIvrScripts()) {
            removeChildScript(session, x);
        }
    }

    @Transient
    public void setBackup(Session session, String backup) {
        // A null backup leaves the data column unchanged.
        if (backup != null) {
            // For a backup of 921,600 characters or more, pending changes are flushed first, so a
            // non-null session is needed in that case.
            if (backup.length() >= HUGE_DATA_SIZE) {
                // flush pending changes before assigning large data
                session.flush();
            }
            setData(backup);
        }
    }

    @Transient
    public IvrScriptLightValue getIvrScriptLightValue() {
        // Carries only the id and name part of this script, not its data or its children.
        return new IvrScriptLightValue(getNamedIdObject());
    }

    @Transient
    public void setIvrScriptLightValue(Session session, IvrScriptLightValue value) {
        setNamedIdObject(value);
    }

    @ManyToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    @JoinTable(name = "ivr_script_data_auth_profile",
            joinColumns = @JoinColumn(name = "ivr_script_fk", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "auth_profile_fk", nullable = false)
    )
    public Set<AuthProfile> getAuthProfiles() {
        return authProfiles;
    }

    public void setAuthProfiles(Set<AuthProfile> authProfiles) {
        this.authProfiles = authProfiles;
    }
}
