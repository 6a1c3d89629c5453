package com.syratec.inf.interfaces;

public interface TSManagerOperations {
  final static String RCSID = "$Id$";

    /**
     * Operation kinds that every perform method accepts; GR_STOP and GR_RESET are kept apart from
     * FORCE_STOP and RESET, so callers must choose the variant.
     */
    public enum OperationType {
        START,
        FORCE_STOP,
        GR_STOP,
        RESET,
        GR_RESET
  }

  /**
   * Perform operation on a board
   * @param operation
   * @param boardName
   * @throws TSMException
   */
  public void performOnBoard(OperationType operation, String boardName)
    throws TSMException;

  /**
   * Perform operation on a channel
   * @param operation
   * @param boardName
   * @param slot
   * @throws TSMException
   */
  public void performOnChannel(OperationType operation, String boardName,
    int slot) throws TSMException;

  /**
   * Perform operation on a trunk
   *
   * @param operation
   * @param boardName
   * @param slot
   * @throws TSMException
   */
  public void performOnTrunk(OperationType operation,
                               String boardName,
                               int slot)
  throws TSMException;

  /**
   * Perform similar operation on all channels in a channel group
   * @param operation
   * @param channelGroupName
   * @throws TSMException
   */
  public void performOnBillingChannelGroup(OperationType operation,
    String channelGroupName) throws TSMException;

  /**
   * Perform similar operation on all channels in a channel group
   * @param operation
   * @param channelGroupName
   * @throws TSMException
   */
  public void performOnRegistrationChannelGroup(OperationType operation,
      String channelGroupName) throws TSMException;

  /**
   * Perform similar operation on all channels on a particular board
   * @param operation
   * @param boardName
   * @throws TSMException
   */
  public void performOnAllChannelsOnBoard(OperationType operation,
    String boardName) throws TSMException;

  /**
   * Reassign all channels
   * @throws TSMException
   */
  public void performOnAllChannelsReassign() throws TSMException;

}
