/*
 * Reports a data center that has no coordinator provider. It keeps the data center's name, which
 * handleCoordinatorProviderIsNotSet prints.
 */
package com.syratec.ha.batchprocessing.api;

public class CoordinatorProviderIsNotSetException extends BatchException {

	private static final long serialVersionUID = 7400399090586523643L;

	private final String dataCenterName;

	public CoordinatorProviderIsNotSetException(String dataCenterName) {
		this.dataCenterName = dataCenterName;
	}

	public String getDataCenterName() {
		return dataCenterName;
	}

	@Override
	public void handle(BatchExceptionHandler handler) {
		handler.handleCoordinatorProviderIsNotSet(this);

	}
}
