/*
 * Exposes the ACD TransferResult of a transfer to callers.
 */
package com.syratec.cc.app.interfaces;

import com.syratec.cc.acd.TransferResult;

public interface ACDTransferResult {
   TransferResult getTransferResult();
}
