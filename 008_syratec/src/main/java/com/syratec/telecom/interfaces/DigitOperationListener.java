/*
 * Receives the collected digits, held as a SecureValue, with the operation's result cause.
 */
package com.syratec.telecom.interfaces;

import com.syratec.inf.SecureValue;
import com.syratec.telecom.ResultCause;

public interface DigitOperationListener extends OperationListener {

    void onDigitResult(SecureValue digits, ResultCause cause);
}
