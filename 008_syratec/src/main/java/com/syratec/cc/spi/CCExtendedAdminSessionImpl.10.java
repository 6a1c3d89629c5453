package com.syratec.cc.spi;

import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.IsNotLockOwnerException;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.inf.interfaces.ObjectNotFoundException;
import com.syratec.inf.interfaces.ReasonCodeType;
import com.syratec.util.UnexpectedException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.stream.Collectors;

public class CCExtendedAdminSessionImpl extends CCAdminSessionImpl implements CCExtendedAdminSession {

	public ReasonCodeLightValue getReasonCode(String reasonCodeName, ReasonCodeType type) throws NameNotFoundException {
		checkAccessSession();
		ReasonCodeLightValue resultCode = null;
		for (ReasonCodeLightValue reasonCode : getReasonCodes()) {
			if (reasonCode.getName().equals(reasonCodeName) && (type == null || reasonCode.getType().equals(type))) {
				resultCode = reasonCode;
				break;
			}
		}
		if (resultCode == null) {
			throw new NameNotFoundException(reasonCodeName, type);
		}
		return resultCode;
	}

	public CRMLookupResult getCRMRecordsByCriteria(CrmCriteriaExt criteria, CRMCursor crmCursor, int limit) throws RemoteException {
		checkAccessSession();
		return this.ccs.getCRMManager().lookupRecordsOptimized(criteria, crmCursor, limit, true);
	}

	public void unlockObject(String lockRef, ObjectType objectType) throws RemoteException {
		try {
			updateObjectLock(objectType, lockRef, false);
		} catch (ObjectAlreadyLockedException ex) {
			this.log.error("ObjectAlreadyLockedException while unloking object \"" + objectType + "\", lockRef " + lockRef);
			throw new UnexpectedException(ex);
		}
	}

	public void lockObjects(ObjectType objectType, Collection<?> objectIds) throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException {
		checkAccessSession();
		Collection<String> stringIds = (Collection<String>) (objectIds.stream().map(id -> id.toString())).collect(Collectors.toList());
		this.ccs.getObjectLock().updateObjectLock(getRoledUserId(), objectType, stringIds, true);
	}

	public void unlockObjects(ObjectType objectType, Collection<?> objectIds) throws RemoteException {
		checkAccessSession();
		Collection<String> stringIds = (Collection<String>) (objectIds.stream().map(id -> id.toString())).collect(Collectors.toList());
		this.ccs.getObjectLock().updateObjectLock(getRoledUserId(), objectType, stringIds, false);
	}

	public AgentGroupFullValue getAgentGroup(String groupName) throws NameNotFoundException {
		checkAccessSession();
		return getObjectByName(this.ccs.getObjectsManager().getCache().getAgentGroups(), groupName);
	}

	public Long getAgentGroupId(String groupName) throws NameNotFoundException {
		checkAccessSession();
		return getObjectIdByName(this.ccs.getObjectsManager().getCache().getAgentGroups(), groupName);
	}

	public AgentGroupFullValue getAgentGroup(Long groupId) throws ObjectNotFoundException {
		checkAccessSession();
		return getObjectById(this.ccs.getObjectsManager().getCache().getAgentGroups(), groupId);
	}
}
