package com.syratec.inf.station;

import com.syratec.cc.spi.CallCenterService;
import com.syratec.telecom.CallData;

public interface NetworkStationStateListener {

    // To be called when any network station's state is changed.
    void onStationStateChange(CallCenterService ccs, NetworkStation.StationState newState, CallData callData);

}
