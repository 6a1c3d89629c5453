package com.syratec.telecom.interfaces;

import com.syratec.telecom.RegisterChannel;

import java.util.List;

/**
 * A service that owns telephony boards (a board driver or a PBX host) and provides their channels:
 * the TS manager starts, stops, restarts and unregisters boards, trunks and channels through it.
 */
public interface ChannelProvider {

    /** How channels are grouped: by register group or by billing group. */
    enum ChannelGroupType {
        REGISTER,
        BILLING
    }

    /**
     * Lets the manager find which provider handles a board name.
     */
    boolean boardBelongToProvider(String boardName);

    List<RegisterChannel> getChannelsForBoard(String boardName) throws TelecomException;

    List<RegisterChannel> getChannelsByGroup(ChannelGroupType groupType, String groupName) throws TelecomException;

    void startBoard(String boardName) throws TelecomException;

    void restartBoard(String boardName) throws TelecomException;

    void shutdownBoard(String boardName, boolean stop) throws TelecomException;

    void gracefulShutdownBoard(String boardName) throws TelecomException;

    void performBoardOperation(String boardName, ACBoardOperationType type, int timeout, List<String> hosts)
            throws TelecomException;

    void startTrunk(String boardName, int trunkId) throws TelecomException;

    void shutdownTrunk(String boardName, int trunkId) throws TelecomException;

    void gracefulShutdownTrunk(String boardName, int trunkId) throws TelecomException;

    void startChannel(String boardName, int chanId) throws TelecomException;

    void startChannelsByGroup(ChannelGroupType groupType, String groupName) throws TelecomException;

    void restartChannel(String boardName, int chanId) throws TelecomException;

    void restartChannel(RegisterChannel channel) throws TelecomException;

    void shutdownChannel(RegisterChannel channel) throws TelecomException;

    void gracefulShutdownChannel(String boardName, int chanId) throws TelecomException;

    RegisterChannel unregisterChannel(String boardName, int chanId);

    void unregisterChannel(RegisterChannel channel);

    void reAssignChannels() throws TelecomException;
}
