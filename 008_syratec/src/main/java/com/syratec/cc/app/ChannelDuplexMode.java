package com.syratec.cc.app;

import java.util.EnumMap;

/**
 * Media direction of a channel, together with the bridge type it allows towards each other mode.
 * The string passed to each constant is what toString returns.
 */
public enum ChannelDuplexMode {
    DUPLEX("D"), TRANSMIT("T"), RECEIVE("R"), RECORD("REC"), MUTABLE("M"), RECOGNIZE("RECG");
   
    /**
     * Filled once by the static block; after that it is only read. Rules are not symmetric: for
     * example RECORD towards MUTABLE is RX, but MUTABLE towards RECORD is NONE.
     */
    private EnumMap<ChannelDuplexMode, BridgeType> bridgeRules;    
    private final String name;   
    
    static {
        // Arguments follow the declared constant order: DUPLEX, TRANSMIT, RECEIVE, RECORD,
        // MUTABLE, RECOGNIZE. Adding a constant needs a new parameter here and in setRule, or
        // getBridgeType returns null for it.
        DUPLEX.setRule(BridgeType.DPLX, BridgeType.RX, BridgeType.TX, BridgeType.TX, BridgeType.RX, BridgeType.TX);
        TRANSMIT.setRule(BridgeType.TX, BridgeType.NONE, BridgeType.NONE, BridgeType.NONE, BridgeType.NONE, BridgeType.NONE);
        RECEIVE.setRule(BridgeType.RX, BridgeType.NONE, BridgeType.NONE, BridgeType.NONE, BridgeType.NONE, BridgeType.NONE);
        RECORD.setRule(BridgeType.RX, BridgeType.NONE, BridgeType.NONE, BridgeType.NONE, BridgeType.RX, BridgeType.NONE);
        MUTABLE.setRule(BridgeType.TX, BridgeType.NONE, BridgeType.NONE, BridgeType.TX, BridgeType.NONE, BridgeType.NEVER);
        RECOGNIZE.setRule(BridgeType.RX, BridgeType.NONE, BridgeType.NONE, BridgeType.NONE, BridgeType.NEVER, BridgeType.NONE);
    }

    public enum BridgeType {
        NONE,// means channels can be disconnected or connected
        RX, // Connected is only permitted if one channel transmit and other is receive or record.
        TX, // Opposite to RX.
        DPLX, // Both directions are connected.
        NEVER; //Means that channels should never be connected to any other channel
    }

    // Bridge type of this mode towards each other mode
    private void setRule(BridgeType duplex, BridgeType transmit, BridgeType receive, BridgeType record, BridgeType mutable, BridgeType recognize ) {
        bridgeRules = new EnumMap<ChannelDuplexMode, BridgeType> (ChannelDuplexMode.class);
        bridgeRules.put(DUPLEX, duplex);
        bridgeRules.put(TRANSMIT, transmit );
        bridgeRules.put(RECEIVE, receive);
        bridgeRules.put(RECORD, record);
        bridgeRules.put(MUTABLE, mutable);
        bridgeRules.put(RECOGNIZE, recognize);
    }

    ChannelDuplexMode(String name) {
        this.name = name;
    }

    /**
     * Returns null if the mode has no rule, including a null argument.
     */
    public BridgeType getBridgeType(ChannelDuplexMode mode) {
        return this.bridgeRules.get(mode);
    }

    public String toString() {
        return this.name;
    }
}
