package com.syratec.inf.dashboard.freedom.messages;

import java.io.Serializable;

/**
 * Arguments of the server's response to a request: the request id, the HTTP-like response code
 * (200 is success) and the body.
 */
public class AckArgs implements Serializable {
	private static final long serialVersionUID = 1L;

	private String requestId;
	/**
	 * 0 until set, which is not the success code 200.
	 */
	private int responseCode;
	private AckBody body;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public AckBody getBody() {
		return body;
	}

	public void setBody(AckBody body) {
		this.body = body;
	}

	@Override
	public String toString() {
		// body is printed through its own toString, or as "null" when it is unset.
		return "AckArgs [requestId=" + requestId + ", responseCode=" + responseCode + ", body=" + body + "]";
	}
}
