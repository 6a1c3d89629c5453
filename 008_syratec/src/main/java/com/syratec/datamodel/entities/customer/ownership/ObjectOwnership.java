/*
 * Base mapping for recording which user owns a persisted object and with what permission.
 * Subclasses share the object_ownership table and add their own tables through joined inheritance,
 * with object_type telling them apart. The composite key holds the object type and id, and the
 * unique pair on those columns allows one ownership row per object. Subclasses supply the
 * association and set the type, and this class copies the object's id into the key.
 */
package com.syratec.datamodel.entities.customer.ownership;

import com.syratec.datamodel.dao.interfaces.customer.ownership.ObjectOwnershipInternalValue;
import com.syratec.datamodel.entities.IdEntity;
import com.syratec.datamodel.entities.customer.ObjectEmbeddedId;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "object_ownership", uniqueConstraints = { @UniqueConstraint(columnNames = {"object_type", "object_id"}) })
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "object_type", discriminatorType = DiscriminatorType.INTEGER)
public abstract class ObjectOwnership<ENTITY extends IdEntity> {
	
	static final String TABLE_NAME = "object_ownership";
	
	// Created up front so that a default-constructed instance can have setObject called without
	// first being given a key.
	protected ObjectEmbeddedId pk = new ObjectEmbeddedId();
		
	private Long userId;
	
	private String userAlias;
	
	private int permission;
	
	public ObjectOwnership() {
		super();
	}

	// The passed key replaces the default one; a null key makes later setObject and getValue calls
	// fail.
	public ObjectOwnership(ObjectEmbeddedId pk) {
		super();
		this.pk = pk;
	}
	
	@EmbeddedId
	public ObjectEmbeddedId getPk() {
		return pk;
	}

	public void setPk(ObjectEmbeddedId pk) {
		this.pk = pk;
	}

	@Column(name = "user_fk", nullable = false)
	@Index(name = "user_fk")
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@Column(name = "user_alias")
	public String getUserAlias() {
		return userAlias;
	}

	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}

	@Column(name = "permission", nullable = false)
	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	// Transient here because each subclass maps its own association to the concrete object type.
	@Transient
	public abstract ENTITY getObject();

	// Copies only the object's id into the key; the object type and the object reference itself
	// are left for subclasses to set.
	public void setObject(ENTITY object) {
		getPk().setObjectId(object.getId());
	}	

	@Transient
	public ObjectOwnershipInternalValue getValue() {
		return new ObjectOwnershipInternalValue(getPk().getEntityId(), getUserId(), getUserAlias(), getPermission());
	}
	
}
