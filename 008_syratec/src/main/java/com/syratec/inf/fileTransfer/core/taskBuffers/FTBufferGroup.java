/*
 * Keeps a registry of task buffers keyed by buffer id and attaches each buffer to a line manager
 * as its handler, so that queued transfer tasks reach a connection. Subclasses decide which ids
 * yield buffers (getTaskBuffer), how a buffer is tied to a switch, and which buffers each role
 * adds or removes, through the enumerators registered in fillRoleBufferEnumerators. applyRoles
 * walks every role under rolesLock. It binds the buffers of roles that are present and unbinds the
 * buffers of roles that are absent. Removal takes two steps: ids are first marked in
 * removingTaskBuffers, then clean drops them from the map and detaches their handler. The group
 * creates one main switch, and enable and disable pass the enabled flag to it.
 */
package com.syratec.inf.fileTransfer.core.taskBuffers;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.FTCommonInterface;
import com.syratec.inf.fileTransfer.core.FTCommonInterface.Roles;
import com.syratec.inf.fileTransfer.core.FTDataPart;
import com.syratec.inf.fileTransfer.core.FTSwitchImpl;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionConfig;
import com.syratec.inf.fileTransfer.core.interfaces.DBAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTLineManager;
import com.syratec.inf.fileTransfer.core.interfaces.FTSwitch;
import com.syratec.inf.fileTransfer.core.node.FTMandate;
import com.syratec.inf.fileTransfer.interfaces.FTTaskBuffer;
import com.syratec.inf.fileTransfer.interfaces.TaskBufferListener;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.upload.TransferCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jboss.logging.Logger;

public abstract class FTBufferGroup{
	private static Logger log = Logger.getLogger(FTBufferGroup.class);
	private FTSwitch mainSwitch;
	private final FTCommonInterface ci;
	/**
	 * Roles applied by the last applyRoles call. The set is replaced rather than mutated, and it
	 * is compared with the new set to decide when to log.
	 */
	private EnumSet<Roles> effectiveRoles = EnumSet.noneOf(Roles.class);
	protected Lock rolesLock = new ReentrantLock();
	/**
	 * One enumerator per role; applyRoles skips any role that has no entry here.
	 */
	protected EnumMap<Roles, BufferEnumerator> roleBuffersEnumerators = new EnumMap<>(Roles.class);
	protected Map<FTTaskBufferId, FTTaskBuffer> taskBuffers = Collections.synchronizedMap(new HashMap<FTTaskBufferId, FTTaskBuffer>());
	/**
	 * Ids queued for removal by checkBuffer, removeBuffer or markBufferToRemove; they stay in
	 * taskBuffers until clean runs.
	 */
	private Set<FTTaskBufferId> removingTaskBuffers = Collections.synchronizedSet(new HashSet<FTTaskBufferId>());
	private boolean isEnabled = true;
	
	/**
	 * Supplies, for one role, the buffers to create and bind when the role is active and the ids
	 * to unbind when it is not.
	 */
	protected interface BufferEnumerator{
		Roles getRole();
		List<FTTaskBufferAndConnectionDescriptor> getBuffersToAdd();
		List<FTTaskBufferId> getBuffersToRemove();
	}
	
	protected FTAssistant getAssistant(){
		return ci.getDefaultAssistant();
	}
	
	protected DBAssistant getDBAssistant(){
		return getAssistant().getDBAssistant();
	}
	
	public FTBufferGroup(final FTCommonInterface ci){
		this.ci = ci;
		
		mainSwitch = new FTSwitchImpl();
		
		// This runs inside the base constructor, so a subclass implementation runs before that
		// subclass's own field initializers and must not rely on them.
		fillRoleBufferEnumerators();
	}
	
	protected abstract void fillRoleBufferEnumerators();
	
	protected abstract void linkBufferAndSwitcher(FTTaskBufferId taskBufferId, FTTaskBuffer taskBuffer);
	protected abstract void unlinkBufferAndSwitcher(FTTaskBuffer taskBuffer);

	
	protected FTLineManager getLineManager(FTCredentials credentials){
		return ci.getLineManager(credentials,FTConnectionConfig.getDefaultConnectionConfig(),true);
	}

	protected abstract FTTaskBuffer getTaskBuffer(FTTaskBufferId taskBufferId, boolean createIfNotExist);

	public abstract void addTask(FTTask task, FTTaskBufferId taskBufferId, Priority priority, FTCredentials credentials);

	public void registerCallback(TransferCallback callback, FTTaskBufferId bufferId, Long dbRecordId){
		FTTaskBuffer taskBuffer = getTaskBuffer(bufferId, true);
		taskBuffer.registerCallback(callback, dbRecordId);
	}
	
	/**
	 * Fetches or creates the buffer. Only when the credentials are non-empty does it bind the
	 * buffer to the matching line manager, using the default connection config, and fire onChange;
	 * empty credentials leave the buffer untouched.
	 */
	public void rereadBuffer(FTTaskBufferId taskBufferId, FTCredentials credentials){
		getLogger().info("rereadBuffer(bufferId=" + taskBufferId + ", credentials=" + credentials + ")");

		FTTaskBuffer taskBuffer = getTaskBuffer(taskBufferId, true);
		
		// Creation can still yield null when the subclass has no buffer type for this id's access
		// type.
		if (taskBuffer != null){
			if (FTUtil.isCredentialNonEmpty(credentials)){
				bind(getLineManager(credentials), taskBuffer);
				taskBuffer.onChange();
			}
		}
	}
	
	public void onChange(FTDataPart dataPart) {
		getLogger().warn("onChange(dataPart=" + dataPart + "): must not be called");
	}
	
	/**
	 * Default removal list: every registered buffer whose access type matches the role, e.g. role
	 * UPLOAD_FILES selects all DB_FILE_REQUEST ids. A role outside the four mapped ones gets an
	 * empty list.
	 */
	abstract class AbstractBufferEnumerator implements BufferEnumerator{
		@Override
		public List<FTTaskBufferId> getBuffersToRemove() {
			List<FTTaskBufferId> result = new ArrayList<>();
			FTTaskBufferId.AccessType accessType = null;
			switch (getRole()){
				case DOWNLOAD_LISTS:
					accessType = FTTaskBufferId.AccessType.MEMORY;
					break;
				case REPLICATION:
					accessType = FTTaskBufferId.AccessType.DB_FILE_REQUEST_BDC;
					break;
				case UPLOAD_FILES:
					accessType = FTTaskBufferId.AccessType.DB_FILE_REQUEST;
					break;		
				case UPLOAD_RECORDINGS:
					accessType = FTTaskBufferId.AccessType.DB_RECORDINGS;
					break;
				default:
					break;
			}
			if (accessType == null) return result;
			for (FTTaskBufferId taskBufferId : taskBuffers.keySet()){
				if (taskBufferId.getAccessType() == accessType) result.add(taskBufferId);
			}
			return result;
		}
	}
	
	protected void checkBuffer(FTTaskBufferId bufferId){
		FTTaskBuffer taskBuffer = taskBuffers.get(bufferId);
		if (taskBuffer == null) return;
		// This only marks the id; the buffer stays registered and bound until clean runs.
		if (taskBuffer.mustDie()){
			removingTaskBuffers.add(bufferId);
		}
	}
	
	protected void removeBuffer(FTTaskBuffer taskBuffer){
		// Compares by identity, so every id mapped to this same buffer instance is marked before
		// clean removes them all.
		for (FTTaskBufferId taskBufferId : taskBuffers.keySet()){
			if (taskBuffers.get(taskBufferId) == taskBuffer) markBufferToRemove(taskBufferId);
		}
		clean();
	}
	
	protected void markBufferToRemove(FTTaskBufferId bufferId){
		removingTaskBuffers.add(bufferId);
	}
	
	protected void cleanBuffer(FTTaskBuffer buffer){
		// Binding to null detaches the buffer from its current line manager and clears its
		// handler.
		if (buffer != null) bind(null, buffer);
	}
	
	protected void clean(){
		// Works on a snapshot, so ids marked while cleaning are not iterated. removeAll then drops
		// only the snapshot, which leaves such late marks for the next clean.
		ArrayList<FTTaskBufferId> removing = new ArrayList<>(removingTaskBuffers);
		for (FTTaskBufferId taskBufferId : removing){
			FTTaskBuffer taskBuffer = taskBuffers.remove(taskBufferId);
			// An id that is already gone from the map, e.g. because it was marked twice, is
			// skipped.
			if (taskBuffer != null) {
				cleanBuffer(taskBuffer);
			}
		}
		removingTaskBuffers.removeAll(removing);
	}
		
	protected Logger getLogger(){
		return log;
	}
	
	/**
	 * Moves a buffer to a new handler. It does nothing when the buffer already has this handler,
	 * including null to null. Otherwise it leaves the old line manager's listeners and records the
	 * new handler; when the new one is non-null, the buffer also joins it and notifies it.
	 */
	protected void bind(FTLineManager lineManager, FTTaskBuffer taskBuffer){
		TaskBufferListener currentHandler = taskBuffer.getHandler();
		
		if (currentHandler == lineManager) return;
		getLogger().debug("bind lineManager = " + lineManager + ", taskBuffer = " + taskBuffer);
		
		if (currentHandler != lineManager && currentHandler != null && currentHandler instanceof FTLineManager){
			((FTLineManager)currentHandler).removeListener(taskBuffer);
		}
		taskBuffer.setHandler(lineManager);
		if (lineManager != null){
			lineManager.addListener(taskBuffer);
			lineManager.notify(taskBuffer);
		}
	}

	/**
	 * Like bind with null, but it always clears the handler and logs even when nothing is
	 * attached.
	 */
	protected void unbind(FTTaskBuffer taskBuffer){
		if (getLogger().isDebugEnabled()) getLogger().debug("unbind taskBuffer " + taskBuffer);
		TaskBufferListener currentHandler = taskBuffer.getHandler();
		if (currentHandler != null && currentHandler instanceof FTLineManager ){
			((FTLineManager)currentHandler).removeListener(taskBuffer);
		}
		taskBuffer.setHandler(null);
	}
	
	/**
	 * The flag is stored here and also pushed to the main switch together with the reason.
	 */
	public void enable(String reason) {
		isEnabled = true;
		getMainSwitch().setTransferEnabled(isEnabled, reason);
	}

	public void disable(String reason) {
		isEnabled = false;
		getMainSwitch().setTransferEnabled(isEnabled, reason);
	}
	
	public FTSwitch getMainSwitch(){
		return mainSwitch;
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
	
	/**
	 * Runs under rolesLock so that concurrent calls do not interleave. For each role with an
	 * enumerator, an active role gets its buffers created and bound to a line manager built from
	 * each descriptor's credentials and config. An inactive role gets its listed buffers unbound,
	 * but they stay in taskBuffers. Per-buffer info logs appear only for roles whose membership
	 * changed.
	 */
	public void applyRoles(EnumSet<Roles> newRoles){
		boolean verbose = false;
		rolesLock.lock();
		try{
			for (Roles role : Roles.values()){
				if (effectiveRoles.contains(role) != newRoles.contains(role)){
					getLogger().info("going to add or delete role " + role);
					verbose = true;
				}
				else verbose = false;
				BufferEnumerator numerator = roleBuffersEnumerators.get(role);
				if (numerator == null) continue;
				if (newRoles.contains(role)){
					for (FTTaskBufferAndConnectionDescriptor bufferDesc : numerator.getBuffersToAdd()){
						FTTaskBuffer taskBuffer = getTaskBuffer(bufferDesc.taskBufferId, true);
						FTLineManager lineManager = ci.getLineManager(bufferDesc.credentials, bufferDesc.connectionConfig, true);
						this.bind(lineManager, taskBuffer);
						if (verbose) getLogger().info("buffer has been added: " + taskBuffer);
					}
				}
				else{
					for (FTTaskBufferId taskBufferId : numerator.getBuffersToRemove()){
						// createIfNotExist is false, so removal never creates a buffer.
						FTTaskBuffer taskBuffer = getTaskBuffer(taskBufferId, false);
						if (taskBuffer == null) continue;
						unbind(taskBuffer);
						if (verbose) getLogger().info("buffer has been deleted: " + taskBuffer);
					}
				}
			}
			// A copy is kept so that later changes the caller makes to newRoles do not alter the
			// effective set.
			effectiveRoles = newRoles.clone();
		}
		finally{
			rolesLock.unlock();
		}
	}
	
	public abstract void grantMandate(FTMandate mandate);
	public abstract void revokeMandate(FTMandate mandate);
	
	/**
	 * Returns the live set without taking rolesLock.
	 */
	protected EnumSet<Roles> getEffectiveRoles() {
		return effectiveRoles;
	}
	
}
