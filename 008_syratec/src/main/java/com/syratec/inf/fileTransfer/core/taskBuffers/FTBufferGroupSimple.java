/*
 * Memory-only buffer group: getTaskBuffer creates FTTaskBufferMemBuf buffers for MEMORY ids and
 * returns null for every other access type, and each created buffer is attached to the group's
 * main switch. addTask fetches or creates the buffer, binds it to the line manager for the task's
 * credentials, then queues the task. The single role enumerator, for DOWNLOAD_LISTS, adds nothing,
 * and when that role is inactive it unbinds all MEMORY buffers. Mandates are ignored.
 */
package com.syratec.inf.fileTransfer.core.taskBuffers;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.FTCommonInterface;
import com.syratec.inf.fileTransfer.core.FTCommonInterface.Roles;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId;
import com.syratec.inf.fileTransfer.core.FTTaskBufferMemBuf;
import com.syratec.inf.fileTransfer.core.interfaces.FTLineManager;
import com.syratec.inf.fileTransfer.core.interfaces.FTSwitch;
import com.syratec.inf.fileTransfer.core.node.FTMandate;
import com.syratec.inf.fileTransfer.interfaces.FTTaskBuffer;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.upload.TransferStatus;

import java.util.ArrayList;
import java.util.List;

import org.jboss.logging.Logger;

public class FTBufferGroupSimple extends FTBufferGroup {
	private static Logger log = Logger.getLogger(FTDomainBuffers.class);
	
	public FTBufferGroupSimple(FTCommonInterface ci) {
		super(ci);
	}
	
	@Override
	protected Logger getLogger(){
		return log;
	}
	
	/**
	 * Lookup and creation happen under both the method monitor and the map lock. The map is
	 * rechecked before insertion; if another buffer already holds the id, the new one gets a null
	 * switch and the registered one is returned.
	 */
	protected synchronized FTTaskBuffer getTaskBuffer(FTTaskBufferId taskBufferId, boolean createIfNotExist){
		FTTaskBuffer taskBuffer;
		synchronized(taskBuffers){
			taskBuffer = taskBuffers.get(taskBufferId);
		}
		// Returns the existing buffer, or null when there is none and creation is not requested.
		if (taskBuffer != null || !createIfNotExist) return taskBuffer;
		switch (taskBufferId.getAccessType()){
			case MEMORY:
				taskBuffer = new FTTaskBufferMemBuf();
				break;
			default:
				break;
		}
		// only memory buffers are supported here
		if (taskBuffer == null) return null;
		// The assistant is set before the buffer is published to the map.
		taskBuffer.setAssistant(getAssistant());
		getLogger().info("addTask: new FTTaskBuffer has been created for taskBufferId " + taskBufferId);
		synchronized(taskBuffers){
			if (taskBuffers.get(taskBufferId) == null){
				taskBuffers.put(taskBufferId, taskBuffer);
				linkBufferAndSwitcher(taskBufferId, taskBuffer);
			}
			else{
				taskBuffer.setSwitch(null);
				getLogger().info("race on creating buffer with same bufferId: " + taskBufferId);
				taskBuffer = taskBuffers.get(taskBufferId);
			}
		}
		return taskBuffer;
	}

	// fills taskBuffers and links taskBuffer to corresponding switcher
	@Override
	protected void linkBufferAndSwitcher(FTTaskBufferId taskBufferId, FTTaskBuffer taskBuffer){
		if (getLogger().isDebugEnabled()) getLogger().debug("linkBufferAndSwitcher(" + taskBufferId + "," + taskBuffer + ")");
		taskBuffers.put(taskBufferId, taskBuffer);
		FTSwitch switcher = null;
		// Both branches attach the main switch; a non-MEMORY id only adds a warning.
		switch(taskBufferId.getAccessType()){
			case MEMORY:
				taskBuffer.setSwitch(switcher = getMainSwitch());
				break;
			default:
				getLogger().warn("unexpected buffer type: " + taskBufferId.getAccessType());
				taskBuffer.setSwitch(switcher = getMainSwitch());
				break;
		}
		if (getLogger().isDebugEnabled()) getLogger().debug("linkBufferAndSwitcher: switcher = " + switcher);
	}

	@Override
	protected void unlinkBufferAndSwitcher(FTTaskBuffer taskBuffer){
		if (getLogger().isTraceEnabled()) getLogger().trace("unlinkBufferAndSwitcher("+taskBuffer + ")");
		// Detaches the buffer from the main switch's schedule listeners.
		getMainSwitch().removeScheduleListener(taskBuffer);
	}

	/**
	 * Adds no buffers when DOWNLOAD_LISTS is active; removal uses the inherited rule, so every
	 * MEMORY id is unbound when the role is inactive.
	 */
	private class MemoryBuffers extends AbstractBufferEnumerator implements BufferEnumerator{
		@Override
		public List<FTTaskBufferAndConnectionDescriptor> getBuffersToAdd(){
			return new ArrayList<>();
		}
		@Override
		public Roles getRole(){
			return Roles.DOWNLOAD_LISTS;
		}
	};
	
	@Override
	protected void fillRoleBufferEnumerators(){
		// Registers only DOWNLOAD_LISTS, so applyRoles skips all other roles for this group.
		BufferEnumerator[] enumerators = new BufferEnumerator[]{
			new MemoryBuffers()
		};
		for (BufferEnumerator enumerator : enumerators){
			roleBuffersEnumerators.put(enumerator.getRole(), enumerator);
		}
	}
	

	@Override
	public void addTask(FTTask task, FTTaskBufferId taskBufferId, Priority priority, FTCredentials credentials){
		FTTaskBuffer taskBuffer = getTaskBuffer(taskBufferId, true);
		// A null buffer means the id is not MEMORY, so the task is finished with BAD_CONFIGURATION
		// instead of being queued.
		if (taskBuffer == null){
			getLogger().warn("break executing task because of :failed to create task buffer for task " + task);
			FTUtil.finishTask(getAssistant(),task, TransferStatus.BAD_CONFIGURATION);
			return;
		}
		FTLineManager lineManager = getLineManager(credentials);
		// The buffer is bound to the line manager for these credentials before the task is queued.
		bind(lineManager, taskBuffer);
		taskBuffer.addTask(task, priority);
	}
	
	/**
	 * Mandates have no effect on this group.
	 */
	@Override
	public void grantMandate(FTMandate mandate) {
	}

	@Override
	public void revokeMandate(FTMandate mandate) {
	}

}
