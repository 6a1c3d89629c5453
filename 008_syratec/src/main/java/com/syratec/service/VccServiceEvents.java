package com.syratec.service;

/**
 * CDI events fired by the VccServiceManager.
 */
public final class VccServiceEvents {

	private VccServiceEvents() {
	}

	/** Fired when a service has started. */
	public static class OnStart {
		private final String serviceName;

		public OnStart(String serviceName) {
			this.serviceName = serviceName;
		}

		public String getServiceName() {
			return serviceName;
		}

		@Override
		public String toString() {
			return "OnStart[" + serviceName + "]";
		}
	}
}
