/*
 * Persists one entry of a user's password history: a stored password hash and the time it was set.
 * Each row is tied to a user through the non-null user_fk column. With Hibernate's dynamicUpdate,
 * an update writes only the columns that changed.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.IdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

/**
 * The composite index lists user_fk before pwd_set_time, so it serves lookups that filter by user
 * alone or by user and set time together.
 */
@Entity @org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name= "pwd_history")
@org.hibernate.annotations.Table(appliesTo="pwd_history", indexes={
    @Index(name="user_pwd_set_time_index", columnNames={"user_fk", "pwd_set_time"})
})
public class PwdHistory extends IdEntity {

    public static final String IDENTITY_NAME = "PwdHistory";
    
	private String passwordHash;
	private long time;
	private User user;
	
	public PwdHistory() {}
	
	public PwdHistory(long id) {
		super(id);
	}
	
	@Transient
    @Override
	public String getIdentityName() {
		return IDENTITY_NAME;
	}


	@Column(name="password_hash", nullable=false)
	public String getPasswordHash() {
		return this.passwordHash;
	}

	public void setPasswordHash(String pwdHash) {
		this.passwordHash = pwdHash;
	}

	@Column(name="pwd_set_time", nullable=false)
	public long getTime() {
		return this.time;
	}

	public void setTime(long pwdSetTime) {
		this.time = pwdSetTime;
	}

	// A lazy fetch loads the user on first access, and that access needs an open session.
	@ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="user_fk", nullable=false)
    @ForeignKey(name = "fk_pwd_history_user_cust")
    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

}
