/*
 * Callback contract for transfer progress updates and completion.
 */
package com.syratec.filetransfer.common;

public interface ProgressListener {
   void onTransferUpdate(long sliceBytesTransferred);
   void onTransferComplete();
}
