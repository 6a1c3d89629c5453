package com.syratec.inf.dashboard.freedom.messages;

/**
 * Arguments of a request to the dashboard server: the resource, the verb (POST, PUT, UPDATE,
 * DELETE), the request id matching the server's response, and the payload.
 */
public class PayloadContainer<T> {
	/**
	 * The server sends this id back in its response, which is how a response is matched to its
	 * request.
	 */
	private String requestId;
	private String resource;
	private String verb;
	/**
	 * Its type depends on the resource and verb, e.g. a SubscriptionIdHolder for DELETE. toString
	 * prints it through its own toString.
	 */
	private T payload;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getVerb() {
		return verb;
	}

	public void setVerb(String verb) {
		this.verb = verb;
	}

	public T getPayload() {
		return payload;
	}

	public void setPayload(T payload) {
		this.payload = payload;
	}

	@Override
	public String toString() {
		return "PayloadContainer [requestId=" + requestId + ", resource=" + resource + ", verb=" + verb
				+ ", payload=" + payload + "]";
	}
}
