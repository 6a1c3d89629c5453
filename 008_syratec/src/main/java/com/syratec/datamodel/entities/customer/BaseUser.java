/*
 * Mapped superclass that holds a user's persistent columns, mapped through getters. They cover
 * identity, the owning domain id, the login name, contact data, a failed-login counter, the
 * password-set time, a raw flags word, security answers and three heartbeat configurations. The
 * answers are owned from the SecurityAnswer side. Each heartbeat configuration is held by a
 * foreign key in this row and follows this user's lifecycle through cascading. The class holds no
 * logic beyond accessors.
 */
package com.syratec.datamodel.entities.customer;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

@MappedSuperclass
public class BaseUser implements Serializable {
    private Long id;
    private Long domainId;
    private String name;
    private String fullName;
    private String extension;
    private String email;
    private int failedLoginCount;
    private long lastPasswordTime;
    private long flags1;
    private Set<SecurityAnswer> securityAnswers = new HashSet<SecurityAnswer>();
    private UserHeartbeatConfig adminHeartbeatConfig;
    private UserHeartbeatConfig agentHeartbeatConfig;
    private UserHeartbeatConfig supervisorHeartbeatConfig;
    private Long dnisId;

    /**
     * No generator is declared, so callers must assign the id before persisting; the boxed Long
     * stays null until then.
     */
    @Id
    @Column(name = "id", nullable = false)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Stored as a bare indexed id, not a relation, so no join or cascade reaches the domain.
     */
    @Column(name = "domain_fk")
    @Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    /**
     * The name is unique, and BINARY in the column definition makes comparison byte-wise, so names
     * differing only in case count as distinct. Inserting a duplicate name fails at the database.
     */
    @Column(name = "name", nullable = false, unique = true, columnDefinition = "VARCHAR(255) BINARY NOT NULL")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(name = "full_name")
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Column(name = "extension")
    @Index(name = "extension")
    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * The JPA property name comes from this getter pair (EMail), not from the email field.
     */
    @Column(name = "email")
    public String getEMail() {
        return email;
    }

    public void setEMail(String email) {
        this.email = email;
    }

    /**
     * The counter is a primitive int stored in a TINYINT column, so values beyond that column's
     * range cannot be persisted.
     */
    @Column(name = "failed_login_cnt", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public int getFailedLoginCount() {
        return failedLoginCount;
    }

    public void setFailedLoginCount(int failedLoginCount) {
        this.failedLoginCount = failedLoginCount;
    }

    @Column(name = "pwd_set_time", nullable = false, columnDefinition = "BIGINT NOT NULL DEFAULT 0")
    public long getLastPasswordTime() {
        return lastPasswordTime;
    }

    public void setLastPasswordTime(long lastPasswordTime) {
        this.lastPasswordTime = lastPasswordTime;
    }

    /**
     * The property is flags1 but the column is flags; the bits are stored raw and are not
     * interpreted here.
     */
    @Column(name = "flags", nullable = false, columnDefinition = "BIGINT NOT NULL DEFAULT 0")
    public long getFlags1() {
        return flags1;
    }

    public void setFlags1(long flags1) {
        this.flags1 = flags1;
    }

    /**
     * With mappedBy, SecurityAnswer.user is the owning side, so adding an answer to this set alone
     * writes no link. Persist and remove cascade to the answers, and the lazy set needs an open
     * session on first access.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.REMOVE},
            mappedBy = "user")
    public Set<SecurityAnswer> getSecurityAnswers() {
        return securityAnswers;
    }

    /**
     * The setter replaces the collection reference, so the initial empty set can be swapped out,
     * including for null.
     */
    public void setSecurityAnswers(Set<SecurityAnswer> securityAnswers) {
        this.securityAnswers = securityAnswers;
    }

    /**
     * Each of the three heartbeat configurations has its own foreign-key column in this row. All
     * operations cascade to it, and DELETE_ORPHAN is declared for a configuration that loses this
     * reference.
     */
    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @Cascade(value = {org.hibernate.annotations.CascadeType.DELETE_ORPHAN, org.hibernate.annotations.CascadeType.DELETE})
    @JoinColumn(name = "admin_heartbeat_config_fk")
    @ForeignKey(name = "fk_user_cust_admin_heartbeat_config")
    public UserHeartbeatConfig getAdminHeartbeatConfig() {
        return adminHeartbeatConfig;
    }

    public void setAdminHeartbeatConfig(UserHeartbeatConfig adminHeartbeatConfig) {
        this.adminHeartbeatConfig = adminHeartbeatConfig;
    }

    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @Cascade(value = {org.hibernate.annotations.CascadeType.DELETE_ORPHAN, org.hibernate.annotations.CascadeType.DELETE})
    @JoinColumn(name = "agent_heartbeat_config_fk")
    @ForeignKey(name = "fk_user_cust_agent_heartbeat_config")
    public UserHeartbeatConfig getAgentHeartbeatConfig() {
        return agentHeartbeatConfig;
    }

    public void setAgentHeartbeatConfig(UserHeartbeatConfig agentHeartbeatConfig) {
        this.agentHeartbeatConfig = agentHeartbeatConfig;
    }

    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @Cascade(value = {org.hibernate.annotations.CascadeType.DELETE_ORPHAN, org.hibernate.annotations.CascadeType.DELETE})
    @JoinColumn(name = "supervisor_heartbeat_config_fk")
    @ForeignKey(name = "fk_user_cust_supervisor_heartbeat_config")
    public UserHeartbeatConfig getSupervisorHeartbeatConfig() {
        return supervisorHeartbeatConfig;
    }

    public void setSupervisorHeartbeatConfig(UserHeartbeatConfig supervisorHeartbeatConfig) {
        this.supervisorHeartbeatConfig = supervisorHeartbeatConfig;
    }

    /**
     * Optional link stored as a bare id; null leaves the user without one.
     */
    @Column(name = "dnis_fk", nullable = true)
    public Long getDnisId() {
        return dnisId;
    }

    public void setDnisId(Long dnisId) {
        this.dnisId = dnisId;
    }
}
