package com.syratec.telecom.ac.data;

import com.syratec.telecom.ac.interfaces.H110BusProvider;
import com.syratec.telecom.interfaces.BoardCfgValue;
import com.syratec.telecom.interfaces.ChannelCfgValue;

import java.util.List;
import java.util.Map;

/**
 * What a board is started with: the system settings, its configuration, its trunks and PSTN
 * channels, its register group and conference channel, its server id and the TDM bus it is on.
 */
public class ACBoardParams {

    private final ACSysCfg sysCfg;
    private final BoardCfgValue boardCfg;
    /**
     * The maps are kept as given, not copied, so later changes made by the caller show here.
     */
    private final Map<Integer, Object> trunksCfg;
    private final String regGroup;
    private final Map<Integer, List<Object>> pstnChannelsCfg;
    private final ChannelCfgValue confCfg;
    /**
     * serverId and tdmBus are volatile because they can be set after construction, possibly from
     * another thread than the one that reads them.
     */
    private volatile int serverId;
    private volatile H110BusProvider tdmBus;

    public ACBoardParams(ACSysCfg sysCfg, BoardCfgValue boardCfg, Map<Integer, Object> trunksCfg, String regGroup,
            Map<Integer, List<Object>> pstnChannelsCfg, ChannelCfgValue confCfg, int serverId) {
        this.sysCfg = sysCfg;
        this.boardCfg = boardCfg;
        this.trunksCfg = trunksCfg;
        this.regGroup = regGroup;
        this.pstnChannelsCfg = pstnChannelsCfg;
        this.confCfg = confCfg;
        this.serverId = serverId;
    }

    public ACSysCfg getSysCfg() {
        return sysCfg;
    }

    public void setTdmBus(H110BusProvider tdmBus) {
        this.tdmBus = tdmBus;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    /** Seconds a board start may take. */
    public int getInitTimeout() {
        return boardCfg.getInitTimeout();
    }

    /** The trunk the TDM bus clock is taken from (the local reference of the bus). */
    public int getNetworkTDMBusClockSource() {
        // These getters read the board configuration on every call and throw NullPointerException
        // if it is null.
        return boardCfg.getACBoardCfg().getTDMBusLocalRef();
    }

    /** Whether the clock source may move to another PSTN trunk by itself. */
    public boolean isPstnAutoClockEnabled() {
        // The flags are stored as ints: any value other than 0 counts as enabled, e.g. 2 means
        // true.
        return boardCfg.getACBoardCfg().getTDMBusPSTNAutoClockEnable() != 0;
    }

    /** Whether the bus may fall back to another clock. */
    public boolean isTDMBusEnableFallback() {
        return boardCfg.getACBoardCfg().getTDMBusEnableFallBack() != 0;
    }
}
