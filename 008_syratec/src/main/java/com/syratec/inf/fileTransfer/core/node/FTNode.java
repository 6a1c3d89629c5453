/*
 * Tracks the entities assigned to one host as a staged change set. addEntity and removeEntity
 * record entities in the added and removed sets and adjust a running FTWorkQuantity at once.
 * getEntities shows only the committed set until commit applies the staged changes and clears both
 * staging sets. The node also carries fixed replicator and uploader roles and a switched flag that
 * setUp raises when the up state changes and commit clears.
 */
package com.syratec.inf.fileTransfer.core.node;

import com.syratec.inf.fileTransfer.util.FTUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("serial")
public class FTNode extends Host implements Serializable {
	private static final long serialVersionUID = 10012014L;

	public FTNode(Long id, boolean hasUploader, boolean hasReplicator) {
		super(id);
		this.hasReplicator = hasReplicator;
		this.hasUploader = hasUploader;
		this.workQuantity = new FTWorkQuantity(0, 0);
	}

	private FTWorkQuantity workQuantity; 
	
	public FTWorkQuantity getWorkQuantity() {
		return workQuantity;
	}

	/**
	 * The quantity is rebuilt by summing, not mutated. E.g. a new node at domains=0 plus an entity
	 * with the default quantity gives domains=1, files=0.
	 */
	public void addEntity(FTEntity entity) {
		added.add(entity);
		workQuantity = new  FTWorkQuantity(workQuantity, entity.getWorkQuantity());
	}
	
	public Set<FTEntity> getEntities() {
		return Collections.unmodifiableSet(committed);
	}
	
	/**
	 * The subtraction takes effect now, before commit removes the entity from the committed set.
	 */
	public void removeEntity(FTEntity entity) {
		removed.add(entity);
		workQuantity = FTWorkQuantity.substract(workQuantity, entity.getWorkQuantity());
	}

	/**
	 * Removals are applied before additions, so an entity in both staging sets ends up committed.
	 */
	public void commit() {
		committed.removeAll(removed);
		committed.addAll(added);
		added.clear();
		removed.clear();
		switched = false;
	}
	
	public final Set<FTEntity> getAddedEntities() {
		return Collections.unmodifiableSet(added);
	}
	
	public final Set<FTEntity> getRemovedEntities() {
		return Collections.unmodifiableSet(removed);
	}
	
	
	public boolean hasReplicatorRole() {
		return hasReplicator;
	}
	
	public boolean hasUploaderRole() {
		return hasUploader;
	}

	/**
	 * Writes nothing for an empty set. Otherwise it writes title:{Type.id,...} and then the footer
	 * when it is non-null, e.g. added:{Domain.7,NAS.3},
	 */
	private StringBuilder appendEntities( StringBuilder buf, String title, Set<FTEntity> entities, String footer) {
		if ( entities.size() == 0 ) {
			return buf;
		}
		buf.append( title + ":{");
		boolean first = true;
		for( FTEntity entity : entities) {
			if (first == false) {
				buf.append( ',');
			}
			buf.append( entity.entityType);
			buf.append( '.');
			buf.append( entity.entityId);
			first = false;
		}
		buf.append( '}');
		
		if ( footer != null ) { 
			buf.append( footer);
		}
		return buf;
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder( 1024);
		buf.append("[Node#" + id + ':' 
				+ (hasReplicator ? 'R' : 'r') 
				+ (hasUploader ? 'U' : 'u') 
				+  '$' + workQuantity
				);
		appendEntities( buf, "added", added, ",");
		appendEntities( buf, "removed", removed, ",");
		appendEntities( buf, "committed", committed, ",");
		buf.append( "lastTouch=").append(FTUtil.getDayTimeWithMS(lastTouch.get())).append(",isUp=").append(isUp()).append( ']');
		return buf.toString();
	}

	/**
	 * Raises switched only when the value actually changes, before delegating.
	 */
	@Override
	public void setUp(boolean up) {
		if (isUp() != up) {
			switched = true;
		}
		super.setUp(up);
	}
	
	public boolean hasSwitched() {
		return switched;
	}
	
	private final Set<FTEntity> committed = Collections.synchronizedSet(new HashSet<FTEntity>());
	private final Set<FTEntity> added = Collections.synchronizedSet(new HashSet<FTEntity>());
	private final Set<FTEntity> removed = Collections.synchronizedSet(new HashSet<FTEntity>());
	private final boolean hasReplicator;
	private final boolean hasUploader;
	private boolean switched = false;
	/**
	 * Counts NAS entities among the committed set only; staged additions are not counted.
	 */
	protected int getNasCount() {
		int n = 0;
		for( FTEntity ftEntity : getEntities()) {
			if (ftEntity.isNas()) { 
				n++;
			}
		}
		return n;
	}
}
