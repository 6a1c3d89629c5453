/*
 * Receives the outcome of a recognize request, with a value and cause, or a failure reason.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.SecureValue;
import com.syratec.telecom.ResultCause;

import java.util.EventListener;

public interface RecognizerListener extends EventListener
{
	public void onRecognizeResult(SecureValue reply, String value, ResultCause cause);

	public void onRecognizeFailed(String reason);
}
