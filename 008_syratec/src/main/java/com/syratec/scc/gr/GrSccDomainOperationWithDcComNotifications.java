/*
 * Domain operation that reports each outcome to a named host in a named data center. The
 * overridden hook wraps the operation id, domain id, reply type and payloads in a GrSccReplyMsg.
 * It then hands that message to HaUtils.sendDCComMessage together with the logger and executor.
 * The receiver can then match the reply to its operation by id.
 */
package com.syratec.scc.gr;

import com.syratec.ha.HaUtils;
import com.syratec.ha.OperationType;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.jboss.logging.Logger;

public class GrSccDomainOperationWithDcComNotifications extends GrSccDomainOperation {

	/**
	 * Copied into every reply so the receiving side can tell which request this outcome belongs
	 * to.
	 */
	private final String operationId;
	private final String replyDataCenterName;
	private final String replyHostName;
	private final Logger log;
	private final ExecutorService executor;

	public GrSccDomainOperationWithDcComNotifications(String operationId, String replyDataCenterName,
			String replyHostName, Long domainId, OperationType opType, ExecutorService executor) {
		super(domainId, opType);
		this.operationId = operationId;
		this.replyDataCenterName = replyDataCenterName;
		this.replyHostName = replyHostName;
		// The logger is keyed to the base class, so its messages appear under that category and
		// not this subclass.
		this.log = Logger.getLogger(GrSccDomainOperation.class);
		this.executor = executor;
	}

	@Override
	protected void sendNotification(GrSccReplyMsgType grSccReplyMsgType, Throwable unexpectedError,
			Set<GrSccError> sccServersUnavaliableErrors, GrSccError sccOperationError) {
		HaUtils.sendDCComMessage(log, replyDataCenterName, replyHostName,
				new GrSccReplyMsg(operationId,
						getDomainId(),
						grSccReplyMsgType,
						unexpectedError,
						sccServersUnavaliableErrors,
						sccOperationError),
				executor);
	}

	@Override
	public String toString() {
		return "GrSccDomainOperationWithDcComNotifications(operationId = " + operationId + "; replyDataCenterName = "
				+ replyDataCenterName + "; replyHostName = " + replyHostName + "; domainId = " + getDomainId()
				+ "; opType = " + getOpType() + ")";
	}


}
