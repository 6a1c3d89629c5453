/*
 * RMI remote interface for an agent's user connector: on top of SAUserConnector it reads and sets
 * the station channel, returns a collection of results and takes a call with its voice channel.
 */
package com.syratec.cc.interfaces;

import com.syratec.telecom.StationChannel;
import com.syratec.telecom.VoiceChannel;

import java.rmi.RemoteException;
import java.util.Collection;

public interface SAAgentConnector
    extends SAUserConnector
{
    StationChannel getStation()
        throws RemoteException;

    void setStation(StationChannel station)
        throws RemoteException;

    Collection getResults()
        throws RemoteException;

    void setCall(CallInfo callInfo, VoiceChannel voiceChannel)
        throws RemoteException;
}
