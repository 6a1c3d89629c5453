/*
 * Composite key made of an object-type code and an object id. The private ObjectType enum ties
 * each stored int code to an EntityId.EntityType. A static index, built once from the enum, turns
 * codes back into constants. Hibernate reads and writes the type as a plain int through the
 * property accessors, and getEntityId returns the pair as an EntityId.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.EntityId;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Transient;

@Embeddable
public class ObjectEmbeddedId implements Serializable {

	public static final String OBJECT_ID_COLUMN_NAME = "object_id";

	public static final String OBJECT_TYPE_COLUMN_NAME = "object_type";

	public static final String OBJECT_ID_FIELD_NAME = "objectId";

	public static final String OBJECT_TYPE_FIELD_NAME = "objectType";

	private static enum ObjectType {
		IVR(1, EntityId.EntityType.IVR);
		private final int id;
		private final EntityId.EntityType type;

		private ObjectType(int index, EntityId.EntityType type) {
			this.id = index;
			this.type = type;
		}

		public int getId() {
			return id;
		}

		public EntityId.EntityType getEntityType() {
			return type;
		}
	}

	public static final int IVR_ID = 1;

	private ObjectType objectType;

	private Long objectId;

	/**
	 * The static block below fills this from every ObjectType constant; with only IVR defined, it
	 * holds the single entry 1 to IVR.
	 */
	private static final TIntObjectHashMap<ObjectType> objectTypeIndices = new TIntObjectHashMap<ObjectType>();
	static {
		for (ObjectType type : ObjectType.values()) {
			objectTypeIndices.put(type.getId(), type);
		}
	}

	/**
	 * Throws IllegalArgumentException for any code that is not in the index, for example 2, so
	 * setObjectType rejects such a value when it is loaded from a row.
	 */
	private static ObjectType valueOf(int id) {
		final ObjectType type = objectTypeIndices.get(id);
		if (type != null) {
			return type;
		}
		throw new IllegalArgumentException("Unknown ObjectType id: " + id);
	}

	public static EntityId.EntityType getEntityTypeByDbId(int id) {
		return valueOf(id).type;
	}

	/**
	 * Scans the constants in order; a null or unmapped EntityType falls through to the exception.
	 */
	public static int getDbIdByEntityType(EntityId.EntityType entityType) {
		for (ObjectType type : ObjectType.values()) {
			if (type.type == entityType) {
				return type.id;
			}
		}
		throw new IllegalArgumentException("Unknown EntityType: " + entityType);
	}

	@Column(name = OBJECT_TYPE_COLUMN_NAME)
	public int getObjectType() {
		return objectType.getId();
	}

	public void setObjectType(int objectType) {
		this.objectType = valueOf(objectType);
	}

	@Column(name = OBJECT_ID_COLUMN_NAME)
	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	@Transient
	public EntityId getEntityId() {
		return EntityId.createFor(this.objectType.getEntityType(), this.objectId);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof ObjectEmbeddedId)) {
			return false;
		}
		ObjectEmbeddedId other = (ObjectEmbeddedId) o;
		// Asking the other object's canEqual keeps equality symmetric if a subclass narrows it.
		if (!other.canEqual(this)) {
			return false;
		}
		if (this.getObjectType() != other.getObjectType()) {
			return false;
		}
		Object this$objectId = this.getObjectId();
		Object other$objectId = other.getObjectId();
		if (this$objectId == null ? other$objectId != null : !this$objectId.equals(other$objectId)) {
			return false;
		}
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof ObjectEmbeddedId;
	}

	@Override
	public int hashCode() {
		// Example: type 1 and id 5L give (1*59 + 1)*59 + 5 = 3545; a null id uses 43 instead,
		// giving 3583.
		int PRIME = 59;
		int result = 1;
		result = result * PRIME + this.getObjectType();
		Object $objectId = this.getObjectId();
		result = result * PRIME + ($objectId == null ? 43 : $objectId.hashCode());
		return result;
	}
}
