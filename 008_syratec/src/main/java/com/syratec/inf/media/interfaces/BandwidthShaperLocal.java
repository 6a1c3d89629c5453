package com.syratec.inf.media.interfaces;

/**
 * Per-operation view of the shaper used around each block read or write.
 */
public interface BandwidthShaperLocal {

  /**
   * define a length amount of bytes this operation will deal with.
   * <p>function must call the mehod sleep for <i>return</i> sec.
   * after than it returns blockLength write/reading blocks of bytes for this file operation
   */
  int waitBeforeIO(long blockLength);
  void revokeAccess();
  int getBlockSize();
}
