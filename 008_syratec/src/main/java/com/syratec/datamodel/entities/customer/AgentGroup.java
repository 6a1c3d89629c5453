/*
 * Maps a domain-scoped row of agent_group with a many-to-many supervisor link to User through the
 * agent_group_supervisors join table. addUser and removeUser update both this group's users set
 * and the user's agentGroups set. getAgentGroupFullValue flattens users to their ids, and
 * setAgentGroupFullValue copies name and description and applies the value's added and removed
 * user ids. With a session, users are referenced through session.load. Without one, User objects
 * are built from bare ids or matched by id in the in-memory sets.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.AgentGroupKeyValue;
import com.syratec.datamodel.entities.NamedIdEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.AttributeOverride;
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

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

@NamedQueries({
    // FIND_ID_BY_NAME_DOMAINID and FIND_ID_BY_ID_DOMAINID select only the id. FIND_BY_SUPERVISORID
    // joins the users set, so it returns groups in which the given user is a supervisor.
    @NamedQuery(name = AgentGroup.FIND_ID_BY_NAME_DOMAINID,
                query = "SELECT o.id FROM AgentGroup o WHERE o.name = :name AND o.domainId = :domainId"),
    @NamedQuery(name = AgentGroup.FIND_ID_BY_ID_DOMAINID,
                query = "SELECT o.id FROM AgentGroup o WHERE o.id = :id AND o.domainId = :domainId"),
    @NamedQuery(name = AgentGroup.FIND_BY_DOMAINID, query = "SELECT o FROM AgentGroup o WHERE o.domainId = :domainId"),
    @NamedQuery(name = AgentGroup.FIND_BY_SUPERVISORID,
                query =
                        "SELECT o FROM AgentGroup o INNER JOIN o.users u WHERE u.id = :userId")
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "agent_group")
@AttributeOverride(name = "name", column = @Column(name = "name", nullable = false))
public class AgentGroup extends NamedIdEntity {
	
	public static final String IDENTITY_NAME = "AgentGroup";
	public static final String FIND_ID_BY_NAME_DOMAINID = "AgentGroup.findIdByNameDomainId";
	public static final String FIND_ID_BY_ID_DOMAINID = "AgentGroup.findIdByIdDomainId";
    public static final String FIND_BY_DOMAINID = "AgentGroup.findByDomainId";
    public static final String FIND_BY_SUPERVISORID = "AgentGroup.findBySupervisorId";
	
	// This side declares the join table and has no mappedBy. Changes to this set are therefore
	// what Hibernate writes to agent_group_supervisors.
	private Set<User> users = new HashSet<>();
    private Long domainId;
    
	private String description;

	public AgentGroup() {
	}

    public AgentGroup(long id) {
        super(id);
    }

    public AgentGroup(long id, String name) {
		super(id, name);
	}

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "agent_group_supervisors", joinColumns = {
			@JoinColumn(name = "agent_group_fk", nullable = false)}, inverseJoinColumns = {
			@JoinColumn(name = "user_fk", nullable = false)})
	@ForeignKey(name = "fk_agent_group_supervisors_agent_group",
				inverseName = "fk_agent_group_supervisors_user_cust")
	public Set<User> getUsers() {
		return users;
	}

	public void setUsers(Set<User> users) {
		this.users = users;
	}

    @Column(name = "domain_fk")
    @Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

	@Transient
    public void addUser(Session session, Long value)
    {
        User relation;
        if (session != null) {
            // session.load may return an uninitialised proxy. The agentGroups access below
            // initialises it, so a missing user id surfaces there as a Hibernate exception.
            relation = (User) session.load(User.class, value);
        } else {
            // Without a session, a User holding only the id is created so the link can still be
            // recorded in memory.
            relation = new User(value);
        }
        getUsers().add(relation);
        // The inverse set is updated too, so both sides of the in-memory graph agree before flush.
        relation.getAgentGroups().add(this);
    }

    @Transient
    public void removeUser(Session session, Long value)
    {
        if (session != null) {
            User relation = (User) session.load(User.class, value);
            // Removal from the set depends on User equality between the stored element and the
            // loaded instance.
            getUsers().remove(relation);
            relation.getAgentGroups().remove(this);
        } else {
            // Without a session, the user is matched by id in this group's set. Only if a user was
            // removed is this group, in turn, removed by id from that user's groups.
            User relation = User.removeFromCollection(getUsers(), value);
            if (relation != null) {
                removeFromCollection(relation.getAgentGroups(), getId());
            }
        }
    }

    @Transient
    public AgentGroupKeyValue getAgentGroupKeyValue() {
        return new AgentGroupKeyValue(getNamedIdObject());
    }

    @Transient
    public AgentGroupFullValue getAgentGroupFullValue() {
        AgentGroupFullValue v = new AgentGroupFullValue(getId(), getName());
        v.setDescription(getDescription());
        Collection<User> entities = getUsers();
        Collection<Long> values = new ArrayList<>(entities.size());
        for (User x : entities) {
            values.add(x.getId());
        }
        // Only ids are exposed, so the value never carries User entities. For example, supervisors
        // 7 and 9 become the list [7, 9].
        v.getUsers().set(values);
        return v;
    }

    @Transient
    public void setAgentGroupFullValue(Session session, AgentGroupFullValue value) {
        setName(value.getName());
        setDescription(value.getDescription());
        // Additions run before removals. An id present in both lists is added and then removed, so
        // it ends up absent.
        for (Long x : value.getUsers().getAdded()) {
            addUser(session, x);
        }
        for (Long x : value.getUsers().getRemoved()) {
            removeUser(session, x);
        }
    }

}
