/*
 * Links a campaign to a user group with a priority, and stores both links as lazily loaded foreign
 * keys in skill_group. The name is not stored; it is read from the user group. Converting to the
 * value object copies the id, that name, the priority and the user group's own value. Converting
 * back writes only the priority and the user group link, by id.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.SkillGroupValue;
import com.syratec.datamodel.entities.IdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "skill_group")
public class SkillGroup extends IdEntity {
    public static final String IDENTITY_NAME = "SkillGroup";
    private PDCampaign campaign;
    private UserGroup userGroup;
    private int priority;

    public SkillGroup() {
    }

    public SkillGroup(long id) {
        super(id);
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    /**
     * Reading the name may load the lazy user group. The result is null when no group is set.
     */
    @Transient
    public String getName() {
        return getUserGroup() != null ? getUserGroup().getName() : null;
    }

    @Column(name = "priority", nullable = false)
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pd_campaign_fk")
    @ForeignKey(name = "fk_skill_group_pd_campaign")
    public PDCampaign getCampaign() {
        return campaign;
    }

    public void setCampaign(PDCampaign campaign) {
        this.campaign = campaign;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_group_fk")
    @ForeignKey(name = "fk_skill_group_user_group")
    public UserGroup getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(UserGroup userGroup) {
        this.userGroup = userGroup;
    }

    @Transient
    public Long getUserGroupId() {
        UserGroup relation = getUserGroup();
        return relation != null ? relation.getId() : null;
    }

    /**
     * Wraps the id in a new UserGroup instead of loading one, so the link changes by id alone. A
     * null id clears the link.
     */
    @Transient
    public void setUserGroupId(Long userGroupId) {
        setUserGroup(userGroupId != null ? new UserGroup(userGroupId) : null);
    }

    /**
     * Calls getName and getUserGroup, so building the value can load the lazy user group.
     */
    @Transient
    public SkillGroupValue getSkillGroupValue() {
        SkillGroupValue v = new SkillGroupValue(getId(), this.getName(), getPriority());
        v.setUserGroup(getUserGroup() != null ? getUserGroup().getUserGroupValue() : null);
        return v;
    }

    /**
     * The name is not copied because it follows from the user group. The campaign and the id are
     * left as they were.
     */
    @Transient
    public void setSkillGroupValue(Session session, SkillGroupValue v) {
        setPriority(v.getPriority());
        setUserGroupId(v.getUserGroup() != null ? v.getUserGroup().getId() : null);
    }
}
