/*
 * Reports a data center id that could not be found, keeping the id and the underlying Throwable as
 * cause for handlers' messages.
 */
package com.syratec.ha.batchprocessing.api;

public class CanNotFindDataCenterException extends BatchException {
	private static final long serialVersionUID = 8858616289399234940L;

	private final long dataCenterId;

	public CanNotFindDataCenterException(long dataCenterId, Throwable e) {
		super(e);
		this.dataCenterId = dataCenterId;
	}

	public long getDataCenterId() {
		return dataCenterId;
	}

	@Override
	public void handle(BatchExceptionHandler handler) {
		handler.handleCanNotFindDataCenterException(this);
	}
}
