package com.syratec.inf.fileTransfer.core.node;

import com.syratec.util.InvalidStateException;

import java.io.Serializable;

import org.jboss.logging.Logger;

@SuppressWarnings("serial")
public class FTEntity implements Serializable {

	private static Logger log = Logger.getLogger(FTEntity.class);
	
	public static enum EntityType {
		Domain,
		NAS;
	}
	
	/**
	 * Assigned can move to UnassignedSendRevoke; that state can move to Unassigned; it can never
	 * go straight to Assigned.
	 */
	public static enum EntityState {
		Unassigned,
		Assigned,
		UnassignedSendRevoke;
	}
	
	public final EntityType entityType;
	public final Long entityId;
	public final FTWorkQuantity workQuantity;

	
	public FTEntity(EntityType entityType, Long entityId) {
		// A new default work quantity counts as one domain, no files, one address.
		this(entityType, entityId, new FTWorkQuantity());
	}
	
	public FTEntity(EntityType entityType, Long entityId, FTWorkQuantity workQuantity) {
		this.entityType = entityType;
		this.entityId = entityId;
		this.workQuantity = workQuantity;
		
	}
	
	static public FTEntity domain(Long domainId) {
		return domain( domainId, new FTWorkQuantity());
	}

	static public FTEntity nas(Long nasId) {
		return nas( nasId, new FTWorkQuantity());
	}
	public FTWorkQuantity getWorkQuantity() {
		return workQuantity;
	}

	static public FTEntity domain(Long domainId, FTWorkQuantity workQuantity) {
		return new FTEntity(EntityType.Domain, domainId, workQuantity);
	}

	static public FTEntity nas(Long nasId, FTWorkQuantity workQuantity) {
		return new FTEntity(EntityType.NAS, nasId, workQuantity);
	}
	
	/**
	 * Not final and not part of equals, so two entities equal in a set may differ in state.
	 */
	private EntityState entityState = EntityState.Unassigned;
	
	/**
	 * 
	 * @return true if this entity assigned to the current host
	 */
	public boolean isAssigned() {
		return entityState == EntityState.Assigned;
	}
	/**
	 * 
	 * @return true if this entity isn't assigned to the current host
	 */
	public boolean isUnassigned() {
		return entityState == EntityState.Unassigned;
	}
	/**
	 *  set the entity assigned to the current host. 
	 *  @throws the exception if the entity is in UnassignedSendRevoke state
	 */

	public void setAssigned() {
		// Every other state, Assigned included, may become Assigned.
		if( entityState == EntityState.UnassignedSendRevoke ) {
			throw new InvalidStateException( "UnassignedSendRevoke -> Assigned is wrong state transition" );
		}
		entityState = EntityState.Assigned;
	}
	/**
	 * sets the entity unassigned, if accept is true than the target host will allow this transfer
	 * verifies the state before the transaction and write a message to the log about wrong state transition
	 * 
	 * @param accept - the other host will allow to proceed this transfer or not
	 * 
	 */
	
	public void setUnassigned(boolean accept) {
		// Only two transitions succeed: Assigned with accept false, and UnassignedSendRevoke with
		// accept true.
		if( entityState == EntityState.Assigned && accept == false ) {
			entityState = EntityState.UnassignedSendRevoke;
		
		} else if( entityState == EntityState.UnassignedSendRevoke && accept ){
			entityState = EntityState.Unassigned;
		} else {
			// Any other call only logs and leaves the state unchanged, so Unassigned with accept
			// true is also reported.
			log.warn( 
				entityState.toString() 
				+ " -> " 
				+ (accept ? EntityState.Unassigned : EntityState.UnassignedSendRevoke).toString() 
				+  "is wrong state transition");
		}
		
		
	}
	public Long getEntityId() {
		return entityId;
	}
	public boolean isNas() {
		return entityType == EntityType.NAS;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((entityId == null) ? 0 : entityId.hashCode());
		result = prime * result + ((entityType == null) ? 0 : entityType.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		FTEntity other = (FTEntity) obj;
		if (entityId == null) {
			if (other.entityId != null) {
				return false;
			}
		} else if (!entityId.equals(other.entityId)) {
			return false;
		}
		if (entityType == null) {
			if (other.entityType != null) {
				return false;
			}
		} else if (!entityType.equals(other.entityType)) {
			return false;
		}
		return true;
	}
	@Override
	public String toString() {
		// Unlike equals, the text shows the current state.
		return "Entity[" + entityType + '.' + entityId + '/' + entityState + ']';
	}
	
}
