/*
 * Receives the cause a recording operation ended with.
 */
package com.syratec.telecom.interfaces;

import com.syratec.telecom.RecordResultCause;

public interface RecordOperationListener extends OperationListener {

    void onRecordResult(RecordResultCause cause);
}
