/*
 * Import failure for cancellation. The public constructor uses the fixed OPERATION_CANCELLED text,
 * while withReason wraps a reason through the private constructor.
 */
package com.syratec.cc.geo.common;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class OperationCancelledException extends ImportException {

	private static final long serialVersionUID = -630484421977470972L;

	public OperationCancelledException() {
		super(MessageConstants.OPERATION_CANCELLED);
	}

	private OperationCancelledException(final String reason) {
		super(MessageConstants.operationCancelled(reason));
	}

	public static OperationCancelledException withReason(final String reason) {
		return new OperationCancelledException(reason);
	}
}
